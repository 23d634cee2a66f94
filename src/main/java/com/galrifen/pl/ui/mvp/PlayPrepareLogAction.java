/*
 * Kotlin three-argument callback that reports a "play_prepare" event with its act, duration and
 * item_type values through PublishHostLocator.
 */
package com.galrifen.pl.ui.mvp;

import com.galrifen.feature.base.publish.PublishHostLocator;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class PlayPrepareLogAction implements Function3<String, String, Long, Unit> {
    public static final PlayPrepareLogAction instance = new PlayPrepareLogAction();

    @Override
    public final Unit invoke(final String itemTypeArg, final String actArg, final Long durationArg) {
        String item_type = itemTypeArg;
        String act = actArg;
        Long duration = durationArg;
        // The presenter looked up here is discarded.
        PlayerPresenter unused = PlayerPresenter.getCurrentPresenter();
        // Duration goes in as text built by string concatenation, so 1500L is sent as "1500" and a
        // null duration is sent as "null".
        PublishHostLocator.getHostBuilder("play_prepare")
                .put("act", act)
                .put("duration", "" + duration)
                .put("item_type", item_type)
                .report();
        return null;
    }

    public PlayPrepareLogAction() {
    }
}
