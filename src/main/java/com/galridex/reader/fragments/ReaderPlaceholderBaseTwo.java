/*
 * Empty abstract base type with no members, state or behavior.
 */
package com.galridex.reader.fragments;

public abstract class ReaderPlaceholderBaseTwo {}
