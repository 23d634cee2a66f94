// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.ui.view;

import android.view.View;

import com.torrono.sdk.response.AdContent;

/** A click on the ad-info icon shows or hides the privacy-policy link. */
public class DNSubViewOnClickListener implements View.OnClickListener {
    private final AdInfoView view;
    private final AdContent adContent;
    private final String entryPoint;

    public DNSubViewOnClickListener(AdInfoView view, AdContent adContent, String entryPoint) {
        this.view = view;
        this.adContent = adContent;
        this.entryPoint = entryPoint;
    }

    @Override
    public void onClick(View v) {
        view.isVisible = !view.isVisible;
        view.policyView.setVisibility(view.isVisible ? View.VISIBLE : View.GONE);
        view.trackOverlayClick(adContent, entryPoint);
    }
}
