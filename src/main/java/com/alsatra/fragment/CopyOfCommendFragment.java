/*
 * Shows the POI category list and the city picture for the chosen map, and runs a chained download
 * that refreshes the local map and POI data. On resume it may first unpack bundled images from
 * assets; then, once per instance and only on Wi-Fi, it asks the server for a last-modified time
 * and compares it with the stored update time. If newer data exists, a dialog lets the user fetch
 * the changed POIs and the map list, which are written to the xUtils database while each item's
 * pictures are downloaded into the shared image folder. The chain is driven by myHandler: each
 * download step posts the message code of the next step whether the download succeeds or fails.
 * The static fields currentNum, mapList and poiDetailList carry the position and data between
 * steps.
 */
package com.alsatra.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvovel.imagedown.UnZipAssets;
import com.zalvovel.offlinemap.MyApplication;
import com.zalvovel.offlinemap.PoiListActivity;
import com.zalvovel.offlinemap.R;
import com.zalvovel.offlinemap.SearchActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alsatra.adapter.PoiTypeAdapter;
import com.alsatra.bean.Map;
import com.alsatra.bean.PoiDetail;
import com.alsatra.bean.PoiType;
import com.alsatra.net.InterfaceConstant;
import com.alsatra.net.JsonParser;
import com.alsatra.net.NetImpl;
import com.alsatra.util.KeyUtils;
import com.alsatra.util.MapConfigBean;
import com.alsatra.util.MapConfigUtil;
import com.alsatra.util.NetworkDetector;
import com.alsatra.util.PhoneDeviceId;
import com.alsatra.util.TimeCompare;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CopyOfCommendFragment extends Fragment {
	/**
	 * Shared request helper from NetImpl.getInstance(); it carries the data, map-list and
	 * last-modified requests, while image downloads go through httpUtils.
	 */
	NetImpl netImpl;
	private ListView typeListview;
	private PoiTypeAdapter mPoiTypeAdapter;
	/**
	 * Static and public, so it outlives this instance and is visible to other classes. It holds
	 * either the POIs parsed from the server during an update or the rows read back in offline
	 * mode, and the update chain indexes it with currentNum.
	 */
	public static List<PoiDetail> poiDetailList;
	/**
	 * Taken from InterfaceConstant.typeList in onViewCreated; the item click handler uses it to
	 * look up the type id and name by list position.
	 */
	private static List<PoiType> poiTypeList;
	/**
	 * Filled by requestMapData's worker thread before startMapPicDown is sent; updateMapData reads
	 * it by currentNum.
	 */
	private static List<Map> mapList;
	/**
	 * Static and public so other code can set it. onResume reloads the city picture only while it
	 * is true, then clears it, so the picture is redrawn once per request rather than on every
	 * resume.
	 */
	public static boolean titleIsChange = true;
	/**
	 * Created in checkUpdate's onStart. Later it is shown again by poiPicDownFinish to report POI
	 * progress, so the same dialog serves both the check and the per-item count.
	 */
	private ProgressDialog checkUpdateProgressDialog;
	private String lashModifyUrl = "mapiface/PointLastModify.aspx";
	private String requestUrl = "MapIface/ListPointToJSON.aspx";
	private String mapRequestUrl = "mapiface/ListCityToJSON.aspx";
	DbUtils db;
	private HttpUtils httpUtils;
	private ProgressDialog progressDialog;
	/**
	 * Last instance that reached onViewCreated, returned by getInstance; it is null until then.
	 */
	private static CopyOfCommendFragment intance;
	/**
	 * Ensures the automatic update check runs at most once per fragment instance. Each path that
	 * may call checkUpdate (onResume and copyImgFinish) sets it afterwards.
	 */
	private boolean IsFirst = false;
	private ImageView cityImg;
	ProgressDialog copyFileialog;
	/**
	 * Target folder for all downloaded pictures. The same folder is the unzip target in onResume
	 * and the source of the city picture, so a file already present there is never downloaded
	 * again.
	 */
	File picPath;
	DisplayImageOptions options;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_category, null);
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		intance = this;
		// Database handle used both for offline reads and for the inserts, deletes and table
		// replacement in the update chain.
		db = DbUtils.create(getActivity());
		netImpl = NetImpl.getInstance();
		titleIsChange = true;
		httpUtils = new HttpUtils();
		// These settings apply only to this instance; initData2 swaps httpUtils for a new default
		// HttpUtils, so downloads made after the user accepts an update do not use them.
		httpUtils.configTimeout(5000);
		httpUtils.configRequestRetryCount(2);
		httpUtils.configCurrentHttpCacheExpiry(10);

		// Every image state (loading, empty URI, failure) uses the same placeholder, and images
		// are shown with rounded corners of radius 5 and cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.listdefualt)
				.showImageForEmptyUri(R.drawable.listdefualt).showImageOnFail(R.drawable.listdefualt)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(5))
				.build();
		// Created here before any download, because download targets are built as files directly
		// inside this folder.
		picPath = new File(MapFragment.getSDPath() + "/zalvovel/img/");
		if (!picPath.exists()) {
			picPath.mkdirs();
		}
		// The adapter is built from this list in initData; if it is null, the list stays empty and
		// has no click handler.
		poiTypeList = InterfaceConstant.typeList;
		intiView(view);
		initData();
	}

	@Override
	public void onResume() {
		// When the app reports bundled images, the first resume unpacks img.zip before any update
		// check. The user_config key havecopy records that the unpack finished, so it runs only
		// once per install.
		if (MyApplication.haveImg) {
			final SharedPreferences userInfo = getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
			if (userInfo.getString("havecopy", "").equals("")) {
				copyFileialog = new ProgressDialog(getActivity());
				copyFileialog.setTitle("\u63d0\u793a");
				copyFileialog.setMessage("\u6b63\u5728\u89e3\u538b\u6587\u4ef6\uff0c\u8bf7\u7a0d\u5019...");
				copyFileialog.show();
				// The unzip runs off the UI thread while the progress dialog is shown.
				// copyImgFinish is sent even after an IOException, so the dialog always closes and
				// the update check still follows; havecopy stays unset in that case, so the next
				// resume tries again.
				new Thread() {
					public void run() {
						try {
							UnZipAssets.unZip(getActivity(), "img.zip",
									Environment.getExternalStorageDirectory().getAbsolutePath() + "/zalvovel/img/",
									true);
							userInfo.edit().putString("havecopy", "havecopy").commit();
						} catch (IOException e) {
							e.printStackTrace();
						}
						myHandler.sendEmptyMessage(copyImgFinish);
					}
				}.start();
			} else {
				// Same once-per-instance, Wi-Fi-only check as the branch below; here it runs only
				// after the images were unpacked on an earlier resume.
				if (!IsFirst) {
					if (NetworkDetector.isWifiEnabled(getActivity())) {
						checkUpdate();
					}
					IsFirst = true;
				}
			}
		} else {
			if (!IsFirst) {
				if (NetworkDetector.isWifiEnabled(getActivity())) {
					checkUpdate();
				}
				IsFirst = true;
			}
		}
		if (titleIsChange) {
			titleIsChange = false;
			MapConfigBean config = MapConfigUtil.getMapConfig(getActivity());
			// Local list read through MapConfigUtil; it hides the static mapList field, so this
			// block does not depend on a download having run.
			List<Map> mapList = MapConfigUtil.getMapList(getActivity());
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.listdefualt);
			bitmapUtils.configDefaultLoadingImage(R.drawable.listdefualt);
			if (mapList != null) {
				for (int i = 0; i < mapList.size(); i++) {
					// The map id is turned into a string by prefixing an empty string so it can
					// match the string id stored in the config.
					if (("" + mapList.get(i).getMapid()).equals(config.getMapid())) {
						File imgfilePath = new File(MapFragment.getSDPath() + "/zalvovel/img/");
						if (!imgfilePath.exists()) {
							imgfilePath.mkdirs();
						}
						String imgPath = imgfilePath.getAbsolutePath();
						// The file name is everything from the last slash, slash included: for
						// "a/b/c.png" picName is "/c.png" and the URI ends in "img//c.png". The
						// picture is only looked up in the local folder, never fetched from
						// citypic itself.
						int picNameIndex = mapList.get(i).getCitypic().lastIndexOf("/");
						String picName = mapList.get(i).getCitypic().substring(picNameIndex);
						ImageLoader.getInstance().displayImage("file://" + imgPath + "/" + picName, cityImg, options,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}
				
									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									}
				
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									}
								});
					}
				}
			}
		}


		// The super call is required by the Fragment lifecycle; it is placed after the local work
		// here.
		super.onResume();
	}

	/**
	 * The activity check keeps a late network callback from building a dialog after the fragment
	 * has left its activity. The positive button starts the online update chain through initData2,
	 * and the negative button only loads the stored POIs.
	 */
	private void showDialog() {
		if (getActivity() != null) {
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("\u68c0\u6d4b\u6709\u66f4\u65b0\uff0c\u662f\u5426\u66f4\u65b0\u6570\u636e\uff1f");
			builder.setPositiveButton("\u66f4\u65b0\u6570\u636e", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					initData2();
				}
			});
			builder.setNegativeButton("\u4f7f\u7528\u79bb\u7ebf\u6a21\u5f0f", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getOfflineData();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Binds the city image and category list used elsewhere; the search button opens
	 * SearchActivity.
	 */
	private void intiView(View view) {
		cityImg = (ImageView) view.findViewById(R.id.cityImg);
		typeListview = (ListView) view.findViewById(R.id.typeListview);
		view.findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});
	}

	/**
	 * A category opens PoiListActivity with its type id and name only once a map id is stored in
	 * user_config; with an empty mapid a short toast is shown instead.
	 */
	private void initData() {
		if (poiTypeList != null) {
			mPoiTypeAdapter = new PoiTypeAdapter(getActivity(), poiTypeList);
			typeListview.setAdapter(mPoiTypeAdapter);
			typeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (!getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE).getString("mapid", "")
							.equals("")) {
						Intent intent = new Intent(getActivity(), PoiListActivity.class);
						intent.putExtra("typeid", poiTypeList.get(position).getTypeid());
						intent.putExtra("typeName", poiTypeList.get(position).getTypename());
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), "\u8bf7\u9009\u62e9\u5730\u56fe", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Loads every stored PoiDetail row into the shared static list and only prints names to the
	 * log; nothing in the view is refreshed. An empty or null result is only logged, and a
	 * DbException is printed and swallowed.
	 */
	private void getOfflineData() {
		try {
			poiDetailList = db.findAll(Selector.from(PoiDetail.class));
			if (poiDetailList == null || poiDetailList.isEmpty()) {
				System.out.println("poiditail \u67e5\u8be2\u4e3a\u7a7a");
			} else {
				for (int i = 0; i < poiDetailList.size(); i++) {
					System.out.println(poiDetailList.get(i).getPointName());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Position in the current list. It is changed only inside myHandler (reset at startMapPicDown
	 * and startPoiPicDown, incremented after each item), so all steps read it on the handler's
	 * thread.
	 */
	private static int currentNum;
	/**
	 * Total used in the progress text "n of total"; it is set from poiDetailList.size() when the
	 * POI phase starts.
	 */
	private static int allDataNum;
	/**
	 * Message codes for myHandler. Each value must be unique because a single switch dispatches on
	 * it; 51 to 55 are the five per-POI image slots.
	 */
	private static final int RefreshDatabaseFlag = 1;
	private static final int haveUpdatePoiData = 2;
	private static final int noUpdatePoiData = 3;
	private static final int showCurrentUpdateNum = 4;
	private static final int Updatefinish = 5;
	private static final int startMapPicDown = 6;
	private static final int MapPicDownFinish = 7;
	private static final int allMapPicDownFinish = 8;
	private static final int startPoiPicDown = 9;
	private static final int poiPicDownFinish = 10;
	private static final int allPoiPicDownFinish = 11;
	private static final int poiLogoDown = 12;
	private static final int poiQrcodeDown = 13;
	private static final int checkhaveUpdatePoiData = 14;
	private static final int requestPoiDataFinish = 15;
	private static final int copyImgFinish = 16;
	private static final int poiImgDown1 = 51;
	private static final int poiImgDown2 = 52;
	private static final int poiImgDown3 = 53;
	private static final int poiImgDown4 = 54;
	private static final int poiImgDown5 = 55;

	/**
	 * 更新Map
	 */
	private void updateMapData() {
		System.out.println("========map start update");
		// Handles one map entry at currentNum. As in onResume, picName keeps the leading slash;
		// java.io.File collapses the doubled separator, so the file lands directly in picPath.
		int picNameIndex = mapList.get(currentNum).getCitypic().lastIndexOf("/");
		String picName = mapList.get(currentNum).getCitypic().substring(picNameIndex);
		File file = new File(picPath.getAbsolutePath() + "/" + picName);
		// A picture already on disk skips the network and moves straight on to the next map.
		if (file.exists()) {
			myHandler.sendEmptyMessage(MapPicDownFinish);
		} else {
			// Success and failure both send MapPicDownFinish, so a broken URL only leaves that
			// picture missing and does not stall the chain.
			httpUtils.download(mapList.get(currentNum).getCitypic(), file.getAbsolutePath(), true,
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							myHandler.sendEmptyMessage(MapPicDownFinish);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							myHandler.sendEmptyMessage(MapPicDownFinish);
						}
					});
		}
	}

	/**
	 * First step for the POI at currentNum: it applies its database change, then fetches its
	 * picurl picture and hands off to updateLogoPic through poiLogoDown.
	 */
	private void updatePoiData() {
		try {
			PoiDetail myTemp;
			System.out.println("======== i " + currentNum + " list size" + poiDetailList.size());
			// isIsEnable "0" means the row is removed by pid; "1" replaces it by deleting any row
			// with the same pid and saving the new one, which keeps pid unique. Any other value
			// leaves the database unchanged but still runs the picture steps.
			if (poiDetailList.get(currentNum).isIsEnable().equals("0")) {
				allDataNum = poiDetailList.size();
				myTemp = db.findFirst(
						Selector.from(PoiDetail.class).where("pid", "=", poiDetailList.get(currentNum).getPid()));
				if (myTemp != null) {
					db.delete(myTemp);
				}
			} else if (poiDetailList.get(currentNum).isIsEnable().equals("1")) {
				
				myTemp = db.findFirst(
						Selector.from(PoiDetail.class).where("pid", "=", poiDetailList.get(currentNum).getPid()));
				if (myTemp != null) {
					db.delete(myTemp);
				}
				db.save(poiDetailList.get(currentNum));
			}

			if (poiDetailList.get(currentNum).getPicurl() != null
					&& !poiDetailList.get(currentNum).getPicurl().equals("")) {
				int picNameIndex = poiDetailList.get(currentNum).getPicurl().lastIndexOf("/");
				// Unlike the other steps, the name starts after the slash: "x/y/p.jpg" gives
				// "p.jpg", and a URL with no slash gives index -1 + 1 = 0, so the whole string is
				// used.
				String picName = poiDetailList.get(currentNum).getPicurl().substring(picNameIndex + 1);
				File file = new File(picPath.getAbsolutePath() + "/" + picName);
				if (file.exists()) {
					myHandler.sendEmptyMessage(poiLogoDown);
				} else {
					httpUtils.download(poiDetailList.get(currentNum).getPicurl(), file.getAbsolutePath(), true,
							new RequestCallBack<File>() {

								@Override
								public void onSuccess(ResponseInfo<File> arg0) {
									myHandler.sendEmptyMessage(poiLogoDown);
								}

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									myHandler.sendEmptyMessage(poiLogoDown);
								}
							});
				}
			} else {
				myHandler.sendEmptyMessage(poiLogoDown);
			}
		} catch (DbException e1) {
			e1.printStackTrace();
			progressDialog.dismiss();
			checkUpdateProgressDialog.dismiss();
			Toast.makeText(getActivity(), "\u83b7\u53d6\u6570\u636e\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Second picture step for the POI at currentNum: it fetches logopicurl, naming the file after
	 * the last slash as in updatePoiData, then hands off to updateQrcode.
	 */
	private void updateLogoPic() {
		System.out.println("========poi updateLogoPic  " + currentNum);
		if (poiDetailList.get(currentNum).getLogopicurl() != null
				&& !poiDetailList.get(currentNum).getLogopicurl().equals("")) {
			int picNameIndex = poiDetailList.get(currentNum).getLogopicurl().lastIndexOf("/");
			String picName = poiDetailList.get(currentNum).getLogopicurl().substring(picNameIndex + 1);
			File file = new File(picPath.getAbsolutePath() + "/" + picName);
			if (file.exists()) {
				myHandler.sendEmptyMessage(poiQrcodeDown);
			} else {
				httpUtils.download(poiDetailList.get(currentNum).getLogopicurl(), file.getAbsolutePath(), true,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								myHandler.sendEmptyMessage(poiQrcodeDown);
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								myHandler.sendEmptyMessage(poiQrcodeDown);
							}
						});

			}
		} else {
			myHandler.sendEmptyMessage(poiQrcodeDown);
		}
	}

	/**
	 * Fetches pointImg1 and continues with slot 2. Without a slash (index -1) the whole value
	 * becomes the file name; with one, the slash is kept and File collapses the double separator.
	 */
	private void updatePoiImgdown1() {
		System.out.println("========poi updatePoiImgdown1  " + currentNum);
		if (poiDetailList.get(currentNum).getPointImg1() != null
				&& !poiDetailList.get(currentNum).getPointImg1().equals("")) {
			int picNameIndex = poiDetailList.get(currentNum).getPointImg1().lastIndexOf("/");
			String picName;
			if (picNameIndex == -1) {
				picName = poiDetailList.get(currentNum).getPointImg1();
			} else {
				picName = poiDetailList.get(currentNum).getPointImg1().substring(picNameIndex);
			}

			File file = new File(picPath.getAbsolutePath() + "/" + picName);
			if (file.exists()) {
				myHandler.sendEmptyMessage(poiImgDown2);
			} else {
				httpUtils.download(poiDetailList.get(currentNum).getPointImg1(), file.getAbsolutePath(), true,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								myHandler.sendEmptyMessage(poiImgDown2);
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								myHandler.sendEmptyMessage(poiImgDown2);
							}
						});
			}
		} else {
			myHandler.sendEmptyMessage(poiImgDown2);
		}
	}

	/**
	 * Same pattern for pointImg2; every branch (empty value, file present, download success or
	 * failure) continues with slot 3.
	 */
	private void updatePoiImgdown2() {
		System.out.println("========poi updatePoiImgdown2  " + currentNum);
		if (poiDetailList.get(currentNum).getPointImg2() != null
				&& !poiDetailList.get(currentNum).getPointImg2().equals("")) {
			int picNameIndex = poiDetailList.get(currentNum).getPointImg2().lastIndexOf("/");
			String picName;
			if (picNameIndex == -1) {
				picName = poiDetailList.get(currentNum).getPointImg2();
			} else {
				picName = poiDetailList.get(currentNum).getPointImg2().substring(picNameIndex);
			}
			File file = new File(picPath.getAbsolutePath() + "/" + picName);
			if (!file.exists()) {
				httpUtils.download(poiDetailList.get(currentNum).getPointImg2(), file.getAbsolutePath(), true,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								myHandler.sendEmptyMessage(poiImgDown3);
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								myHandler.sendEmptyMessage(poiImgDown3);
							}
						});
			} else {
				myHandler.sendEmptyMessage(poiImgDown3);
			}
		} else {
			myHandler.sendEmptyMessage(poiImgDown3);
		}
	}

	/**
	 * Same pattern for pointImg3, continuing with slot 4.
	 */
	private void updatePoiImgdown3() {
		System.out.println("========poi updatePoiImgdown3  " + currentNum);
		if (poiDetailList.get(currentNum).getPointImg3() != null
				&& !poiDetailList.get(currentNum).getPointImg3().equals("")) {
			int picNameIndex = poiDetailList.get(currentNum).getPointImg3().lastIndexOf("/");
			String picName;
			if (picNameIndex == -1) {
				picName = poiDetailList.get(currentNum).getPointImg3();
			} else {
				picName = poiDetailList.get(currentNum).getPointImg3().substring(picNameIndex);
			}
			File file = new File(picPath.getAbsolutePath() + "/" + picName);
			if (!file.exists()) {
				httpUtils.download(poiDetailList.get(currentNum).getPointImg3(), file.getAbsolutePath(), true,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								myHandler.sendEmptyMessage(poiImgDown4);
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								myHandler.sendEmptyMessage(poiImgDown4);
							}
						});
			} else {
				myHandler.sendEmptyMessage(poiImgDown4);
			}
		} else {
			myHandler.sendEmptyMessage(poiImgDown4);
		}
	}

	/**
	 * Same pattern for pointImg4, continuing with slot 5.
	 */
	private void updatePoiImgdown4() {
		System.out.println("========poi updatePoiImgdown4  " + currentNum);
		if (poiDetailList.get(currentNum).getPointImg4() != null
				&& !poiDetailList.get(currentNum).getPointImg4().equals("")) {
			int picNameIndex = poiDetailList.get(currentNum).getPointImg4().lastIndexOf("/");
			String picName;
			if (picNameIndex == -1) {
				picName = poiDetailList.get(currentNum).getPointImg4();
			} else {
				picName = poiDetailList.get(currentNum).getPointImg4().substring(picNameIndex);
			}
			File file = new File(picPath.getAbsolutePath() + "/" + picName);
			if (!file.exists()) {
				httpUtils.download(poiDetailList.get(currentNum).getPointImg4(), file.getAbsolutePath(), true,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								myHandler.sendEmptyMessage(poiImgDown5);
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								myHandler.sendEmptyMessage(poiImgDown5);
							}
						});
			} else {
				myHandler.sendEmptyMessage(poiImgDown5);
			}
		} else {
			myHandler.sendEmptyMessage(poiImgDown5);
		}
	}

	/**
	 * Last picture step for one POI. Every branch sends poiPicDownFinish, which advances
	 * currentNum to the next POI.
	 */
	private void updatePoiImgdown5() {
		System.out.println("========poi updatePoiImgdown5  " + currentNum);
		if (poiDetailList.get(currentNum).getPointImg5() != null
				&& !poiDetailList.get(currentNum).getPointImg5().equals("")) {
			int picNameIndex = poiDetailList.get(currentNum).getPointImg5().lastIndexOf("/");
			String picName;
			if (picNameIndex == -1) {
				picName = poiDetailList.get(currentNum).getPointImg5();
			} else {
				picName = poiDetailList.get(currentNum).getPointImg5().substring(picNameIndex);
			}
			File file = new File(picPath.getAbsolutePath() + "/" + picName);
			if (!file.exists()) {
				httpUtils.download(poiDetailList.get(currentNum).getPointImg5(), file.getAbsolutePath(), true,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								myHandler.sendEmptyMessage(poiPicDownFinish);
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								myHandler.sendEmptyMessage(poiPicDownFinish);
							}
						});
			} else {
				myHandler.sendEmptyMessage(poiPicDownFinish);
			}
		} else {
			myHandler.sendEmptyMessage(poiPicDownFinish);
		}
	}

	/**
	 * Fetches the qrcode picture and then starts the five point images. The contains check picks
	 * the same name as the index -1 test in the image steps.
	 */
	private void updateQrcode() {
		System.out.println("========poi updateQrcode  " + currentNum);
		if (poiDetailList.get(currentNum).getQrcode() != null && !poiDetailList.get(currentNum).getQrcode().equals("")) {
			String picName;
			if (poiDetailList.get(currentNum).getQrcode().contains("/")) {
				int picNameIndex = poiDetailList.get(currentNum).getQrcode().lastIndexOf("/");
				picName = poiDetailList.get(currentNum).getQrcode().substring(picNameIndex);
			} else {
				picName = poiDetailList.get(currentNum).getQrcode();
			}
			File file = new File(picPath.getAbsolutePath() + "/" + picName);
			if (!file.exists()) {
				httpUtils.download(poiDetailList.get(currentNum).getQrcode(), file.getAbsolutePath(), true,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								myHandler.sendEmptyMessage(poiImgDown1);
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								myHandler.sendEmptyMessage(poiImgDown1);
							}
						});
			} else {
				myHandler.sendEmptyMessage(poiImgDown1);
			}
		} else {
			myHandler.sendEmptyMessage(poiImgDown1);
		}
	}

	// 按顺序驱动更新流程：先下载地图图片，再逐条更新Poi数据及其图片
	Handler myHandler = new Handler() {
		// Runs the update as a state machine: requestPoiDataFinish, then the map phase
		// (startMapPicDown, MapPicDownFinish per map, allMapPicDownFinish), then per POI
		// updatePoiData, logo, qrcode and images 1 to 5, then poiPicDownFinish, and finally
		// allPoiPicDownFinish and RefreshDatabaseFlag.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// All POIs are done. Refreshing goes through another message instead of a direct call,
			// so it runs after the dialog dismissal.
			case allPoiPicDownFinish:
				checkUpdateProgressDialog.dismiss();
				Message message = new Message();
				message.what = RefreshDatabaseFlag;
				myHandler.sendMessage(message);
				break;
			case poiPicDownFinish:
				// One POI finished. For example, after the third of ten POIs the text reports 3 of
				// 10, and updatePoiData runs again with currentNum 3; once currentNum reaches the
				// list size the POI phase ends.
				currentNum++;
				checkUpdateProgressDialog.setMessage("\u5df2\u66f4\u65b0" + currentNum + "\u6761\u6570\u636e\uff0c\u5171" + allDataNum + "\u6761\u6570\u636e");
				checkUpdateProgressDialog.show();

				if (currentNum < poiDetailList.size()) {
					updatePoiData();
				} else {
					myHandler.sendEmptyMessage(allPoiPicDownFinish);
					System.out.println("========poi allMapPicDownFinish poi " + currentNum);
				}
				break;
			case startPoiPicDown:
				// The reset is needed because the map phase leaves currentNum at mapList.size().
				currentNum = 0;
				allDataNum = poiDetailList.size();
				updatePoiData();
				break;
			case allMapPicDownFinish:
				System.out.println("========map allMapPicDownFinish  " + currentNum);
				myHandler.sendEmptyMessage(startPoiPicDown);
				break;
			// Same counting as the POI phase: with two maps, currentNum goes 0 then 1, and at 2
			// the map phase ends.
			case MapPicDownFinish:
				currentNum++;
				System.out.println("========map update  " + currentNum + "  mapList.size() " + mapList.size());
				if (currentNum < mapList.size()) {
					updateMapData();
				} else {
					myHandler.sendEmptyMessage(allMapPicDownFinish);
					System.out.println("========map allMapPicDownFinish aaa ");
				}
				break;
			case startMapPicDown:
				currentNum = 0;
				updateMapData();
				break;
			case Updatefinish:
				checkUpdateProgressDialog.dismiss();
				break;
			case showCurrentUpdateNum:
				checkUpdateProgressDialog.setMessage("\u5df2\u66f4\u65b0" + currentNum + "\u6761\u6570\u636e\uff0c\u5171" + allDataNum + "\u6761\u6570\u636e");
				checkUpdateProgressDialog.show();
				break;
			case noUpdatePoiData:
				// This is reached both from checkUpdate, before initData2 has created
				// progressDialog, and after an empty POI result, hence the null check. In both
				// cases control goes to MapFragment to select a map.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				MapFragment.getInstance().selectMap();
				break;
			case haveUpdatePoiData:
				showDialog();
				break;
			case checkhaveUpdatePoiData:
				showDialog();
				break;
			case requestPoiDataFinish:
				requestMapData();
				break;
			case copyImgFinish:
				// Reached after the unzip thread, whatever its outcome; it then starts the same
				// one-time, Wi-Fi-only check as onResume.
				copyFileialog.cancel();
				if (!IsFirst) {
					if (NetworkDetector.isWifiEnabled(getActivity())) {
						checkUpdate();
					}
					IsFirst = true;
				}
				break;
			case poiImgDown1:
				updatePoiImgdown1();
				break;
			case poiImgDown2:
				updatePoiImgdown2();
				break;
			case poiImgDown3:
				updatePoiImgdown3();
				break;
			case poiImgDown4:
				updatePoiImgdown4();
				break;
			case poiImgDown5:
				updatePoiImgdown5();
				break;
			case RefreshDatabaseFlag:
				// Saves the current time as updateTime, so the next checkUpdate compares the
				// server time against the moment this update finished, and initData2 will ask for
				// changes since then.
				SharedPreferences userInfo = getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
				userInfo.edit().putString("updateTime", KeyUtils.getSendDate((System.currentTimeMillis()))).commit();
				progressDialog.dismiss();
				MapFragment.getInstance().selectMap();
				break;
			case poiLogoDown:
				updateLogoPic();
				break;
			case poiQrcodeDown:
				updateQrcode();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Called once the POI list has been parsed. The request is signed with a send date and a key
	 * derived from it by KeyUtils.
	 */
	private void requestMapData() {
		String sendDate = KeyUtils.getSendDate(System.currentTimeMillis());
		String key = KeyUtils.getSignKey(sendDate);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sendDate", sendDate);
		params.addQueryStringParameter("key", key);
		netImpl.requestPostParam("http://map.sample-host.example/" + mapRequestUrl, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				progressDialog.dismiss();
				Toast.makeText(getActivity(), "\u83b7\u53d6\u6570\u636e\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5.", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				long insertDbstartTime = System.currentTimeMillis();
				new Thread() {
					@Override
					public synchronized void run() {
						mapList = JsonParser.parserMap(arg0.result);
						try {
							db.dropTable(Map.class);
							db.saveAll(mapList);
							if (mapList != null && !mapList.isEmpty()) {
								myHandler.sendEmptyMessage(startMapPicDown);
							} else {
								myHandler.sendEmptyMessage(allMapPicDownFinish);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
					};
				}.start();
				// The elapsed time is taken right after start(), so it covers only launching the
				// thread, not the parsing and saving.
				System.out.println("insertDbTime  " + (System.currentTimeMillis() - insertDbstartTime));
			}
		});

	}

	/**
	 * Sends the device id to the last-modified endpoint and decides whether an update dialog is
	 * needed. A missing stored time counts as outdated, as does isDateBefore(stored, server)
	 * returning true; otherwise noUpdatePoiData hands control back to MapFragment.
	 */
	private void checkUpdate() {
		netImpl.requestPostParam(
				"http://map.sample-host.example/" + lashModifyUrl + "?DEVID=" + PhoneDeviceId.getDeviceId(getActivity()),
				null, new RequestCallBack<String>() {

					public void onStart() {
						if (getActivity() != null) {
							checkUpdateProgressDialog = ProgressDialog.show(getActivity(), "\u6b63\u5728\u66f4\u65b0", "\u6b63\u5728\u68c0\u6d4b\u662f\u5426\u6709\u66f4\u65b0", true,
									false);
						}
						super.onStart();
					};

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("======================lashModifyUrl" + arg0.result);

						SharedPreferences userInfo = getActivity().getSharedPreferences("user_config",
								Context.MODE_PRIVATE);
						String dateStr = userInfo.getString("updateTime", MyApplication.lastUpdateTime);
						if (dateStr.equals("") || TimeCompare.isDateBefore(dateStr, arg0.result)) {
							if (getActivity() != null) {
								myHandler.sendEmptyMessage(checkhaveUpdatePoiData);
							}
						} else {
							myHandler.sendEmptyMessage(noUpdatePoiData);
						}
						checkUpdateProgressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On a network failure the dialog just closes and nothing else happens;
						// the next call to showUpdateData can retry.
						checkUpdateProgressDialog.dismiss();
					}
				});
	}

	/**
	 * Requests the POIs changed since the stored updateTime (or MyApplication.lastUpdateTime when
	 * none is stored), signed the same way as requestMapData. The parsed list replaces the static
	 * poiDetailList before the map request is chained.
	 */
	private void initData2() {
		SharedPreferences userInfo = getActivity().getSharedPreferences("user_config", Context.MODE_PRIVATE);
		String dateStr = userInfo.getString("updateTime", MyApplication.lastUpdateTime);
		// 以下为网络请求
		httpUtils = new HttpUtils();
		String sendDate = KeyUtils.getSendDate(System.currentTimeMillis());
		String key = KeyUtils.getSignKey(sendDate);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("Date", dateStr);
		params.addQueryStringParameter("sendDate", sendDate);
		params.addQueryStringParameter("key", key);
		System.out.println("===========get update dateStr" + dateStr);
		System.out.println("====updateData Date" + dateStr + "   sendDate" + sendDate + "  key" + key);
		netImpl.requestPostParam("http://map.sample-host.example/" + requestUrl, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				progressDialog = ProgressDialog.show(getActivity(), "\u4e0b\u8f7d\u66f4\u65b0\u6570\u636e", "\u4e0b\u8f7d\u4e2d\uff0c\u8bf7\u8010\u5fc3\u7b49\u5019......", true, false);
				super.onStart();
			};

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				new Thread() {
					public void run() {
						long startTime = System.currentTimeMillis();
						// An empty body closes the dialog through myHandler.post, because this
						// code runs on a worker thread and dialogs and toasts must be touched on
						// the handler's thread.
						if (arg0.result == null || arg0.result.equals("")) {
							myHandler.post(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(getActivity(), "\u83b7\u53d6\u6570\u636e\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5.", Toast.LENGTH_SHORT).show();
								}
							});
							System.out.println("==========poiDetailList null ========");
							return;
						}
						System.out.println(arg0.result);
						poiDetailList = JsonParser.parserPoiDetail2(arg0.result);
						if (poiDetailList == null || poiDetailList.size() == 0) {
							myHandler.sendEmptyMessage(noUpdatePoiData);
						} else {
							// The map request and all later steps are only started while the
							// fragment is still attached to an activity.
							if (getActivity() != null) {
								myHandler.sendEmptyMessage(requestPoiDataFinish);
							}
						}

						System.out.println("==========" + poiDetailList.size());

						System.out.println("===\u89e3\u6790\u65f6\u95f4parser poiList time" + (System.currentTimeMillis() - startTime));
					};
				}.start();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Static access point for other screens; it returns whichever instance last ran onViewCreated.
	 */
	public static CopyOfCommendFragment getInstance() {
		return intance;
	}

	/**
	 * Manual update entry point. Unlike onResume, it is not limited to the first call or to Wi-Fi:
	 * any network detected by NetworkDetector.detect starts the check, and with none a toast is
	 * shown.
	 */
	public void showUpdateData() {
		if (NetworkDetector.detect(getActivity())) {
			checkUpdate();
		} else {
			Toast.makeText(getActivity(), "\u5f53\u524d\u6ca1\u6709\u7f51\u7edc\uff0c\u4f7f\u7528\u79bb\u7ebf\u6a21\u5f0f", Toast.LENGTH_SHORT).show();
		}

	}

}
