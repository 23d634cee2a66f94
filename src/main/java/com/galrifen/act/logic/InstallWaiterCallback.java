/*
 * Holds the ActivationManager that scheduled the install wait, and is given to the DelayedTask as
 * its listener.
 */
package com.galrifen.act.logic;

import com.galrifen.act.data.DelayedTask.DelayedTaskListener;

public final class InstallWaiterCallback implements DelayedTaskListener {
    public final ActivationManager owner;

    public InstallWaiterCallback(ActivationManager owner) {
        this.owner = owner;
    }
}
