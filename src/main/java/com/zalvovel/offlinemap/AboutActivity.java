/*
 * Shows a screen with no title bar that loads a fixed remote address into a WebView with
 * single-column layout. It registers itself with the MyApplication singleton and closes when
 * imgview1 is tapped.
 */
package com.zalvovel.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class AboutActivity extends Activity {
	private TextView abountcontentTv;
	private String url = "http://www.mapapp.example/about";
	private String resultStr = "<div align=\"center\"><strong>关于朋派</strong></div><p >&nbsp; &nbsp;朋派生活是由示例公司于2014年3月，自主研发设入应用的一款高性能的预付卡电子管理工具，该产品的主要亮点，用户无需携带任何实体卡片，即可完成各类商户的预付费形式的消费。</p><p ><br />&nbsp;&nbsp;朋派生活方便用户管理自己的消费卡，查询了解消费情况，对财务状况进行分析，根据自己的需求，精确的查询到目标消费商户。</p><p ><br />&nbsp;&nbsp;app为商户提供免费的展示平台，为消费者提供多元化的消费模式，并即时了解商户商业活动及促销信息。</p>";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		MyApplication.getInstance().addActivity(this);
		initView();
		WebView wv=(WebView)findViewById(R.id.aboutContentTv);
		wv.loadUrl(url);
		WebSettings webSettings = wv.getSettings();  
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN ); 
	}
	private void initView() {
		findViewById(R.id.imgview1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					AboutActivity.this.finish();
			}
		});
	}

}
