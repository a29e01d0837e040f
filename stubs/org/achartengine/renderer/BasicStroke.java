// Stand-in for achartengine (not served by any registry): line strokes, with only the members the app calls.
package org.achartengine.renderer;

/** How a series' outline is drawn. */
public class BasicStroke {
    public static final BasicStroke SOLID = new BasicStroke();
}
