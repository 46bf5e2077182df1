/*
 * Lets the user caption a photo given by file path, attach a location, and upload it to the
 * server, optionally posting it to Weibo first. onCreate reads the path from the launching intent,
 * starts a background thread that writes a downscaled JPEG copy to tempFile, and sets the location
 * from CommonData.poi or, later, from the location client's JSON callback. The upload button
 * starts r_share (Weibo post, then r_update) or r_update directly on worker threads. r_update
 * joins the writer thread before posting, so the copy is complete when it is sent. All results
 * come back to the UI thread through myHandler as message codes, and retaking a photo replaces
 * path and restarts the writer.
 */
package com.NormeTor.Teleported;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NormeTor.Teleported.common.Cache;
import com.NormeTor.Teleported.common.URLData;
import com.NormeTor.Teleported.entity.CommonActivity;
import com.NormeTor.Teleported.util.BitmapManager;
import com.NormeTor.Teleported.util.NetUtils;
import com.NormeTor.Teleported.view.CommonData;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zendetec.Weibo;
import zendetec.WeiboConstant;
import zendetec.WeiboException;
import zendetec.http.RequestToken;

public class UploadActivity extends CommonActivity implements View.OnClickListener
{

    /**
     * Request code for the camera intent, matched again in onActivityResult.
     */
    private static final int re_camera = 1;
    
    /**
     * Message codes handled by myHandler; update_num carries the server reply string in msg.obj,
     * and the two Weibo codes are sent by r_share.
     */
    private static final int update_num = 1;
    /**
     * x_success reaches myHandler but does nothing; each failure code shows a toast and closes the
     * progress dialog.
     */
    private static final int x_success = 3; 
    private static final int x_fail = 4;
    private static final int o_fail = 6;
    private static final int fail_location = 7;
    private static final int success_location = 8;
    private static final int weibo_success = 9; 
    private static final int weibo_fail = 10; 
    private static final int outtime = 11; 
    
    /**
     * File name of the latest camera capture, built in onClick from the current time and joined to
     * the teleported folder to form path.
     */
    public String IMAGE_CAPTURE_NAME;
    /**
     * Inflated badge that shows "+10" and floats away after a successful upload; onCreate adds it
     * to layout.
     */
    View add_jifen;

    private Button back;
    private Button chongpai;
    private Button upload;
    private Button button_poi;
    
    private ImageView image;
    private EditText desc;
    
    private CheckBox checkBox;
    private RelativeLayout layout;
    
    private String username;
    private String passward;
    /**
     * Downscaled copy that r_update posts as the "pic" part; each write replaces it because the
     * stream is opened with append set to false.
     */
    private File tempFile = new File("/sdcard/teleported_temp.jpg");                 // 图片资源
    /**
     * Zero stands for "no location yet"; the upload button refuses to send while either coordinate
     * is 0.
     */
    private double longitude = 0;
    private double latitude = 0;
    /**
     * Set only by a successful location callback, and sent to the server only when non-null.
     */
    private String addr = null;
    /**
     * Full-size source image, first from the intent and then from each camera capture; the Weibo
     * post sends this file, not tempFile.
     */
    String path = null;
    
    private Bitmap bitmap = null;
    public  LocationClient mLocationClient = null;
    /**
     * Kept so r_update can join it and wait until tempFile is fully written.
     */
    private Thread writer = null;                                                    // 写tempFile的线程
   
    
    /**
     * Runs on writer: decodes the image at path, shrinks it if needed, and saves it to tempFile as
     * JPEG.
     */
    Runnable write2SD = new Runnable()
    {
        @Override
        public void run()
        {
            FileOutputStream fos;
            try
            {
                fos = new FileOutputStream(tempFile, false);       
                Bitmap last_b = BitmapFactory.decodeFile(path);

                int w = last_b.getWidth();
                int h = last_b.getHeight();
                // The longer side is capped at 854 px with the aspect ratio kept, e.g. 1920x1080
                // gives s = 854/1920 ≈ 0.445 and about 854x480, while 1080x1920 gives about
                // 480x854. Smaller images are written unscaled.
                if (w >= h)
                {                                                                   // 横拍情况
                    if (w > 854)
                    {
                        float s = 854f / w;
                        last_b = BitmapManager.getBitmapScale(last_b, s, s);
                    }
                }
                else
                {                                                                       // 竖拍情况
                    if (h > 854)
                    {
                        float s = 854f / h;
                        last_b = BitmapManager.getBitmapScale(last_b, s, s);
                    }
                }
                // Quality 100 keeps JPEG loss as low as possible, so the file size is reduced only
                // by the downscaling above.
                last_b.compress(Bitmap.CompressFormat.JPEG, 100, fos);            
                fos.close();
            }
            catch (IOException e)
            {
                System.out.println("file not found exception!");
                e.printStackTrace();
            }
        }
    };
    
    /**
     * 是否和当前上次的图片一致
     */
    private boolean isTheSameImg = false;
    
    
    /**
     * Runs on a worker thread and chains the two uploads: it posts to Weibo, reports the result
     * through myHandler, then starts r_update.
     */
    Runnable r_share = new Runnable()
    {
        @Override
        public void run()
        {
            boolean weiboRet = updateWeibo();
            if (weiboRet)
            {
                myHandler.sendEmptyMessage(weibo_success);
            }
            else
            {
                myHandler.sendEmptyMessage(weibo_fail);
            }
            // The server upload starts whether or not the Weibo post succeeded; the progress
            // dialog stays open and only its text changes.
            changeProgressDialogMessage("照片上传中");
            new Thread(r_update).start();
        }
    };
    
    Runnable r_update = new Runnable()
    {
        @Override
        public void run()
        {
            // Form fields for the multipart post; uid and pwd are the credentials that onResume
            // reads from the "MAIN" preferences.
            Map<String, String> texts = new HashMap<String, String>();
            texts.put("uid", username);
            texts.put("pwd", passward);
            texts.put("content", desc.getText().toString());
            // Sent as one "longitude,latitude" string, e.g. 116.3 and 39.9 become "116.3,39.9".
            texts.put("lng", longitude + "," + latitude);
            if (addr != null)
            {
                texts.put("addr", addr);
            }
            Map<String, File> files = new HashMap<String, File>();
            files.put("pic", tempFile);
            String ret = null;
            
            try
            {
                // writer is null only when the activity was opened with fromSina and no photo has
                // been taken since, so in that case no wait happens.
                if (writer != null)
                {
                    writer.join();                                                   // tempFile写完再上传
                }
                // ret stays null if the join or the post throws; myHandler then shows the
                // network-error toast.
                ret = NetUtils.post(URLData.uploadImage, texts, files);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Sent from finally so the UI thread always gets a result and closes the progress
                // dialog, even after an exception.
                Message m = new Message();
                m.what = update_num;
                m.obj = ret;
                myHandler.sendMessage(m);
            }
        }
    };
    
    /**
     * Created on the UI thread, so these cases run there and can touch views and toasts for the
     * worker threads.
     */
    private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case update_num:
                    if (msg.obj != null)
                    {
                        dissProgressDialog(); 
                        // The server reply is parsed as an integer, and only 1 counts as success.
                        int x = Integer.valueOf((String) msg.obj);
                        if (x == 1)
                        {
                            // Blocks the upload button from sending the same picture again until
                            // onActivityResult brings in a new photo.
                            isTheSameImg = true;
                            if (Cache.personalInfo != null)
                            {
                                Cache.personalInfo.jifen += 10;
                            }    
                            
                            showToast("上传成功", false);
                            desc.setText("");
                            
                            ((TextView) add_jifen.findViewById(R.id.add_jifen)).setText("+10");
                            // The badge moves up 100 px and fades to transparent over 800 ms;
                            // setFillAfter keeps it at the final, invisible state.
                            TranslateAnimation anim1 = new TranslateAnimation(0f, 0f, 0f, -100f);
                            anim1.setDuration(800);
                            AlphaAnimation anim2 = new AlphaAnimation(1f, 0f);
                            anim2.setDuration(800);
                            AnimationSet anim_set = new AnimationSet(false);
                            anim_set.addAnimation(anim1);
                            anim_set.addAnimation(anim2);
                            anim_set.setFillAfter(true);
                            add_jifen.startAnimation(anim_set);   
                        }
                        else
                        {
                            showToast("上传失败", false);
                        }
                    }
                    else
                    {
                        showToast("网络错误", false);
                    }
                    break;
                case weibo_success:
                    showToast("微薄分享成功", false);
                    break;
                case weibo_fail:
                    showToast("微薄分享失败", false);
                    break;
                case x_success:
                    break;
                case x_fail:
                    showToast("定位失败", false);
                    dissProgressDialog();
                    break;
                case o_fail:
                    showToast("地址解析失败，输入附近的商场、车站等大型公共场合更利于解析!请重新输入地址！", false);
                    dissProgressDialog();
                    break;
                case outtime:
                    showToast("连接超时！", false);
                    dissProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    String fail_inputtext = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload);
        
        mLocationClient = new LocationClient(this);
        mLocationClient.setCoorType("bd09ll");
        if (CommonData.poi != null)
        {
            // The split happens only at a '-' that follows a digit, so a leading minus sign
            // survives, e.g. "-73.5--40.1" gives "-73.5" and "-40.1", taken as longitude then
            // latitude.
            String[] lon_lata = CommonData.poi.split("(?<=\\d)-");    // a '-' after a digit parts them
            longitude = Double.valueOf(lon_lata[0]);
            latitude = Double.valueOf(lon_lata[1]);
            showToast("定位位置，将采用首页的定位位置，如需更改请按重新定位！", false);
        }        
    
        // Receives the location result as a JSON string; only error code 161 is read as a fix, and
        // then point x becomes longitude, y becomes latitude and addr.detail becomes addr.
        mLocationClient.addRecerveListener(new ReceiveListener()
        {
            @Override
            public void onReceive(String strData)
            {
                if (strData != null)
                {
                    try
                    {
                        System.out.println("strData := " + strData);
                        JSONObject json = new JSONObject(strData);
                        JSONObject rst = json.getJSONObject("result");
                        int statuCode = rst.getInt("error");
                        if (statuCode == 161)
                        {
                            JSONObject content = json.getJSONObject("content");
                            JSONObject point = content.getJSONObject("point");
                            longitude = point.getDouble("x");
                            latitude = point.getDouble("y");
                            showToast("定位成功", false);
                            JSONObject addr_json = content.getJSONObject("addr");
                            addr = addr_json.getString("detail");
                        }
                        else
                        {
                            showToast("定位失败", false);
                        }
                    }
                    catch (JSONException e)
                    {
                        showToast("网络错误！", false);
                    }
                }
            }
        });
        
        Intent intent = getIntent();
        boolean fromSina = intent.getBooleanExtra("fromSina", false);
        path = intent.getStringExtra("path");
        System.out.println("path := " + path);
        
        // Only a local photo needs the downscaled copy; when opened with fromSina no writer starts
        // here, and r_update posts whatever tempFile already holds.
        if (!fromSina)
        {
            writer = new Thread(write2SD);
            writer.start();
        }
        findView();
        
        // The badge is placed at the bottom centre, 100 px above the edge, and stays visible until
        // the success animation fades it out.
        add_jifen = LayoutInflater.from(UploadActivity.this).inflate(
                R.layout.addjifen, null);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp1.bottomMargin = 100;
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(add_jifen, lp1);

        // Kept in a field so onActivityResult can recycle this bitmap before it decodes a new one.
        bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null)
        {
            image.setImageBitmap(bitmap);
        }
        
        back.setOnClickListener(this);
        chongpai.setOnClickListener(this);
        upload.setOnClickListener(this);
        button_poi.setOnClickListener(this);
    }
    
    @Override
    protected void onResume()
    {
        // Credentials are read again on every resume, so changes made in other screens reach the
        // next upload.
        username = getSharedPreferences("MAIN", MODE_PRIVATE).getString("username", "");
        passward = getSharedPreferences("MAIN", MODE_PRIVATE).getString("passward", "");
        mLocationClient.start();                                                     // onPause中停止，回来时重新启动
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        // Stops the location client while the activity is in the background; onResume starts it
        // again.
        mLocationClient.stop();
        super.onPause();
    }


    /**
     * 控件联系变量
     */
    @Override
    public void findView()
    {
        back = (Button) findViewById(R.id.back);
        chongpai = (Button) findViewById(R.id.desc_pai);
        upload = (Button) findViewById(R.id.desc_upload);
        image = (ImageView) findViewById(R.id.desc_photo);
        desc = (EditText) findViewById(R.id.desc_desc);
        checkBox = (CheckBox) findViewById(R.id.checked);
        layout = (RelativeLayout) findViewById(R.id.upload_layout);
        button_poi = (Button) findViewById(R.id.poi);
    }

    /**
     * 按钮监听类
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.poi:
                // The result arrives later through the listener registered in onCreate, which
                // overwrites the coordinates only on a successful fix.
                mLocationClient.getLocation();
                showToast("正在定位，请稍后....", false);
                break;
            case R.id.desc_pai:
                if (isHasSdcard())
                {
                    Intent intent01 = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // Name format is year-month-day-hour-minute-second; MONTH is 0-based, so 1 is
                    // added, and HOUR is the 12-hour field.
                    IMAGE_CAPTURE_NAME = calendar.get(Calendar.YEAR) + "-"
                            + (calendar.get(Calendar.MONTH) + 1) + "-"
                            + calendar.get(Calendar.DATE) + "-"
                            + calendar.get(Calendar.HOUR) + "-"
                            + calendar.get(Calendar.MINUTE) + "-"
                            + calendar.get(Calendar.SECOND);
                    intent01.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(new File(CommonData.SDCARD_ROOT_PATH + "/teleported",
                                    IMAGE_CAPTURE_NAME)));
                    // path is set before the camera starts so that onActivityResult can decode the
                    // captured file from it.
                    path = CommonData.SDCARD_ROOT_PATH + "/teleported" + "/"
                            + IMAGE_CAPTURE_NAME;
                    startActivityForResult(intent01, re_camera);
                }
                else
                {
                    showToast("未检测到SD卡，无法使用此功能", false);
                }
                break;
            case R.id.desc_upload:
                if (isTheSameImg)
                {
                    showToast("不能重复上传", false);
                }
                else
                {
                    // A fix must come from CommonData.poi or the location client before any upload
                    // is allowed.
                    if (longitude == 0 || latitude == 0)
                    {
                        showToast("无定位结果，无法上传！请重新定位！", false);
                        return;
                    }
                    // With the box checked but no Weibo binding, isBindWeibo shows its dialog and
                    // nothing is uploaded by this click.
                    if (checkBox.isChecked())
                    {
                        if (isBindWeibo())
                        {
                            addProgressDialog();
                            changeProgressDialogMessage("正在上传到微博");
                            new Thread(r_share).start();
                        }
                    }
                    else
                    {
                        addProgressDialog();
                        changeProgressDialogMessage("照片上传中");
                        new Thread(r_update).start();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断微薄是否绑定
     */
    private boolean isBindWeibo()
    {
        // Returns true only when the stored "isbind" flag is non-zero. Otherwise it shows the
        // binding dialog and returns false at once, before the user answers.
        boolean bound = false;
        SharedPreferences sharedperference = getSharedPreferences(
                "normetor_weibo", MODE_PRIVATE);
        int isbind = sharedperference.getInt("isbind", 0);
        if (isbind == 0)
        {
            new AlertDialog.Builder(this).setTitle("提醒").setMessage(
                    "你还未绑定新浪微博，确认绑定,").setPositiveButton("确定",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Stores the current path and a source marker in CommonData, and the
                            // request token in WeiboConstant, so that the authorization flow
                            // opened in the browser can find them on return.
                            CommonData.intent_fromwhere = 3;
                            CommonData.path = path;
                            addProgressDialog();
                            Weibo weibo = new Weibo();
                            try
                            {
                                RequestToken token = weibo
                                        .getOAuthRequestToken("zendetec://normetorAfterbind");
                                WeiboConstant.requestTokenBean = token;
                                WeiboConstant.requestToken = token.getToken();
                                // The request token's authentication URL is opened in a browser
                                // with a mobile display parameter added.
                                Uri uri = Uri.parse(token
                                        .getAuthenticationURL() + "&display=mobile");
                                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(in);
                            }
                            catch (WeiboException e)
                            {
                                e.printStackTrace();
                            }
                            finally
                            {
                                dissProgressDialog();
                            }
                        }
                    }).setNegativeButton("取消",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    }).create().show();
        }
        else
        {
            bound = true;
        }
        return bound;
    }

    /**
     * 新浪微博发布消息
     */
    private boolean updateWeibo()
    {
        // Posts with the access token saved in "normetor_weibo"; coordinates are attached only
        // when both are non-zero, and any exception makes the method return false.
        boolean result = false;
        SharedPreferences sharedperference = this.getSharedPreferences(
                "normetor_weibo", MODE_PRIVATE);
        Weibo weibo = new Weibo();
        weibo.setToken(sharedperference.getString("accesstoken", ""),
                sharedperference.getString("tokensecret", ""));
        try
        {
            System.out.println("upload weibo path := " + path);
            if (longitude != 0 && latitude != 0)
            {
                weibo.uploadStatus(desc.getText().toString(), new File(path),
                        latitude, longitude);
            }
            else
            {
                weibo.uploadStatus(desc.getText().toString(), new File(path));
            }
            result = true;
        }
        catch (Exception e)
        {
            System.out.println("---------------  exception upload wei bo ");
        }
        return result;
    }

    /** Check if the device have a SD card */
    public static boolean isHasSdcard()
    {
        // Returns true only when external storage is in the mounted state; the camera button needs
        // it because the capture is written under CommonData.SDCARD_ROOT_PATH.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On a successful capture, the old bitmap is recycled before the new one is decoded to
        // free its memory. A new writer then rebuilds tempFile from the new path, and isTheSameImg
        // is cleared so the new photo can be uploaded.
        if (requestCode == re_camera)
        {    
            if (resultCode == RESULT_OK)
            {
                if (null != bitmap)
                {
                    bitmap.recycle();
                    bitmap = null;                    
                }
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null)
                {
                    image.setImageBitmap(bitmap);
                }
                writer = new Thread(write2SD);
                writer.start();
                isTheSameImg = false;
            }
        }
    }
}
