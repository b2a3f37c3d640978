package ui.toolkit.base.geom;

/** Stand-in for the UI toolkit's size of a component. */
public class Size {
	public int width;
	public int height;

	public Size(Object owner) {
	}
}
