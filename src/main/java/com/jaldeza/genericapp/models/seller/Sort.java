/*
 * One sort choice for a seller's product list: a display label, the order_by and order_way values,
 * and order_by_label alongside, all strings.
 */
package com.jaldeza.genericapp.models.seller;

public class Sort {
    private String label;
    private String order_by_label;
    private String order_by;
    private String order_way;

    public String getLabel() {
        return label;
    }

    public String getOrder_by_label() {
        return order_by_label;
    }

    public String getOrder_by() {
        return order_by;
    }

    public String getOrder_way() {
        return order_way;
    }
}
