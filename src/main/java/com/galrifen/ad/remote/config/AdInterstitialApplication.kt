package com.galrifen.ad.remote.config

import android.app.Application

/**
 * The interstitial module's application, registered with AppJoint; the host forwards its lifecycle
 * calls. The module keeps its state in AppGlobals and its own preferences, so it needs no start-up work.
 */
class AdInterstitialApplication : Application()
