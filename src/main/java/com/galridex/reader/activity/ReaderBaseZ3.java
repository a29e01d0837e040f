/*
 * Empty abstract class with no members beyond the implicit constructor.
 */
package com.galridex.reader.activity;

public abstract class ReaderBaseZ3 {
}
