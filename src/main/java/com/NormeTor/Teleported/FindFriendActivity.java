/*
 * Runs a shake-to-search screen for nearby users. While the screen is in the foreground, an
 * accelerometer listener posts a shake message to myHandler. On the main thread, the handler
 * starts search_nearby on a worker thread. That runnable reads the stored location and calls
 * getUserNearBy, which POSTs it to the server, fills nearby_list from the JSON reply and returns
 * the response code. The runnable posts that code back to the handler, which shows a toast or
 * binds MyAdpater to the list, whose rows open PersonalActivity. nearby_list is shared by the
 * worker thread, the adapter and the sensor listener.
 */
package com.NormeTor.Teleported;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.NormeTor.Teleported.common.URLData;
import com.NormeTor.Teleported.entity.CommonActivity;
import com.NormeTor.Teleported.entity.NearbyUser;
import com.NormeTor.Teleported.inter.ImageCallback;
import com.NormeTor.Teleported.util.LoadImageCommon;
import com.NormeTor.Teleported.view.CommonData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendActivity extends CommonActivity implements View.OnClickListener{

	/**
	 * Written by getUserNearBy on the worker thread and read on the main thread; once it holds any
	 * user, the sensor listener stops sending shakes.
	 */
	public ArrayList<NearbyUser> nearby_list=new ArrayList<NearbyUser>();
	/**
	 * Set when a shake starts a search and cleared when its answer arrives. While it is true, later
	 * shake messages start nothing.
	 */
	boolean flag=false;
	
	private Button back_friend; //返回按钮
	private TextView text; //摇一摇说明文字
	private ListView listView;

	
	/**
	 * Codes for myHandler messages; the I/O failure uses the literal 4 instead of a named
	 * constant.
	 */
	private static final int success=2;		//搜索完成
	private static final int fail=3;			//定位失败
	private static final int shake=1;			//响应摇动手机消息

	private SensorManager mSensorManager;

	
	private Handler myHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Every message but a shake ends the search under way, so the next shake starts another.
			if(msg.what!=shake) flag=false;
			switch (msg.what) {
			case success:
				dissProgressDialog();
				// A null code means getUserNearBy returned without parsing a responsecode.
				if(msg.obj==null){
					showToast("网络错误！",false);
					return;
				}
				// Only 1 counts as a hit; any other number shows the "shake harder" toast.
				int resultCodeSuccess=Integer.valueOf((String)msg.obj);
				if(resultCodeSuccess==1){
					// Code 1 with an empty result array leaves the list empty, so shaking keeps
					// working.
					if(nearby_list.size()==0){
						showToast("很遗憾，在附近没找到好友，赶集推荐好友来使用吧！",false);
						return;
					}
					text.setVisibility(View.GONE);
					// The adapter reads nearby_list directly, so it is bound only once the list
					// has entries.
					listView.setAdapter(new MyAdpater());
					
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(FindFriendActivity.this,PersonalActivity.class);
							// The position indexes nearby_list directly, matching the adapter's
							// row order.
							intent.putExtra("username", nearby_list.get(position).uid);
							startActivity(intent);
						}				
					});			
				}else {
					showToast("貌似力度不够，再摇摇看呢！",false);
				}
				break;
			// Shake message from the sensor listener. Only one that comes while no search is under
			// way starts the background search.
			case shake:
				if(!flag){
					addProgressDialog();
					new Thread(search_nearby).start();
					flag=true;
				}
				break;
			case fail:
				dissProgressDialog();
				showToast("由于定位失败、无法使用该功能！",false);
				break;

			// Sent by search_nearby when getUserNearBy throws SocketTimeoutException. That happens
			// for any IOException, not just a timeout.
			case 4:
				dissProgressDialog();	
				showToast("连接超时",false);
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findfriend);
		findView();
		back_friend.setOnClickListener(this);
		
		// Only the manager is fetched here; the listener is registered in onResume.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}
	
	@Override
	public void findView(){
		back_friend = (Button) findViewById(R.id.back);
		text = (TextView) findViewById(R.id.text);
		listView=(ListView) findViewById(R.id.listView);
		listView.setDivider(null);
	}

	@Override
	protected void onResume() {
		// Pairing this with the unregister in onPause limits shake detection to the time the
		// screen is in the foreground.
		mSensorManager.registerListener(mSensorLisener,
				SensorManager.SENSOR_ACCELEROMETER,
				SensorManager.SENSOR_DELAY_UI);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(mSensorLisener);
		super.onPause();
	}
	
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
    }  
	
	/**
	 * Runs on the worker thread. It returns null when the URL is malformed or responsecode is
	 * absent. A JSONException after responsecode was read still returns that code, with
	 * nearby_list holding only the users parsed so far.
	 */
	public String getUserNearBy(String username,double lon,double lat) throws SocketTimeoutException{
		HttpURLConnection conn=null;
		String resultCode=null;
		try {
			URL url = new URL(URLData.getUserNearBy);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			// Ten seconds each for connecting and for reading.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); 
			conn.connect();
			
			//参数
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuffer content =new StringBuffer();
			// For uid "a", lon 116.4 and lat 39.9 the body is "uid=a&lng=116.4,39.9": both
			// coordinates share the lng field, and nothing is URL-encoded.
			content.append("uid=").append(username).append("&lng=").append(lon).append(",").append(lat);
			System.out.println(content.toString());
			// DataOutputStream.writeBytes将字符串中的16位的unicode字符以8位的字符形式写道流里面
			out.writeBytes(content.toString());
			out.flush();		
			out.close(); // flush and close
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			StringBuffer sb = new StringBuffer();
			// readLine drops line breaks, so the lines are joined directly before JSON parsing.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			
			JSONObject json = new JSONObject(sb.toString());
			resultCode = json.getString("responsecode");
			JSONArray result_array=json.getJSONArray("result");
			int user_length=result_array.length();
			// Old entries are cleared only when the reply has users, so an empty result array
			// leaves the previous list as it was.
			if (user_length!=0&&nearby_list.size()!=0) { //如果列表不为空时，先清零
				nearby_list.clear();
			}
			for (int i = 0; i < user_length; i++) {
				JSONObject user_obj=result_array.getJSONObject(i);
				NearbyUser nearUser=new NearbyUser();
				nearUser.uid=user_obj.getString("uid");
				nearUser.img_s=user_obj.getString("header");	
				nearUser.sex=user_obj.getInt("sex");
				// getBytes uses the platform default charset, so this round trip gives back the
				// same text only when that default is UTF-8.
				nearUser.sign=new String(user_obj.getString("sign").getBytes(),"utf-8");
				nearUser.lastTime=user_obj.getString("lastlogin");
				nearUser.distance=new String(user_obj.getString("length").getBytes(),"utf-8");
				nearby_list.add(nearUser);
			}
			reader.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}  catch (IOException e) {
			// Any IOException, including an HTTP error that makes getInputStream fail, becomes a
			// SocketTimeoutException, which search_nearby turns into message 4.
			throw new SocketTimeoutException();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally{
			// Runs on every path, including the rethrow above.
			if(conn!=null){
				conn.disconnect();
			}	
		}
		return resultCode;
	}
	
	private Runnable search_nearby=new Runnable() {
		@Override
		public void run() {
			// CommonData.poi is expected as "<longitude>-<latitude>", e.g. "116.4-39.9" or
			// "-73.9-40.7"; only a '-' after a digit separates them. Null means no location fix,
			// which is reported as a failure.
			if (CommonData.poi!=null) {
				String[] split=CommonData.poi.split("(?<=\\d)-");
				double longitude=Double.valueOf(split[0]);
				double latitude=Double.valueOf(split[1]);
				String resultCode;
				try {
					resultCode = getUserNearBy(CommonData.username,longitude,latitude);
					// The result goes through the handler because views may only be touched on the
					// main thread.
					Message msg=new Message();
					msg.what=success;
					msg.obj=resultCode;
					myHandler.sendMessage(msg);
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(4);
				}
			}else {
				Message msg=new Message();
				msg.what=fail;
				myHandler.sendMessage(msg);
			}
		}
	};
	
	
	
	private final SensorListener mSensorLisener = new SensorListener() {

		// Last magnitude in units of g. It starts at 0, so the first reading cannot trigger a
		// shake.
		private float previousAcceleration;

		@Override
		public void onAccuracyChanged(int sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(int sensor, float[] values) {

			if (nearby_list.size()==0&&sensor == SensorManager.SENSOR_ACCELEROMETER) {
				float xAxis = values[SensorManager.DATA_X];
				float yAxis = values[SensorManager.DATA_Y];
				float zAxis = values[SensorManager.DATA_Z];
				// 计算总的加速度变化值sqrt(ax*ax+ay*ay+az*az)
				double currentAcceleration = Math.sqrt(Math.pow(xAxis
						/ SensorManager.GRAVITY_EARTH, 2)
						+ Math.pow(yAxis / SensorManager.GRAVITY_EARTH, 2)
						+ Math.pow(zAxis / SensorManager.GRAVITY_EARTH, 2));

				// Fires on the falling edge: a previous 2.0 followed by a current 1.2 sends one
				// message. Staying above 1.5 sends nothing, so one swing yields one message.
				if ((currentAcceleration < 1.5)
						&& previousAcceleration > 1.5) {
					myHandler.sendEmptyMessage(shake);
				}
				previousAcceleration = (float) currentAcceleration;

			}
		}
	};
	
	
	/**
	 * Rows are backed directly by nearby_list, with item ids equal to positions.
	 */
	class MyAdpater extends BaseAdapter{
		@Override
		public int getCount() {
			return nearby_list.size();
		}

		@Override
		public NearbyUser getItem(int position) {
			return nearby_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Final so the image callback below can reach this row's views.
			final viewHolder holder ;
			if(convertView==null){
				convertView = LayoutInflater.from(FindFriendActivity.this).inflate(R.layout.frienditem, null);
				holder = new viewHolder();
				holder.distance=(TextView) convertView.findViewById(R.id.distance);
				holder.iView=(ImageView) convertView.findViewById(R.id.friend_img);
				holder.friend_userid=(TextView) convertView.findViewById(R.id.friend_username);
				holder.friend_time=(TextView) convertView.findViewById(R.id.friend_time);
				holder.friend_sex=(TextView) convertView.findViewById(R.id.friend_sex);
				holder.friend_sign=(TextView) convertView.findViewById(R.id.friend_sign);
				convertView.setTag(holder);
			}else {
				holder = (viewHolder) convertView.getTag();
			}
			
			NearbyUser nearbyUser = nearby_list.get(position);
			if(nearbyUser.distance!=null){
				holder.distance.setText(nearbyUser.distance);
			}
			if(nearbyUser.uid!=null){
				holder.friend_userid.setText(nearbyUser.uid);
			}
			if(nearbyUser.lastTime!=null){
				holder.friend_time.setText(nearbyUser.lastTime);
			}
			if(nearbyUser.sign!=null){
				holder.friend_sign.setText(nearbyUser.sign);
			}
			// 1 shows male and 2 shows female; any other value leaves the view's text unchanged.
			if(nearbyUser.sex==1){
				holder.friend_sex.setText("男");
			}else if(nearbyUser.sex==2){
				holder.friend_sex.setText("女");
			}
			
			if(nearbyUser.img_s!=null){
				// Each getView call starts a new load. The callback sets the bitmap on the holder
				// captured here, using default_user when the bitmap is null.
				new LoadImageCommon().loadImage(nearbyUser.img_s , new ImageCallback() {  
					@Override  
					public void imageLoaded(Bitmap imageBitmap) {  
						if(imageBitmap!=null){
							holder.iView.setImageBitmap(imageBitmap);  
						}else {
							holder.iView.setImageResource(R.drawable.default_user);
						}
					}  
				});  
			}

			return convertView;
		}  	  
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class viewHolder{
		TextView distance,friend_userid,friend_time,friend_sex,friend_sign;
		ImageView iView;
	}
}
