package com.renvinor.geometry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Point3D;
import com.renvinor.components.TextureInfo;
import com.renvinor.layers.Layer;
import com.renvinor.projections.Projection;
import com.renvinor.renderprojections.RenderProjection;
import com.renvinor.style.StyleSet;
import com.renvinor.style.TextStyle;
import com.renvinor.utils.Utils;

/**
 * A geometry that displays text always towards screen.
 */
public class Text extends BillBoard {
	private String text;

	/**
	 * Constructs a new Text geometry from the location and the string to display.
	 * @param mapPos The location of the text geometry.
	 * @param string The text to display.
	 * @param defaultStyle default text style
	 * @param userData The object to associate as metadata with the geometry. Null is allowed.
	 */
	public Text(MapPos mapPos, String string, TextStyle defaultStyle, Object userData) {
		this(mapPos, string, new StyleSet<TextStyle>(defaultStyle), userData);
	}

	/**
	 * Constructs a new Text geometry from the location and the string to display.
	 * @param mapPos The location of the text geometry.
	 * @param string The text to display.
	 * @param textStyleSet multi-zoom style.
	 * @param userData The object to associate as metadata with the geometry. Null is allowed.
	 */
	public Text(MapPos mapPos, String string, StyleSet<TextStyle> textStyleSet, Object userData) {
		// A Text is built with no click label.
		super(null, mapPos, textStyleSet, userData);
		this.text = string;
	}
	
	/**
	 * Constructs a new Text geometry from the base element and the string to display.
	 * @param baseElement Base element
	 * @param string The text to display.
	 * @param defaultStyle default text style
	 * @param userData The object to associate as metadata with the geometry. Null is allowed.
	 */
	public Text(BaseElement baseElement, String string, TextStyle defaultStyle, Object userData) {
		this(baseElement, string, new StyleSet<TextStyle>(defaultStyle), userData);
	}

	/**
	 * Constructs a new Text geometry from the base element and the string to display.
	 * @param baseElement Base element
	 * @param string The text to display.
	 * @param textStyleSet multi-zoom style.
	 * @param userData The object to associate as metadata with the geometry. Null is allowed.
	 */
	public Text(BaseElement baseElement, String string, StyleSet<TextStyle> textStyleSet, Object userData) {
		super(null, baseElement, textStyleSet, userData);
		this.text = string;
	}

	@SuppressWarnings("unchecked")
	public StyleSet<TextStyle> getStyleSet() {
		return (StyleSet<TextStyle>) styleSet;
	}

	public void setStyle(TextStyle newStyle) {
		setStyleSet(new StyleSet<TextStyle>(newStyle));
	}

	public void setStyleSet(StyleSet<TextStyle> newStyle) {
		if (!newStyle.equals(styleSet)) {
			styleSet = newStyle;
			notifyElementChanged();
		}
	}

	/**
	 * Returns the displayed text string.
	 *
	 * @return Text string.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Set the text to display by the geometry.
	 * @param text The text to display.
	 */
	public void setText(String text) {
		// Passing null throws a NullPointerException. Passing an equal string does nothing.
		if (!text.equals(this.text)) {
			this.text = text;
			notifyElementChanged();
		}
	}
	
	public static class TextInternalState extends BillBoardInternalState {
		public TextInfo textInfo;
		
		public TextInternalState(TextInfo textInfo, Point3D pos, double localMat[], float rotationInRad, Envelope envelope) {
			super(pos, localMat, rotationInRad, envelope);
			this.textInfo = textInfo;
		}
		
		@Override
		public float getTextureWidth() {
			return textInfo != null ? textInfo.textureWidth : 0;
		}

		@Override
		public float getTextureHeight() {
			return textInfo != null ? textInfo.textureHeight : 0;
		}
	}
	
	@Override
	public synchronized void setActiveStyle(int zoom) {
		TextInternalState ts = getInternalState();
		if (ts != null) {
			TextStyle oldStyle = (TextStyle) ts.activeStyle;
			// An invisible element gets a null active style, and the branch below then hides it.
			TextStyle newStyle = visible ? (TextStyle) styleSet.getZoomStyle(zoom) : null;
			boolean updateInternalState = true;

			ts.zoom = zoom;
			ts.activeStyle = newStyle;
			if (newStyle == null) {
				ts.visible = false;
			} else {
				if (oldStyle != null) {
					// The texture only needs rebuilding when color, font or size change. Other
					// style fields do not affect the rendered glyphs.
					if (newStyle.color.equals(oldStyle.color) && newStyle.font.equals(oldStyle.font) && newStyle.size == oldStyle.size) {
						updateInternalState = false;
					}
				}
				if (ts.textInfo == null) {
					updateInternalState = true;
				} else if (ts.textInfo.text != text) {
					updateInternalState = true;
				}
				if (updateInternalState) {
					ts.textInfo = new TextInfo(text, newStyle);
				}
				// Texts that allow overlap and are not attached to a base element are shown at
				// once, without waiting for placement.
				if (newStyle.allowOverlap && baseElement == null) {
					ts.visible = true;
				}
			}
		}
	}
	
	@Deprecated
	public void clearActiveStyle() {
	}

	/**
	 * @hide
	 */
	public static TextureInfo createTextureInfo(String text, TextStyle style) {
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTypeface(style.font);
		textPaint.setTextSize(style.size);
		
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

		// Measure text with 2px padding on each side
		float textWidth = 2.0f + 2.0f + textPaint.measureText(text);
		// The height is the ascent plus the descent plus 2 px padding on each side. The ascent is
		// negative, which is why it is negated.
		float textHeight = 2.0f + 2.0f + (-fontMetrics.ascent + fontMetrics.descent);
		// The texture sides are rounded up to powers of two. For example, a 130×20 text goes into
		// a 256×32 texture, and texCoordScaleX is 130/256.
		int texWidth = Utils.upperPow2((int) textWidth);
		int texHeight = Utils.upperPow2((int) textHeight);

		float texCoordScaleX = textWidth / texWidth;
		float texCoordScaleY = textHeight / texHeight;
		
		// These are texture coordinates for four corners in triangle-strip order. V runs from the
		// scale down to 0, which flips the bitmap vertically.
		float[] texCoords = {
				0,               texCoordScaleY,
				texCoordScaleX,  texCoordScaleY,
				0,               0,
				texCoordScaleX,  0
		};
		
		Bitmap bitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// First render white outline
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.STROKE);
		// The outline is drawn with a 4 px stroke, so it reaches 2 px past each glyph edge. This
		// matches the 2 px padding.
		textPaint.setStrokeWidth(4.0f);

		// Render text outline
		canvas.drawText(text, 2.0f, 2.0f - fontMetrics.ascent, textPaint);
		
		textPaint.setColor(style.color.colorInt);
		textPaint.setStyle(Paint.Style.FILL);
		// Render text inline
		canvas.drawText(text, 2.0f, 2.0f - fontMetrics.ascent, textPaint);

		// Scale to texture size
		return new TextureInfo(bitmap, texCoords, 0.006f * textWidth * 500000f, 0.006f * textHeight * 500000f);
	}
	
	public static void releaseTextureInfo(TextureInfo textureInfo) {
		if (textureInfo != null) {
			// Recycling frees the pixel memory, so the bitmap must not be used after this.
			textureInfo.bitmap.recycle();
		}
	}
	
	@Override
	public synchronized void updateInternalPlacement(MapPos mapPosInt, float rotationInRad) {
		Layer l = getLayer();
		if (l != null) {
			Projection proj = getProjection();
			RenderProjection renderProj = l.getRenderProjection();
			if (renderProj != null) {
				MapPos oldMapPos = mapPos;
				MapPos newMapPos = proj.fromInternal(mapPosInt);
				// A notification is sent only when the position or rotation really changes.
				if (!newMapPos.equals(oldMapPos) || rotationInRad != rotationAngle) {
					mapPos = newMapPos;
					rotationAngle = rotationInRad;

					notifyElementChanged();
				}
			}
		}
	}

	@Override
	public TextInternalState getInternalState() {
		return (TextInternalState) internalState;
	}
	
	@Override
	public void calculateInternalState() {
		Projection proj = getProjection();
		RenderProjection renderProj = layer.getRenderProjection();

		if (baseElement != null) {
			baseElement.calculateInternalState(proj, renderProj);
		}
		MapPos mapPosInternal = getProjection().toInternal(mapPos);
		Point3D pos = renderProj.project(mapPosInternal);
		double[] localMat = renderProj.getLocalFrameMatrix(pos);
		// The active style from the previous state is kept. With no earlier state, the texture
		// size stays 0 until setActiveStyle is called.
		TextInfo textInfo = new TextInfo(text, internalState != null ? (TextStyle) internalState.activeStyle : null);
		setInternalState(new TextInternalState(textInfo, pos, localMat, rotationAngle, getInternalEnvelope()));
	}

	@Override
	public Envelope getInternalEnvelope() {
		MapPos mapPosInternal = getProjection().toInternal(mapPos);
		return new Envelope(mapPosInternal.x, mapPosInternal.y);
	}

	@Override
	public String toString() {
		return "Text [mapPos=" + mapPos + ", \"" + text + "\"]";
	}
	
	/**
	 * @hide
	 */
	public static class TextInfo {
		public final String text;
		public float textureWidth;
		public float textureHeight;
		
		public TextInfo(String text, float textureWidth, float textureHeight) {
			this.text = text;
			this.textureWidth = textureWidth;
			this.textureHeight = textureHeight;
		}
		
		/**
		 * Measures the text the same way createTextureInfo does but draws no bitmap. A null style
		 * gives a size of zero.
		 */
		public TextInfo(String text, TextStyle style) {
			this.text = text;
			if (style == null) {
				textureWidth = 0.0f;
				textureHeight = 0.0f;
			} else {
				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				textPaint.setTextAlign(Paint.Align.LEFT);
				textPaint.setTypeface(style.font);
				textPaint.setTextSize(style.size);
				
				Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
				
				// Measure text with 2px padding on each side
				float textWidth = 2.0f + 2.0f + textPaint.measureText(text);
				float textHeight = 2.0f + 2.0f + (-fontMetrics.ascent + fontMetrics.descent);
				
				// Scale to texture size
				textureWidth = textWidth * 0.006f * 500000f;
				textureHeight = textHeight * 0.006f * 500000f;
			}
		}
	}
}
