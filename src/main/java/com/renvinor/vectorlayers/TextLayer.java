package com.renvinor.vectorlayers;

import com.renvinor.geometry.Text;
import com.renvinor.projections.Projection;
import com.renvinor.vectordatasources.VectorDataSource;

/**
 * Vector layer that can display billboard texts.
 */
 
public class TextLayer extends BillBoardLayer<Text> {
	/**
	 * If set to true, then text elements will have alpha Fade-in/out effect.
	 */
	private boolean textFading = false;

	/**
	 * Constructor for a vector layer for displaying billboarded texts.
	 * Use {@link #add(Text)} or {@link #setVectorDataSource(VectorDataSource)} to add the texts.
	 * @param projection the projection to use.
	 */
	public TextLayer(Projection projection) {
		// The layer starts empty, and fading is off until setTextFading is called.
		super(projection);
	}

	/**
	 * Constructor for a vector layer for displaying texts from data source.
	 * @param dataSource the text data source to use.
	 */
	public TextLayer(VectorDataSource<Text> dataSource) {
		// The projection is taken from the data source.
		super(dataSource);
	}

	/**
	 * If set to true, then text elements will have alpha Fade-in/out effect.
	 * @return true if the fade effect is enabled
	 */
	public boolean isTextFading() {
		return textFading;
	}
	/**
	 * Enables or disables alpha fade-in/out effect for text elements.
	 * Default is disabled.
	 *  
	 * @param textFading true to enable the fade effect.
	 */
	public void setTextFading(boolean textFading) {
		// The value is only stored here. Any effect comes from code that reads isTextFading.
		this.textFading = textFading;
	}
}
