package com.g1.adapter.engine.system;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads one process stream line by line on its own thread and hands each line, the end of the
 * stream or a read error to the StreamProcessor.
 */
final class StreamMonitorImpl implements StreamMonitor {
  public StreamMonitorImpl(
    final StreamProcessor processor,
    final Stream stream) {
    m_processor = processor;
    m_stream = stream;
  }
  public void run() {
    try {
      SystemProcess.StreamEnum stream = m_stream.getStream();
      try {
        LOGGER.debug("Monitoring input stream " + stream + " for data ...");
        // stop() is only seen between lines, so a thread blocked in readLine keeps waiting until
        // data or the end of the stream arrives.
        while (m_keepRunning) {
          final String line = m_stream.readLine();
          // A null line means end of stream, so the processor is told once and the loop ends.
          if (line == null) {
            m_processor.signalStreamTerminated(stream);
            break;
          } else {
            m_processor.processConsoleLine(stream, line);
          }
        }
        if (!m_keepRunning) {
          LOGGER.debug("We've been stopped by our EngineMonitor");
        } else {
          LOGGER.debug("We've finished reading our stream " + stream);
        }
      } catch (final IOException exception) {
        LOGGER.error("Unable to read from stream", exception);
        m_processor.signalReadError(stream);
      } finally {
        // Cleared on every exit so that start() can be called again once this run has finished.
        m_thread = null;
      }
    } catch (ThreadDeath death) {
      LOGGER.error("Thread has been killed by someone", death);
      // ThreadDeath is rethrown so the thread still dies. Any other throwable is only logged.
      throw death;
    } catch (Throwable throwable) {
      LOGGER.error("Caught an exception", throwable);
    }
  }
  public void stop() {
    m_keepRunning = false;
  }
  public void start() {
    // Only one reading thread per monitor at a time. Calling start again while it runs throws.
    if (m_thread == null) {
      // Reset so that an earlier stop() does not end the new run at once.
      m_keepRunning = true;
      m_thread = new Thread(this, "StreamMonitorImpl[" + m_stream.getStream() + "]");
      m_thread.start();
    } else {
      throw new IllegalStateException("Cannot start the '" + m_stream.getStream() + "' monitor more than once!");
    }
  }
  private volatile boolean m_keepRunning = true;
  private volatile Thread m_thread = null;
  private final StreamProcessor m_processor;
  private final Stream m_stream;
  public static interface StreamProcessor {
    void processConsoleLine(SystemProcess.StreamEnum stream, String line);
    void signalReadError(SystemProcess.StreamEnum stream);
    void signalStreamTerminated(SystemProcess.StreamEnum stream);
  }
  public static interface Stream {
    String readLine() throws IOException;
    SystemProcess.StreamEnum getStream();
  }
  private static final Log LOGGER = LogFactory.getLog(StreamMonitorImpl.class);
}
