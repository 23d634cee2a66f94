/*
 * An empty public class with no fields, constructors or methods.
 */
package com.galrifen.feature.base.publish.ui.loading;

public class LoadingPlaceholder {
}
