/*
 * Checks how a marker style derives its texture size and picking mask from a bitmap. It then
 * checks how a StyleSet maps zoom levels to styles, and how a marker on a layer takes or drops its
 * active style as the zoom and its visibility change.
 */
package com.renvinor.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;

import com.renvinor.components.Layers;
import com.renvinor.components.MapPos;
import com.renvinor.geometry.Marker;
import com.renvinor.projections.EPSG3857;
import com.renvinor.vectorlayers.MarkerLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleSetTest {

	@Test
	public void elementTakesTheStyleOfItsZoom() {
		// Without setBitmap the marker style builds on a plain placeholder pixel.
		MarkerStyle plain = MarkerStyle.builder().build();
		// With no bitmap and the default size, the texture info reports 250000 on both sides.
		assertEquals(250000, plain.textureInfo.width, 0);
		assertEquals(250000, plain.textureInfo.height, 0);
		assertEquals(0xffffffff, plain.color.colorInt);

		// Picking mask: alpha above 127 picks, and the wide bitmap keeps its aspect ratio.
		Bitmap bitmap = Bitmap.createBitmap(new int[] { 0x80102030, 0x7f102030 }, 2, 1, Bitmap.Config.ARGB_8888);
		// The 2 x 1 bitmap at size 0.2 gives a width of 100000 and half that as height, keeping
		// the 2:1 ratio.
		MarkerStyle wide = MarkerStyle.builder().setBitmap(bitmap).setPickingBitmap(bitmap).setSize(0.2f).build();
		assertEquals(100000, wide.textureInfo.width, 0);
		assertEquals(50000, wide.textureInfo.height, 0);
		// Alpha 0x80 (128) is above 127 and becomes opaque white in the mask, while 0x7f (127)
		// becomes 0.
		assertEquals(0xffffffff, wide.pickingTextureInfo.bitmap.getPixel(0, 0));
		assertEquals(0, wide.pickingTextureInfo.bitmap.getPixel(1, 0));

		StyleSet<MarkerStyle> styles = new StyleSet<MarkerStyle>();
		styles.setZoomStyle(10, plain);
		styles.setZoomStyle(15, wide);
		// Each lookup returns the style set at the highest zoom not above the one asked: 9 is
		// below 10 and gets none, 14 gets the zoom-10 style, and 20 gets the zoom-15 style.
		assertNull(styles.getZoomStyle(9));
		assertSame(plain, styles.getZoomStyle(14));
		assertSame(wide, styles.getZoomStyle(20));

		MarkerLayer layer = new MarkerLayer(new EPSG3857());
		Marker marker = new Marker(new MapPos(1, 1), null, styles, null);
		layer.add(marker);
		new Layers().addLayer(layer);
		marker.setActiveStyle(9);
		// At zoom 9 there is no style, so the state keeps none and reports a texture width of 0.
		assertNull(marker.getInternalState().activeStyle);
		assertEquals(0, marker.getInternalState().getTextureWidth(), 0);
		marker.setActiveStyle(16);
		assertSame(wide, marker.getInternalState().activeStyle);
		assertEquals(50000, marker.getInternalState().getTextureHeight(), 0);
		marker.setVisible(false);
		marker.setActiveStyle(16);
		// A hidden marker gets no active style, even at a zoom that has one.
		assertNull(marker.getInternalState().activeStyle);
	}
}
