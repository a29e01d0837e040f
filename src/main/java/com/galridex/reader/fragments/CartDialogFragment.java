/*
 * Holds the app's shopping cart as one static list, so every instance of this dialog reads and
 * changes the same items; getCartItems hands back that live list itself, and clearCart empties it
 * for all instances.
 */
package com.galridex.reader.fragments;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import com.galridex.reader.entities.ShoppingCartOrderEntity;

/**
 * The shopping cart, one for the whole app, shown as a dialog.
 */
public class CartDialogFragment extends DialogFragment {

    private static final List<ShoppingCartOrderEntity> cartItems = new ArrayList<>();

    public static CartDialogFragment newInstance() {
        return new CartDialogFragment();
    }

    public List<ShoppingCartOrderEntity> getCartItems() {
        return cartItems;
    }

    public boolean isCartEmpty() {
        return cartItems.isEmpty();
    }

    public void clearCart() {
        cartItems.clear();
    }
}
