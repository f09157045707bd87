package com.g1.adapter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * An external engine program, started for a publication and driven by commands.
 */
public interface Engine {
    //--- Operations ---
    /**
     * Starts the engine on a spool directory.
     */
    void start(Publication publication, String spoolDirectory)
        throws IOException, IllegalStateException, FileNotFoundException;
    /**
     * Starts the engine on a publication file.
     */
    void start(Publication publication, EngineFile engineFile)
        throws IOException, IllegalStateException, FileNotFoundException;
    void send(Command command) throws IOException;
    /**
     * Closes the connection to the engine; the next send opens a new one.
     */
    void close() throws IOException;
    /**
     * Ends the engine process.
     */
    void stop();
    boolean isRunning();
    Publication getCurrentPublication();
    void setEventHandler(EventHandler handler);
    void removeEventHandler(EventHandler handler);
    /**
     * Hands the engine back to the factory that created it.
     */
    void release() throws InterruptedException;
    CommandFactory getCommandFactory();

    //--- Inner Classes ---
    /**
     * Receives what the engine reports.
     */
    public interface EventHandler {
        void ready(Engine engine, Publication publication);
        void message(Engine engine, EngineMessage message);
        void halted(Engine engine);
    }

    /**
     * A file that an engine is started with.
     */
    public interface EngineFile {
        String getCommandLineParameter();
        boolean checkWhetherModified() throws IOException;
    }

    public interface EngineFileFactory {
        EngineFile create(URL url) throws IOException;
    }

    public interface EngineFactory {
        Engine createEngine() throws InterruptedException;
        void release(Engine engine) throws InterruptedException;
    }

    /**
     * The connection that commands reach the engine through.
     */
    public interface EngineConnection {
        void send(Command command) throws IOException;
        void close() throws IOException;
        long getEngineTimeOut();
        void setEngineTimeOut(long timeOut);
    }

    /**
     * Writes one packet of a command to the engine.
     */
    public interface PacketHandler {
        void send(String packet) throws IOException;
    }
}
