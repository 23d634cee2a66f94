/*
 * Empty interface with no methods, usable only as a marker type.
 */
package com.galrifen.md.repository;

public interface RepositoryCallback {
}
