/*
 * Shows up to five wallpaper entries from the server and sets a chosen one as the device
 * wallpaper. onCreate reads the "cmd" extra and starts a thread that, when cmd is "bizhi", fetches
 * a JSON list into ybh as BizhiHot entries and downloads the first five photos with getPhoto. It
 * then posts a runnable to the main thread that fills each slot's count text, style text and
 * image. Tapping a count text calls photoDoBizhi, which needs a stored userName, reports the
 * choice to the server, shows the returned count and hands that slot's bitmap to WallpaperManager;
 * the static bitmap field holds the last download and is recycled in onDestroy.
 */
package com.garnevex;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.net.LocalHttpClient;
import com.tools.Constants;
import com.tools.Util;
import com.garnevex.bean.BizhiHot;
import com.garnevex.bisnessdo.AsyncImageLoader3;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类为壁纸展示界面
 */
public class PhotoActivityBizhi extends Activity {

    public ImageView iv1;
    public ImageView iv2;
    public ImageView iv3;
    public ImageView iv4;
    public ImageView iv5;
    public TextView toptxt1;
    public TextView toptxt2;
    public TextView toptxt3;
    public TextView toptxt4;
    public TextView toptxt5;
    public TextView toptxt6;
    public TextView toptxt7;
    public TextView toptxt8;
    public TextView toptxt9;
    public TextView toptxt10;
    LinearLayout pl;
    /**
     * Filled on the worker thread and read on the main thread; the runnable that reads it is
     * posted only after the parse and download loops finish, and the click handlers index it by
     * slot.
     */
    ArrayList<BizhiHot> ybh = new ArrayList<BizhiHot>();
    String cmd = null;
    /**
     * Static, so it is shared by every instance of this activity; getPhoto overwrites it on each
     * call that reaches decodeStream.
     */
    static Bitmap bitmap; //调用自定义方法获得图片得到的Bitmap对象。

    /**
     * Clears the list before recycle(), which frees only the bitmap last stored in the static
     * field; after that, this bitmap can no longer be drawn.
     */
    protected void onDestroy() {
        ybh.clear();
        recycle();
        super.onDestroy();
    }

    /**
     * 输入返回键结束界面
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is acted on; the method returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //按键操作之一：按下返回键。
            finish(); //结束这个Activity对象本身。
        }
        return false;
    }

    protected void onResume() {
        super.onResume();
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //强制为全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photoview);
        // The extra picks the request; for any value but "bizhi" no request is made and the parse
        // loop is skipped, so ybh stays empty and no slot is filled.
        cmd = getIntent().getStringExtra("cmd");//获取上个界面传过来的cmd
        // 网络请求和图片下载在后台线程，界面回到主线程
        new Thread() {
            public void run() {
        //当壁纸按钮按下所用
        String result = new String();
        // Runs on the worker thread; LocalHttpClient.httpGet and getPhoto block, so neither may
        // run on the main thread.
        if (cmd.equals("bizhi")) {
            String getBizhis = Constants.SERVER_ADDRESS
                    + "/tom/servlet/yitu?cmd=bizhis";
            result = LocalHttpClient.httpGet(getBizhis, null);
        }
        try {
            // A null response shows a toast on the main thread and ends the thread before anything
            // is downloaded or shown.
            if (result == null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                Toast.makeText(PhotoActivityBizhi.this,
                        "连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            } else {
                // A JSONException, from the array or from any missing key, is printed and ends
                // parsing; entries added before it are kept and still downloaded and shown.
                JSONArray array = new JSONArray(result);
                if (cmd.equals("bizhi")) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);

                        BizhiHot ybhone = new BizhiHot();
                        ybhone.id = jo.getInt("id");
                        // count is shown as the slot's wallpaper count; photoID becomes the count
                        // text's view id and is sent back to the server in photoDoBizhi.
                        ybhone.count = jo.getInt("count");
                        ybhone.photoID = jo.getInt("photoID");
                        ybhone.time = jo.getString("time");
                        ybhone.photoPath = jo.getString("photoPath");
                        ybhone.style = jo.getString("style");
                        ybh.add(ybhone);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call also replaces the static bitmap, so afterwards it holds the last slot's image.
        for (int i = 0; i < ybh.size() && i < 5; i++) {
            // Downloads run one after another on this thread; when getPhoto returns null, bp is
            // null and setImageBitmap(null) leaves that slot's image empty.
            ybh.get(i).bp = getPhoto(ybh.get(i).photoPath);
        }
        runOnUiThread(new Runnable() {
            public void run() {
        // Kept across slots: a style outside the four known codes leaves the label of the previous
        // slot, or the initial value for slot one.
        String style = new String();
        // Shows at most five entries; with fewer, the slots after the last entry stay empty.
        if (cmd.equals("bizhi")) {
            // Each slot k (0 to 4) uses toptxt(2k+1) for the count, toptxt(2k+2) for the style
            // label and topimg(k+1), and passes pos 2k+1 on click; e.g. slot 2 uses toptxt5,
            // toptxt6, topimg3 and pos 5. Every early return here also skips the assignment of pl
            // at the end.
            if (ybh.size() < 1) return;

            toptxt1 = (TextView) findViewById(R.id.toptxt1);
            // After this, findViewById(R.id.toptxt1) no longer finds the view; the field keeps the
            // reference, and the click listener reads the photo id back with v.getId().
            toptxt1.setId(ybh.get(0).photoID);
            toptxt1.setText("壁纸     |     " + ybh.get(0).count);
            if (ybh.get(0).style.equals("img2")) {
                style = "男生";
            } else if (ybh.get(0).style.equals("img3")) {
                style = "女生";
            } else if (ybh.get(0).style.equals("food")) {
                style = "美食";
            } else if (ybh.get(0).style.equals("country")) {
                style = "国家地理";
            }
            // This setting is written once per slot, so after onCreate it holds the style of
            // the last slot shown.
            Util.setSettingsparamsByString(PhotoActivityBizhi.this, "style", ybh.get(0).style);
            toptxt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    photoDoBizhi(v.getId(), 1);
                }
            });
            toptxt2 = (TextView) findViewById(R.id.toptxt2);
            toptxt2.setText("类别     |     " + style);
            iv1 = ((ImageView) findViewById(R.id.topimg1));
            iv1.setImageBitmap(ybh.get(0).bp);
            if (ybh.size() < 2) return;
            toptxt3 = (TextView) findViewById(R.id.toptxt3);
            toptxt3.setId(ybh.get(1).photoID);
            toptxt3.setText("壁纸     |     " + ybh.get(1).count);
            if (ybh.get(1).style.equals("img2")) {
                style = "男生";
            } else if (ybh.get(1).style.equals("img3")) {
                style = "女生";
            } else if (ybh.get(1).style.equals("food")) {
                style = "美食";
            } else if (ybh.get(1).style.equals("country")) {
                style = "国家地理";
            }
            Util.setSettingsparamsByString(PhotoActivityBizhi.this, "style", ybh.get(1).style);
            toptxt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    photoDoBizhi(v.getId(), 3);

                }
            });
            toptxt4 = (TextView) findViewById(R.id.toptxt4);
            toptxt4.setText("类别     |     " + style);
            iv2 = ((ImageView) findViewById(R.id.topimg2));
            iv2.setImageBitmap(ybh.get(1).bp);
            if (ybh.size() < 3) return;
            toptxt5 = (TextView) findViewById(R.id.toptxt5);
            toptxt5.setId(ybh.get(2).photoID);
            toptxt5.setText("壁纸     |     " + ybh.get(2).count);
            if (ybh.get(2).style.equals("img2")) {
                style = "男生";
            } else if (ybh.get(2).style.equals("img3")) {
                style = "女生";
            } else if (ybh.get(2).style.equals("food")) {
                style = "美食";
            } else if (ybh.get(2).style.equals("country")) {
                style = "国家地理";
            }
            Util.setSettingsparamsByString(PhotoActivityBizhi.this, "style", ybh.get(2).style);
            toptxt5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reads the photo id from ybh rather than from the view id; both hold
                    // ybh.get(2).photoID.
                    photoDoBizhi(ybh.get(2).photoID, 5);
                }
            });
            toptxt6 = (TextView) findViewById(R.id.toptxt6);
            toptxt6.setText("类别     |     " + style);
            iv3 = ((ImageView) findViewById(R.id.topimg3));
            iv3.setImageBitmap(ybh.get(2).bp);
            if (ybh.size() < 4) return;
            toptxt7 = (TextView) findViewById(R.id.toptxt7);
            toptxt7.setId(ybh.get(3).photoID);
            toptxt7.setText("壁纸     |     " + ybh.get(3).count);
            if (ybh.get(3).style.equals("img2")) {
                style = "男生";
            } else if (ybh.get(3).style.equals("img3")) {
                style = "女生";
            } else if (ybh.get(3).style.equals("food")) {
                style = "美食";
            } else if (ybh.get(3).style.equals("country")) {
                style = "国家地理";
            }
            Util.setSettingsparamsByString(PhotoActivityBizhi.this, "style", ybh.get(3).style);
            toptxt7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    photoDoBizhi(ybh.get(3).photoID, 7);
                }
            });
            toptxt8 = (TextView) findViewById(R.id.toptxt8);
            toptxt8.setText("类别     |     " + style);
            iv4 = ((ImageView) findViewById(R.id.topimg4));
            iv4.setImageBitmap(ybh.get(3).bp);
            if (ybh.size() < 5) return;
            toptxt9 = (TextView) findViewById(R.id.toptxt9);
            toptxt9.setId(ybh.get(4).photoID);
            toptxt9.setText("壁纸     |     " + ybh.get(4).count);
            if (ybh.get(4).style.equals("img2")) {
                style = "男生";
            } else if (ybh.get(4).style.equals("img3")) {
                style = "女生";
            } else if (ybh.get(4).style.equals("food")) {
                style = "美食";
            } else if (ybh.get(4).style.equals("country")) {
                style = "国家地理";
            }
            Util.setSettingsparamsByString(PhotoActivityBizhi.this, "style", ybh.get(4).style);
            toptxt9.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    photoDoBizhi(ybh.get(4).photoID, 9);
                }
            });
            toptxt10 = (TextView) findViewById(R.id.toptxt10);
            toptxt10.setText("类别     |     " + style);
            iv5 = ((ImageView) findViewById(R.id.topimg5));
            iv5.setImageBitmap(ybh.get(4).bp);
        }
        // Reached only when cmd isn't "bizhi" or all five slots were filled.
        pl = (LinearLayout) findViewById(R.id.photoL);
            }
        });
            }
        }.start();
    }

    public void photoDoBizhi(int photoID, int pos) {
        // Without a stored userName, opens LoginActivity and sends nothing to the server.
        String userName = Util.getSettingsparamsByString(this, "userName");
        if (userName == null || userName.equals("")) {
            Intent intent = new Intent();
            intent.setClass(PhotoActivityBizhi.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            String style = new String();
            // pos is the odd number a slot passes, and (pos - 1) / 2 is its ybh index, e.g. pos 7
            // gives ybh.get(3); any other pos leaves style at its initial value.
            if (pos == 1) {
                style = ybh.get(0).style;
            } else if (pos == 3) {
                style = ybh.get(1).style;
            } else if (pos == 5) {
                style = ybh.get(2).style;
            } else if (pos == 7) {
                style = ybh.get(3).style;
            } else if (pos == 9) {
                style = ybh.get(4).style;
            }
            // Carries the user, style and photo id as query parameters with cmd=bizhi; the values
            // are appended as they are.
            String imgURL = Constants.SERVER_ADDRESS + "tom/servlet/yitu?userName=" + userName + "&style=" + style + "&photoId=" + photoID + "&cmd=bizhi";
            // 网络请求在后台线程，结果回到主线程
            new Thread() {
                public void run() {
            // Runs on a new thread; the response, pos and the ybh entries are then used only
            // inside the main-thread runnable.
            final String result = LocalHttpClient.httpGet(imgURL, null);
            runOnUiThread(new Runnable() {
                public void run() {
            try {
                if (result == null) {
                    Toast.makeText(PhotoActivityBizhi.this, "连接服务器失败，请稍候再试。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Expects an object whose "pi" object holds an int "bizhi"; a missing key throws
                // JSONException, which is printed and leaves the count text and wallpaper
                // unchanged.
                JSONObject jo = new JSONObject(result);
                JSONObject pi = jo.getJSONObject("pi");
                int bizhi = pi.getInt("bizhi");
                // poss maps pos back to the ybh index: 1 to 0, 3 to 1, 5 to 2, 7 to 3, 9 to 4; for
                // any other pos it stays 0, so the first entry's bitmap is used.
                int poss = 0;
                // The new count is passed to Util under "bizhi" and then shown in the clicked
                // slot's count text.
                Util.setSettingsparamsByInt(PhotoActivityBizhi.this, "bizhi", bizhi);
                if (pos == 1) {
                    toptxt1.setText("壁纸     |     " + bizhi);
                    poss = 0;
                } else if (pos == 3) {
                    toptxt3.setText("壁纸     |     " + bizhi);
                    poss = 1;
                } else if (pos == 5) {
                    toptxt5.setText("壁纸     |     " + bizhi);
                    poss = 2;
                } else if (pos == 7) {
                    toptxt7.setText("壁纸     |     " + bizhi);
                    poss = 3;
                } else if (pos == 9) {
                    toptxt9.setText("壁纸     |     " + bizhi);
                    poss = 4;
                }
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(PhotoActivityBizhi.this);
                try {
                    // Sets the slot's downloaded bitmap; an IOException is printed and the success
                    // toast is not shown.
                    wallpaperManager.setBitmap(ybh.get(poss).bp);
                    Toast.makeText(PhotoActivityBizhi.this, "设置桌面壁纸成功", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
                }
            });
                }
            }.start();
        }
    }

    /**
     * Returns the decoded image, or null for a malformed address or after an IOException. The
     * result is also stored in the static bitmap field.
     */
    public Bitmap getPhoto(String fileUrl)//转换url得到bitmap
    {
        URL myFileUrl = null;
        HttpURLConnection conn = null;


        try {
            // A malformed address returns null before any connection is opened.
            myFileUrl = new URL(fileUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            conn = (HttpURLConnection) myFileUrl.openConnection();
            // Blocking network I/O; callers must be off the main thread, as the download loop in
            // onCreate's thread is.
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream yields null for data it can't decode, and that null is stored and
            // returned as well.
            bitmap = BitmapFactory.decodeStream(is);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after the URL parses, whether the download returned or threw, disconnecting and
            // requesting a collection before the method's value is handed back.
            conn.disconnect();
            System.gc();
        }
        return null;
    }

    /**
     * Once bitmap is recycled and set to null, further calls do nothing until getPhoto stores a
     * new one.
     */
    public static void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }

    private AsyncImageLoader3 asyncImageLoader3 = new AsyncImageLoader3();

    private void loadImage4(String url, final int id) {
        Drawable cacheImage = asyncImageLoader3.loadDrawable(url,
                new AsyncImageLoader3.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        ((ImageView) PhotoActivityBizhi.this.findViewById(id)).setImageDrawable(imageDrawable);
                    }
                });
        // A non-null drawable from loadDrawable is applied at once; otherwise the callback applies
        // it later. Both find the view by id, so a view with that id must be in the content view
        // when each runs.
        if (cacheImage != null) {
            ((ImageView) findViewById(id)).setImageDrawable(cacheImage);
        }
    }

}
