/*
 * One currency of the home reply: its id, code and display name, named after the reply keys.
 */
package com.jaldeza.genericapp.models.home;

public class Currency {
    private String id_currency;
    private String currency_code;
    private String name;

    public String getId_currency() {
        return id_currency;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getName() {
        return name;
    }
}
