/*
 * Holds a seller review's author name, text and rating, all kept as strings.
 */
package com.jaldeza.genericapp.models.seller;

/**
 * One review of a seller.
 */
public class Comments {
    private String name;
    private String text;
    private String rating;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getRating() {
        return rating;
    }
}
