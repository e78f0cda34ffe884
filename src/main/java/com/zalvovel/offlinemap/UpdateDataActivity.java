/*
 * Shows a fixed web page in a WebView, with a back control that closes the screen.
 */
package com.zalvovel.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.TextView;

public class UpdateDataActivity extends Activity {
	
	private TextView abountcontentTv;
	/**
	 * Loaded once in onCreate; changing this value changes the page the screen shows.
	 */
	private String url = "http://www.mapvendor.example/about";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updatedata);
		MyApplication.getInstance().addActivity(this); 
		initView();
		
		WebView wv = (WebView) findViewById(R.id.aboutContentTv);
		wv.loadUrl(url);
		WebSettings webSettings = wv.getSettings();
		// SINGLE_COLUMN lays content out in one column as wide as the view.
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
	}


	private void initView() {
		// The back image only finishes this activity, which returns to the screen that launched
		// it.
		findViewById(R.id.imgview1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				UpdateDataActivity.this.finish();
			}
		});

	}


}
