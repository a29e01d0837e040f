/*
 * Declares an empty abstract base class, with no fields or methods.
 */
package com.galridex.reader.activity;

public abstract class AbstractReaderHelper  {

}
