/*
 * Shows a paged ranking of authors or pictures fetched from a server, chosen by rank type, view
 * mode and time range. Button clicks and popup choices set rankBy, way, timeRange and currentPage,
 * then start r_getRank on a worker thread. That thread calls getRank and hands the rows to
 * myHandler, which replaces list_hot and builds a fresh MyAdapter. Rendering the last row calls
 * pro_nextTendata for the next page, and the handler appends that page. getRank also writes
 * totalPage and totalNums from the worker threads, and the handler and getView read them on the UI
 * thread.
 */
package com.NormeTor.Teleported;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.NormeTor.Teleported.common.URLData;
import com.NormeTor.Teleported.entity.BitmapCache;
import com.NormeTor.Teleported.entity.CommonActivity;
import com.NormeTor.Teleported.entity.Hot;
import com.NormeTor.Teleported.entity.HotAuthor;
import com.NormeTor.Teleported.entity.HotPic;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotActivity extends CommonActivity implements OnClickListener{
	/**
	 * These strings are sent unchanged as the rankby, way and time form values, and getRank also
	 * uses rankBy to choose between HotAuthor and HotPic parsing.
	 */
	private static final String rankByAuthor="author", rankByWork="work";
	private static final String wayNoView="noview", wayView="view";
	private static final String timeWeek="week", timeMonth="month", timeYear="year";
	/**
	 * Message codes for myHandler. resultMessage carries a whole ranking, update carries one
	 * appended page, and outtime reports any IO failure of a full load.
	 */
	private static final int outtime=2, resultMessage=1, update=3;
	private int width, height=0;
	private TextView nodata;
	private ListView listView;
	private Button rankButton, weak, month, total;
	private PopupWindow popu_author;
	/**
	 * currentPage is the page most recently asked for. totalPage and totalNums are overwritten by
	 * every getRank call from the response's totalpage and totalnums fields, including page
	 * fetches.
	 */
	private int currentPage=1, totalPage=1, totalNums=0;
	private MyAdapter adapter=null;
	private ArrayList<Hot> list_hot=new ArrayList<Hot>();
	/**
	 * Rows of the next page while pro_nextTendata fetches it, null otherwise. A full load drops it,
	 * so a page of the ranking left behind is not added when it arrives.
	 */
	private ArrayList<Hot> list_next=null;
	/**
	 * Images already loaded, keyed by url and oldest first, shared by every ranking; addCache
	 * limits its size.
	 */
	private ArrayList<BitmapCache> list_cache=new ArrayList<BitmapCache>();
	/**
	 * The loading footer, inflated in onCreate and added or removed by the handler and getView.
	 */
	View mFooterView=null;
	private Handler myHandler=new Handler(){
		// Runs on the UI thread, because the Handler is built with the activity; every change to
		// list_hot happens here.
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
				case resultMessage:
					dissProgressDialog();
					// The rows of the new ranking, or null when the request or its JSON failed.
					@SuppressWarnings("unchecked")
					ArrayList<Hot> rows=(ArrayList<Hot>)msg.obj;
					if(rows!=null){
						// They replace the old rows here, on the UI thread, where the list reads them.
						list_hot=rows;
						currentPage=1;
						list_next=null;
						// The loading footer is added only when more than one page exists, and only
						// once. getView removes it once the last page has been passed.
						listView.removeFooterView(mFooterView);
						if(totalPage>1) listView.addFooterView(mFooterView);
						// An empty ranking shows the nodata view and leaves the current adapter in
						// place, told that its rows are gone.
						if(totalNums==0) {
							nodata.setVisibility(View.VISIBLE);
							if(adapter!=null) adapter.notifyDataSetChanged();
							break;
						}
						nodata.setVisibility(View.GONE);
						if(adapter!=null) adapter=null;
						adapter= new MyAdapter(HotActivity.this);
						listView.setAdapter(adapter);
						// The listener is set again on each full load. It reads list_hot at click
						// time, so it always sees the current rows.
						listView.setOnItemClickListener(new ListView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// The loading footer is no row.
								if(position>=list_hot.size()) return;
								// The cast follows the row's own type, HotAuthor for author ranks
								// and HotPic otherwise; rankBy may already name the next ranking.
								if(list_hot.get(position) instanceof HotAuthor){
									HotAuthor hotAuthor=(HotAuthor)list_hot.get(position);
									Intent intent=new Intent(HotActivity.this, PersonalActivity.class);
									intent.putExtra("username", hotAuthor.uid);
									startActivity(intent);
								}else{
									HotPic hotPic=(HotPic)list_hot.get(position);
									Intent intent=new Intent(HotActivity.this, PhotoDetailActivity.class);
									intent.putExtra("id", hotPic.pid);
									startActivity(intent);
								}
							}
						});
	        	  }else{
	        		  // Reached when getRank returned null, i.e. a malformed URL or JSON that
	        		  // failed before responsecode was read.
	        		  showToast("网络错误！", false);
	        	  }
					break;
				// getRank turns every IOException into a SocketTimeoutException, so a refused
				// connection or an error status also shows this toast.
				case outtime:
					showToast("连接超时！", false);
					dissProgressDialog();
					break;
				case update:
					// The page fetched by pro_nextTendata, added here on the UI thread. One that a
					// full load has dropped since is ignored. Adapter is non-null here because a page
					// is asked for only after a full load has built it.
					if(msg.obj!=list_next) break;
					if(msg.arg1==1){
						list_hot.addAll(list_next);
						adapter.notifyDataSetChanged();
					}else{
						// A failed page is asked for again when the last row is shown next.
						currentPage--;
					}
					list_next=null;
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Reads rankBy, way, timeRange and currentPage only when it runs, so each caller sets them
	 * first; every caller resets currentPage to 1.
	 */
	Runnable r_getRank=new Runnable() {
		
		@Override
		public void run() {
			// A new ranking replaces the old rows, unlike pro_nextTendata, which appends. The
			// handler swaps them in.
			ArrayList<Hot> rows=new ArrayList<Hot>();
			try {
				String value=getRank(rankBy, way, timeRange, currentPage, rows);
				Message mess=new Message();
				mess.what=resultMessage;
				// A non-null value only means responsecode was present. Its content is not checked
				// here, unlike in pro_nextTendata.
				mess.obj=value!=null ? rows : null;
				myHandler.sendMessage(mess);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(outtime);
			}
		}
	};
	/**
	 * The defaults are author, view and week, which match the week button drawn pressed in
	 * onCreate.
	 */
	private String rankBy=rankByAuthor, way=wayView, timeRange=timeWeek;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot);
		// Must run first, because every line below uses the views it binds.
		findView();
		
		listView.setDivider(null);
		// Inflated before the first fetch starts, because the handler may add it as the list
		// footer.
		mFooterView=View.inflate(this, R.layout.list_loading1, null);
		weak.setBackgroundResource(R.drawable.week_hotdown);
		rankButton.setOnClickListener(this);
		weak.setOnClickListener(this);
		month.setOnClickListener(this);
		total.setOnClickListener(this);
		
		ViewTreeObserver vto = rankButton.getViewTreeObserver();
        // Stores rankButton's size again after each layout pass.
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
              
              @Override
              public void onGlobalLayout() {
            	  width=rankButton.getWidth();
            	  height=rankButton.getHeight();
              }
         });
        
		// The first load starts without addProgressDialog, unlike the reloads started from onClick
		// and the popup.
		new Thread(r_getRank).start();
	}

	@Override
	public void findView() {
		rankButton=(Button)findViewById(R.id.rankby);
		weak=(Button)findViewById(R.id.weak);
		month=(Button)findViewById(R.id.month);
		total=(Button)findViewById(R.id.total);
		listView=(ListView)findViewById(R.id.hot_list);
		nodata=(TextView)findViewById(R.id.nodata);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rankby:
			// A new popup is built only when none is showing, so a tap while it is open does
			// nothing here.
			if(!(popu_author!=null&&popu_author.isShowing())){
				initPopWindow();
			}
			break;
		case R.id.weak:
			// Each time button reloads only when the range changes. It draws itself pressed and
			// the other two released, resets to page 1 and shows the dialog before the thread
			// reads timeRange and currentPage.
			if(!timeRange.equals(timeWeek)){
				weak.setBackgroundResource(R.drawable.week_hotdown);
				month.setBackgroundResource(R.drawable.month_hotup);
				total.setBackgroundResource(R.drawable.year_hotup);
				timeRange=timeWeek;
				currentPage=1;
				addProgressDialog();
				new Thread(r_getRank).start();
			}
			break;
		case R.id.month:
			if(!timeRange.equals(timeMonth)){
				weak.setBackgroundResource(R.drawable.week_hotup);
				month.setBackgroundResource(R.drawable.month_hotdown);
				total.setBackgroundResource(R.drawable.year_hotup);
				timeRange=timeMonth;
				currentPage=1;
				addProgressDialog();
				new Thread(r_getRank).start();
			}
			break;
		case R.id.total:
			if(!timeRange.equals(timeYear)){
				weak.setBackgroundResource(R.drawable.week_hotup);
				month.setBackgroundResource(R.drawable.month_hotup);
				total.setBackgroundResource(R.drawable.year_hotdown);
				timeRange=timeYear;
				currentPage=1;
				addProgressDialog();
				new Thread(r_getRank).start();
			}
			break;
		default:
			break;
		}
	}
	private void initPopWindow() {
		// Builds a new PopupWindow on each call and drops it below rankButton. Its four buttons
		// each pick one (rankBy, way) pair: author/view, author/noview, work/view or work/noview.
		View contentView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.popu_rank, null);
		contentView.setBackgroundResource(android.R.color.transparent);
		popu_author=new PopupWindow(findViewById(R.id.rankby), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popu_author.setContentView(contentView);
		popu_author.showAsDropDown(rankButton);
		popu_author.setOutsideTouchable(true);
		
		Button button_ah=(Button)contentView.findViewById(R.id.author_hot);
		button_ah.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A reload starts only when the pair changes. From work/view, rankBy differs, so a
				// tap here reloads; from author/view, nothing is fetched. The popup is dismissed
				// in both cases.
				if(!rankBy.equals(rankByAuthor)||!way.equals(wayView)){
					addProgressDialog();
					rankBy=rankByAuthor;
					way=wayView;
					rankButton.setBackgroundResource(R.drawable.author_hot);
					currentPage=1;
					new Thread(r_getRank).start();
				}
				popu_author.dismiss();
			}
		});
		
		Button button_al=(Button)contentView.findViewById(R.id.author_level);
		button_al.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!rankBy.equals(rankByAuthor)||!way.equals(wayNoView)){
					addProgressDialog();
					rankBy=rankByAuthor;
					way=wayNoView;
					rankButton.setBackgroundResource(R.drawable.author_level);
					currentPage=1;
					new Thread(r_getRank).start();
				}
				popu_author.dismiss();
			}
		});
		
		Button button_wh=(Button)contentView.findViewById(R.id.work_hot);
		button_wh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!rankBy.equals(rankByWork)||!way.equals(wayView)){
					addProgressDialog();
					rankBy=rankByWork;
					way=wayView;
					rankButton.setBackgroundResource(R.drawable.work_hot);
					currentPage=1;
					new Thread(r_getRank).start();
				}
				popu_author.dismiss();
			}
		});
		
		Button button_wc=(Button)contentView.findViewById(R.id.work_comm);
		button_wc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!rankBy.equals(rankByWork)||!way.equals(wayNoView)){
					addProgressDialog();
					rankBy=rankByWork;
					way=wayNoView;
					rankButton.setBackgroundResource(R.drawable.work_comm);
					currentPage=1;
					new Thread(r_getRank).start();
				}
				popu_author.dismiss();
			}
		});
	}
	/**
	 * Reads list_hot on every call and keeps no copy of it, so the handler's swap or append shows
	 * after setAdapter or notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter{
		LayoutInflater inflater=null;
		public MyAdapter(Context context){
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return list_hot.size();
		}

		@Override
		public Object getItem(int position) {
			return list_hot.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			// A row view is inflated only when none is recycled; its holder rides in the view's
			// tag so later reuse skips findViewById.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.hotitem, null);
				holder=new viewHolder();
				holder.imgView=(ImageView)convertView.findViewById(R.id.hot_img);
				holder.desc=(TextView)convertView.findViewById(R.id.hot_desc);
				convertView.setTag(holder);
			}else{
				holder=(viewHolder)convertView.getTag();
			}
			// Endless paging: rendering the last row asks for the next page, unless one is on its
			// way. With totalPage=3 the page goes 1→2→3; at the next last-row render it becomes 4,
			// which is over 3, so it drops back to 3 and the loading footer is removed.
			if(position==list_hot.size()-1&&list_next==null){
				currentPage++;
				if(currentPage<=totalPage) pro_nextTendata();
				else {
					currentPage--;
					listView.removeFooterView(mFooterView);
				}
			}
			// The row's own type decides, as rankBy may already name a ranking still loading.
			if(list_hot.get(position) instanceof HotAuthor){
				HotAuthor hotAuthor=(HotAuthor)list_hot.get(position);
				holder.desc.setText(hotAuthor.uid);
				// The image view remembers its row, so a late image of a recycled row is not drawn.
				holder.imgView.setTag(hotAuthor);
				boolean hasCache=false;
				// A linear scan by url over at most 16 entries; a hit draws the cached bitmap
				// without downloading it.
				for(BitmapCache bitmapCache : list_cache){
					if(bitmapCache.url.equals(hotAuthor.url)){
						holder.imgView.setBackgroundDrawable(new BitmapDrawable(bitmapCache.bitmap));
						hasCache=true;
						break;
					}
				}
				if(!hasCache){
					final viewHolder holder1=holder;
					final String img_url=hotAuthor.url;
					final HotAuthor row=hotAuthor;
					// On a miss, the loaded bitmap is cached even if this view now shows another
					// row, so the next render of that url finds it.
					new LoadImageCommon().loadImage(hotAuthor.url, new ImageCallback() {
						
						@Override
						public void imageLoaded(Bitmap bitmap) {
							if(bitmap!=null){
								BitmapCache bitmapCacheTemp=new BitmapCache();
								bitmapCacheTemp.bitmap=bitmap;
								bitmapCacheTemp.url=img_url;
								addCache(bitmapCacheTemp);
								if(holder1.imgView.getTag()==row) holder1.imgView.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}else if(holder1.imgView.getTag()==row){
								holder1.imgView.setBackgroundResource(R.drawable.default_loadfail);
							}
						}
					});
				}
			}else{
				HotPic hotPic=(HotPic)list_hot.get(position);
				holder.desc.setText(hotPic.desc);
				holder.imgView.setTag(hotPic);
				boolean hasCache=false;
				for(BitmapCache bitmapCache : list_cache){
					if(bitmapCache.url.equals(hotPic.url)){
						holder.imgView.setBackgroundDrawable(new BitmapDrawable(bitmapCache.bitmap));
						hasCache=true;
						break;
					}
				}
				if(!hasCache){
					final viewHolder holder1=holder;
					final String img_url=hotPic.url;
					final HotPic row=hotPic;
					new LoadImageCommon().loadImage(hotPic.url, new ImageCallback() {
						
						@Override
						public void imageLoaded(Bitmap bitmap) {
							if(bitmap!=null){
								BitmapCache bitmapCacheTemp=new BitmapCache();
								bitmapCacheTemp.bitmap=bitmap;
								bitmapCacheTemp.url=img_url;
								addCache(bitmapCacheTemp);
								if(holder1.imgView.getTag()==row) holder1.imgView.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}else if(holder1.imgView.getTag()==row){
								holder1.imgView.setBackgroundResource(R.drawable.default_loadfail);
							}
						}
					});
				}
			}
			return convertView;
		}
		
	}
	/**
	 * Holds a row's two child views, stored as the row view's tag.
	 */
	static class viewHolder{
		TextView desc;
		ImageView imgView;
	}
	/**
	 * 获取排行
	 */
	public String getRank(String rankBy, String way, String time, int page, ArrayList<Hot> rows) throws SocketTimeoutException{
		// POSTs the four values as a form body to URLData.getRank and appends the parsed rows to
		// rows, which it never clears. It also sets totalPage and totalNums. It returns
		// responsecode, or null when the URL is malformed or the JSON fails before responsecode is
		// read; any IOException becomes a SocketTimeoutException.
		HttpURLConnection conn=null;
		DataOutputStream out;
		BufferedReader reader;
		String value=null;
		try {
			URL url = new URL(URLData.getRank);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true); // 新说明这个url可以接受数据
			conn.setDoOutput(true); // 新说明这个url可以发送数据
			conn.setConnectTimeout(10000); // 新设置连接主机超时
			conn.setReadTimeout(10000); // 新设置等待数据超时
			conn.setRequestMethod("POST");// 新设置请求方式
			conn.setUseCaches(false); // Post 请求缓存无用
			conn.setInstanceFollowRedirects(true); // 跟随重定向
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			StringBuffer content = new StringBuffer();
			
			// For example, the first load sends rankby=author&way=view&time=week&page=1.
			content.append("rankby="+rankBy+"&way="+way+"&time="+time+"&page="+page);
			out.writeBytes(content.toString());
			out.flush();
			out.close();
			
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// The body is read as one JSON object, with its lines joined and no separators.
			JSONObject jsonObject = new JSONObject(sb.toString());
			value = jsonObject.getString("responsecode");
			totalPage=jsonObject.getInt("totalpage");
			totalNums=jsonObject.getInt("totalnums");
			JSONArray array=jsonObject.getJSONArray("result");
			int json_length=array.length();
			// The parameter rankBy, not the field, picks the row type, so the rows match the
			// ranking that was requested.
			if(rankBy.equals(rankByAuthor)){
				for (int i = 0; i < json_length; i++) {
					JSONObject jObject=array.getJSONObject(i);
					final HotAuthor hotAuthor=new HotAuthor();
					hotAuthor.url=jObject.getString("header");
					hotAuthor.uid=jObject.getString("uid");
					hotAuthor.level=jObject.getString("totalhits");
					rows.add(hotAuthor);
				}
			}else{
				for (int i = 0; i < json_length; i++) {
					JSONObject jObject=array.getJSONObject(i);
					final HotPic hotPic=new HotPic();
					hotPic.url=jObject.getString("spic");
					hotPic.pid=jObject.getLong("pid");
					hotPic.zanNum=jObject.getInt("totalhits");
					String desc=new String(jObject.getString("des").getBytes(), "utf-8");
					// A 45-character description keeps its first 30 characters plus "...", giving
					// 33; 30 or fewer stay whole.
					if(desc.length()>30) desc=desc.substring(0, 30)+"...";
					hotPic.desc=desc;
					rows.add(hotPic);
				}
			}
			reader.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// The cause is dropped here, and callers see only a timeout.
			throw new SocketTimeoutException();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			if (conn != null) {
				conn.disconnect();
			}
		}
		return value;
	}
	/**
	 * Keeps at most 16 entries: at 16, the oldest (index 0) is removed and the new one is added,
	 * back to 16. Entries are never matched or replaced by url here, so a url loaded twice can
	 * appear twice.
	 */
	public void addCache(BitmapCache bitmapCache){
		synchronized(bitmapCache){
			if(list_cache.size()>15) list_cache.remove(0);
			list_cache.add(bitmapCache);
		}
	}
	/**
	 * Fetches currentPage into list_next; the handler adds it to list_hot without clearing it, so
	 * pages pile up under earlier rows. The rows are added only when responsecode parses to 1.
	 */
	public void pro_nextTendata(){
		// list_next is set on the UI thread before the thread starts, so getView sees a page in
		// flight and does not ask again. The local reference lets the handler tell whether this
		// page is still wanted.
		final ArrayList<Hot> rows=list_next=new ArrayList<Hot>();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int ok=0;
				try {
					// Reads currentPage when the thread runs; getView has already advanced it to
					// the wanted page.
					String value=getRank(rankBy, way, timeRange, currentPage, rows);
					if(value!=null&&Integer.valueOf(value)==1){
						ok=1;
					}
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				}
				// Always posts update, with arg1 0 on failure, so the handler clears list_next and
				// moves currentPage back to allow a retry.
				myHandler.sendMessage(myHandler.obtainMessage(update, ok, 0, rows));
			}
		}).start();
	}
}
