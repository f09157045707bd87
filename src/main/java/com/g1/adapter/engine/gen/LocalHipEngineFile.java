package com.g1.adapter.engine.gen;

import java.io.File;

/**
 * Represents a hip file that is already on local disk.
 */
final class LocalHipEngineFile extends EngineFileImpl {
    //--- Creation ---
    /**
     * Create reference to a file on disk.
     * 
     * @param onDisk pointer to file on disk
     */
    public LocalHipEngineFile(File onDisk) {
        // Adds nothing to EngineFileImpl; it marks a hip file used in place rather than
        // downloaded.
        super(onDisk);
    }

}
