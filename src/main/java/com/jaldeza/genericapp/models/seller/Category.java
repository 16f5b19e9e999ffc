/*
 * A category choice among a seller's filters: its display name and category id.
 */
package com.jaldeza.genericapp.models.seller;

public class Category {
    private String name;
    private String id_category;

    public String getName() {
        return name;
    }

    public String getId_category() {
        return id_category;
    }
}
