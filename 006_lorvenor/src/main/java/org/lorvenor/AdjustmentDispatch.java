/*
 * Captures a ScrollHandler and an AdjustmentEvent so that a later call to run() passes that same
 * event to handleAdjustment.
 */
package org.lorvenor;

import java.awt.event.AdjustmentEvent;

class AdjustmentDispatch implements Runnable {

    final ScrollHandler target;
    final AdjustmentEvent event;

    AdjustmentDispatch(ScrollHandler target, AdjustmentEvent event) {
        this.target = target;
        this.event = event;
    }

    @Override
    public void run() {
        target.handleAdjustment(event);
    }
}
