/*
 * Plain model of a category plus a list of labels that starts empty.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class AdTags {
    public String category;
    public List<String> labels = new ArrayList<>();
}
