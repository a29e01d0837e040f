/*
 * An empty abstract class with no fields, methods or behaviour.
 */
package com.galridex.reader.activity;

public abstract class ActivityBaseStubOne {
}
