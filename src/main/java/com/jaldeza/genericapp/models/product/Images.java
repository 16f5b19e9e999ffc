/*
 * One product image, holding only its source as a string.
 */
package com.jaldeza.genericapp.models.product;

public class Images {
    private String src;

    public String getSrc() {
        return src;
    }
}
