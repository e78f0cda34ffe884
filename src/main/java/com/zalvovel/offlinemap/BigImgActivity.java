package com.zalvovel.offlinemap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class BigImgActivity extends Activity {
	private BitmapUtils bitmapUtils;
	private TextView abountcontentTv;
	private ImageView qrBigImg;
	private String url = "http://www.mapapp.example/about";
    private PhotoViewAttacher mAttacher;
    DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bigimg);
		// Options are built before initView, which passes them to displayImage; built later they
		// would be null.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.detail_pic)
				.showImageOnFail(R.drawable.detail_pic)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		MyApplication.getInstance().addActivity(this);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.detail_pic);
		bitmapUtils.configDefaultLoadingImage(R.drawable.detail_pic);
		initView();
		// mAttacher is only created when the intent carries "imgpath"; without that extra there is
		// no picture to fit.
		if (mAttacher != null) {
			mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

	}

	private void initView() {
		qrBigImg = (ImageView) findViewById(R.id.qrBigImg);
		if (getIntent().hasExtra("imgpath")) {
			String imgPath=getIntent().getStringExtra("imgpath");
			ImageLoader.getInstance().displayImage("file://"+imgPath,
					qrBigImg, options,new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// failures are not reported to the user
							switch (failReason.getType()) {
							case IO_ERROR:
							case DECODING_ERROR:
							case NETWORK_DENIED:
							case OUT_OF_MEMORY:
							case UNKNOWN:
							default:
								break;
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// A picture from the memory cache arrives inside displayImage, before
							// the attacher exists, which fits it at its first layout.
							if (mAttacher != null) {
								mAttacher.update();
							}
						}
					});
			// The attacher wraps the ImageView right after the load starts; a bitmap that arrives
			// later is fitted when loading completes.
			mAttacher = new PhotoViewAttacher(qrBigImg);
			mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		findViewById(R.id.imgview1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BigImgActivity.this.finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mAttacher stays null when no "imgpath" extra was given.
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
	}
}
