package com.selradex.tools;

/**
 * Watches the project, between start and stop, for signs that an external tool is in use.
 */
public interface GoExternalToolAdvertiser {
  void start();

  void stop();
}
