/*
 * Loads a QR code image from the server, shows it, and lets the user share it to WeChat or save it
 * to the gallery. initData calls netpost, which posts with loginInfo on a worker thread and reads
 * the "QRCode" value from the JSON reply. netpost turns that value into zoomurl through
 * GlideUtils.getOssImgUrl and has Glide display it, which dismisses the loading dialog. It uses
 * the dialog and loginInfo set up in initView, so initView must have run first. The title's right
 * text and a long press on the image each download zoomurl again on their own thread: one sends
 * the image to the WeChat timeline, the other writes it into DCIM/Camera.
 */
package com.mivanor.hours.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivanor.entity.LoginInfo;
import com.mivanor.hours.R;
import com.mivanor.hours.base.BaseActivity;
import com.mivanor.util.GlideUtils;
import com.mivanor.util.ImageLoader;
import com.mivanor.util.LoaddataFromServer_hy;
import com.mivanor.util.NetUtils;
import com.mivanor.util.UrlUtil;
import com.mivanor.util.UserManage;
import com.mivanor.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeActivity extends BaseActivity {

    ImageButton title_left_img_btn;
    TextView title_text;
    TextView title_right_text;
    ImageView zoomimage;
    private ProgressDialog dialog;
    LoginInfo loginInfo;
    ImageLoader imageLoader;
    Thread thread;
    String zoomurl = "";
    /**
     * Shared between mRunnable's worker loop, which assigns it, and the UI runnable that loop
     * posts, which draws it.
     */
    Bitmap bitmap = null;
    /**
     * Loop flag for mRunnable. While it stays false, the loop keeps polling every 2 seconds.
     */
    boolean stopThread = false;
    String QRCode=null;
    private IWXAPI api;
    /**
     * Edge length in pixels of the square thumbnail attached to a shared image.
     */
    private final int THUMB_SIZE=150;
    /**
     * Starts as the chat scene, but the share handler sets it to the timeline scene before each
     * send.
     */
    private int mTargetScene = SendMessageToWX.Req.WXSceneSession;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_qrcode;
    }
    /**
     * When NetUtils reports no network, this only shows a short toast. Otherwise the request and
     * JSON parsing run on a new thread, and every view change is posted back with runOnUiThread.
     */
    private void netpost(){
        if(NetUtils.isOpenNetwork(this)) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> addparams = new HashMap<String, String>();
                LoaddataFromServer_hy loader = new LoaddataFromServer_hy(UrlUtil.QRcode(), "", loginInfo);
                try {
                    String result = loader.HttpPostMethord1();
                    JSONObject reply = new JSONObject(result);
                    // A reply without a "QRCode" key throws JSONException and ends in the toast
                    // below, which closes the loading dialog and leaves zoomurl as it was.
                    QRCode = reply.getString("QRCode");
                    // QRCode keeps the raw server value because the long-press handler builds the
                    // saved file name from it, while zoomurl holds the URL that is actually
                    // loaded.
                    zoomurl= GlideUtils.getOssImgUrl(QRCode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Glide loads the image as a Bitmap into a SimpleTarget, so the dialog
                            // is dismissed only once the image is ready and is then set on
                            // zoomimage directly.
                            Glide.with(QRCodeActivity.this).load(zoomurl).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    dialog.dismiss();
                                    zoomimage.setImageBitmap(resource);
                                }
                            });
                        }
                    });

                } catch (JSONException e) {
                    QRCodeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Toast.makeText(QRCodeActivity.this,"xixi"+e.toString(),Toast.LENGTH_LONG).show();
                        }
                    });
                }


            }
        }).start();
        }
        else{
            Toast.makeText(this,"当前网络不可用，请稍后重试", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Polls zoomurl through imageLoader every 2 seconds until stopThread becomes true. Each
     * non-null result dismisses the dialog and is drawn on the UI thread, scaled down to the
     * screen width when it is wider.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            while (!stopThread) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bitmap = null;
                bitmap = imageLoader.getBitmapFromUrl(zoomurl);
                if(bitmap != null){
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap!=null) {
                            dialog.dismiss();
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int width =dm.widthPixels;
                            // Scaling keeps the aspect ratio. A 2000x1000 bitmap on a
                            // 1080-pixel-wide screen becomes 1080 wide and 1000*1080/2000 = 540
                            // high. Bitmaps no wider than the screen are shown unchanged.
                            if(bitmap.getWidth() <= width){
                                zoomimage.setImageBitmap(bitmap);
                            } else{
                                Bitmap bm = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight()*width/bitmap.getWidth(), true);
                                zoomimage.setImageBitmap(bm);
                            }
                        }
                    }
                });
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Builds a WeChat transaction id from the type followed by the current millisecond count, for
     * example "img" plus the millis. A null type gives the millis alone.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void initView() {
        // The share handler's sendReq uses this api object, so it is created here, before the
        // share listener is attached.
        api=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        loginInfo= UserManage.getInstance().getLoginUserInfo();

        dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载，请稍后……");
        // The dialog is shown right away. It stays up until an image is drawn or the JSON reply
        // fails to parse.
        dialog.show();

        title_left_img_btn=(ImageButton)findViewById(R.id.title_left_img_btn);
        title_left_img_btn.setVisibility(View.VISIBLE);
        title_left_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_text=(TextView)findViewById(R.id.title_text);
        title_text.setText("推荐二维码");
        title_right_text= (TextView) findViewById(R.id.title_right_text);
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText("分享");
        title_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing runs only once zoomurl is non-null. initView sets it to null further
                // down, so until netpost stores a URL a tap does nothing.
                if (zoomurl!=null){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp= null;
                            try {
                                // The image is downloaded again rather than taken from zoomimage.
                                // A stream that does not decode gives a null bitmap, which becomes
                                // an IOException; the send is then skipped and only the stack
                                // trace is printed.
                                URL url = new URL(zoomurl);
                                HttpURLConnection conn = (HttpURLConnection)url.openConnection();

                                conn.setDoInput(true);
                                conn.connect();
                                InputStream is = conn.getInputStream();
                                bmp = BitmapFactory.decodeStream(is);
                                is.close();
                                conn.disconnect();
                                if (bmp == null) throw new IOException("not an image: " + zoomurl);
                                WXImageObject imgObj=new WXImageObject(bmp);
                                WXMediaMessage msg=new WXMediaMessage();
                                msg.mediaObject = imgObj;
                                // The thumbnail is squeezed to 150x150 whatever the source's
                                // shape. It is created before bmp.recycle() because a recycled
                                // bitmap can no longer be read.
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                                bmp.recycle();
                                msg.thumbData=Util.bmpToByteArray(thumbBmp, true);
                                SendMessageToWX.Req req=new SendMessageToWX.Req();
                                req.transaction=buildTransaction("img");
                                req.message=msg;
                                // Every share goes to the WeChat timeline, overriding the
                                // chat-scene default held in the field.
                                mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
                                req.scene=mTargetScene;
                                api.sendReq(req);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        });
        zoomimage= (ImageView) findViewById(R.id.zoomimage);
        // null here means no QR code has arrived yet, and both click handlers test for it.
        zoomurl=null;
        zoomimage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.w("long==","zhxing");
            // Saving needs both values: zoomurl to download the image, and QRCode to name the
            // file.
            if (zoomurl!=null&&QRCode!=null){

                // The file name is everything after the first "/" in QRCode, so "qr/abc.png" gives
                // "abc.png". With no "/", indexOf returns -1 and the whole string is used.
                String imgname=QRCode.substring(QRCode.indexOf("/")+1,QRCode.length());
                final String galleryPath = Environment.getExternalStorageDirectory()
                        + File.separator + Environment.DIRECTORY_DCIM
                        + File.separator + "Camera" + File.separator;
                // Creates the DCIM/Camera folder on external storage, on the UI thread, before the
                // download thread starts.
                new File(galleryPath).mkdirs();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmp= null;
                        try {
                            URL url = new URL(zoomurl);
                            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

                            conn.setDoInput(true);
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            bmp = BitmapFactory.decodeStream(is);
                            is.close();
                            conn.disconnect();
                            // As in the share handler, an undecodable download becomes an
                            // IOException. Here it is reported with the failure toast instead of
                            // writing a file.
                            if (bmp == null) throw new IOException("not an image: " + zoomurl);
                            // Writes a JPEG copy at quality 100 into DCIM/Camera, also inserts it
                            // into MediaStore, then asks the media scanner to index the file.
                            File file = new File(galleryPath+imgname);
                            FileOutputStream out= new FileOutputStream(file);
                            try {
                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                            } finally {
                                // Closing in finally releases the file even when compress or flush
                                // throws.
                                out.close();
                            }
                            MediaStore.Images.Media.insertImage(getContentResolver(), bmp, imgname, null);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            sendBroadcast(intent);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(QRCodeActivity.this,"图片保存成功！  ",Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(QRCodeActivity.this,"图片保存失败，请重试",Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            }
                // Returning false leaves the long press unconsumed, so the view's other handling
                // of the event still runs.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        netpost();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared image state when the activity is destroyed, so the activity stops
        // holding the last URL and bitmap.
        zoomurl="";
        bitmap=null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is passed unchanged to the default dispatch.
        int action=event.getAction();
        return super.dispatchTouchEvent(event);
    }
}
