/*
 * Builds the main screen from the login saved in prefs "MAIN". It shows the user name and copies
 * it into CommonData for other screens. It starts the shared location client, whose listener
 * reports each fix to the server on a new thread. It loads up to nine newest photos on a worker
 * thread, which hands the list (or null) to myHandler, and myHandler fills the grid on the main
 * thread. Buttons open the hot, personal and settings screens. The camera flow keeps the target
 * path in a field between startActivityForResult and onActivityResult, which then hands that path
 * to UploadActivity.
 */
package com.NormeTor.Teleported;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.NormeTor.Teleported.common.URLData;
import com.NormeTor.Teleported.entity.CommonActivity;
import com.NormeTor.Teleported.entity.MainGraphies;
import com.NormeTor.Teleported.inter.ImageCallback;
import com.NormeTor.Teleported.util.LoadImageCommon;
import com.NormeTor.Teleported.view.CommonData;
import com.NormeTor.Teleported.view.LoadbitmapDialog;
import com.NormeTor.Teleported.view.ProgressImageView;
import com.baidu.location.LocationClient;
import com.baidu.location.ReceiveListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：用户名、定位、最新的九张照片，以及热门、个人、拍照上传和设置的入口
 */
public class ShowMainActivity extends CommonActivity implements View.OnClickListener {
	/**
	 * Request code for the camera capture; onActivityResult acts only on this code.
	 */
	private static final int re_camera = 1;
	/**
	 * Handler message code; it shares the value 1 with re_camera, but the two are never compared
	 * with each other.
	 */
	private static final int imagesMessage = 1;
	/**
	 * Nine cells in row-then-column order; this length sizes imgs and also caps how many items
	 * getMainImages parses.
	 */
	private static final int[] imgIds = { R.id.img00, R.id.img01, R.id.img02, R.id.img10, R.id.img11,
			R.id.img12, R.id.img20, R.id.img21, R.id.img22 };

	private TextView username;
	private ImageView[] imgs = new ImageView[imgIds.length];
	private Button hot, personalinfo, upload, refresh;
	private String str_username, passward, path;
	private LocationClient mLocationClient;

	/**
	 * The handler is built during field initialisation on the main thread and uses that thread's
	 * looper, so handleMessage can touch views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == imagesMessage) {
				dissProgressDialog();
				// A null payload means getMainImages failed on the network, the responsecode or
				// the JSON, and the grid is left as it was.
				if (msg.obj == null) {
					showToast("网络错误！", false);
					return;
				}
				// Only r_getImages sends imagesMessage, and its payload is always the ArrayList or
				// null that getMainImages returns.
				showImages((ArrayList<MainGraphies>) msg.obj);
			}
		}
	};

	/**
	 * Runs on a plain worker thread because getMainImages blocks on HTTP; the result reaches the
	 * UI only through myHandler.
	 */
	private Runnable r_getImages = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = imagesMessage;
			message.obj = getMainImages();
			myHandler.sendMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findView();
		// Both values fall back to an empty string when nothing was saved; the requests then send
		// an empty uid and pwd.
		str_username = getSharedPreferences("MAIN", MODE_PRIVATE).getString("username", "");
		passward = getSharedPreferences("MAIN", MODE_PRIVATE).getString("passward", "");
		username.setText(str_username);
		CommonData.username = str_username;
		hot.setOnClickListener(this);
		personalinfo.setOnClickListener(this);
		upload.setOnClickListener(this);
		refresh.setOnClickListener(this);

		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
		mLocationClient.addRecerveListener(new ReceiveListener() {
			@Override
			public void onReceive(String strData) {
				try {
					JSONObject json = new JSONObject(strData);
					// Only error 161 is treated as a usable fix; any other code, or a missing key
					// that throws JSONException, shows the location-failed toast.
					if (json.getJSONObject("result").getInt("error") == 161) {
						JSONObject point = json.getJSONObject("content").getJSONObject("point");
						double longitude = point.getDouble("x"), latitude = point.getDouble("y");
						// The same point gets two formats: x 116.4 and y 39.9 give "116.4,39.9"
						// for the server and "116.4-39.9" for CommonData.poi.
						final String lng = longitude + "," + latitude;
						CommonData.poi = longitude + "-" + latitude;
						// 上报位置，附近的朋友才能找到自己
						new Thread() {
							@Override
							public void run() {
								request(URLData.updateLastLocation, "uid=" + encode(str_username) + "&pwd="
										+ encode(passward) + "&lng=" + lng);
							}
						}.start();
					} else {
						showToast("定位失败", false);
					}
				} catch (JSONException e) {
					showToast("定位失败", false);
				}
			}
		});
		mLocationClient.start();
		// The dialog opened here is dismissed only in handleMessage, once the image thread has
		// posted its result.
		addProgressDialog();
		new Thread(r_getImages).start();
	}

	@Override
	public void findView() {
		username = (TextView) findViewById(R.id.main_username);
		for (int i = 0; i < imgIds.length; i++) {
			imgs[i] = (ImageView) findViewById(imgIds[i]);
		}
		hot = (Button) findViewById(R.id.hot);
		personalinfo = (Button) findViewById(R.id.personalinfo);
		upload = (Button) findViewById(R.id.upload);
		refresh = (Button) findViewById(R.id.refresh);
	}

	/**
	 * Cells with no matching item are cleared of both picture and click listener. For example, a
	 * list of 4 leaves cells 4 to 8 empty, so nothing is left over from an earlier refresh.
	 */
	private void showImages(ArrayList<MainGraphies> list) {
		for (int i = 0; i < imgs.length; i++) {
			final ImageView imageView = imgs[i];
			if (i >= list.size()) {
				imageView.setImageDrawable(null);
				imageView.setOnClickListener(null);
				continue;
			}
			final MainGraphies graphies = list.get(i);
			// Each cell gets its own loader; the callback sets the bitmap, or the load-fail
			// drawable when the bitmap is null.
			new LoadImageCommon().loadImage(graphies.spic, new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(R.drawable.default_loadfail);
					}
				}
			});
			// The listener captures this cell's item, so a click always opens the big picture,
			// place and time of the item shown in this cell.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadbitmapDialog dialog = new LoadbitmapDialog(ShowMainActivity.this);
					dialog.show();
					dialog.setAddAndTime(graphies.location, graphies.addtime);
					((ProgressImageView) dialog.findViewById(R.id.myView)).loadImage(graphies.bpic);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot:
			startActivity(new Intent(this, HotActivity.class));
			break;
		case R.id.personalinfo:
			// The personal screen is opened for the signed-in user's own name.
			Intent intent = new Intent(this, PersonalActivity.class);
			intent.putExtra("username", str_username);
			startActivity(intent);
			break;
		case R.id.upload:
			if (UploadActivity.isHasSdcard()) {
				// The file name is the current time in milliseconds, so each capture gets a new
				// file. The path is kept in the field because onActivityResult reads it from
				// there.
				path = CommonData.SDCARD_ROOT_PATH + CommonData.SAVE_PATH_FILE + "/" + System.currentTimeMillis() + ".jpg";
				Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT asks the camera app to write the full image to that file.
				intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
				startActivityForResult(intent_camera, re_camera);
			} else {
				showToast("未检测到SD卡，无法使用此功能", false);
			}
			break;
		case R.id.refresh:
			// Refresh starts two independent flows: a new location request, and a fresh image load
			// behind the progress dialog.
			mLocationClient.getLocation();
			addProgressDialog();
			new Thread(r_getImages).start();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed capture gives a result other than RESULT_OK and starts nothing.
		if (requestCode == re_camera && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, UploadActivity.class);
			intent.putExtra("path", path);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings:
			startActivity(new Intent(this, SettingActivity.class));
			return true;
		case R.id.exit:
			// Exit only finishes this activity.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 最新的照片，最多九张；网络或解析出错时为null
	 */
	private ArrayList<MainGraphies> getMainImages() {
		// optInt returns 0 when responsecode is absent, so a reply without it fails just like any
		// code other than 1.
		JSONObject json = request(URLData.getMainImage, "uid=" + encode(str_username));
		if (json == null || json.optInt("responsecode") != 1) {
			return null;
		}
		ArrayList<MainGraphies> list = new ArrayList<MainGraphies>();
		try {
			JSONArray array = json.getJSONArray("result");
			// Stops at nine items even when the server sends more.
			for (int i = 0; i < array.length() && i < imgIds.length; i++) {
				JSONObject jObject = array.getJSONObject(i);
				// A single missing or mistyped field throws JSONException, so the whole result
				// becomes null rather than a partial list.
				MainGraphies graphies = new MainGraphies();
				graphies.pid = jObject.getLong("pid");
				graphies.lngx = jObject.getDouble("lngx");
				graphies.lngy = jObject.getDouble("lngy");
				graphies.location = jObject.getString("location");
				graphies.spic = jObject.getString("spic");
				graphies.bpic = jObject.getString("bpic");
				graphies.des = jObject.getString("des");
				graphies.addtime = jObject.getString("addtime");
				list.add(graphies);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	private static String encode(String value) {
		try {
			// UTF-8 is always supported on Java, so the raw-value fallback is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * POSTs a form body and returns the JSON reply, or null on any error.
	 */
	private static JSONObject request(String address, String content) {
		// Posts content as a form with 10 s connect and read timeouts. It joins the reply lines
		// without their line breaks and parses the result as JSON. Any exception, including a
		// reply the reader cannot open, yields null, and the connection is disconnected in every
		// case.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low byte of each char, so content must be ASCII; that is
			// why user values go through encode first.
			out.writeBytes(content);
			out.flush();
			out.close();
			// The reader uses the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
