/*
 * Empty abstract base class with no fields or methods of its own.
 */
package us.zoom.unite.reuse;

public abstract class ReuseUniteHelper {
}
