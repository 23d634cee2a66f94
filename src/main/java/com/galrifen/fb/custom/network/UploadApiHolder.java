/*
 * Holds one shared UploadService in a public static field, null until assigned.
 */
package com.galrifen.fb.custom.network;

public final class UploadApiHolder {

    public static UploadService uploadApi;
}
