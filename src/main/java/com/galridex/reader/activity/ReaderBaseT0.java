/*
 * Empty abstract class; declares no fields, methods or constructors.
 */
package com.galridex.reader.activity;

public abstract class ReaderBaseT0 {
}
