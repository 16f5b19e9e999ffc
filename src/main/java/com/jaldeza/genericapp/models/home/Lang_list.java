/*
 * One language of the home reply: its ISO code and display name.
 */
package com.jaldeza.genericapp.models.home;

public class Lang_list {
    private String iso_code;
    private String name;

    public String getIso_code() {
        return iso_code;
    }

    public String getName() {
        return name;
    }
}
