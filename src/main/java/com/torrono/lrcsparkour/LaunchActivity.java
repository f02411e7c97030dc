/*
 * Serves as a test launcher screen: each game button opens the download screen for its package,
 * and a QR button fetches and shows a QR image. onCreate attaches the JSON from parameters() to
 * its own intent as lt_params before calling LTGameAgent.init, then wires the buttons through the
 * static EventID map. Both download helpers pass the chosen package name twice, as AppActivity.h
 * and as the packageName intent extra. onResume and onPause keep Config.StopBrocastPacket true
 * only while this screen is in the foreground.
 */
package com.torrono.lrcsparkour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.torrono.analytics.Config;
import com.torrono.analytics.LTGameAgent;
import com.torrono.analytics.Matrix;
import com.torrono.analytics.ResUtil;
import com.torrono.lib.app.R;
import com.torrono.lrcsparkour.download.DownloadActivity;
import com.torrono.lrcsparkour.download.LocalDownloadActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.cocos2dx.lua.AppActivity;

public class LaunchActivity extends Activity {
    /**
     * Maps package names to the view ids of their launch buttons. The map is static, so it
     * outlives the activity; each onCreate puts the same keys again, which overwrites the values
     * instead of adding duplicates.
     */
    public static Map<String, Integer> EventID = new HashMap<String, Integer>();
    public Context context;
    Vibrator vibrator;

    ImageView QRCodeImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lrcsparkour_launch);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        QRCodeImageView = (ImageView) findViewById(R.id.RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup);
        // 测试数据
        String uri = "com.torrono.mxly";
        getIntent().putExtra("lt_params", parameters(uri));

        LTGameAgent.init(this);
        context = this;
        EventID.put("com.torrono.dazzleparkour",
                R.id.Theme_AppCompat_DayNight_DialogWhenLarge);
        EventID.put("com.torrono.meirenyu",
                R.id.Theme_AppCompat_DayNight_NoActionBar);
        EventID.put("com.torrono.shellshero",
                R.id.TextAppearance_AppCompat_Tooltip);
        EventID.put("com.torrono.CorpsWarfare", R.id.AppBaseTheme);
        EventID.put("com.torrono.CorpsWarfare2", R.id.zxing_CaptureTheme);
        EventID.put("com.torrono.molifangjing",
                R.id.RtlOverlay_DialogWindowTitle_AppCompat);
        EventID.put("com.torrono.zimu",
                R.id.RtlOverlay_Widget_AppCompat_PopupMenuItem);
        EventID.put("com.lutong.peiqi",
                R.id.RtlOverlay_Widget_AppCompat_ActionBar_TitleItem);
        EventID.put("com.lutong.wangwang",
                R.id.RtlOverlay_Widget_AppCompat_DialogTitle_Icon);

        // Every key in EventID needs a view with that id in this layout, or findViewById returns
        // null and setOnClickListener throws. Each listener captures its own package name, so a
        // click opens the download screen for that package.
        for (String ActivityID : EventID.keySet()) {

            findViewById(EventID.get(ActivityID)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            downloadActivity(ActivityID);
                        }
                    });
        }

        findViewById(ResUtil.getId(context, "btn_qr")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The bitmap is fetched on a separate thread so the click handler returns
                        // at once, and the result is posted back to the UI thread afterwards.
                        LTGameAgent.QRCodeDialog(2,2);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                final Bitmap bmp = Matrix
                                        .getHttpBitmap(LTGameAgent.getQRCodeURLPlayer(
                                                450, 450, 2, 2, 10, 150));
                                // A null bitmap ends the thread with nothing saved and the image
                                // view left unchanged.
                                if (bmp == null) {
                                    return;
                                }
                                // 下面是保存方法

                                String rootPath = LTGameAgent.context.getFilesDir()
                                        + File.separator;
                                // The file name is fixed, so each successful fetch overwrites the
                                // previous QRCode.png in that files directory.
                                String filePath = rootPath + "QRCode.png";
                                // 创建File文件
                                File file = new File(filePath);
                                try {
                                    // 如果文件不存在就创建
                                    // 创建文件输出流对象
                                    FileOutputStream out = new FileOutputStream(
                                            file);
                                    // 将Bitmap压缩成输出流
                                    // 参数1：指定图片格式是PNG
                                    // 参数2：指定图片的压缩质量（0-100）
                                    // 参数3：指定要压缩进的数据流
                                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

                                    out.flush();
                                    out.close();

                                } catch (FileNotFoundException e) {
                                    // Write failures are only printed; execution goes on to the UI
                                    // update below, so the QR image is still shown when saving
                                    // fails.
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // 到这一步保存就完成了


                                LaunchActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Views may only be changed on the UI thread, which is why
                                        // the bitmap is set through runOnUiThread.
                                        QRCodeImageView.setImageBitmap(bmp);
                                    }
                                });
                            }
                        }).start();
                    }
                });
    }

    /**
     * Returns the JSON text of a fixed parameter set with user, service, game, channel and
     * free-mode fields; the same text is printed to standard output before it is returned.
     */
    public static String parameters(String uri) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", "0123456789ABCDEF");
        params.put("userType", "month");
        params.put("apiService",
                "http://203.0.113.10:8787/mxly-province-api/");

        params.put("gameCode", "molifangjing");
        params.put("appName", "灵刃传说");
        params.put("packageName", "com.torrono.molifangjing");
        params.put("gameServerUrl", "203.0.113.20");
        params.put("resourceUrl", "http://xxx");
        params.put("channel", "mxly_jiangsu");
        params.put("freeMode", true);
        params.put("freeTime", 10);

        System.out.println(new JSONObject(params).toString());
        return new JSONObject(params).toString();
    }

    /**
     * Bound to the game buttons in onCreate; records the package name in AppActivity.h and in the
     * packageName extra, then starts DownloadActivity.
     */
    public void downloadActivity(String EventID) {
        System.out.println("------------" + EventID);
        Intent intent = new Intent();
        AppActivity.h = EventID;
        intent.putExtra("packageName", EventID);

        intent.setClass(LaunchActivity.this, DownloadActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same steps as downloadActivity, but the target is LocalDownloadActivity and the intent is
     * built against the context field.
     */
    public void LocalDownloadActivity(String EventID) {
        System.out.println("------------" + EventID);
        Intent intent = new Intent();
        AppActivity.h = EventID;
        intent.putExtra("packageName", EventID);

        intent.setClass(context, LocalDownloadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.StopBrocastPacket = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.StopBrocastPacket = false;
    }
}
