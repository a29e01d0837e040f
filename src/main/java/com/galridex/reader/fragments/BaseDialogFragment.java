/*
 * Empty abstract base class with only a no-argument constructor and no state.
 */
package com.galridex.reader.fragments;

public abstract class BaseDialogFragment
{
    public BaseDialogFragment()
    {}
}
