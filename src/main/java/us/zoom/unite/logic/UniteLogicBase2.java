/*
 * Empty abstract base class with no fields or methods of its own.
 */
package us.zoom.unite.logic;

public abstract class UniteLogicBase2 {
}
