/*
 * Shows the details of one map point from a PoiDetail passed in the intent: each text field fills
 * its row, or the row is hidden when the field is empty. Pictures are read by file name from a
 * local img folder on storage, and tapping one opens BigImgActivity with that file's path. Offer
 * ids stored in the point are matched against every PoiDetail row in the local database on a
 * worker thread, which then posts a message so the main-thread handler can fill the offer list.
 * The "from" extra sets isMain, which the store button reads to choose which earlier screen to
 * close before it returns to the map with this point selected.
 */
package com.zalvovel.offlinemap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allthelucky.common.view.ImageIndicatorView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alsatra.adapter.OfferListItemAdapter;
import com.alsatra.bean.PoiDetail;
import com.alsatra.fragment.MapFragment;
import com.alsatra.view.ScrollDisabledListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * 商户信息的详细信息
 */
public class MapDetailActivity extends Activity {
    private TextView dianhuaTv;
    private TextView timeTv;
    private TextView bodyTv;
    private TextView mytitleTv;
    private ImageView img, shopDetailImg;
    private TextView adressTv;
    private TextView jiaotongTv;
    private TextView buyTv;
    private WebView webView;
    private ImageView qrImgview;
    private RelativeLayout addresslayout, jiaotongLayout, timeLayout,
            phoneLayout, buyLayout;
    private PoiDetail poiDetail;
    DisplayImageOptions options;
    private DbUtils db;

    private ScrollDisabledListView offerinfoListview;

    private ImageIndicatorView imageIndicatorView;

    private BitmapUtils bitmapUtils;
    private TextView offerTv;
    private static ImageView sweepIV;
    /**
     * Size in pixels of the QR bitmap that createQRImage draws; the pixel buffer there holds
     * QR_WIDTH * QR_HEIGHT ints, so 200 by 200 gives 40000 entries.
     */
    private static int QR_WIDTH = 200, QR_HEIGHT = 200;

    private String isMain = "";//==isMain 为ismain则是main  主页跳转而来
    // isMain为poilist 则是 从商家列表跳转
    //isoffer 则是优惠券列表跳转而来
    // isSearch 则是搜索跳转而来
    private boolean isOffer = false;

    /**
     * Filled from the comma-split offerinfo string before the worker thread starts, and read only
     * by that thread.
     */
    List<String> OfferinfoIDList;
    /**
     * Written by the worker thread and read on the main thread after the InitOfferList message; it
     * stays null when the point has no offer ids.
     */
    List<PoiDetail> offerListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shop_detail);
        // Registers this activity with the application object before anything else runs.
        MyApplication.getInstance().addActivity(this);
        // Shared by every ImageLoader call here: a failed load shows detail_pic, disk caching is
        // on, and RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap
        // memory at the cost of alpha. Pictures fade in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.detail_pic)
                .showImageOnFail(R.drawable.detail_pic)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // Database handle used later by the worker thread to read all PoiDetail rows when the
        // point lists offers.
        db = DbUtils.create(this);

        bitmapUtils = new BitmapUtils(MapDetailActivity.this);//xutils 下载图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.detail_pic);
        bitmapUtils.configDefaultLoadingImage(R.drawable.detail_pic);

        // Must run before the extras are read, because filling the page writes into the view
        // fields it sets. The store button reads isMain only when tapped, so setting isMain after
        // this point is fine.
        initView();

        // Maps the origin to isMain. A "from" value other than the three known ones leaves isMain
        // as "", and then the store button closes no other page.
        if (getIntent().hasExtra("from")) {
            if (getIntent().getStringExtra("from").equals("ismain")) {
                isMain = "ismain";
            } else if (getIntent().getStringExtra("from").equals("isoffer")) {
                isMain = "isoffer";
            } else if (getIntent().getStringExtra("from").equals("isSearch")) {
                isMain = "isSearch";
            }
        } else {
            isMain = "poilist";
        }
        System.out.println("==================== isMain " + isMain);

        // Without a "poi" extra nothing is filled, poiDetail stays null, and the rows keep their
        // layout defaults; the click handlers check poiDetail for null for this reason.
        if (this.getIntent().hasExtra("poi")) {
            poiDetail = (PoiDetail) this.getIntent().getExtras().get("poi");
            // 数据填充
            if (poiDetail.getArea() != null && !poiDetail.getArea().equals("")) {
                adressTv.setText(poiDetail.getArea());
            } else {
                addresslayout.setVisibility(View.GONE);
            }

            if (poiDetail.getRemark() != null && !poiDetail.getRemark().equals("")) {
                jiaotongTv.setText(poiDetail.getRemark());
            } else {
                jiaotongLayout.setVisibility(View.GONE);
            }
            if (poiDetail.getPointName() != null && !poiDetail.getPointName().equals("")) {
                mytitleTv.setText(poiDetail.getPointName());
            } else {
                mytitleTv.setVisibility(View.GONE);
            }

            // The same info text also feeds the web view below and the QR drawing, so an empty
            // info hides bodyTv and leaves both of those empty as well.
            if (poiDetail.getInfo() != null && !poiDetail.getInfo().equals("")) {
                bodyTv.setText(poiDetail.getInfo());
            } else {
                bodyTv.setVisibility(View.GONE);
            }
            // An empty openUrl hides buyLayout, so its click handler only ever runs with a
            // non-empty link, except when there is no poi extra.
            if (poiDetail.getOpenUrl() != null && !poiDetail.getOpenUrl().equals("")) {
                buyTv.setText(poiDetail.getOpenUrl());
            } else {
                buyLayout.setVisibility(View.GONE);
            }
            if ((poiDetail.getSummary() != null) && (!poiDetail.getSummary().equals(""))) {
                timeTv.setText(poiDetail.getSummary());
            } else {
                timeLayout.setVisibility(View.GONE);
            }

            if (poiDetail.getTel() != null && !poiDetail.getTel().equals("")) {
                dianhuaTv.setText(poiDetail.getTel());
            } else {
                phoneLayout.setVisibility(View.GONE);
            }

            // 商家图片大图
            File imgfilePath = new File(
                    MapFragment.getSDPath() + "/zalvovel/img/");
            // Created if missing so the path is real, though this code only reads pictures from it
            // and never writes any.
            if (!imgfilePath.exists()) {
                imgfilePath.mkdirs();
            }

            // The cut keeps the leading slash, so "a/b/shop.jpg" gives "/shop.jpg" and the path
            // below gets a double slash, which file paths accept; a name with no slash is used
            // whole, and no picurl gives no name, so the fallback picture shows. Images are read
            // only from the local img folder, never from the picurl address itself.
            String picurl = poiDetail.getPicurl() != null ? poiDetail.getPicurl() : "";
            int picNameIndex = picurl.lastIndexOf("/");//截取图片名字
            String picName = picurl.substring(Math.max(picNameIndex, 0));

            // The listener callbacks do nothing; what shows on failure comes entirely from the
            // options, which fall back to detail_pic when the local file cannot be read.
            ImageLoader.getInstance().displayImage(
                    "file://" + imgfilePath.getAbsolutePath() + "/"
                            + picName, shopDetailImg, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            switch (failReason.getType()) {
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }

                    });

            // Loaded only when info is non-empty, so an empty info leaves the web view blank.
            if (poiDetail.getInfo() != null && !poiDetail.getInfo().equals("")) {
                localHtmlZh(webView, poiDetail.getInfo());
            }

            // 交通信息照片列表
            List<String> jiaotongImgList = new ArrayList<String>();
            List<String> jiaotongImgNameList = new ArrayList<String>();
            // Blank picture fields are skipped, so list positions do not follow the getter
            // numbers: with only PointImg1 and PointImg3 set, the list holds them at positions 0
            // and 1.
            if (poiDetail.getPointImg1() != null && !poiDetail.getPointImg1().equals("")) {
                jiaotongImgList.add(poiDetail.getPointImg1());
            }
            if (poiDetail.getPointImg2() != null && !poiDetail.getPointImg2().equals("")) {
                jiaotongImgList.add(poiDetail.getPointImg2());
            }
            if (poiDetail.getPointImg3() != null && !poiDetail.getPointImg3().equals("")) {
                jiaotongImgList.add(poiDetail.getPointImg3());
            }
            if (poiDetail.getPointImg4() != null && !poiDetail.getPointImg4().equals("")) {
                jiaotongImgList.add(poiDetail.getPointImg4());
            }
            if (poiDetail.getPointImg5() != null && !poiDetail.getPointImg5().equals("")) {
                jiaotongImgList.add(poiDetail.getPointImg5());
            }
            if (!jiaotongImgList.isEmpty()) {
                for (int i = 0; i < jiaotongImgList.size(); i++) {
                    // Same name rule as the shop picture: "x/y/p.jpg" gives "/p.jpg" and the path
                    // gets a double slash, while a value with no slash is used whole.
                    int qrPicIndex = jiaotongImgList.get(i).lastIndexOf("/");
                    String qrPicName;
                    if (qrPicIndex == -1) {
                        qrPicName = jiaotongImgList.get(i);
                    } else {
                        qrPicName = jiaotongImgList.get(i).substring(qrPicIndex);
                    }
                    // Names are added in the same order as the views are added to the indicator,
                    // so a click position indexes the right file.
                    jiaotongImgNameList.add(qrPicName);

                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.getInstance().displayImage("file://" +
                            imgfilePath.getAbsolutePath() + "/"
                            + qrPicName, imageView, options, new SimpleImageLoadingListener());

                    imageIndicatorView.addViewItem(imageView);
                }
                // Called once, after every picture view has been added.
                imageIndicatorView.show();


                imageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
                    @Override
                    public void OnItemClick(View v, int position) {
                        Intent intent = new Intent(MapDetailActivity.this, BigImgActivity.class);
                        // position comes from the indicator and matches the order of
                        // jiaotongImgNameList, so the full-size viewer opens the same local file
                        // that was tapped.
                        intent.putExtra("imgpath", imgfilePath.getAbsolutePath() + "/" + jiaotongImgNameList.get(position));
                        startActivity(intent);
                    }
                });
            } else {
                // No picture fields were set, so the whole indicator is hidden.
                imageIndicatorView.setVisibility(View.GONE);
            }


            // 二维码
            if (poiDetail.getQrcode() != null && !poiDetail.getQrcode().equals("")) {//二维码
                // Draws a QR code of the info text into qrImgview; the ImageLoader call below then
                // loads the stored QR picture into the same view. createQRImage returns without
                // drawing when info is null or empty.
                createQRImage(qrImgview, poiDetail.getInfo());
                int qrPicIndex = poiDetail.getQrcode().lastIndexOf("/");
                final String qrPicName = poiDetail.getQrcode().substring(
                        Math.max(qrPicIndex, 0));

                System.out.println("========== qrImgview "
                        + imgfilePath.getAbsolutePath() + "/" + qrPicName);
                ImageLoader.getInstance().displayImage(
                        "file://" + imgfilePath.getAbsolutePath() + "/"
                                + qrPicName, qrImgview, options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                switch (failReason.getType()) {
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }

                        });
                qrImgview.setVisibility(View.VISIBLE);

                // Looks up the same view held in qrImgview; a tap opens the stored QR picture full
                // size in BigImgActivity.
                findViewById(R.id.qrImgview).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(
                                        MapDetailActivity.this,
                                        BigImgActivity.class);
                                intent.putExtra(
                                        "imgpath",
                                        imgfilePath.getAbsolutePath() + "/"
                                                + qrPicName);
                                startActivity(intent);

                            }
                        });

            } else {
                // Points without a qrcode value show no QR area at all.
                qrImgview.setVisibility(View.GONE);
            }

            // 优惠券
            String OfferinfoID = poiDetail.getOfferinfo();
            if (OfferinfoID != null && !OfferinfoID.equals("")) {
                // Split only on commas, so "3,7" gives ids "3" and "7", while "3, 7" gives " 7",
                // which matches no pid because each pid is compared as its decimal string.
                OfferinfoIDList = Arrays.asList(OfferinfoID.split(","));//获取优惠券信息
                offerListData = new ArrayList<PoiDetail>();
                //开启子线程操作数据库
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            List<PoiDetail> poiDataList = db.findAll(PoiDetail.class);
                            // Outer loop over ids and inner loop over all rows, so the result
                            // follows the id order, and an id listed twice adds its row twice. For
                            // ids "3,7" the list becomes the pid 3 row, then the pid 7 row.
                            for (int i = 0; i < OfferinfoIDList.size(); i++) {
                                for (int j = 0; j < poiDataList.size(); j++) {
                                    if (OfferinfoIDList.get(i).equals(poiDataList.get(j).getPid() + "")) {
                                        offerListData.add(poiDataList.get(j));
                                        System.out.println("=======offerlist" + poiDataList.get(j).getPointName());
                                    }
                                }
                            }
                            // Sent only after both loops finish, so initOfferList sees the
                            // complete list.
                            myHandler.sendEmptyMessage(InitOfferList);//显示优惠券
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            } else {
                offerTv.setVisibility(View.GONE);//不存在优惠券
            }
        }
    }

    /**
     * Message code telling myHandler to build the offer list adapter.
     */
    private static final int InitOfferList = 1;
    //Handler
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case InitOfferList:
                    initOfferList();//初始化优惠券列表适配器
                    break;
                default:
                    break;
            }
            // Unknown codes fall through to the default case and do nothing beyond this base call.
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the main thread after the worker thread posts InitOfferList. When no row matched,
     * nothing is bound and the list stays empty.
     */
    private void initOfferList() {
        if (offerListData != null && !offerListData.isEmpty()) {
            OfferListItemAdapter offerAdatper = new OfferListItemAdapter(
                    MapDetailActivity.this, offerListData);
            offerinfoListview.setAdapter(offerAdatper);
            // Safe to read index 0 here because the check above ensures the list is not empty.
            System.out.println("优惠券" + offerListData.size() + "  "
                    + offerListData.get(0).toString());
            offerinfoListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Same local img folder as in onCreate, rebuilt here because this listener
                    // runs later with no access to that local variable.
                    File imgfilePath = new File(
                            MapFragment.getSDPath() + "/zalvovel/img/");
                    if (!imgfilePath.exists()) {
                        imgfilePath.mkdirs();
                    }

                    // Only offers with a qrcode value open a picture; the others show a short
                    // toast.
                    if (offerListData.get(position).getQrcode() != null && !offerListData.get(position).getQrcode().equals("")) {
                        int qrPicIndex = offerListData.get(position).getQrcode().lastIndexOf("/");
                        // As above, the name keeps its leading "/", or is used whole.
                        String qrPicName = offerListData.get(position).getQrcode().substring(Math.max(qrPicIndex, 0));

                        System.out.println("========== qrImgview "
                                + imgfilePath.getAbsolutePath() + "/" + qrPicName);
                        Intent intent = new Intent(MapDetailActivity.this,
                                BigImgActivity.class);
                        intent.putExtra("imgpath", imgfilePath.getAbsolutePath()
                                + "/" + qrPicName);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MapDetailActivity.this, "相关图不存在", Toast.LENGTH_SHORT).show();
                    }
                    // Runs in both branches, so this page closes on any offer tap, even when only
                    // the toast was shown.
                    finish();
                }
            });
        } else {
            System.out.println("优惠券为空");
        }

    }

    /**
     * Binds every view field and sets the listeners that do not need point data. The store, link
     * and phone handlers read poiDetail and isMain only when tapped.
     */
    private void initView() {
        mytitleTv = (TextView) this.findViewById(R.id.mytitleTv);
        bodyTv = (TextView) this.findViewById(R.id.bodyTv);
        timeTv = (TextView) this.findViewById(R.id.timeTv);
        img = (ImageView) this.findViewById(R.id.img);
        shopDetailImg = (ImageView) this.findViewById(R.id.shopDetailImg);
        jiaotongTv = (TextView) this.findViewById(R.id.jiaotongTv);
        adressTv = (TextView) this.findViewById(R.id.adressTv);
        buyTv = (TextView) this.findViewById(R.id.buyTv);
        dianhuaTv = (TextView) this.findViewById(R.id.dianhuaTv);
        webView = (WebView) this.findViewById(R.id.webView);
        qrImgview = (ImageView) this.findViewById(R.id.qrImgview);

        addresslayout = (RelativeLayout) findViewById(R.id.addresslayout);
        jiaotongLayout = (RelativeLayout) findViewById(R.id.jiaotongLayout);
        timeLayout = (RelativeLayout) findViewById(R.id.timeLayout);
        phoneLayout = (RelativeLayout) findViewById(R.id.phoneLayout);
        buyLayout = (RelativeLayout) findViewById(R.id.buyLayout);

        imageIndicatorView = (ImageIndicatorView) findViewById(R.id.indicate_view);
        // The change callback is empty, so swiping the indicator triggers nothing else here.
        imageIndicatorView.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {
            @Override
            public void onPosition(int position, int total_number) {
            }
        });
        offerTv = (TextView) findViewById(R.id.offerTv);
        offerinfoListview = (ScrollDisabledListView) findViewById(R.id.offerinfoListview);

        // Back button: closes only this page.
        findViewById(R.id.imageView1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
        // Store button: closes the page this one was opened from, switches the main screen with
        // ToFragment(0), closes this page, then selects this point's marker on the map. For
        // "ismain" and "isoffer" no other page is closed.
        findViewById(R.id.storeImg).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (isMain.equals("poilist")) {
                            PoiListActivity.getIntance().finish();
                        } else if (isMain.equals("isoffer")) {//从优惠券跳转而来，无需关闭其他页面
                        } else if (isMain.equals("isSearch")) {//从搜索跳转而来，关闭搜索页面
                            SearchActivity.getInstance().finish();
                        }

                        MainActivity.getIntance().ToFragment(0);
                        finish();
                        // finish does not stop this method, so the marker is still selected after
                        // the page is closed; it is skipped only when no point was passed.
                        if (poiDetail != null) {
                            MapFragment.getInstance().setSelectMarker(
                                    poiDetail.getPid(), poiDetail.getCityId(),
                                    poiDetail.getTypeid());
                        }
                    }
                });

        findViewById(R.id.buyLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (poiDetail != null && poiDetail.getOpenUrl() != null && !poiDetail.getOpenUrl(

                ).equals("")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    String url = poiDetail.getOpenUrl();
                    if (poiDetail.getOpenUrl().contains("www.") || poiDetail.getOpenUrl().contains("://")) {
                    } else {
                        url = "www." + url;
                    }
                    if (url.contains("://") || !url.contains("www.")) {
                    } else {
                        url = "http://" + url;
                    }

                    // Errors from parsing the link or starting the activity, such as no app able
                    // to open it, are printed and the tap does nothing.
                    try {
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);

                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });

        /*点击电话拨打电话*/
        findViewById(R.id.phoneLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed. When the tel field is empty this layout is
                // hidden, so it cannot be tapped; without a "poi" extra it shows but dials nothing.
                if (poiDetail != null) {
                    Intent intent = new Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:" + poiDetail.getTel()));
                    startActivity(intent);
                }


            }
        });

    }

    // 二维码
    public static void createQRImage(ImageView view, String url) {
        // Returns early on a null or empty text, so the view keeps whatever it showed before. The
        // UTF-8 hint lets non-ASCII text be encoded, and a WriterException is printed, leaving the
        // view unchanged.
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The encoder scales the code to fill QR_WIDTH by QR_HEIGHT, so each matrix cell here
            // is one pixel of the final bitmap.
            BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // Row-major buffer: the cell at x 3, y 2 goes to index 2 * 200 + 3 = 403.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = Color.BLACK;
                    } else {
                        pixels[y * QR_WIDTH + x] = Color.WHITE;
                    }

                }
            }
            // ARGB_8888 is used here, unlike the RGB_565 image options, and setPixels copies the
            // buffer row by row with a stride of QR_WIDTH.
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            view.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the text as HTML in the given web view, in UTF-8, with a fixed base URL against which
     * relative links and resources resolve. Any exception is printed and the view is left as it
     * was.
     */
    public void localHtmlZh(WebView webView, String data) {
        try {
            webView.loadDataWithBaseURL("http://www.baidu.com/", data, "text/html", "utf-8", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
