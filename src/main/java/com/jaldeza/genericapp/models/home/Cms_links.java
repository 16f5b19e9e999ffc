/*
 * One named link listed in the home reply's cms_links.
 */
package com.jaldeza.genericapp.models.home;

public class Cms_links {
    private String link;
    private String name;

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }
}
