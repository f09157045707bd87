package com.g1.adapter.engine.system;

/**
 * A Runnable that reads one console stream on its own thread until stopped or the stream ends.
 */
interface StreamMonitor extends Runnable {
  void start();
  void stop();
}
