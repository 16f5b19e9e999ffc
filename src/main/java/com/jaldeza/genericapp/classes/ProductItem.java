/*
 * Value holder for one product row, set once in the constructor and then only read, by
 * ProductAdapter, for display and for the tap that opens the product page. All texts stay strings
 * as received. Flags such as showPrice are compared against "1" by the adapter rather than parsed.
 */
package com.jaldeza.genericapp.classes;

/**
 * One row of a product list, as ProductAdapter shows it. activityName is the screen that the
 * list belongs to; itemWidth is the width of a grid cell in pixels (0 = the layout's own).
 */
public class ProductItem {
    private String id, imageUrl, name, price, activityName, discountPrice, discountPercentage;
    private String newProduct, onSale, availableForOrder, showPrice, inWishlist;
    /**
     * Only positive values resize the row; ProductAdapter leaves the layout sizes alone for 0 or
     * less.
     */
    private int itemWidth;
    private Object tag;

    public ProductItem(String id, String imageUrl, String name, String price, String activityName,
                       String discountPrice, String discountPercentage, String newProduct, String onSale,
                       String availableForOrder, String showPrice, String inWishlist, int itemWidth, Object tag) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.name = name;
        this.price = price;
        this.activityName = activityName;
        this.discountPrice = discountPrice;
        this.discountPercentage = discountPercentage;
        this.newProduct = newProduct;
        this.onSale = onSale;
        this.availableForOrder = availableForOrder;
        this.showPrice = showPrice;
        this.inWishlist = inWishlist;
        this.itemWidth = itemWidth;
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        // Regular price; ProductAdapter shows discountPrice instead when AppUtils.hasDiscount
        // accepts the discount pair.
        return price;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    /**
     * The price shows only when this is exactly "1"; null or any other value hides it.
     */
    public String getShowPrice() {
        return showPrice;
    }

    public int getItemWidth() {
        return itemWidth;
    }
}
