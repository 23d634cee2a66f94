/*
 * Loading-capable view exposing its FragmentManager, Activity and origin action string, with calls
 * to navigate up and to select positions given as a list of indexes.
 */
package com.galrifen.player.mvp.contract;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.galrifen.player.mvp.LoadingView;

import java.util.List;

public interface FragmentHostView extends LoadingView {
    FragmentManager fragmentManager();

    String fromAction();

    Activity getActivity();

    void navigateUp();

    void selectPosition(List<Integer> list);
}
