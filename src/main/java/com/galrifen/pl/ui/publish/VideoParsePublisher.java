package com.galrifen.pl.ui.publish;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Job;

/**
 * A service (found through AppJoint) that parses an online video's page url before it plays; it
 * answers through onSuccess or onFail and returns the job doing the parse.
 */
public interface VideoParsePublisher {
    Job parse(Context context, String url, boolean autoPlay, Function0<Unit> onSuccess, Function0<Unit> onFail);
}
