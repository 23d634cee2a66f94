/*
 * Wraps the system ClipboardManager taken from a Context, and has a static slot for one shared
 * helper.
 */
package com.galrifen.player.clipboard;

import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {
   public static final String TAG = "a";
   public static ClipboardHelper instance;
   public ClipboardManager clipboardManager;

   public ClipboardHelper(Context context) {
      // getSystemService returns Object, hence the cast; "clipboard" is the CLIPBOARD_SERVICE
      // name.
      this.clipboardManager = (ClipboardManager)context.getSystemService("clipboard");
   }
}
