package im.amomo.andun7z;

import android.content.res.AssetManager;

public final class AndUn7z {

    /** true if the library was successfully loaded */
    public static boolean loaded = true;
    static {
        // The native library is loaded once, when the class is first used.
        try {
            System.loadLibrary("un7z");
        } catch (UnsatisfiedLinkError error) {
            // Check loaded before calling un7zipFromAsset; without the library that call throws
            // UnsatisfiedLinkError.
            loaded = false;
        }
    }

    public static native int un7zipFromAsset(AssetManager assetManager, String fileName, String destinationDirectory);
}
