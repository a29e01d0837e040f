/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package com.galridex.reader.activity;

public abstract class BaseActivity2 {
}
