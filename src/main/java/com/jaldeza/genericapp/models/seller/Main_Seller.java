/*
 * Top-level wrapper of the seller reply, holding its seller_info object.
 */
package com.jaldeza.genericapp.models.seller;

public class Main_Seller {
    private Seller_info seller_info;

    public Seller_info getSeller_info() {
        return seller_info;
    }
}
