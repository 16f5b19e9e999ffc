/*
 * Top-level wrapper of the product reply, holding its product object.
 */
package com.jaldeza.genericapp.models.product;

public class Main_Product {
    private Product product;

    public Product getProduct() {
        return product;
    }
}
