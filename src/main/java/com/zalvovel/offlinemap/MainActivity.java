/*
 * Hosts four fragments in a CustomViewPager switched by four radio buttons, and starts on index 2.
 * Static fields expose the activity, pager and buttons, so other code can change pages through
 * setCurrentTab or ToFragment once onCreate has run. ToFragment also keeps the button checks in
 * step with the page. reFreshMap swaps in a new map fragment. The info string is saved and
 * restored with instance state, and Back asks before exiting through MyApplication.
 */
package com.zalvovel.offlinemap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.DbUtils;
import com.alsatra.adapter.FragmentAdapter;
import com.alsatra.fragment.CopyOfCommendFragment;
import com.alsatra.fragment.MapFragment;
import com.alsatra.fragment.OfferFragment;
import com.alsatra.fragment.UserFragment;
import com.alsatra.util.KeyUtils;
import com.alsatra.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set only after initViews in onCreate, so getIntance returns null until the first onCreate.
	 */
	private static MainActivity instance;
	/**
	 * Static so setCurrentTab and ToFragment can reach it. Calling either before onCreate throws a
	 * NullPointerException.
	 */
	public static CustomViewPager mContainer;
	private static RadioButton r_map, r_offer, r_recommand, r_user;
	private DbUtils dbUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);
		initViews();
		instance = this;
		context = this;
		System.out.println("====手机内存大小"
				+ KeyUtils.getTotalInternalMemorySize() + " 可用"
				+ KeyUtils.getAvailableInternalMemorySize());
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Saved under the key "info", which onRestoreInstanceState reads back.
		state.putString("info", info);
	}

	// 恢复数据的方法
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		if (state != null) {
			info = state.getString("info");
		}
	}

	public static MainActivity getIntance() {
		return instance;
	}

	/**
	 * Unlike ToFragment, this leaves the radio button checks unchanged.
	 */
	public static void setCurrentTab(int positon) {
		mContainer.setCurrentItem(positon);
	}

	List<Fragment> fragments;

	private void initViews() {
		mContainer = (CustomViewPager) findViewById(R.id.fragment_container);
		// With four pages, a limit of three keeps every page alive, so no fragment is destroyed
		// while switching tabs.
		mContainer.setOffscreenPageLimit(3);
		r_map = (RadioButton) findViewById(R.id.r_map);
		r_offer = (RadioButton) findViewById(R.id.r_offer);
		r_recommand = (RadioButton) findViewById(R.id.r_recommand);
		r_user = (RadioButton) findViewById(R.id.r_user);

		r_map.setOnClickListener(this);
		r_offer.setOnClickListener(this);
		r_recommand.setOnClickListener(this);
		r_user.setOnClickListener(this);
		fragments = new ArrayList<Fragment>();
		// The order of these adds fixes the indices 0 to 3 that onClick, ToFragment and reFreshMap
		// rely on.
		fragments.add(new MapFragment());
		fragments.add(new OfferFragment());
		fragments.add(new CopyOfCommendFragment());
		fragments.add(new UserFragment());
		mContainer.setAdapter(new FragmentAdapter(getSupportFragmentManager(),
				fragments));
		mContainer.setCurrentItem(2);
	}

	public void reFreshMap() {
		// Replaces the map fragment at index 0; the old one is removed first, so that the pager
		// makes page 0 again from the new one instead of finding the old one under its tag.
		Fragment old = fragments.set(0, new MapFragment());
		getSupportFragmentManager().beginTransaction().remove(old).commit();
		// Runs the removal at once, so the old fragment is gone before the adapter is asked to
		// rebuild.
		getSupportFragmentManager().executePendingTransactions();
		mContainer.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_map:
			mContainer.setCurrentItem(0);
			break;
		case R.id.r_offer:
			mContainer.setCurrentItem(1);
			break;
		case R.id.r_recommand:
			mContainer.setCurrentItem(2);
			break;
		case R.id.r_user:
			mContainer.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Values outside 0 to 3 still reach setCurrentItem, which clamps them, but they change no
	 * check. For example, 5 shows page 3 with the checks as they were.
	 */
	public static void ToFragment(int i) {
		mContainer.setCurrentItem(i);
		if (i == 0) {
			r_map.setChecked(true);
			r_offer.setChecked(false);
			r_recommand.setChecked(false);
			r_user.setChecked(false);
		} else if (i == 1) {
			r_map.setChecked(false);
			r_offer.setChecked(true);
			r_recommand.setChecked(false);
			r_user.setChecked(false);
		} else if (i == 2) {
			r_map.setChecked(false);
			r_offer.setChecked(false);
			r_recommand.setChecked(true);
			r_user.setChecked(false);
		} else if (i == 3) {
			r_map.setChecked(false);
			r_offer.setChecked(false);
			r_recommand.setChecked(false);
			r_user.setChecked(true);
		}
	}

	private String info;
	private Context context;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 keeps a held Back key from opening more dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否退出应用？");
			builder.setTitle("提示");
			builder.setPositiveButton("退出",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whick) {
							dialog.dismiss();
							MyApplication.getInstance().AppExit();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whick) {
							dialog.dismiss();
						}
					});
			builder.create().show();

			// Returning true consumes Back, so the activity is not finished unless Exit is chosen.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
}
