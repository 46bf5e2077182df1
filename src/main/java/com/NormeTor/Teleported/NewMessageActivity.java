/*
 * Shows a paged list of messages for the user id passed in the starting intent. The pages are
 * fetched by HTTP POST on background threads and handed to the main thread through myHandler.
 * onCreate starts r_getMessage, and its response code decides whether the adapter, the loading
 * footer and the item click dialog are set up. When the adapter draws the last row it asks for the
 * next page; pro_nextTendata fetches that page into list_next, and the change case appends it to
 * list_mess. These steps share currentPage and totalPages, while thumbnails are kept in a list of
 * at most 15 url and bitmap pairs.
 */
package com.NormeTor.Teleported;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.NormeTor.Teleported.cache.CacheBitmapItemUrl;
import com.NormeTor.Teleported.common.URLData;
import com.NormeTor.Teleported.entity.CommonActivity;
import com.NormeTor.Teleported.inter.ImageCallback;
import com.NormeTor.Teleported.util.LoadImageCommon;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, which is set only on the back button.
 */
public class NewMessageActivity extends CommonActivity implements View.OnClickListener{

	private Button back;
	private ListView listView;
	/**
	 * Read from the "username" extra and sent as the uid form field of every request.
	 */
	private String userId; 
	/**
	 * Rows the adapter shows; after the first fetch, rows are added only on the main thread,
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<com.NormeTor.Teleported.entity.Message> list_mess = new ArrayList<com.NormeTor.Teleported.entity.Message>();
	/** Rows of the next page while pro_nextTendata fetches it, null otherwise. */
	private ArrayList<com.NormeTor.Teleported.entity.Message> list_next = null;
	/**
	 * Overwritten by every parsed response, on whichever thread made the request.
	 */
	private int totalPages = 1;
	/**
	 * The 1-based page the next request posts: getView moves it forward and the change case moves
	 * it back on failure.
	 */
	private int currentPage = 1;
	private MyAdapter adapter = null;
	/**
	 * Added only when the first response reports more than one page, and removed once the last row
	 * is drawn with no page left.
	 */
	private View mFooterView = null;
	private ArrayList<CacheBitmapItemUrl> cache_list = new ArrayList<CacheBitmapItemUrl>();
	/**
	 * Child views of one row, kept as the row view's tag so a recycled row skips findViewById.
	 */
	static class viewHolder{
		ImageView imageView;
		TextView username;
		TextView time;
		TextView message;
		TextView edit;
	}
	/**
	 * The what codes that the background threads send to myHandler.
	 */
	private static final int resultMessage = 1;
	private static final int change = 2;
	private static final int timeout = 3;
	



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.newmessage);
        userId = getIntent().getStringExtra("username");
        mFooterView = getLayoutInflater().inflate(R.layout.list_loading1,null);
		findView();
		back.setOnClickListener(this);
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);	//解决ListView中item对象BUTTON焦点冲突，item点击事件不执行
		// Either the resultMessage case or the timeout case dismisses this dialog.
		addProgressDialog();
		// The request does network I/O, so the first page is fetched off the main thread.
		new Thread(r_getMessage).start();   
	}


	@Override
	public void findView() {
		back = (Button) this.findViewById(R.id.back);
		listView = (ListView) this.findViewById(R.id.newmessage_list);

	}
	//获取聊天记录
		Runnable r_getMessage = new Runnable() {

			@Override
			public void run() {
				try {
					// No adapter reads list_mess yet, so the first page goes straight into it.
					String value = getNewMessage(userId, list_mess);
					Message message = new Message();
					message.what = resultMessage;
					message.obj = value;
					myHandler.sendMessage(message);
				} catch (SocketTimeoutException e) {
					myHandler.sendEmptyMessage(timeout);
					e.printStackTrace();
				}
			}
		};
		
	/**
	 * Built as a field while the activity is constructed on the main thread, so every case runs
	 * there and may touch views and list_mess.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case resultMessage:
				dissProgressDialog();
				// A null code means parsing stopped before responsecode was read, for example on a
				// JSONException.
				if(msg.obj == null){
					showToast("网络错误！", false);
					break;
				}
				int value = Integer.valueOf((String) msg.obj);
				
				if(value == 1){
					adapter = new MyAdapter(NewMessageActivity.this);
					// With a single page there is nothing more to load, and the footer goes in
					// before setAdapter.
					if(totalPages > 1){
						listView.addFooterView(mFooterView);
					}
					listView.setAdapter(adapter);
					listView.setFocusable(true);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, 	//第一个参数parent表示你所点击的那个ListView
								View view,	//你点击的view
								final int position,	//你点击的Item在你那个ListView中的位置
								long id) {	// 这个id表示你点击的Item在他所显示的ListView中的id
							// Item positions map straight onto list_mess, since the footer comes
							// after every item; the footer itself is no message.
							if (position >= list_mess.size()) return;
							final com.NormeTor.Teleported.entity.Message messageTemp = list_mess.get(position);
							final int pos = position;
							// Index 0 opens the reply screen for the tapped message; index 1 opens
							// its picture.
							final String[] str = { "回复评论", "查看原图片" };
							AlertDialog dialog = new AlertDialog.Builder(
									NewMessageActivity.this).setTitle("功能选择").setItems(str,
											new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										Intent intent = new Intent(NewMessageActivity.this, 
										DialogActivity.class);
										Bundle bundle = new Bundle();
										// DialogActivity receives the message's pid and uid as
										// extras.
										bundle.putLong("pid", messageTemp.pid);
										bundle.putString("uid",messageTemp.uid );
										intent.putExtras(bundle);
										startActivity(intent);
										dialog.dismiss();
									} else {
										Intent intent = new Intent(
												NewMessageActivity.this,
												PhotoDetailActivity.class);
										// Re-reads the same message as messageTemp, since pos
										// equals position.
										com.NormeTor.Teleported.entity.Message mess = list_mess.get(pos);
										intent.putExtra("username", mess.fuid);
										intent.putExtra("id", mess.pid);
										startActivity(intent);
									}
								}
							}).create();
							dialog.show();
						}
					});
				}else{
					showToast("读取留言信息失败！", false);
				}
				
				break;

			case change: {
				listView.setFocusable(true);
				// The page fetched by pro_nextTendata, added to list_mess here on the main thread;
				// a failed one is asked for again when the last row is shown next.
				if (msg.arg1 == 1) {
					list_mess.addAll(list_next);
					adapter.notifyDataSetChanged();
				} else {
					// Rolling the counter back lets the next draw of the last row retry the same
					// page number.
					currentPage --;
				}
				// Clearing list_next lets getView request a page again.
				list_next = null;
			}
				break;
			
			case timeout:{
				dissProgressDialog();
				showToast("连接超时", false);
			}
			break;

			default:
				break;
			}
		}
	};

	/**
	 * Posts the user id and currentPage, appends each result to rows and updates totalPages.
	 * Any IOException is rethrown as SocketTimeoutException, so callers report every network
	 * failure as a timeout.
	 */
	public String getNewMessage(String userid, ArrayList<com.NormeTor.Teleported.entity.Message> rows) throws SocketTimeoutException {
		// Stays null unless the JSON was parsed as far as responsecode, so a MalformedURLException
		// or JSONException returns null.
		String responsecode = null;
		HttpURLConnection conn = null;
		try {
			final URL url = new URL(URLData.getNewMessage);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.connect();
			final DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuffer content = new StringBuffer();
			// The body is uid=<encoded id>&page=<currentPage>; currentPage is read here, so
			// getView must move it before the call.
			content.append("uid=").append(URLEncoder.encode(userid, "UTF-8")).append("&page=").append(currentPage);
			out.writeBytes(content.toString());
			out.flush();
			out.close();
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			final JSONObject jsonObject = new JSONObject(sb.toString());
			responsecode = jsonObject.getString("responsecode");
			// Later pages rely on this to stop paging in getView.
			totalPages = jsonObject.getInt("totalpage");
			final JSONArray jArray = jsonObject.getJSONArray("result");
			int length = jArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jObj1 = jArray.getJSONObject(i);
				com.NormeTor.Teleported.entity.Message m = new com.NormeTor.Teleported.entity.Message();
				m.fuid =jObj1.getString("fuid");
				m.uid = jObj1.getString("uid");
				m.pid = jObj1.getLong("pid");
				// getBytes uses the platform default charset, which is UTF-8 on Android, so
				// decoding as UTF-8 gives the same text back.
				m.desc = new String(jObj1.getString("des").getBytes(),"utf-8"); 
				m.bpic = jObj1.getString("bpic");
				m.spic = jObj1.getString("spic");
				m.addtime = new String(jObj1.getString("addtime").getBytes(), "utf-8");
				// getView tests this: 2 shows the content alone, and any other value prefixes it
				// with @reuid.
				m.reto = jObj1.getInt("reto");
				m.reuid = jObj1.getString("reuid");
				m.content = new String(jObj1.getString("content").getBytes(), "utf-8");
				rows.add(m);
			}
			reader.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw new SocketTimeoutException();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on every outcome, including the rethrown timeout.
			if (conn != null)
				conn.disconnect();
		}
		return responsecode;
	}
	
//加载下一页
	protected void pro_nextTendata() {
		// list_next is set on the main thread before the worker starts, so the next getView cannot
		// start a second request; the worker writes only into this same list.
		final ArrayList<com.NormeTor.Teleported.entity.Message> rows = list_next = new ArrayList<com.NormeTor.Teleported.entity.Message>();
		new Thread(new Runnable() {
			public void run() {
				int ok = 0;
				try {
					String returnValues = getNewMessage(userId, rows);

					// Only a "1" adds the rows. Other codes and null undo the page's advance.
					if (returnValues != null
							&& Integer.valueOf(returnValues) == 1) {
						// 获取成功
						ok = 1;
					}
				} catch (SocketTimeoutException e) {
					// After a timeout the change message below is still sent with ok 0, so the
					// page counter is rolled back.
					myHandler.sendEmptyMessage(timeout);
				}
				// arg1 tells the change case whether to append list_next or undo the page advance.
				myHandler.sendMessage(myHandler.obtainMessage(change, ok, 0));
			}
		}).start();

	}

	/**
	 * Reads list_mess directly, so the list may change only on the main thread, followed by
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return list_mess.size();
		}
		@Override
		public com.NormeTor.Teleported.entity.Message getItem(int position) {
			return list_mess.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position doubles as the id; no message field is used.
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.newmessageitem, null);
				holder = new viewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.photo_message);
				holder.username = (TextView) convertView.findViewById(R.id.message_user);
				holder.time =  (TextView) convertView.findViewById(R.id.message_time);
				holder.message =  (TextView) convertView.findViewById(R.id.message_message);
				holder.edit = (TextView) convertView.findViewById(R.id.message_edit);
				convertView.setTag(holder);

			} else {
				holder = (viewHolder) convertView.getTag();
			}
			// Showing the last row requests the next page, unless one is on its way. If that page
			// would exceed totalPages, the increment is undone and the footer is removed. For
			// example, with totalPages 3 and currentPage 3, the counter goes to 4, then back to 3.
			if (position == list_mess.size() - 1 && list_next == null) {
				currentPage ++;
				if(currentPage <= totalPages){
					pro_nextTendata();
				}else{
					currentPage --;
					listView.removeFooterView(mFooterView);
				}
			}
			com.NormeTor.Teleported.entity.Message messageTemp = list_mess.get(position);
			Bitmap bitamp_temp = null;
			// Linear scan of at most 15 entries, matched by the spic url.
			for(CacheBitmapItemUrl cache : cache_list){
				if(cache.url.equals(messageTemp.spic)){
					bitamp_temp = cache.bitmap;
					break;
				}
			}
			final String url_temp = messageTemp.spic;
			// The image view remembers its row, so a late image of a recycled row is not drawn.
			final com.NormeTor.Teleported.entity.Message row = messageTemp;
			// The image view is tagged with its row object, compared by reference, so a late
			// callback for a recycled view does nothing to it.
			holder.imageView.setTag(row);
			if (bitamp_temp != null) {
				holder.imageView.setImageBitmap(bitamp_temp);
			} else {
				// A new loader is created for each cache miss; a loaded bitmap is cached even if
				// the view has since moved to another row.
				LoadImageCommon loadImage = new LoadImageCommon();
				final viewHolder holder1 = holder;
				loadImage.loadImage(messageTemp.spic, new ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						if (bitmap == null) {
							if (holder1.imageView.getTag() == row)
								holder1.imageView
										.setImageResource(R.drawable.default_loadfail);
						} else {
							if (holder1.imageView.getTag() == row) holder1.imageView.setImageBitmap(bitmap);
							addCacheList(url_temp, bitmap);
						}
					}
				});
			}
			if(messageTemp.reto ==2){
				holder.message.setText(messageTemp.content);
			}else{
				holder.message.setText("@" + messageTemp.reuid + ": " + messageTemp.content);
			}
			
			// Shows at most the first 10 characters of content, and "..." is appended even when it
			// is shorter; a 14-character content shows characters 0 to 9, then the dots.
			holder.edit.setText("回复"+messageTemp.uid+"的评论:\""+(messageTemp.content.length()>10 ? messageTemp.content.subSequence(0, 10):messageTemp.content)+"...\"");
			holder.time.setText(messageTemp.addtime);
			holder.username.setText(messageTemp.uid);
			return convertView;
		}
	}
	

	private void addCacheList(String url, Bitmap bitmap) {
		synchronized (cache_list) {
			// Evicts the oldest entry once 15 are held, so the list never grows past 15; two rows
			// with the same url may each add an entry.
			if (cache_list.size() == 15) {
				cache_list.remove(0);
			}
			CacheBitmapItemUrl c1 = new CacheBitmapItemUrl();
			c1.url = url;
			c1.bitmap = bitmap;
			cache_list.add(c1);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; it closes the activity.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
