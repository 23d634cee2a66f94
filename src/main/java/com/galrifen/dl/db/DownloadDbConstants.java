/*
 * Declares a final class with no members of its own.
 */
package com.galrifen.dl.db;

public final class DownloadDbConstants {
}
