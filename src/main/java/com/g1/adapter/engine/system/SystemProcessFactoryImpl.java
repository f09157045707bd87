package com.g1.adapter.engine.system;

import java.io.File;

/**
 * Stateless singleton obtained through getInstance. Each create call returns a new process that
 * has not been started.
 */
public class SystemProcessFactoryImpl implements SystemProcess.SystemProcessFactory {
  private SystemProcessFactoryImpl() {
  }
  public SystemProcess create(final File executable, final String[] arguments) {
    return new SystemProcessImpl(executable, arguments);
  }
  public static SystemProcess.SystemProcessFactory getInstance() {
    return INSTANCE;
  }
  private static final SystemProcessFactoryImpl INSTANCE = new SystemProcessFactoryImpl();
}
