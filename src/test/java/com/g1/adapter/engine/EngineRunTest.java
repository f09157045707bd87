/*
 * Drives real engine processes configured through EngineXml and records what they report. The test
 * class is itself the event handler and the publication, so each ready, message and halted
 * callback becomes a string in m_events. waitFor moves strings from that queue into m_seen until
 * the expected one appears, and the tests compare m_seen, or the command echoes filtered from it,
 * with the expected sequence. Each test that runs an engine calls createEngine first, which picks
 * a free port, loads the beans for it and registers the handler. commandRules checks the command
 * factories without starting a process.
 */
package com.g1.adapter.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.g1.adapter.Command;
import com.g1.adapter.CommandFactory;
import com.g1.adapter.Engine;
import com.g1.adapter.EngineMessage;
import com.g1.adapter.Publication;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * Runs engines configured through Spring XML against the stand-in engine in stubs/.
 */
public class EngineRunTest implements Engine.EventHandler, Publication {
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Also called from createEngine, so the beans of an earlier engine are destroyed before new
     * ones are loaded.
     */
    @After
    public void destroyBeans() {
        if (m_beans != null) {
            m_beans.destroySingletons();
        }
    }

    @Test
    public void genRunsOnAFile() throws Exception {
        final Engine engine = createEngine("gen", "file:stubs/engine");
        // The URL escapes the space; the engine gets the plain path.
        final File hip = m_folder.newFile("my pub.hip");
        engine.start(this, fileFactory().create(hip.toURI().toURL()));
        // For a gen engine on a file, the expected arguments are the file's absolute path followed
        // by ops= and the absolute path of the operator file.
        assertStarted("GEN", hip.getAbsolutePath() + " ops=" + new File("target/operator.ops").getAbsolutePath());

        engine.send(engine.getCommandFactory().createCommand(Command.SUBMISSION_COMMENT, new Object[] {"job1"}));
        // Each command that reaches the engine comes back to the test as an ENG0148I message
        // carrying the command text.
        waitFor("ENG0148I (UNKNOWN): COMMENT job1");
        // The stand-in takes a new connection after the adapter closes one.
        engine.close();
        // job1 was echoed before the close, so it comes first, followed by the three commands of
        // the job2 shutdown macro sent over the new connection.
        assertEquals(Arrays.asList("COMMENT job1", "COMMENT job2", "QUIT", "SHUTDOWN"), shutdown(engine));
    }

    @Test
    public void genRunsOnASpoolDirectory() throws Exception {
        final Engine engine = createEngine("gen", "file:stubs/engine");
        final String spool = m_folder.getRoot().getAbsolutePath();
        final String arguments = spool + " ops=" + new File("target/operator.ops").getAbsolutePath();
        // Started with the path as a string, so the engine's first argument is the directory
        // itself.
        engine.start(this, spool);
        assertStarted("GEN", arguments);
        assertEquals(Arrays.asList("COMMENT job2", "QUIT", "SHUTDOWN"), shutdown(engine));

        // The factory hands the same engine out for the next publication, which gets a new socket.
        engine.release();
        final Engine again = engineFactory().createEngine();
        // Cleared so that the second assertStarted and shutdown compare only the second run's
        // events.
        m_seen.clear();
        again.start(this, spool);
        assertStarted("GEN", arguments);
        assertEquals(Arrays.asList("COMMENT job2", "QUIT", "SHUTDOWN"), shutdown(again));
    }

    @Test
    public void emfeRunsOnAnIniFile() throws Exception {
        final Engine engine = createEngine("emfe", "file:stubs/engine");
        final File ini = m_folder.newFile("my run.ini");
        engine.start(this, fileFactory().create(ini.toURI().toURL()));
        // An emfe engine gets its file as ini= plus the absolute path and no ops= argument,
        // because EngineXml writes operatorFile only for gen.
        assertStarted("EMF", "ini=" + ini.getAbsolutePath());
        assertEquals(Arrays.asList("COMMENT job2", "QUIT", "SHUTDOWN"), shutdown(engine));
    }

    @Test
    public void stopEndsTheEngine() throws Exception {
        final Engine engine = createEngine("gen", "file:stubs/engine");
        engine.start(this, m_folder.getRoot().getAbsolutePath());
        waitFor("GEN0146I (READY): Engine ready");
        // stop must still produce a halted event, and after it isRunning must be false.
        engine.stop();
        waitFor("halted");
        assertFalse(engine.isRunning());
    }

    @Test
    public void aMissingFileStartsNoProcess() throws Exception {
        // The ini file is only named, never created, so start must throw FileNotFoundException.
        assertNotStarted(createEngine("emfe", "file:stubs/engine"),
            fileFactory().create(new File(m_folder.getRoot(), "missing.ini").toURI().toURL()));
        // Here the publication file exists but the executable does not, which must also throw
        // FileNotFoundException and leave no process.
        assertNotStarted(createEngine("gen", "file:stubs/missing"),
            fileFactory().create(m_folder.newFile("pub.hip").toURI().toURL()));
    }

    @Test
    public void commandRules() throws Exception {
        try {
            // An empty map configures no command, so asking for QUIT must throw
            // IllegalStateException.
            new AbstractCommandFactory(new HashMap()) {}.createCommand(Command.QUIT);
            fail("Created a command that is not configured");
        } catch (IllegalStateException expected) {
        }
        // Each command bundle holds the shutdown macro's commands, sent in order.
        for (CommandFactory factory : new CommandFactory[] {
                new com.g1.adapter.engine.gen.CommandFactoryImpl(),
                new com.g1.adapter.engine.gen.DynamicCommandFactoryImpl(),
                new com.g1.adapter.engine.emfe.CommandFactoryImpl()}) {
            final List<String> packets = new ArrayList<String>();
            // packets::add serves as the PacketHandler and collects each packet the macro sends,
            // in order.
            factory.createShutdownEngine("job9").send(packets::add);
            assertEquals(Arrays.asList("COMMENT job9", "QUIT", "SHUTDOWN"), packets);
        }
    }

    //--- Helpers ---
    private Engine createEngine(String type, String executable) throws Exception {
        destroyBeans();
        // Binding port 0 lets the system pick a free port; the socket closes at the end of the try
        // so the engine can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            m_port = free.getLocalPort();
        }
        // Validation is on, and the temporary folder serves as the spool directory for gen
        // engines.
        m_beans = EngineXml.load(
            EngineXml.xml(type, false, m_port, executable, m_folder.getRoot().getPath()), true);
        final Engine engine = engineFactory().createEngine();
        engine.setEventHandler(this);
        return engine;
    }

    private Engine.EngineFactory engineFactory() {
        return (Engine.EngineFactory) m_beans.getBean("engineFactory");
    }

    private Engine.EngineFileFactory fileFactory() {
        return (Engine.EngineFileFactory) m_beans.getBean("engineFileFactory");
    }

    /**
     * The stand-in prints its arguments first; the READY message fires ready, then message.
     */
    private void assertStarted(String engineName, String arguments) throws InterruptedException {
        // The engine name is the message prefix, so gen expects GEN0146I and emfe EMF0146I.
        final String ready = engineName + "0146I (READY): Engine ready";
        // waitFor stops at the READY message, so this list must be exactly the start echo, then
        // ready, then that message; any other event before it fails the assertion.
        assertEquals(Arrays.asList(
            "ENG0147I (UNKNOWN): Started with " + arguments + " trace=off CommandQueue=HOST:localhost:" + m_port,
            "ready",
            ready),
            waitFor(ready));
    }

    /**
     * @return The command texts that the stand-in echoed
     */
    private List<String> shutdown(Engine engine) throws Exception {
        // job2 becomes the comment text, so the echoes end with COMMENT job2, QUIT and SHUTDOWN.
        engine.send(engine.getCommandFactory().createShutdownEngine("job2"));
        waitFor("halted");
        // Only command echoes carry this prefix; filtering on it and cutting it off turns
        // "ENG0148I (UNKNOWN): QUIT" into "QUIT".
        final String prefix = "ENG0148I (UNKNOWN): ";
        // The last console lines and halted come from different threads.
        return waitFor(prefix + "SHUTDOWN").stream()
            .filter(event -> event.startsWith(prefix))
            .map(event -> event.substring(prefix.length()))
            .collect(Collectors.toList());
    }

    private void assertNotStarted(Engine engine, Engine.EngineFile file) throws Exception {
        try {
            engine.start(this, file);
            fail("Started " + engine);
        } catch (FileNotFoundException expected) {
        }
        // A start that failed must leave no running engine.
        assertFalse(engine.isRunning());
        // m_process is read directly, which works because the test is in the engine's package.
        assertNull(((AbstractEngine) engine).m_process);
    }

    /**
     * @return The events so far, once one equal to the given one has come
     */
    private List<String> waitFor(String event) throws InterruptedException {
        // An event already in m_seen counts as well, in which case the loop ends without polling.
        while (!m_seen.contains(event)) {
            // Each poll waits up to 30 seconds; a null result means nothing arrived in time, and
            // the test fails listing what was seen.
            final String next = m_events.poll(30, TimeUnit.SECONDS);
            assertNotNull("No '" + event + "' in " + m_seen, next);
            m_seen.add(next);
        }
        return m_seen;
    }

    //--- Engine.EventHandler and Publication implementation ---
    public void ready(Engine engine, Publication publication) {
        // A ready for this object is recorded as "ready"; any other publication is recorded with
        // its toString.
        m_events.add(publication == this ? "ready" : "ready for " + publication);
    }

    public void message(Engine engine, EngineMessage message) {
        m_events.add(message.toString());
    }

    public void halted(Engine engine) {
        m_events.add("halted");
    }

    public Log getLogger() {
        // Engine messages for this test publication go to this class's log.
        return LogFactory.getLog(EngineRunTest.class);
    }

    //--- Data ---
    private final BlockingQueue<String> m_events = new LinkedBlockingQueue<String>();
    /**
     * Events already taken from m_events, in arrival order; waitFor returns this list itself, so
     * callers see later additions.
     */
    private final List<String> m_seen = new ArrayList<String>();
    private DefaultListableBeanFactory m_beans;
    /**
     * Set by createEngine and expected in the CommandQueue argument.
     */
    private int m_port;
}
