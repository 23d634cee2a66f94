/*
 * Passes a checkbox change in the folder dialog to the dialog's view model by the folder's path.
 * The checked flag is not used, so the view model alone decides whether that path ends up
 * selected.
 */
package com.galrifen.player.ui.dialog;

import android.widget.CompoundButton;

import com.galrifen.md.database.entity.video.VideoFolderInfo;

public final class VideoFolderCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final NotDisplaySonDialog dialog;
    public final VideoFolderInfo folder;

    public VideoFolderCheckListener(NotDisplaySonDialog dialog, VideoFolderInfo folder) {
        this.dialog = dialog;
        this.folder = folder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.dialog.getVm().select(this.folder.getPath());
    }
}
