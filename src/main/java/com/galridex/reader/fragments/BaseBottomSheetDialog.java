/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.galridex.reader.fragments;

public abstract class BaseBottomSheetDialog {
}
