/*
 * Empty abstract class that declares no members, so subclasses inherit only Object's behaviour.
 */
package com.galridex.reader.activity;

public abstract class ActivityBaseDelta {}
