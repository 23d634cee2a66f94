/*
 * Runnable that carries one setup response code to GpInstallReferrer.dispatchResponse, so the
 * setup callback can hand the work to TaskExecutor.
 */
package com.galrifen.ch.logic;

public final class GpReferrerTask implements Runnable {
    public final GpInstallReferrer reader;
    public final int responseCode;

    public GpReferrerTask(GpInstallReferrer gpInstallReferrer, int responseCode) {
        this.reader = gpInstallReferrer;
        this.responseCode = responseCode;
    }

    @Override
    public final void run() {
        this.reader.dispatchResponse(this.responseCode);
    }
}
