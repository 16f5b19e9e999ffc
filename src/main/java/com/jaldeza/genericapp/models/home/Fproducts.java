package com.jaldeza.genericapp.models.home;

/**
 * A titled list of products: a category or search listing, a wishlist, or similar products.
 */
public class Fproducts {
    private String title;
    /**
     * Stays null when the reply has no products key.
     */
    private Products[] products;

    public String getTitle() {
        return title;
    }

    public Products[] getProducts() {
        return products;
    }
}
