/*
 * The home reply's currencies: the list plus the default currency's id and code.
 */
package com.jaldeza.genericapp.models.home;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class Currencies {
    private ArrayList<Currency> currencies;
    /**
     * The two default_currency keys map onto camelCase fields; the list key matches its field
     * name.
     */
    @SerializedName("default_currency_id")
    private String defaultCurrencyId;
    @SerializedName("default_currency_code")
    private String defaultCurrencyCode;

    public ArrayList<Currency> getCurrencies() {
        return currencies;
    }

    public String getDefaultCurrencyId() {
        return defaultCurrencyId;
    }

    public String getDefaultCurrencyCode() {
        return defaultCurrencyCode;
    }
}
