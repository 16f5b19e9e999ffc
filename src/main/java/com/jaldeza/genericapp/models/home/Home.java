/*
 * Gson reads the home reply into these fields. Flag values such as contact_us_available and
 * is_marketplace stay strings.
 */
package com.jaldeza.genericapp.models.home;

import com.google.gson.annotations.SerializedName;

/**
 * The home reply: what the drawer is built from.
 */
public class Home {
    /**
     * Both arrays keep the order the reply gives and stay null when the reply omits them.
     */
    private Cms_links[] cms_links;
    private Languages languages;
    private Currencies currencies;
    private String contact_us_available;
    private String contact_us_link;
    @SerializedName("is_marketplace")
    private String marketplace;
    @SerializedName("is_customer_seller")
    private String customerSeller;
    @SerializedName("is_seller_registration_enabled")
    private String sellerRegistrationEnabled;
    /**
     * The reply key menu_categories feeds a field whose name differs only in case.
     */
    @SerializedName("menu_categories")
    private Menu_Categories[] menu_Categories;

    public Cms_links[] getCms_links() {
        return cms_links;
    }

    public Languages getLanguages() {
        return languages;
    }

    public Currencies getCurrencies() {
        return currencies;
    }

    public String getContact_us_available() {
        return contact_us_available;
    }

    public String getContact_us_link() {
        return contact_us_link;
    }

    public String isMarketplace() {
        return marketplace;
    }

    public String isCustomerSeller() {
        return customerSeller;
    }

    public String isSellerRegistrationEnabled() {
        return sellerRegistrationEnabled;
    }

    public Menu_Categories[] getMenu_Categories() {
        return menu_Categories;
    }
}
