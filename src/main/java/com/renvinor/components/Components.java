package com.renvinor.components;

/**
 * The parts of a map that outlive its view: layers, options and constraints. An activity can
 * keep them across a configuration change and give them to the new MapView.
 */
public class Components {
	/**
	 * Final fields: an activity keeping Components keeps these same three objects.
	 */
	public final Layers layers = new Layers();
	public final Options options = new Options();
	public final Constraints constraints = new Constraints();
}
