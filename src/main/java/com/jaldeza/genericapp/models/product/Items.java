package com.jaldeza.genericapp.models.product;

import java.io.Serializable;

/**
 * One value of a product option.
 */
public class Items implements Serializable {
    /**
     * id is what OptionFragment stores as the choice; name is shown.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
