/*
 * Checks that both plug-ins' Activators have been started, by reading each one's default instance,
 * and that the control plug-in's Activator already provides a form toolkit and dialog settings.
 */
package com.vector.ctrl.example;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class ActivatorTest extends HostTestSupport {

    /** C28: the framework starts both plug-ins' Activators. */
    @Test
    void c28ActivatorsStartedByTheFramework() {
        assertNotNull(com.vector.ctrl.grid.Activator.getDefault());
        com.vector.ctrl.internal.Activator ctrl = com.vector.ctrl.internal.Activator.getDefault();
        assertNotNull(ctrl);
        assertNotNull(ctrl.getFormToolkit());
        assertNotNull(ctrl.getDialogSettings());
    }
}
