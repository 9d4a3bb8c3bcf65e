package com.lansara.hercmobileapp.cart.listener;

/**
 * Marks a screen that lists or adds cart items. It declares no methods: the cart and item-detail
 * screens implement it and hand themselves to their CartItems and to CartDbManager.getCartItems.
 */
public interface CartSearch {
}
