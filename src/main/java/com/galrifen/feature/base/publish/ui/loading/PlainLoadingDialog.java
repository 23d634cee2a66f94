/*
 * A Dialog themed with R.style.te at construction, whose content view R.layout.d5 is set in
 * onCreate, which Dialog runs on first show or create().
 */
package com.galrifen.feature.base.publish.ui.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.veltetor.videoplaymd.R;

public class PlainLoadingDialog extends Dialog {

    public PlainLoadingDialog(Context context) {
        super(context, R.style.te);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d5);
    }
}
