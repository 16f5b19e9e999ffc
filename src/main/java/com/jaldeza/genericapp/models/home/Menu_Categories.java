/*
 * One top-level menu category from the home reply, with its id, name and second-level children.
 */
package com.jaldeza.genericapp.models.home;

public class Menu_Categories {
    private String id;
    private String name;
    private Second_children[] second_children;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Second_children[] getSecond_children() {
        return second_children;
    }
}
