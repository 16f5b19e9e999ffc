/*
 * The seller page's data: name, address, rating, logo and banner, review and policy texts,
 * reviews, the seller's products and the filter choices.
 */
package com.jaldeza.genericapp.models.seller;

import com.google.gson.annotations.SerializedName;
import com.jaldeza.genericapp.models.home.Products;

public class Seller_info {
    private String name;
    private String address;
    private String rating;
    private String logo;
    private String banner;
    /**
     * These three reply keys map onto camelCase fields; isWriteReviewEnabled returns the string as
     * sent, not a boolean.
     */
    @SerializedName("write_review_enabled")
    private String writeReviewEnabled;
    @SerializedName("return_policy")
    private String returnPolicy;
    @SerializedName("shipping_policy")
    private String shippingPolicy;
    private Comments[] comments;
    /**
     * Uses the same Products type as the home listings.
     */
    private Products[] products;
    /**
     * Filters carries the category and sort choices.
     */
    private Filters filters;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getRating() {
        return rating;
    }

    public String getLogo() {
        return logo;
    }

    public String getBanner() {
        return banner;
    }

    public String isWriteReviewEnabled() {
        return writeReviewEnabled;
    }

    public String getReturnPolicy() {
        return returnPolicy;
    }

    public String getShippingPolicy() {
        return shippingPolicy;
    }

    public Comments[] getComments() {
        return comments;
    }

    public Products[] getProducts() {
        return products;
    }

    public Filters getFilters() {
        return filters;
    }
}
