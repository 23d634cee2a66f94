// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.ui.view;

import android.view.View;

import com.torrono.sdk.response.AdContent;

/** A click on the privacy-policy link opens the policy page. */
public class PrivacyPolicyOnClickListener implements View.OnClickListener {
    private final AdInfoView view;
    private final AdContent adContent;
    private final String entryPoint;

    public PrivacyPolicyOnClickListener(AdInfoView view, AdContent adContent, String entryPoint) {
        this.view = view;
        this.adContent = adContent;
        this.entryPoint = entryPoint;
    }

    @Override
    public void onClick(View v) {
        view.trackOverlayClick(adContent, entryPoint);
        view.openPrivacyPolicy();
    }
}
