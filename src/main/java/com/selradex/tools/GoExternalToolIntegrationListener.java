package com.selradex.tools;

import java.util.EventListener;

/**
 * Hears an integrator; the integrators of the sources tell it nothing yet.
 */
public interface GoExternalToolIntegrationListener extends EventListener {
}
