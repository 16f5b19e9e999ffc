/*
 * A second-level menu entry under a menu category: its id and name.
 */
package com.jaldeza.genericapp.models.home;

public class Second_children {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
