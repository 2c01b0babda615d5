package com.selradex.ultimate;

/**
 * The purchase check of the paid parts of the plug-in (the annotator). It stays in force: the host
 * holds no licence for the plug-in, so the check refuses, and nothing passes it.
 */
public final class PluginVerifier {
  private PluginVerifier() {
  }

  /**
   * @throws IllegalStateException always: there is no licence for the plug-in in this IDE
   */
  public static void verifyUltimatePlugin() {
    throw new IllegalStateException("No licence for the Go plug-in in this IDE: the purchase check refuses");
  }
}
