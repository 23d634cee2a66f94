/*
 * Plain model of a text segment bounded by start and end positions.
 */
package app.model;

public class AdSegment {
    public int start;
    public int end;
    public String text;
}
