/*
 * The filter choices of a seller's page: category choices and sort choices.
 */
package com.jaldeza.genericapp.models.seller;

public class Filters {
    private Category[] category;
    private Sort[] sort;

    public Category[] getCategory() {
        return category;
    }

    public Sort[] getSort() {
        return sort;
    }
}
