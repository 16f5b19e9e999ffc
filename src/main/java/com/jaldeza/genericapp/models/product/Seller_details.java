/*
 * A product's seller: id, name and rating as strings. It is Serializable so it can be passed as
 * sellerDetails in a fragment's Bundle.
 */
package com.jaldeza.genericapp.models.product;

import java.io.Serializable;

public class Seller_details implements Serializable {
    private String seller_id;
    private String name;
    private String rating;

    public String getSeller_id() {
        return seller_id;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }
}
