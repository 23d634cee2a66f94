/*
 * Runnable that carries one setup response code to HuaweiInstallReferrer.dispatchResponse, so the
 * setup callback can hand the work to TaskExecutor.
 */
package com.galrifen.ch.logic;

public final class HuaweiReferrerTask implements Runnable {
    public final HuaweiInstallReferrer reader;
    public final int responseCode;

    public HuaweiReferrerTask(HuaweiInstallReferrer huaweiInstallReferrer, int responseCode) {
        this.reader = huaweiInstallReferrer;
        this.responseCode = responseCode;
    }

    @Override
    public final void run() {
        this.reader.dispatchResponse(this.responseCode);
    }
}
