/*
 * Holds one key string in a static field that is not final, so any code can reassign it.
 */
package com.galrifen.player.transfer;

public final class TransferConstants {
    public static String modelShareKey = "MODEL_SHARE_U";
}
