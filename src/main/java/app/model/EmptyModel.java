/*
 * Model with no fields, used as the element type of VastLinear cards.
 */
package app.model;

public class EmptyModel {
}
