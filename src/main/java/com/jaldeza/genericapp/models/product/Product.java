/*
 * The product object of the product reply: prices, stock and wishlist values as strings, arrays of
 * images, options, attribute rows and sellers, and a titled listing of related products.
 */
package com.jaldeza.genericapp.models.product;

import com.google.gson.annotations.SerializedName;
import com.jaldeza.genericapp.models.home.Fproducts;

public class Product {
    private String name;
    private String price;
    private String product_url;
    private String is_in_wishlist;
    /**
     * allow_out_of_stock, quantity and minimal_quantity are strings; parse them before comparing
     * amounts.
     */
    private String allow_out_of_stock;
    private String quantity;
    private String minimal_quantity;
    private String discount_price;
    private String discount_percentage;
    /**
     * The arrays stay null when the reply omits their key.
     */
    private Images[] images;
    private Options[] options;
    private Product_info[] product_info;
    /**
     * Only short_description needs a mapping; the other fields are named after their reply keys.
     */
    @SerializedName("short_description")
    private String shortDescription;
    private String description;
    private Seller_details[] seller_info;
    /**
     * A title plus a Products array; null when the reply has no such object.
     */
    private Fproducts fproducts;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct_url() {
        return product_url;
    }

    public String getIs_in_wishlist() {
        return is_in_wishlist;
    }

    public String getAllow_out_of_stock() {
        return allow_out_of_stock;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getMinimal_quantity() {
        return minimal_quantity;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getDiscount_percentage() {
        return discount_percentage;
    }

    public Images[] getImages() {
        return images;
    }

    public Options[] getOptions() {
        return options;
    }

    public Product_info[] getProduct_info() {
        return product_info;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public Seller_details[] getSeller_info() {
        return seller_info;
    }

    public Fproducts getFproducts() {
        return fproducts;
    }
}
