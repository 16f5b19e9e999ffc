package com.jaldeza.genericapp.interfaces;

/**
 * Receives the swipes that move to the next or previous product.
 */
public interface ProductNavigationListener {
    /**
     * Called once per swipe; no product index is passed.
     */
    void onNextProduct();

    void onPreviousProduct();
}
