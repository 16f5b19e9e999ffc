/*
 * One product option from the reply: its id, title and the list of values a user can pick.
 */
package com.jaldeza.genericapp.models.product;

import java.util.ArrayList;

public class Options {
    private String id;
    private String title;
    private ArrayList<Items> items;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Items> getItems() {
        return items;
    }
}
