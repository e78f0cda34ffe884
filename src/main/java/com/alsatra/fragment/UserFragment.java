/*
 * Builds the "more" tab from the fragment_more layout and sends all five buttons through one click
 * handler. Four of the buttons open a screen as a new activity. The data update button is passed
 * to the shared CopyOfCommendFragment instance instead.
 */
package com.alsatra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvovel.offlinemap.AboutActivity;
import com.zalvovel.offlinemap.FadebackActivity;
import com.zalvovel.offlinemap.R;
import com.zalvovel.offlinemap.UpdateDataActivity;

/**
 * The "more" tab: about, feedback, the update page, a data update and the map download screen.
 */
public class UserFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_more, null);
		view.findViewById(R.id.btn_about).setOnClickListener(this);
		view.findViewById(R.id.btnFeedback).setOnClickListener(this);
		view.findViewById(R.id.btn_update).setOnClickListener(this);
		view.findViewById(R.id.btn_dataUpdate).setOnClickListener(this);
		view.findViewById(R.id.btn_downmap).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall to default and are ignored.
		switch (v.getId()) {
		case R.id.btn_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.btnFeedback:
			startActivity(new Intent(getActivity(), FadebackActivity.class));
			break;
		case R.id.btn_update:
			startActivity(new Intent(getActivity(), UpdateDataActivity.class));
			break;
		case R.id.btn_dataUpdate:
			// No activity starts here; the update runs on the instance that getInstance() returns.
			CopyOfCommendFragment.getInstance().showUpdateData();
			break;
		case R.id.btn_downmap:
			startActivity(new Intent(getActivity(), MapDownActivity.class));
			break;
		default:
			break;
		}
	}
}
