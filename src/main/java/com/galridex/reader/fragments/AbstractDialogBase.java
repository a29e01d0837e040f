/*
 * An empty abstract class with no fields or methods, so extending it adds nothing.
 */
package com.galridex.reader.fragments;

public abstract class AbstractDialogBase  {
}
