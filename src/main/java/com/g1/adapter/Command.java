package com.g1.adapter;

import java.io.IOException;

/**
 * A command that an engine is sent over its connection, as one or more packets.
 */
public interface Command {
    //--- Constants ---
    public static final CommandType SUBMISSION_COMMENT = new CommandType("SUBMISSION_COMMENT");
    public static final CommandType QUIT = new CommandType("QUIT");
    public static final CommandType SHUTDOWN = new CommandType("SHUTDOWN");

    //--- Operations ---
    void send(Engine.PacketHandler handler) throws IOException;
    String getFormat();

    //--- Inner Classes ---
    /**
     * Typed constants for the kinds of command. getName() is the key looked up in a command
     * bundle.
     */
    class CommandType extends org.apache.commons.lang.enums.Enum {
        private CommandType(final String name) {
            super(name);
        }
    }
}
