/*
 * Holds a full image bitmap together with its thumbnail bitmap.
 */
package app.model;

import android.graphics.Bitmap;

public class BitmapPair {
    public Bitmap image;
    public Bitmap thumbnail;
}
