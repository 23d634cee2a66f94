/*
 * Shared base for install-referrer sources that keep one parsed referrer. The constructor calls
 * loadCache before subclass field initializers run. saveReferrer wraps a referrer string in a
 * UtmReferrerParser tagged with the subclass's install code. setListener stores the listener and
 * then calls onStart, so a source begins its work only once a listener exists.
 */
package com.galrifen.ch.logic;

import com.galrifen.ch.logic.info.InstallCodeProvider;
import com.galrifen.ch.logic.info.InstallInfo;
import com.galrifen.ch.logic.info.InstallInfoProvider;
import com.galrifen.ch.logic.parser.UtmReferrerParser;
import com.galrifen.ch.publish.InstallListener;

public abstract class BaseInstallReader implements InstallInfoProvider, InstallCodeProvider {
    public InstallListener listener;
    public InstallInfo referrer;

    public BaseInstallReader() {
        loadCache();
    }

    @Override
    public InstallInfo getInstallInfo() {
        return this.referrer;
    }

    public abstract void loadCache();

    public abstract void onStart();

    /**
     * A null referrer is ignored. Text equal to the current referrer, ignoring case, keeps the
     * existing object, so repeated deliveries do not replace it.
     */
    public void saveReferrer(String referrer) {
        if (referrer != null) {
            InstallInfo installInfo = this.referrer;
            if (installInfo == null || !referrer.equalsIgnoreCase(installInfo.getReferrer())) {
                this.referrer = new UtmReferrerParser(getInstallCode(), referrer);
            }
        }
    }

    @Override
    public void setListener(InstallListener installListener) {
        this.listener = installListener;
        onStart();
    }
}
