/*
 * Collects a feedback text and a contact entry and refuses to send while either is empty. It then
 * posts them with the fixed Stype, a date value, the device id and an MD5 safekey through the
 * shared NetImpl, and shows a toast for the outcome.
 */
package com.zalvovel.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.alsatra.net.NetImpl;
import com.alsatra.util.KeyUtils;

public class FadebackActivity extends Activity {
	private String url = "/map/MAPsuggest.aspx";
	private TextView abountcontentTv;
	private NetImpl netImpl;
	private EditText fadebackEt,phoneEt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fadeback);
		MyApplication.getInstance().addActivity(this);
		netImpl = NetImpl.getInstance();
		initView();
	}
	private void initView() {
		findViewById(R.id.imgview1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FadebackActivity.this.finish();
			}
		});
		fadebackEt=(EditText)findViewById(R.id.fadebackEt);
		phoneEt=(EditText)findViewById(R.id.phoneEt);
		findViewById(R.id.fadebackBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The feedback field is checked first, so if both fields are empty only the
				// feedback message appears. A value made only of spaces is not equal to "" and
				// passes.
				if(fadebackEt.getEditableText().toString().equals("")){
					Toast.makeText(FadebackActivity.this, "意见不能为空", Toast.LENGTH_SHORT).show();
				}else if(phoneEt.getEditableText().toString().equals("")){
					Toast.makeText(FadebackActivity.this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
				}else{
					RequestParams params = new RequestParams();
					// userId is always sent empty, and the contact entry travels under the name
					// Email.
					params.addQueryStringParameter("userId","");
					params.addQueryStringParameter("Email",phoneEt.getEditableText().toString());
					params.addQueryStringParameter("Stype","9402");
					params.addQueryStringParameter("Content",fadebackEt.getEditableText().toString());
					params.addQueryStringParameter("Createdate",KeyUtils.getfadeback());
					params.addQueryStringParameter("DevId",KeyUtils.getDeviceId(FadebackActivity.this));
					// safekey is the MD5 of the contact text joined to a fixed suffix. The server
					// can only check it against the same Email value.
					params.addQueryStringParameter("safekey",KeyUtils.MD5(phoneEt.getEditableText().toString()+"9402SAFE_KEY_PLACEHOLDER"));
					netImpl.requestPostParam( "http://map.mapapp.example/" + url, params,new RequestCallBack<String>() {
										@Override
										public void onSuccess(
												ResponseInfo<String> arg0) {
											// The success toast depends only on the HTTP call
											// succeeding. The response body is printed and not
											// inspected.
											System.out.println("fadeback:"+arg0.result);
											Toast.makeText(FadebackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
										}
										@Override
										public void onFailure(HttpException arg0,
												String arg1) {
											Toast.makeText(FadebackActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
										}
									});
				}
			}
		});
	}
}
