/*
 * Marker subtype of AdRequestConfigurer that adds no methods of its own.
 */
package com.galrifen.ad.admob.adapter.mediation;

public interface ExtendedAdRequestConfigurer extends AdRequestConfigurer {
}
