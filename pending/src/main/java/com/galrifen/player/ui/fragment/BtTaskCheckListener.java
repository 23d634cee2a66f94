/*
 * Passes a checkbox toggle on a torrent download row to the download view model. When the row item
 * has a BtFile, that file's index goes to selectTask with false as its second argument. The
 * checked flag is never read.
 */
package com.galrifen.player.ui.fragment;

import android.widget.CompoundButton;

import com.galrifen.dl.publish.BtFile;
import com.galrifen.player.bean.ui.UIBtInfo;
import com.galrifen.player.ui.viewmodel.BtDownloadViewModel;

public final class BtTaskCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final BTDownloadsFragment$BtDownloadsItemHandler handler;
    public final UIBtInfo item;

    public BtTaskCheckListener(BTDownloadsFragment$BtDownloadsItemHandler handler, UIBtInfo item) {
        this.handler = handler;
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        BtFile btFile = this.item.btFile;
        // Items without a BtFile have no index to select, so the toggle is dropped.
        if (btFile != null) {
            ((BtDownloadViewModel) this.handler.this$0.vm()).selectTask(btFile.index, false);
        }
    }
}
