package com.g1.adapter.engine.system;

import com.g1.spring.util.Assert;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs an executable with arguments and reports its exit code and console lines to the listener
 * from background threads.
 */
class SystemProcessImpl implements SystemProcess {
  public SystemProcessImpl(final File executable, final String[] arguments) {
    Assert.notNull(executable, "Executable cannot be null");
    Assert.notNull(arguments, "Command line arguments cannot be null");
    final List commandLine = new ArrayList();
    // The absolute path goes first and the arguments follow it, e.g. /opt/e with {"-p","1"} gives
    // [/opt/e, -p, 1].
    commandLine.add(executable.getAbsolutePath());
    commandLine.addAll(Arrays.asList(arguments));
    m_commandLine = (String[]) commandLine.toArray(new String[commandLine.size()]);
    for (int i=0; i<commandLine.size(); i++) {
      LOGGER.debug("command " + i + " = " + m_commandLine[i]);
    }
  }
  public void start() throws IOException {
    LOGGER.info("Starting process with command line: " + Arrays.asList(m_commandLine).toString());
    // exec throws IOException if the program cannot be started. In that case no watcher or monitor
    // threads are created.
    // The streams are taken from a local, because the watcher clears m_process as soon as the
    // program exits, which can be before the monitors below are made.
    final Process process = Runtime.getRuntime().exec(m_commandLine);
    m_process = process;
    final Thread watcher = new Thread(new Runnable() {
      public void run() {
        LOGGER.debug("Blocking until process dies");
        try {
          // waitFor blocks until the program exits. The listener gets the exit code before
          // m_process is cleared, so isRunning() still returns true inside terminated().
          m_listener.terminated(SystemProcessImpl.this, m_process.waitFor());
          LOGGER.debug("Process died: " + m_process);
          // From here on isRunning() returns false and destroy() does nothing.
          m_process = null;
        } catch (InterruptedException exception) {
          LOGGER.error("Monitor of process died", exception);
        }
      }
    }, "EngineMonitor[ProcessWatcher]");
    watcher.start();
    final StreamMonitorImpl.StreamProcessor lineProcessor = new StreamMonitorImpl.StreamProcessor() {
      public void processConsoleLine(StreamEnum stream, String line) {
        m_listener.consoleLine(SystemProcessImpl.this, stream, line);
      }
      public void signalReadError(StreamEnum stream) {
        m_listener.consoleError(SystemProcessImpl.this, stream);
      }
      public void signalStreamTerminated(StreamEnum stream) {
        m_listener.consoleClosed(SystemProcessImpl.this, stream);
      }
    };
    // stdout and stderr are each read on their own thread so that neither pipe fills up and stalls
    // the child.
    final StreamMonitor stderrMonitor = createStreamMonitor(
      lineProcessor, 
      process.getErrorStream(), 
      StreamEnum.STDERR);
    final StreamMonitor stdoutMonitor = createStreamMonitor(
      lineProcessor, 
      process.getInputStream(), 
      StreamEnum.STDOUT);
    stderrMonitor.start();
    stdoutMonitor.start();
  }
  private StreamMonitor createStreamMonitor(
      final StreamMonitorImpl.StreamProcessor lineProcessor, 
      final InputStream stream,
      final StreamEnum streamEnum) {
    // Output is decoded with the platform default charset.
    return new StreamMonitorImpl(lineProcessor, new StreamImpl(new InputStreamReader(stream), streamEnum));
  }
  /**
   * The listener is read each time an event fires. Events that happen before this call go to the
   * default listener, which only logs.
   */
  public void setListener(final Listener listener) {
    m_listener = listener;
  }
  public void destroy() {
    // Before start() and after the program exits m_process is null, so this does nothing.
    final Process process = m_process;
    if (process!=null) {
      process.destroy();
    }
  }  
  public boolean isRunning() {
    return m_process != null;
  }
  private volatile Process m_process = null;
  private final String[] m_commandLine;
  /**
   * The default listener only writes debug log lines.
   */
  private Listener m_listener = new Listener() {
    public void terminated(final SystemProcess process, final int exitCode) {
      LOGGER.debug("System process '" + process + "' terminated (exit code = " + exitCode + ")");
    }
    public void consoleLine(
      final SystemProcess process, 
      final StreamEnum stream, 
      final String line) {
      LOGGER.debug("System process '" + process + "' console line '" + line + "' (" + stream + ")");
    }
    public void consoleClosed(final SystemProcess process, final StreamEnum stream) {
      LOGGER.debug("System process '" + process + "' closed console (" + stream + ")");
    }
    public void consoleError(final SystemProcess process, final StreamEnum stream) {
      LOGGER.debug("System process '" + process + "' had error on console (" + stream + ")");
    }      
  };
  private static final Log LOGGER = LogFactory.getLog(SystemProcessImpl.class); 
  private static final class StreamImpl implements StreamMonitorImpl.Stream {
    public StreamImpl(final Reader reader, final StreamEnum stream) {
      m_reader = new BufferedReader(reader);
      m_stream = stream;
    }
    public String readLine() throws IOException {
      return m_reader.readLine();
    }
    public StreamEnum getStream() {
      return m_stream;
    }
    private final BufferedReader m_reader;
    private final StreamEnum m_stream;
  }
}
