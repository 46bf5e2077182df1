/*
 * Shows one user's works as a paged list of thumbnails with descriptions and times. onCreate reads
 * the "username" extra and starts r_getWorks on a background thread, which POSTs to
 * URLData.getImages and parses the JSON reply into works_list. myHandler then shows either the
 * list or the no-data text on the UI thread. When the last row is drawn, getView advances
 * currentPage and pro_nextTendata fetches that page into works_next, which the handler appends on
 * a nextPage message. Thumbnails come from LoadImageCommon and are kept in list_bitmap by row
 * position.
 */
package com.NormeTor.Teleported;

import android.content.Context;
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

import com.NormeTor.Teleported.cache.CacheBitmapItem;
import com.NormeTor.Teleported.common.URLData;
import com.NormeTor.Teleported.entity.CommonActivity;
import com.NormeTor.Teleported.entity.WorksInfo;
import com.NormeTor.Teleported.inter.ImageCallback;
import com.NormeTor.Teleported.util.LoadImageCommon;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksActivity extends CommonActivity implements View.OnClickListener {

	private Button back;
	private TextView username_text;
	private TextView nodata;
	private ListView list;
	/**
	 * Comes from the "username" intent extra; when it is null, getUserImages returns null and the
	 * handler reports a network error.
	 */
	private String username = null;
	/**
	 * One-based page number sent to the server; getView raises it before a fetch, and it is
	 * lowered again on failure or past the last page.
	 */
	private int currentPage = 1;
	/**
	 * Written by getUserImages on the background thread from "totalpage" and read on the UI thread
	 * to decide on the footer and further fetches.
	 */
	private int totalpages = 1;
	/**
	 * Holds at most 15 bitmaps keyed by list position; addCache drops the oldest entry first and
	 * locks the list while doing so.
	 */
	private ArrayList<CacheBitmapItem> list_bitmap = new ArrayList<CacheBitmapItem>();
	private List<WorksInfo> works_list = null;
	/** Rows of the next page while pro_nextTendata fetches it, null otherwise. */
	private List<WorksInfo> works_next = null;
	private LoadImageCommon loadImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.works);

		loadImage = new LoadImageCommon();

		works_list = new ArrayList<WorksInfo>();

		findView();

		list.setDivider(null);

		// Inflated once and reused: goodnet adds it to the list, and getView removes it when no
		// pages are left.
		mFooterView = View.inflate(this, R.layout.list_loading1, null);

		back.setOnClickListener(this);

		username = getIntent().getStringExtra("username");

		username_text.setText(username);
		addProgressDialog();
		new Thread(r_getWorks).start();

	}

	@Override
	public void findView() {
		back = (Button) findViewById(R.id.back);
		username_text = (TextView) findViewById(R.id.username);
		nodata = (TextView) findViewById(R.id.nodata);
		list = (ListView) findViewById(R.id.works_list);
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

	private Runnable r_getWorks = new Runnable() {

		public void run() {

			// No adapter reads works_list yet, so the first page goes straight into it.
			String responsecode = getUserImages(username, currentPage, works_list);

			if (responsecode != null) {
				// Only the code "1" counts as success; any other value is reported as a network
				// error.
				if (Integer.valueOf(responsecode) == 1) {
					myHandler.sendEmptyMessage(goodnet);
				} else {
					myHandler.sendEmptyMessage(badnet);
				}
			} else {
				myHandler.sendEmptyMessage(badnet);
			}
		}
	};

	private static final int badnet = 0x01;
	private static final int goodnet = 0x02;
	private static final int nextPage = 0x03;
	private static final int miss = 0x05;

	/**
	 * Created with the activity, so handleMessage runs on the UI thread, where works_list and the
	 * views may be touched.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case badnet:
				showToast("网络错误", false);
				break;
			case goodnet:
				if (works_list.size() != 0) {
					nodata.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);

					// Example: totalpages 3 adds the loading footer; totalpages 1 leaves the list
					// without one, because no further page will come.
					if (totalpages > 1) {
						list.addFooterView(mFooterView);
					}

					list.setAdapter(adapter = new MyAdapter(WorksActivity.this));
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							// The loading footer is no work.
							if (position >= works_list.size()) {
								return;
							}
							Intent intent_photodetail = new Intent(
									WorksActivity.this,
									PhotoDetailActivity.class);

							intent_photodetail.putExtra("username", username);
							intent_photodetail.putExtra("id",
									works_list.get(position).id);
							startActivity(intent_photodetail);

						}
					});

				} else {
					nodata.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				}
				break;
			case nextPage:
				// The page fetched by pro_nextTendata, added here on the UI thread; a failed one
				// is asked for again when the last row is shown next.
				if (msg.arg1 == 1) {
					works_list.addAll(works_next);
					adapter.notifyDataSetChanged();
				} else {
					currentPage--;
				}
				works_next = null;
				break;
			}
			dissProgressDialog();
		}
	};

	/**
	 * Called off the UI thread. Parsed entries are appended to rows, and totalpages is overwritten
	 * with the server value. Returns null when username is null or any request or parse step
	 * throws; callers treat null as a network failure.
	 */
	public String getUserImages(String username, int page, List<WorksInfo> rows) {
		// Stays null unless parsing gets as far as "responsecode", which is read before
		// "totalpage" and "result"; a later parse failure therefore returns the code with rows
		// partly appended.
		String responsecode = null;

		if (username == null) {
			return responsecode;
		}

		HttpURLConnection conn = null;

		try {
			URL url = new URL(URLData.getImages);
			conn = (HttpURLConnection) url.openConnection(); // 利用url建立一个连接
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.connect();
			DataOutputStream out = new DataOutputStream(
					conn.getOutputStream());
			StringBuffer content = new StringBuffer();
			
			// Example: username "a b" and page 2 give the body "uid=a+b&page=2", since URLEncoder
			// turns a space into '+'.
			content.append("uid="+URLEncoder.encode(username, "UTF-8")+"&page="+page);
		
			out.writeBytes(content.toString());
			out.flush();
			out.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			StringBuffer sb = new StringBuffer();
			String temp;
			// readLine drops line breaks, so the JSON text is joined into one string before
			// parsing.
			while ((temp = reader.readLine()) != null) {
				sb.append(temp);
			}

			JSONObject jsonObject = new JSONObject(sb.toString());

			responsecode = jsonObject.getString("responsecode");

			totalpages = jsonObject.getInt("totalpage");

			JSONArray images_array = jsonObject.getJSONArray("result");

			for (int i = 0, leng = images_array.length(); i < leng; i++) {

				JSONObject jsonobj = images_array.getJSONObject(i);

				WorksInfo tempworks = new WorksInfo();

				tempworks.id = jsonobj.getLong("id");
				tempworks.desc = new String(jsonobj.getString("des")
						.getBytes(), "utf-8");
				tempworks.bPic = jsonobj.getString("bpic");
				tempworks.sPic = jsonobj.getString("spic");
				tempworks.lngx = jsonobj.getDouble("lngx");
				tempworks.lngy = jsonobj.getDouble("lngy");
				tempworks.time = new String(jsonobj.getString("addtime")
						.getBytes(), "utf-8");

				rows.add(tempworks);

			}

			reader.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return responsecode;
	}

	/**
	 * Appends without checking for duplicates; getView uses the first entry it finds for a
	 * position. Example: adding the 16th bitmap removes the one that was added first.
	 */
	public void addCache(int pos, Bitmap bitmap) {
		synchronized (list_bitmap) {
			if (list_bitmap.size() == 15) {
				list_bitmap.remove(0);
			}
			CacheBitmapItem temp = new CacheBitmapItem();
			temp.position = pos;
			temp.bitmap = bitmap;
			list_bitmap.add(temp);
		}
	}

	/**
	 * Fetches currentPage, which getView has already advanced, into works_next. Only a
	 * responsecode of 1 adds the rows; any other outcome undoes the advance.
	 */
	public void pro_nextTendata() {

		System.out.println("----------currentPage := " + currentPage);

		// works_next is set on the UI thread before the thread starts, so getView sees it as
		// non-null and starts no second fetch until the handler resets it to null.
		final List<WorksInfo> rows = works_next = new ArrayList<WorksInfo>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Fetches the currentPage value that getView has just raised.
				String responsecode = getUserImages(username, currentPage, rows);
				int ok = 0;

				if (responsecode != null) {
					if (Integer.valueOf(responsecode) == 1) {
						ok = 1;
					}
				}
				// arg1 is 1 for success and 0 otherwise; the handler either appends rows or rolls
				// currentPage back.
				myHandler.sendMessage(myHandler.obtainMessage(nextPage, ok, 0));
			}
		}).start();

	}

	private MyAdapter adapter = null;
	View mFooterView = null;

	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Counts only the works; the footer is not included, so in onItemClick a position at
			// or past this size is the footer.
			return works_list.size();
		}

		public WorksInfo getItem(int position) {
			return works_list.get(position);
		}

		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {

			final viewHolder holder;

			// A new row view is inflated only when ListView has none to recycle, and its child
			// views are cached in the tag.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.worksitem, null);
				holder = new viewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.worksimg);
				holder.desc = (TextView) convertView
						.findViewById(R.id.works_desc);
				holder.time = (TextView) convertView
						.findViewById(R.id.works_time);
				convertView.setTag(holder);

			} else {
				holder = (viewHolder) convertView.getTag();
			}

			// Reaching the last item loads the next page, unless one is on its way, or drops the
			// footer when none is left
			if (pos == works_list.size() - 1 && works_next == null) {
				// Example: with totalpages 3 and currentPage 1, reaching the last row fetches page
				// 2; with currentPage 3 it becomes 4, which exceeds 3, so it goes back to 3 and
				// the footer is removed.
				currentPage++;
				if (currentPage <= totalpages) {
					pro_nextTendata();
				} else {
					currentPage--;
					list.removeFooterView(mFooterView);
				}
			}

			String tempdesc = "";

			// Long descriptions are cut; a 45-character text shows its first 30 characters
			// followed by "...", for 33 in total.
			if (works_list.get(pos).desc.length() > 30) {
				tempdesc = works_list.get(pos).desc.substring(0, 30) + "...";
			} else {
				tempdesc = works_list.get(pos).desc;
			}

			holder.desc.setText(tempdesc);
			holder.time.setText(works_list.get(pos).time);

			final WorksInfo temp = works_list.get(pos);
			// The image view remembers its row, so a late image of a recycled row is not drawn.
			holder.img.setTag(temp);

			Bitmap tempbitmap = null;
			final int pos_temp = pos;

			// A linear scan over at most 15 entries; a hit skips the network load entirely.
			for (CacheBitmapItem tempcache : list_bitmap) {
				if (tempcache.position == pos_temp) {
					tempbitmap = tempcache.bitmap;
					break;
				}
			}

			if (tempbitmap == null) {

				// On a cache miss the small picture is loaded asynchronously, and the callback may
				// arrive after this view has been recycled for another row.
				loadImage.loadImage(temp.sPic,
						new ImageCallback() {

							@Override
							public void imageLoaded(final Bitmap bitmap) {
								if (bitmap != null) {
									if (holder.img.getTag() == temp) holder.img.setImageBitmap(bitmap);
									// Cached under the original position even when the view now
									// shows another row, so scrolling back to it finds the bitmap.
									addCache(pos_temp, bitmap);
								} else if (holder.img.getTag() == temp) {
									holder.img.setImageResource(R.drawable.default_loadfail);
								}

							}
						});

			} else {
				holder.img.setImageBitmap(tempbitmap);
			}

			return convertView;
		}

	}

	/**
	 * Holds one row's child views, stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	static class viewHolder {

		ImageView img;
		TextView desc;
		TextView time;

	}

}
