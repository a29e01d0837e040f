/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.galridex.reader.fragments;

public abstract class BaseFragmentStub {}
