/*
 * Exercises Text on a TextLayer. Once the layer is in a Layers, the zoom passed to setActiveStyle
 * picks a style from a StyleSet, and that choice sets the text's visibility and measured texture
 * size. Changing the text replaces the state object but keeps zoom and style. A text placed along
 * a BaseElement stays hidden until a placement is given.
 */
package com.renvinor.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvinor.components.Layers;
import com.renvinor.components.MapPos;
import com.renvinor.projections.EPSG3857;
import com.renvinor.style.StyleSet;
import com.renvinor.style.TextStyle;
import com.renvinor.vectorlayers.TextLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

	@Test
	public void textStateFollowsStyleTextAndVisibility() {
		TextStyle small = TextStyle.builder().setSize(20).build();
		TextStyle big = TextStyle.builder().setSize(40).build();
		StyleSet<TextStyle> styles = new StyleSet<TextStyle>();
		// With styles from zoom 5 and zoom 12, zoom 8 selects the small style, 12 the big one, and
		// 3, below both, none.
		styles.setZoomStyle(5, small);
		styles.setZoomStyle(12, big);
		TextLayer layer = new TextLayer(new EPSG3857());
		Text text = new Text(new MapPos(10, 20), "Park", styles, null);
		layer.add(text);
		new Layers().addLayer(layer);

		Text.TextInternalState state = text.getInternalState();
		assertEquals(10, state.pos.x, 0);
		assertEquals(20, state.pos.y, 0);
		// Before any setActiveStyle call the state has zero texture width and is hidden.
		assertEquals(0, state.getTextureWidth(), 0);
		assertFalse(state.visible);

		text.setActiveStyle(8);
		// The state object read earlier changes in place, so setActiveStyle updates the existing
		// state rather than replacing it.
		assertSame(small, state.activeStyle);
		assertTrue(state.visible);
		float smallWidth = state.getTextureWidth();
		assertTrue(smallWidth > 0 && state.getTextureHeight() > 0);
		text.setActiveStyle(12);
		assertTrue(state.getTextureWidth() > smallWidth);
		text.setActiveStyle(8);
		assertEquals(smallWidth, state.getTextureWidth(), 0);

		// A new text makes a new state with the style kept and the new text measured.
		text.setText("Park and garden");
		Text.TextInternalState changed = text.getInternalState();
		assertEquals("Park and garden", changed.textInfo.text);
		assertSame(small, changed.activeStyle);
		assertEquals(8, changed.zoom);
		assertTrue(changed.getTextureWidth() > smallWidth);

		text.setActiveStyle(3);
		assertNull(changed.activeStyle);
		assertFalse(changed.visible);
		text.setActiveStyle(8);
		text.setVisible(false);
		text.setActiveStyle(8);
		// setVisible(false) outlasts a later setActiveStyle with a valid style.
		assertFalse(text.getInternalState().visible);
	}

	@Test
	public void textAlongBaseElementWaitsForPlacement() {
		TextLayer layer = new TextLayer(new EPSG3857());
		BaseElement street = new BaseElement(Arrays.asList(new MapPos(1, 2), new MapPos(5, 2)));
		Text name = new Text(street, "Main St", TextStyle.builder().build(), null);
		layer.add(name);
		new Layers().addLayer(layer);
		name.setActiveStyle(10);
		// Along a base element the text stays hidden even with a style, until
		// updateInternalPlacement supplies its position and rotation.
		assertFalse(name.getInternalState().visible);
		assertEquals(2, street.points.size());
		assertEquals(5, street.points.get(1).x, 0);

		name.updateInternalPlacement(new MapPos(3, 2), 0.5f);
		assertEquals(3, name.getInternalState().pos.x, 0);
		assertEquals(0.5f, name.getInternalState().rotation, 0);
	}
}
