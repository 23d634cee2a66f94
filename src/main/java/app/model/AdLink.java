/*
 * Plain model of a link: its URL and display label.
 */
package app.model;

public class AdLink {
    public String url;
    public String label;
}
