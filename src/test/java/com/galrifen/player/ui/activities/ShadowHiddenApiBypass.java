package com.galrifen.player.ui.activities;

import org.lsposed.hiddenapibypass.HiddenApiBypass;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** HiddenApiBypass reaches into ART, which the JVM host lacks; here, as on a device without hidden API limits, exemptions are granted. */
@Implements(HiddenApiBypass.class)
public class ShadowHiddenApiBypass {

  protected static void __staticInitializer__() {}

  @Implementation
  protected static boolean addHiddenApiExemptions(String... signaturePrefixes) {
    return true;
  }
}
