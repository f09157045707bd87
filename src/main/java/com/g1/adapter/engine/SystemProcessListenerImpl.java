/*
 * Receives callbacks from a running SystemProcess and turns them into engine events through the
 * Helper given at construction. Each console line is matched against the message factory's
 * pattern. Lines with no match are logged and dropped. A matched line becomes an EngineMessage,
 * which is logged by severity and passed to the event handler. When the process ends, the helper
 * is reset and a halt is reported. The only state kept between calls is the time of the last 0146I
 * message.
 */
package com.g1.adapter.engine;

import com.g1.adapter.Engine;
import com.g1.adapter.EngineMessage;
import com.g1.adapter.engine.system.SystemProcess;

import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class SystemProcessListenerImpl implements SystemProcess.Listener {
    //--- Creation ---
    public SystemProcessListenerImpl(Helper engine) {
        m_engine = engine;
    }
    //--- SystemProcess.Listener implementation ---
    public void terminated(SystemProcess systemProcess, int exitCode) {
        getHelper().getLogger().info("The engine appears to have finished");
        // Reset runs before halted is raised, so a handler reacting to the halt already sees the
        // helper reset.
        getHelper().reset();
        getHelper().getEventHandler().halted(getHelper().getEngine());
    }

    public void consoleLine(
        SystemProcess systemProcess,
        SystemProcess.StreamEnum streamEnum,
        String line) {
        EngineMessage.EngineMessageFactory factory =
            getHelper().getEngineMessageFactory();
        Matcher matcher = factory.getMatcher(line);
        // find() accepts a match anywhere in the line, so leading text before the engine's message
        // is allowed.
        if (!matcher.find()) {
            LOGGER.debug("No match for message on line: " + line);
            return;
        }
        // engineName is the first three characters of the whole match, so the message pattern must
        // always match at least three characters.
        String engineName = matcher.group(0).substring(0, 3);
        // The pattern must define both groups. Group 1 is the message id, whose last letter picks
        // the logging branch below, and group 2 is the rest of the message text.
        String messageId = matcher.group(1);
        String remainingParts = matcher.group(2);
        LOGGER.debug("Match found on line: " + line);
        EngineMessage message =
            factory.getMessage(engineName, messageId, remainingParts);
        LOGGER.debug("Message from engine: " + message);

        // Timing and severity logging, keyed on the message id and its suffix
        if (messageId.endsWith("I")) {
            // Each later 0148I or 0000I measures from the most recent 0146I. For example, 0146I at
            // 1000 ms and 0000I at 4500 ms logs 3500 ms.
            if (messageId.compareTo("0146I") == 0)
                m_startTime = System.currentTimeMillis();
            else if (messageId.compareTo("0148I") == 0) {
                long elapsedTime = System.currentTimeMillis() -
                    m_startTime;
                LOGGER.debug("ELAPSED TIME: receiving engine acknowledgements "
                    + elapsedTime + " ms");
            } else if (messageId.compareTo("0000I") == 0) {
                long elapsedTime = System.currentTimeMillis() -
                    m_startTime;
                LOGGER.warn("ELAPSED TIME in engine "
                    + elapsedTime + " ms");
            }
        } else if (messageId.endsWith("W")) {
            LOGGER.warn("WARNING from engine '" + messageId + "' message '" +
                remainingParts + "'");
        } else if (messageId.endsWith("A")) {
            LOGGER.error("ERROR from engine '" + messageId + "' message '" +
                remainingParts + "'");
        }

        // The helper may return no logger, so the class-wide logger is used instead.
        Log logger = getHelper().getLogger();
        if (logger == null) {
            logger = LOGGER;
        }
        Engine.EventHandler handler = getHelper().getEventHandler();
        Engine engine = getHelper().getEngine();
        // A READY message raises ready() before message(), and every matched message, READY or
        // not, still reaches message().
        if (EngineMessage.EngineMessageType.READY.equals(message.getType())) {
            logger.debug("Message indicates that engine is ready");
            handler.ready(engine, engine.getCurrentPublication());
        }
        handler.message(engine, message);
    }

    public void consoleError(
        SystemProcess systemProcess,
        SystemProcess.StreamEnum streamEnum) {
        // A read error is only logged; the process is not stopped and no event is raised.
        getHelper().getLogger().error("Stream '" + streamEnum + "' had read error");
    }

    public void consoleClosed(
        SystemProcess systemProcess,
        SystemProcess.StreamEnum streamEnum) {
        getHelper().getLogger().debug("Stream '" + streamEnum + "' finished, ignoring");
    }

    /* end SystemProcess.Listener implementation */
    private Helper getHelper() {
        return m_engine;
    }
    //--- Inner Classes ---
    public interface Helper {

        public void reset();
        public Log getLogger();
        public Engine getEngine();
        public Engine.EventHandler getEventHandler();
        public EngineMessage.EngineMessageFactory getEngineMessageFactory();

    }
    //--- Data ---
    private static final Log LOGGER = LogFactory.getLog(SystemProcessListenerImpl.class);
    /**
     * Every callback reaches the engine, logger, handler and message factory through this helper.
     */
    private final Helper m_engine;
    /**
     * Holds the epoch milliseconds of the last 0146I message and is kept across calls.
     */
    private long m_startTime;

}
