/*
 * Contract for a tip and panel host: inflatePanel takes an int panel type, a container, a
 * Function0<Boolean> condition and a Boolean callback, alongside visibility, playing and
 * action-support queries and a three-flag panel state setter.
 */
package com.galrifen.pl.ui.publish;

import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface PublishViewController {
    void showTip(String tip, String description, boolean landscape);

    void inflatePanel(int panelType, ViewGroup container, Function0<Boolean> condition,
            Function1<? super Boolean, Unit> callback);

    void setProgressListener(Function1<? super Integer, Unit> listener);

    void hidePanel();

    boolean isPanelShowing();

    boolean isSupportedAction(int actionType);

    boolean isPlaying();

    void setPanelState(boolean enabled, boolean expanded, boolean immediate);
}
