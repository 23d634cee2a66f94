package com.galrifen.player.helper

import com.galrifen.pl.base.utils.AudioPreferences

object ViewModePrefs {
    private const val VIEW_LIST_OR_GRID = "view_list_or_grid"
    private const val VIEW_LIST_OR_GRID_FOLDER = "view_list_or_grid_folder"
    private const val DEFAULT_VIEW_MODE = 1

    /**
     * Seeds unset (-1) values: video mode 1, folder mode 0.
     */
    init {
        if (AudioPreferences.getInt2(VIEW_LIST_OR_GRID, -1) == -1) {
            AudioPreferences.putInt2(VIEW_LIST_OR_GRID, DEFAULT_VIEW_MODE)
        }

        if (AudioPreferences.getInt2(VIEW_LIST_OR_GRID_FOLDER, -1) == -1) {
            AudioPreferences.putInt2(VIEW_LIST_OR_GRID_FOLDER, 0)
        }
    }

    fun getDefaultViewMode(): Int = getViewMode()

    fun getViewMode(
        videoOrFolder: String = "",
    ): Int {
        // The key is "view_list_or_grid" plus the suffix. An empty suffix reads the video setting,
        // "_folder" the folder one. Unset keys read as 1.
        return AudioPreferences.getInt2(VIEW_LIST_OR_GRID + videoOrFolder, DEFAULT_VIEW_MODE)
    }

    fun setViewMode(videoOrFolder: String = "", viewMode: Int) {
        AudioPreferences.putInt2(VIEW_LIST_OR_GRID + videoOrFolder, viewMode)
    }
}
