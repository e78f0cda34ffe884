/*
 * Renders offline city-map rows, starts each map download and records the map the user picks.
 * loadView inflates a fresh row on every call, so the live download callbacks write their
 * percentage into the static progressData list. They then call notifyDataSetChanged, and the
 * redraw rebuilds every row from that list and from a scan of the zalvovel directory. The selected
 * row is tracked in the static selectPositon, which the constructor seeds from the saved "mapid"
 * preference and the select button updates. Each started download's HttpHandler is collected in
 * httpList so cancelDownload can stop them all.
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
 * Lists offline city maps. Each row can download its map file into <SD>/zalvovel/ and select it
 * as the current map. The chosen map is stored in the "user_config" preferences.
 */
public class MapListOfflineAdapter extends BaseAdapter {
	private List<Map> listData;
	private List<java.util.Map<String, String>> data;
	LayoutInflater inflater;
	int getViewNumber = 0;
	/**
	 * One percentage (0-100) per row, indexed by position; it is static, so a newly built adapter
	 * replaces the list for every instance.
	 */
	private static List<Integer> progressData;
	private Context mContext;

	private View.OnClickListener click;
	/**
	 * Static and shared by every instance; -1 means no row is marked as selected.
	 */
	public static int selectPositon = -1;// 默认选中
	/**
	 * Set from the chosen row's getMapid when a map is selected; defaults to 1.
	 */
	public static int mapid = 1;
	/**
	 * Refilled by the directory scan on every row draw.
	 */
	private File[] mapFileArray;

	private BitmapUtils bitmapUtils;
	private String imgPath;

	private int currentPosition = 0;

	/**
	 * The progress list gets one zero per row, so the progressData.get(position) calls in loadView
	 * stay in range.
	 */
	public MapListOfflineAdapter(Context context, List<Map> data,
			List<java.util.Map<String, String>> dataUrl) {
		inflater = LayoutInflater.from(context);
		this.listData = data;
		this.data = dataUrl;
		progressData = new ArrayList<Integer>();
		for (int i = 0; i < data.size(); i++) {
			progressData.add(0);
		}
		// Assigned here although the field is declared near the end of the class; cancelDownload
		// depends on it being non-null.
		httpList = new ArrayList<HttpHandler<File>>();
		this.mContext = context;
		bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.alsatra);
		bitmapUtils.configDefaultLoadingImage(R.drawable.alsatra);
		bitmapUtils.configDefaultReadTimeout(5000);

		File imgfilePath = new File(MapFragment.getSDPath()
				+ "/zalvovel/" + "img/");
		if (!imgfilePath.exists()) {
			imgfilePath.mkdirs();
		}
		imgPath = imgfilePath.getAbsolutePath();

		SharedPreferences userInfo = context.getSharedPreferences(
				"user_config", Context.MODE_PRIVATE);
		// This local String hides the static int field of the same name; a missing preference
		// gives "" and matches no row.
		String mapid = userInfo.getString("mapid", "");

		// This restores the saved selection: the stored mapid string must equal the row's mapid.
		for (int i = 0; i < data.size(); i++) {
			if (mapid.equals(data.get(i).getMapid() + "")) {
				// The last matching row wins; with no match, the static selectPositon keeps
				// whatever value it already held.
				selectPositon = i;
			}
		}

	}

	/** 刷新数据 **/
	public void refresh(List<java.util.Map<String, String>> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	public void setOnclick(View.OnClickListener click) {
		this.click = click;
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return loadView(convertView, position);
	}

	private View loadView(View convertView, int position) {

		// currentPosition always equals position inside this call; it only aliases the row index
		// for the reads below.
		currentPosition = position;
		// convertView is ignored and every call inflates a new row, so the widgets captured by
		// this row's listeners belong only to this drawing of the row.
		final View itemView = inflater.inflate(R.layout.new_map_item_layout,
				null);

		RelativeLayout layout = (RelativeLayout) itemView
				.findViewById(R.id.mapItem);
		final TextView cityNameTv = (TextView) itemView
				.findViewById(R.id.cityNameTv);
		TextView tv_resouce_name = (TextView) itemView
				.findViewById(R.id.tv_resouce_name);
		final TextView mapsizeTv = (TextView) itemView
				.findViewById(R.id.mapsizeTv);
		mapsizeTv.setTag(position);
		ImageView mapImg = (ImageView) itemView.findViewById(R.id.mapImg);
		final ImageView downloadImg = (ImageView) itemView
				.findViewById(R.id.downloadImg);
		downloadImg.setTag(position);
		final Button mapSelectBtn = (Button) itemView
				.findViewById(R.id.mapSelectBtn);
		final ProgressBar progress = (ProgressBar) itemView
				.findViewById(R.id.myprogress);
		progress.setTag(position);

		cityNameTv.setText(listData.get(position).getCityname() + "");
		if (listData.get(position).getFileSize() != null
				&& !listData.get(position).getFileSize().equals("")) {
			// Integer division truncates to whole megabytes: "25600000" shows "25M"; a non-numeric
			// size makes parseInt throw NumberFormatException.
			mapsizeTv.setText(Integer.parseInt(listData.get(position)
					.getFileSize())
					/ 1000000 + "M");
		} else {
			mapsizeTv.setText("");
		}

		// substring starts at the slash itself, so picName begins with "/": "pics/a.png" gives
		// "/a.png" and the display path contains a double slash.
		int picNameIndex = listData.get(currentPosition).getCitypic()
				.lastIndexOf("/");
		String picName = listData.get(currentPosition).getCitypic()
				.substring(picNameIndex);
		bitmapUtils.display(mapImg, imgPath + "/" + picName);

		int mapUrlNameIndex = listData.get(currentPosition).getMapurl()
				.lastIndexOf("/");
		// The shown resource name keeps its leading slash, as with picName above.
		String mapName = listData.get(currentPosition).getMapurl()
				.substring(mapUrlNameIndex);
		tv_resouce_name.setText(mapName);

		// Restores any percentage saved by a callback from an earlier drawing of this row.
		progress.setProgress(progressData.get(position));

		downloadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("download click");
				// Clicking is disabled at once so a second tap cannot start a duplicate download
				// of the same file; a failed download redraws the rows with it on.
				downloadImg.setClickable(false);
				System.out.println("downloadImg.isClickable()   "
						+ downloadImg.isClickable());
				HttpUtils http = new HttpUtils();
				String rootPath = MapFragment.getSDPath();
				// The tag set above holds this row's position, which chooses the URL and file
				// name.
				int downposition = (Integer) view.getTag();
				int nameIndex = listData.get(downposition).getMapurl()
						.lastIndexOf('/');
				// Takes the text after the last slash: "maps/city.map" saves to
				// <SD>/zalvovel/city.map, the same name the directory scan below looks for.
				String filename = listData.get(downposition).getMapurl()
						.substring(nameIndex + 1);
				HttpHandler<File> handler = http.download(listData
						.get(downposition).getMapurl(), rootPath
						+ "/zalvovel/" + filename,
						new RequestCallBack<File>() {
							@Override
							public void onFailure(HttpException exception,
									String msg) {
								// Nothing runs any more: the rows are redrawn from no progress, so
								// the download can be tapped to retry.
								progressData.set((Integer) progress.getTag(), 0);
								// Redrawing with 0 makes the rebuilt row show an empty bar.
								notifyDataSetChanged();
								Toast.makeText(mContext, "下载失败,请重试",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								// These widgets may belong to a row that is no longer on screen;
								// the redraw then finds the finished file in the directory scan
								// and shows the select button from there.
								downloadImg.setVisibility(View.GONE);
								mapSelectBtn.setVisibility(View.VISIBLE);
								progress.setVisibility(View.GONE);
								notifyDataSetChanged();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								progress.setMax(100);
								// current 5000000 of total 20000000 gives 0.25 * 100 = 25.
								progress.setProgress((int) ((current * 1.0f / (total * 1.0f)) * 100f));
								System.out
										.println("loading  "
												+ (int) ((current * 1.0f / (total * 1.0f)) * 100f)
												+ " total "
												+ total
												+ " current " + current);
								// Without the map's size the length of the transfer is shown.
								String fileSize = listData.get(downposition).getFileSize();
								// With fileSize "20000000" and current 5000000 this reads "已下载
								// 5M/20M  25%"; the long total and the parsed int both divide to
								// whole megabytes.
								mapsizeTv.setText("已下载 "
										+ (int) (current / 1000000)
										+ "M/"
										+ (fileSize == null || fileSize.equals("") ? total
												: Integer.parseInt(fileSize))
										/ 1000000
										+ "M  "
										+ (int) ((current * 1.0f / (total * 1.0f)) * 100f)
										+ "%");

								// Progress is saved by row and the rows are redrawn from it, as a
								// redraw leaves these widgets behind.
								progressData.set(
										(Integer) progress.getTag(),
										(int) ((current * 1.0f / (total * 1.0f)) * 100f));
								notifyDataSetChanged();

								super.onLoading(total, current, isUploading);
							}
						});
				// The handler is kept only so cancelDownload can stop it.
				httpList.add(handler);
			}
		});

		mapSelectBtn.setTag(position);
		mapSelectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag set above holds this row's position; it becomes the new static selection
				// and picks the map's fields.
				selectPositon = (Integer) v.getTag();
				mapid = listData.get(selectPositon).getMapid();
				MyApplication.currentMapid = listData.get(selectPositon)
						.getMapid();

				SharedPreferences userInfo = mContext
						.getSharedPreferences("user_config",
								Context.MODE_PRIVATE);
				// Seven separate edit/commit pairs follow, each writing synchronously; the
				// constructor reads "mapid" back to restore the selection.
				userInfo.edit()
						.putString("mapid", MyApplication.currentMapid + "")
						.commit();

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

				// Redraws the rows so the new selection gets the selected background and the old
				// one is enabled again.
				MapListOfflineAdapter.this.notifyDataSetChanged();

				System.out.println("mapid  " + MyApplication.currentMapid);
				CopyOfCommendFragment.titleIsChange = true;

				((MapDownActivity) mContext).finish();

				MapFragment.mapChange = true;

				MainActivity.ToFragment(0);

			}
		});

		// The selected row's button is disabled, so choosing the current map again does nothing.
		if (selectPositon == position) {
			mapSelectBtn.setBackgroundResource(R.drawable.xuanzhong);
			mapSelectBtn.setEnabled(false);
		} else {
			mapSelectBtn.setBackgroundResource(R.drawable.qingxuanze);
			mapSelectBtn.setEnabled(true);
		}

		// A row whose city name appears in MyApplication.mapList shows the select button instead
		// of the download image, before any file check.
		for (int i = 0; i < MyApplication.mapList.size(); i++) {
			if (MyApplication.mapList.get(i).equals(
					listData.get(currentPosition).getCityname())) {
				mapSelectBtn.setVisibility(View.VISIBLE);
				downloadImg.setVisibility(View.GONE);
			}
		}

		String rootPath = MapFragment.getSDPath();
		File mapFileRoot = new File(rootPath + "/zalvovel/");

		// The zalvovel directory is scanned on every row draw to detect an already downloaded
		// map.
		if (mapFileRoot.exists()) {
			// listFiles returns null when the path is not a readable directory, which the check
			// below treats like an empty folder.
			mapFileArray = mapFileRoot.listFiles();
			if (mapFileArray == null || mapFileArray.length == 0) {

			} else {
				int nameIndex = listData.get(position).getMapurl()
						.lastIndexOf('/');
				String filename = listData.get(position).getMapurl()
						.substring(nameIndex + 1);

				for (int i = 0; i < mapFileArray.length; i++) {

					if (mapFileArray[i].getName().equals(filename)) {
						// Without a known server size a matching file changes nothing in the row.
						if (listData.get(position).getFileSize() != null
								&& !listData.get(position).getFileSize()
										.equals("")) {
							// For fileSize 20000000, a local length from 19900001 to 20099999
							// passes the check.
							long fileSize = Integer.parseInt(listData.get(
									position).getFileSize());
							// a local file within 100000 bytes of the server size counts as fully downloaded
							if (mapFileArray[i].length() > (fileSize - 100000)
									&& mapFileArray[i].length() < (fileSize + 100000)) {

								downloadImg.setVisibility(View.GONE);
								mapSelectBtn.setVisibility(View.VISIBLE);
								progress.setVisibility(View.GONE);

								System.out
										.println("相同  filename  "
												+ filename
												+ "  local file  "
												+ mapFileArray[i].getName()
												+ " 大小相同 "
												+ " 服务器大小 "
												+ listData.get(position)
														.getFileSize() + "本地大小  "
												+ mapFileArray[i].length());
							} else {

								// A partial file with a saved nonzero percentage is treated as a
								// download still running: the bar and text are restored and the
								// download image is made unclickable.
								if (progressData.get((Integer) progress
										.getTag()) != 0) {
									progress.setProgress(progressData.get((Integer) progress.getTag()));

									int sizeMb = Integer.parseInt(listData
											.get(position).getFileSize()) / 1000000;
									// For 40% of "25000000" bytes, sizeMb is 25 and the text reads
									// "已下载 10M/25M  40%".
									mapsizeTv.setText("已下载 "
											+ (progressData.get(position) * sizeMb)
											/ 100
											+ "M/"
											+ Integer.parseInt(listData.get(
													position).getFileSize())
											/ 1000000 + "M" + "  "
											+ progressData.get(position) + "%");

									downloadImg.setClickable(false);
								} else {
									// A partial file with no saved progress shows an empty bar and
									// leaves the download image clickable, so the download can be
									// started again.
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
														.getFileSize() + "本地大小   "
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
			// Creates the folder so later downloads and scans find it.
			mapFileRoot.mkdirs();
		}

		return itemView;
	}

	/**
	 * Keeps a ProgressBar for subclasses; onclick ignores its progress argument and forwards to
	 * onClick, which does nothing unless overridden.
	 */
	abstract class myOnClickListener implements View.OnClickListener {

		ProgressBar progress;

		myOnClickListener(ProgressBar progress) {
			this.progress = progress;
		}

		@Override
		public void onClick(View arg0) {

		}

		void onclick(ProgressBar progress, View v) {
			onClick(v);
		}

	}

	public View.OnClickListener getClick() {
		return this.click;
	}

	public void setClick(View.OnClickListener click) {
		this.click = click;
	}

	public static class ViewHolder {
	}

	/**
	 * Asks for confirmation; on "删除" it deletes the file if it exists and redraws, so the row scan
	 * no longer finds it; "取消" only closes the dialog.
	 */
	private void showDelete(Context context, File mapFile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("是否删除当前地图？");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whick) {
				if (null != mapFile && mapFile.exists()) {
					mapFile.delete();
					MapListOfflineAdapter.this.notifyDataSetChanged();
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

	private List<HttpHandler<File>> httpList;

	/**
	 * Cancels every handler ever added, including finished ones; the list is never cleared.
	 */
	public void cancelDownload() {
		for (int i = 0; i < httpList.size(); i++) {
			httpList.get(i).cancel();
		}
	}
}
