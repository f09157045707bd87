package com.g1.adapter;

import org.apache.commons.logging.Log;

/**
 * A publication that an engine runs, handed in by the caller.
 */
public interface Publication {
    /**
     * @return The log that the engine's messages for this publication go to
     */
    Log getLogger();
}
