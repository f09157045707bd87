package com.g1.adapter;

import java.util.List;

/**
 * Creates the commands that an engine understands.
 */
public interface CommandFactory {
    Command createCommand(Command.CommandType type);
    Command createCommand(Command.CommandType type, Object[] parameters);
    Command createCompositeCommand(List commands);
    /**
     * Creates the macro that ends a submission and shuts the engine down.
     */
    Command createShutdownEngine(String identifier);
}
