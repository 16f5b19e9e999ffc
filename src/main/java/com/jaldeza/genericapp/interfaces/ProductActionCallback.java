package com.jaldeza.genericapp.interfaces;

/**
 * Result of a wishlist add or remove sent to the store.
 */
public interface ProductActionCallback {
    /**
     * Called when the store accepted the wishlist change.
     */
    void onSuccess();

    void onFailure();
}
