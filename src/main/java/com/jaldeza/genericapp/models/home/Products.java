/*
 * A listing entry with every value kept as a string, prices and flags included. It is
 * Serializable, so a list of it can go into a Bundle, as SimilarProductsFragment does with
 * sproductDetails.
 */
package com.jaldeza.genericapp.models.home;

import java.io.Serializable;

/**
 * One product of a listing, as the store sends it.
 */
public class Products implements Serializable {
    private String id;
    private String src;
    private String name;
    /**
     * price, discount_price and discount_percentage are text; any math on them needs parsing where
     * they are read.
     */
    private String price;
    private String discount_price;
    private String discount_percentage;
    /**
     * The flag fields below are strings too, copied as they are into ProductItem rows.
     */
    private String new_products;
    private String on_sale_products;
    private String available_for_order;
    private String show_price;
    private String is_in_wishlist;

    public String getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public String getNew_products() {
        return new_products;
    }

    public String getOn_sale_products() {
        return on_sale_products;
    }

    public String getAvailable_for_order() {
        return available_for_order;
    }

    public String getShow_price() {
        return show_price;
    }

    public String getIs_in_wishlist() {
        return is_in_wishlist;
    }
}
