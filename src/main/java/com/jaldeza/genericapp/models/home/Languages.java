/*
 * The languages offered by the home reply and the default language value.
 */
package com.jaldeza.genericapp.models.home;

public class Languages {
    private Lang_list[] lang_list;
    private String default_lang;

    public Lang_list[] getLang_list() {
        return lang_list;
    }

    public String getDefault_lang() {
        return default_lang;
    }
}
