/*
 * Lists downloadable city maps and lets the user download one and pick it as the current map. Each
 * row is freshly inflated by loadView, which shows the size and the cached picture and then checks
 * the zalvovel folder for a file with the map's name. A file within 100000 bytes of the listed
 * size counts as complete and shows the select button. Download progress is kept per position in
 * the static progressData, so redraws restore it. Selecting writes the map's id, url, name and
 * bounds to user_config, closes the hosting MapDownActivity and switches MainActivity to fragment
 * 0.
 */
package com.alsatra.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovel.offlinemap.MainActivity;
import com.zalvovel.offlinemap.MyApplication;
import com.zalvovel.offlinemap.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.alsatra.bean.Map;
import com.alsatra.fragment.CopyOfCommendFragment;
import com.alsatra.fragment.MapDownActivity;
import com.alsatra.fragment.MapFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists downloadable maps; each row can download its map file into the zalvovel folder on the SD
 * path and select it as the current map, saved in user_config.
 */
public class MapListAdapter_back1204 extends BaseAdapter {
	/**
	 * Reassigned on every loadView from a fresh listing of the map folder.
	 */
	private File mapFileArray[];
	private Context mContext;
	private List<HttpHandler<File>> httpList;
	/**
	 * Static, so the highlighted row is shared by every instance; -1 selects no row.
	 */
	public static int selectPositon = -1;
	public static int mapid = 1;

	private List<Map> listData;
	// 地图url
	private List<java.util.Map<String, String>> data;
	LayoutInflater inflater;
	private View.OnClickListener click;
	private BitmapUtils bitmapUtils;
	int getViewNumber = 0;
	/**
	 * Percent from 0 to 100 per row, indexed by position; it is static, so building a new adapter
	 * resets it for all instances.
	 */
	private static List<Integer> progressData;
	public View.OnClickListener getClick() {
		return click;
	}

	public void setClick(View.OnClickListener click) {
		this.click = click;
	}

	public MapListAdapter_back1204(Context context, List<Map> data,
			List<java.util.Map<String, String>> dataUrl) {
		inflater = LayoutInflater.from(context);
		listData = data;
		this.data = dataUrl;
		// One zero entry per row, so progressData.get(position) in loadView never goes out of
		// range.
		progressData = new ArrayList<Integer>();
		for (int i = 0; i < data.size(); i++) {
			this.progressData.add(0);
		}

		httpList = new ArrayList<HttpHandler<File>>();
		mContext = context;
		bitmapUtils = new BitmapUtils(mContext);
		// The same placeholder is shown while loading and on failure, and reads time out after
		// 5000 ms.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.alsatra);
		bitmapUtils.configDefaultLoadingImage(R.drawable.alsatra);
		bitmapUtils.configDefaultReadTimeout(5000);
		File imgfilePath = new File(MapFragment.getSDPath()
				+ "/zalvovel/img/");
		if (!imgfilePath.exists()) {
			imgfilePath.mkdirs();
		}
		imgPath = imgfilePath.getAbsolutePath();

		// When no stored id matches, selectPositon keeps whatever value it held before, because it
		// is not reset to -1; if several ids match, the last one wins.
		SharedPreferences userInfo = context.getSharedPreferences(
				"user_config", Context.MODE_PRIVATE);
		String currentMapId = userInfo.getString("mapid", "");

		// The stored id must equal the map's id.
		for (int i = 0; i < data.size(); i++) {
			if (currentMapId.equals(data.get(i).getMapid() + "")) {
				MapListAdapter_back1204.selectPositon = i;

			}

		}
	}

	/**
	 * Only the url list changes; the row count still comes from listData.
	 */
	public void refresh(List<java.util.Map<String, String>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setOnclick(View.OnClickListener click) {
		this.click = click;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return loadView(convertView, position);
	}

	/**
	 * The passed view is always replaced by a new inflation, so no recycled row carries stale tags
	 * or listeners.
	 */
	private View loadView(View view, final int position) {
		// Kept in a field that the picture and map name lookups below read.
		currentPosition = position;
		view = inflater.inflate(R.layout.new_map_item_layout, null);
		RelativeLayout map_item = (RelativeLayout) view
				.findViewById(R.id.mapItem);
		TextView cityNameTv = (TextView) view.findViewById(R.id.cityNameTv);
		TextView tv_resouce_name = (TextView) view
				.findViewById(R.id.tv_resouce_name);
		final TextView mapsizeTv = (TextView) view.findViewById(R.id.mapsizeTv);
		mapsizeTv.setTag(position);
		ImageView mapImg = (ImageView) view.findViewById(R.id.mapImg);
		final ImageView downloadImg = (ImageView) view
				.findViewById(R.id.downloadImg);
		downloadImg.setTag(position);
		final Button mapSelectBtn = (Button) view.findViewById(R.id.mapSelectBtn);
		final ProgressBar progress = (ProgressBar) view
				.findViewById(R.id.myprogress);
		progress.setTag(position);
		cityNameTv.setText(listData.get(position).getCityname() + "");

		if (listData.get(position).getFileSize() == null
				|| listData.get(position).getFileSize().equals("")) {
			mapsizeTv.setText("");
		} else {
			// Whole megabytes by integer division, for example "25600000" shows 25M; a size that
			// is not digits makes parseInt throw.
			mapsizeTv.setText((Integer.parseInt(listData.get(position)
					.getFileSize())) / 1000000 + "M");
		}

		// 获取图片的本地路径
		int picNameIndex = listData.get(currentPosition).getCitypic()
				.lastIndexOf("/");
		// The substring starts at the slash, so a picture url ending in /bj.png gives /bj.png, and
		// the path becomes imgPath plus //bj.png.
		String picName = listData.get(currentPosition).getCitypic()
				.substring(picNameIndex);

		// 使用异步加载图片的工具类
		bitmapUtils.display(mapImg, imgPath + "/" + picName);
		// 地图
		int mapIndex = listData.get(currentPosition).getMapurl()
				.lastIndexOf("/");
		// This name also keeps its leading slash, so the label reads /bj.map.
		String mapName = listData.get(currentPosition).getMapurl()
				.substring(mapIndex);
		tv_resouce_name.setText(mapName);
		// Restores progress from an earlier redraw; a download in flight updates progressData
		// rather than this new bar.
		progress.setProgress(progressData.get(position));
		// 点击下载地图
		downloadImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				System.out.println("download click");
				// Turned off right away so a second tap cannot start a second download of the same
				// file; a failed download redraws the rows with it on.
				downloadImg.setClickable(false);
				System.out.println("downloadImg.isClickable()   "
						+ downloadImg.isClickable());
				HttpUtils http = new HttpUtils();
				// 获取sd卡根目录
				String rootPath = MapFragment.getSDPath();

				// The row index comes from the tag set in loadView, not from the captured
				// position.
				final int downposition = (Integer) view.getTag();
				int nameIndex = listData.get(downposition).getMapurl()
						.lastIndexOf('/');
				// Everything after the last slash, so a url ending in maps/bj.map is saved as
				// zalvovel/bj.map under the SD root.
				String filename = listData.get(downposition).getMapurl()
						.substring(nameIndex + 1);

				HttpHandler<File> handler = http.download(
						listData.get(downposition).getMapurl(), rootPath
								+ "/zalvovel/" + filename,
						new RequestCallBack<File>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// Nothing runs any more: the rows are redrawn from no progress, so
								// the download can be tapped to retry.
								progressData.set((Integer) progress.getTag(), 0);
								notifyDataSetChanged();
								Toast.makeText(mContext, "下载失败,请重试", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								// Swaps the row to its selectable state; the redraw that follows
								// re-checks the file's size on disk.
								downloadImg.setVisibility(View.GONE);
								mapSelectBtn.setVisibility(View.VISIBLE);
								progress.setVisibility(View.GONE);
								notifyDataSetChanged();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								progress.setMax(100);
								// For 5000000 of 20000000 bytes this gives 25.
								progress.setProgress((int) (((1.0f * current) / ((1.0f * total))) * 100));
								System.out
										.println("loading  "
												+ (int) (((1.0f * current) / (1.0f * total)) * 100)
												+ " total " + total
												+ " current " + current);
								// Without the map's size the length of the transfer is shown.
								String fileSize = listData.get(downposition).getFileSize();
								// With a listed size of "20000000", that transfer shows 已下载 5M/20M
								// 25%.
								mapsizeTv.setText("已下载 "+(int)(current/1000000)+ "M/"
										+ (fileSize == null || fileSize.equals("") ? total
												: Integer.parseInt(fileSize))
										/ 1000000
										+ "M  "
										+ (int) (((1.0f * current) / (1.0f * total)) * 100)
										+ "%");
								// Saved so that a redraw, which inflates a new bar, shows the same
								// percent.
								progressData
										.set(
												(Integer) progress.getTag(),
												(int) (((1.0f * current) / (1.0f * total)) * 100));
								super.onLoading(total, current, isUploading);
							}
						});
				// Every handler is kept, so cancelDownload can stop the download later.
				httpList.add(handler);
			}

		});

		mapSelectBtn.setTag(position);
		// 设置地图选中的监听事件
		mapSelectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen row becomes the highlighted one for all instances before its details
				// are saved.
				selectPositon = (Integer) v.getTag();
				mapid = listData.get(selectPositon).getMapid();
				MyApplication.currentMapid = listData.get(selectPositon)
						.getMapid();
				SharedPreferences userInfo = mContext.getSharedPreferences(
						"user_config", Context.MODE_PRIVATE);
				// Each key is written in its own edit and commit; the bounds are saved as strings.
				userInfo.edit()
						.putString("mapid",
								MyApplication.currentMapid + "").commit();
				userInfo.edit()
						.putString("mapurl",
								listData.get(selectPositon).getMapurl() + "")
						.commit();
				userInfo.edit()
						.putString("cityName",
								listData.get(selectPositon).getCityname() + "")
						.commit();
				userInfo.edit()
						.putString("north",
								listData.get(selectPositon).getNorth() + "")
						.commit();
				userInfo.edit()
						.putString("west",
								listData.get(selectPositon).getWest() + "")
						.commit();
				userInfo.edit()
						.putString("south",
								listData.get(selectPositon).getSouth() + "")
						.commit();
				userInfo.edit()
						.putString("east",
								listData.get(selectPositon).getEast() + "")
						.commit();
				// The cast below needs the adapter to have been built with a MapDownActivity as
				// its context.
				notifyDataSetChanged();
				System.out.println("mapid  " + MyApplication.currentMapid);

				// 通知地图页面、标题
				CopyOfCommendFragment.titleIsChange = true;
				((MapDownActivity) mContext).finish();

				MapFragment.mapChange = true;
				MainActivity.ToFragment(0);
			}
		});
		// The selected row shows xuanzhong and is disabled so it cannot be chosen again.
		if (selectPositon == position) {
			mapSelectBtn.setBackgroundResource(R.drawable.xuanzhong);
			mapSelectBtn.setEnabled(false);
		} else {
			mapSelectBtn.setBackgroundResource(R.drawable.qingxuanze);
			mapSelectBtn.setEnabled(true);
		}
		// 使使用过的和服务器地图item隐藏下载按钮
		for (int i = 0; i < MyApplication.mapList.size(); i++) {
			if (MyApplication.mapList.get(i).equals(
					listData.get(currentPosition).getCityname())) {
				mapSelectBtn.setVisibility(View.VISIBLE);
				downloadImg.setVisibility(View.GONE);

			}

		}

		// 当地图文件路径文件夹存在的时候就遍历该文件夹下所有的文件，和当前listView的item作比较
		// 如果本地和服务器有相同的地图，并且大小相同那么这就隐藏下载按钮，如果大小不同说明本地所下地图为不完整的，就显示
		// 下载按钮
		// 获取sd卡根目录
		String rootPath = MapFragment.getSDPath();
		// The folder is listed again on each redraw, so a file completed or deleted since the last
		// draw is picked up.
		File mapFileRoot = new File(rootPath + "/zalvovel/");
		if (mapFileRoot.exists()) {
			mapFileArray = mapFileRoot.listFiles();
			if (mapFileArray != null && mapFileArray.length != 0) {
				// 获取服务器地图文件的名字
				int nameIndex = listData.get(position).getMapurl()
						.lastIndexOf('/');
				String filename = listData.get(position).getMapurl()
						.substring(nameIndex + 1);
				for (int i = 0; i < mapFileArray.length; i++) {
					if (mapFileArray[i].getName().equals(filename)) {
						// 判断本地和服务器上的地图大小是否一致，一致就隐藏下载按钮，否则显示进度
						if (listData.get(position).getFileSize() == null
								|| listData.get(position).getFileSize()
										.equals("")) {

						} else {
							long fileSize = Integer.parseInt(listData.get(
									position).getFileSize());
							// A listed size of 20000000 accepts a local file from 19900001 to
							// 20099999 bytes.
							if (mapFileArray[i].length() > fileSize - 100000
									&& mapFileArray[i].length() < fileSize + 100000) {
								downloadImg.setVisibility(View.GONE);
								mapSelectBtn.setVisibility(View.VISIBLE);
								progress.setVisibility(View.GONE);
								System.out
										.println("相同  filename  " + filename
												+ "  local file  "
												+ mapFileArray[i].getName()
												+ " 大小相同 " + " 服务器大小 "
												+ listData.get(position)
														.getFileSize()
												+ "本地大小  "
												+ mapFileArray[i].length());
							} else {
								// 此处设置进度条

								if (progressData.get(
										(Integer) progress.getTag()).intValue() != 0) {
									progress
											.setProgress(progressData
													.get((Integer) progress
															.getTag())
													.intValue());
									// Whole megabytes, so for files under 1000000 bytes sizeMb is 0
									// and the downloaded amount shows 0M.
									int sizeMb = (Integer.parseInt(listData.get(
											position).getFileSize())) / 1000000;
									// With 40 percent of a 25M map this reads 已下载 10M/25M  40%.
									mapsizeTv.setText("已下载 "
											+ progressData.get(position)
													.intValue()
											* sizeMb
											/ 100
											+ "M/"
											+ Integer.parseInt(listData.get(
													position).getFileSize())
											/ 1000000 + "M  " + progressData.get(position)
											+ "%");
									downloadImg.setClickable(false);
								} else {
									progress.setProgress(0);
								}

								System.out
										.println("相同  filename  "
												+ filename
												+ "  local file  "
												+ mapFileArray[i].getName()
												+ "大小不相同 "
												+ " 服务器大小  "
												+ listData.get(position)
														.getFileSize()
												+ "本地大小   "
												+ mapFileArray[i].length());

							}
						}
					} else {
						System.out.println("不相同 filename  " + filename
								+ "  local file  " + mapFileArray[i].getName());
					}
				}

			}
		} else {
			// Created here so later downloads into it have a folder to write to.
			mapFileRoot.mkdirs();
		}

		return view;
	}

	/**
	 * Set at the start of each loadView.
	 */
	private int currentPosition = 0;
	private String imgPath;

	public static class ViewHolder {

	}

	abstract class myOnClickListener implements View.OnClickListener {
		ProgressBar progress;

		myOnClickListener(ProgressBar progress) {
			this.progress = progress;
		}

		@Override
		public void onClick(View arg0) {
		}

		void onclick(ProgressBar progress, View view) {
			this.onClick(view);

		}

	}

	// 删除
	private void showDelete(final Context context, final File mapFile) {
		// Confirms before deleting; the list redraws only when a file was really removed, and
		// either button closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("是否删除当前地图？");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whick) {
				if (mapFile != null && mapFile.exists()) {
					mapFile.delete();
					notifyDataSetChanged();
				}

				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whick) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	// 取消下载
	public void cancelDownload() {
		// Cancels every handler added since the adapter was built, finished ones included; the
		// list is never cleared.
		for (int i = 0; i < httpList.size(); i++) {
			httpList.get(i).cancel();
		}
	}
}
