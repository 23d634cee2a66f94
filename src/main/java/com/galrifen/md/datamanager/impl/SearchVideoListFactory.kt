/*
 * Provides a factory lambda that returns a new SearchVideoListItem on each call.
 */
package com.galrifen.md.datamanager.impl

val SearchVideoListFactory = {
    SearchVideoListItem()
}
