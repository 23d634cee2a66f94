package com.galrifen.player.ui.dialog;

import android.widget.CompoundButton;

import com.galrifen.md.database.entity.video.VideoFolderInfo;

public final class VideoFolderCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final NotDisplaySonDialog$NotDisplayItemHandler handler;
    public final VideoFolderInfo folder;

    public VideoFolderCheckListener(NotDisplaySonDialog$NotDisplayItemHandler handler, VideoFolderInfo folder) {
        this.handler = handler;
        this.folder = folder;
    }

    /**
     * The checked state is ignored. Every toggle passes only the folder path to the view model's
     * select call.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        NotDisplaySonDialog.access$getVm$p(this.handler.this$0).select(this.folder.getPath());
    }
}
