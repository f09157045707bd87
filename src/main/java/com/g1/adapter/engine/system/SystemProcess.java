package com.g1.adapter.engine.system;

import java.io.File;
import java.io.IOException;

/**
 * An external program whose exit code and console output are reported to one Listener.
 */
public interface SystemProcess {
  public static interface SystemProcessFactory {
    SystemProcess create(File executable, String[] arguments);
  }
  public static interface Listener {
    void terminated(SystemProcess process, int exitCode);
    void consoleLine(SystemProcess process, StreamEnum stream, String line);
    void consoleError(SystemProcess process, StreamEnum stream);
    void consoleClosed(SystemProcess process, StreamEnum stream);
  }  
  /**
   * Typed constants for the two console streams. toString gives "stdout" or "stderr".
   */
  class StreamEnum extends org.apache.commons.lang.enums.Enum {
    private StreamEnum(final String stream) {
      super(stream);
    }
    public static final StreamEnum STDOUT = new StreamEnum("stdout");
    public static final StreamEnum STDERR = new StreamEnum("stderr");
    public String toString() {
      return getName();
    }
  }
  void start() throws IOException;
  void setListener(Listener listener);
  void destroy();
  boolean isRunning();
}
