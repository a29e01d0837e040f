/*
 * Single-method callback that hands a chosen ProductVariantOld to its implementer.
 */
package com.galridex.reader.fragments;

import com.galridex.reader.entities.ProductVariantOld;

public interface VariantSelectListener
{
    void onVariantChosen(ProductVariantOld variant);
}
