/*
 * Shows one photo's detail screen: a worker thread fetches the photo's metadata and comments, and
 * myHandler renders them on the UI thread. Every network call runs on its own thread and reports
 * back by posting a Message whose what is one of the int codes below and whose obj is usually the
 * server's responsecode string. The graphies object is shared: getImageInfo fills it off the UI
 * thread, and the handler, the click handlers and the comment adapter read it afterwards. Posting
 * a comment may first share to Weibo, then uploads the comment. On success it puts a local Comment
 * at the top of the list and animates a +2 badge.
 */
package com.NormeTor.Teleported;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NormeTor.Teleported.common.Cache;
import com.NormeTor.Teleported.common.URLData;
import com.NormeTor.Teleported.entity.Comment;
import com.NormeTor.Teleported.entity.CommonActivity;
import com.NormeTor.Teleported.entity.Graphies;
import com.NormeTor.Teleported.util.BitmapManager;
import com.NormeTor.Teleported.view.CommonData;
import com.NormeTor.Teleported.view.ProgressImageView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import zendetec.Weibo;
import zendetec.WeiboConstant;
import zendetec.WeiboException;
import zendetec.http.RequestToken;

public class PhotoDetailActivity extends CommonActivity implements View.OnClickListener
{
	private String TAG = "PhotoDetailActivity";
	/**
	 * Message codes dispatched in myHandler.handleMessage; each worker thread posts one of them
	 * when it finishes.
	 */
	private final static int infoMessage = 1;
	private final static int comment_id = 2;
	private final static int success = 3;
	private final static int fail = 4;
	private final static int timeout = 5;
	private final static int zan = 6;
	/**
	 * Photo id from the intent extra "id"; it is 0 when the extra is missing, and then
	 * getImageInfo returns null without sending a request.
	 */
	private long id;
	private Button back,upload;
	private TextView username_text,desc,time;
	private ProgressImageView iView ;
	/**
	 * Filled by getImageInfo, then read by the handler and the click handlers; its list_comment is
	 * the same list the adapter shows, so adding to it changes the list view.
	 */
	public Graphies graphies  = new Graphies();
	/**
	 * Started once from onCreate; posts the responsecode (null when the id is 0 or parsing failed)
	 * as infoMessage, or timeout when getImageInfo turns an I/O failure into
	 * SocketTimeoutException.
	 */
	private Runnable r_getInfo = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				String returnValue = getImageInfo(id);
				Message msg = new Message();
				msg.what = infoMessage;
				msg.obj = returnValue;
				myHandler.sendMessage(msg);
			}
			catch (SocketTimeoutException e)
			{
				myHandler.sendEmptyMessage(timeout);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created during activity construction, so it handles messages on the main thread; this is
	 * where all worker results touch the views.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case infoMessage :
				dissProgressDialog();
				if (msg.obj == null)
					showToast("网络错误！", false);
				else
				{
					// obj is the raw responsecode string; "1" means graphies has been filled from
					// the first result entry.
					int returnValue = Integer.valueOf((String) msg.obj);
					if (returnValue == 1)
					{
						if(graphies != null)
						{
							// The praise button gets its click listener only here, after a
							// successful fetch, so it cannot be tapped before the badge exists.
							int praise_num = graphies.praise;
							Bitmap bitmap = getZanBitmap(praise_num);
							zanView.setImageBitmap(bitmap);
							zanView.setOnClickListener(PhotoDetailActivity.this);
							
							
							if(graphies.uid != null)
							{
								// Underlined through HTML so it reads as a link; tapping opens
								// PersonalActivity with this uid as the "username" extra.
								username_text.setText(Html.fromHtml("<u>"+graphies.uid+"</u>"));
								username_text.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										Intent intent = new Intent(PhotoDetailActivity.this,PersonalActivity.class);
										intent.putExtra("username", graphies.uid);
										startActivity(intent);
									}
								});
							}
							
							
							String tempdesc ;
							// Descriptions longer than 70 characters are cut. A 100-character
							// description shows its first 70 characters followed by "....".
							if(graphies.desc.length() > 70)
							{
								tempdesc = graphies.desc.substring(0,70) + "....";
							}
							else
							{
								tempdesc = graphies.desc;
							}
							
							if(tempdesc != null && tempdesc.length() != 0)
							{
								desc.setText(tempdesc);
							}
							time.setText(graphies.pai_time);
							// The adapter wraps graphies.list_comment itself, not a copy, so the
							// add(0, ...) in the comment_id case appears once the adapter is set
							// again.
							adpater = new MyAdapter(PhotoDetailActivity.this,graphies.list_comment);
							listView.setAdapter(adpater);
							
							// Loads the large picture URL; tapping the image opens
							// ImageZoomActivity through onClick.
							iView.loadImage(graphies.bpic);
							iView.setOnClickListener(PhotoDetailActivity.this);
						}
					}
					else
						showToast("获取图片信息失败！", false);
				}
				break;
			case comment_id:
				
				
				
				// obj is null when uploadComment skipped the request or the request or parsing
				// failed.
				dissProgressDialog();
				if(msg.obj != null)
				{
					String value = (String)msg.obj;
					int returnValue = Integer.valueOf(value);
					
					
					if(returnValue != 1)
					{
						showToast("评论失败！", false);
					}
					else
					{
						// The badge floats up 100 px while fading out over 800 ms. fillAfter keeps
						// its end state. AnimationSet(false) lets each child keep its own
						// interpolator.
						TextView add_jifen_tv = (TextView)add_jifen.findViewById(R.id.add_jifen);
						add_jifen_tv.setText("+2");
						TranslateAnimation anim1 = new TranslateAnimation(0,0, 0, -100);
						anim1.setDuration(800);
						AlphaAnimation  anim2 = new AlphaAnimation(1f,0f);
						anim2.setDuration(800);
						AnimationSet anim_set = new AnimationSet(false);
						anim_set.addAnimation(anim1);
						anim_set.addAnimation(anim2);
						anim_set.setFillAfter(true);
						add_jifen.startAnimation(anim_set);
						
						// The cached points total is raised by the same 2 locally, so other
						// screens can show it without refetching.
						if(Cache.personalInfo != null)
						{
							Cache.personalInfo.jifen = Cache.personalInfo.jifen + 2;
						}
						
						showToast("评论成功+2分！", false);
						// The posted comment is rebuilt locally from the edit text instead of
						// being refetched. This relies on the field still holding the sent text,
						// and it is cleared only at the end of this branch.
						Comment comment = new Comment();
						comment.uid = myUid;
						String _content = mySpeak.getText().toString();
						// "@user:text" is a reply to another user's comment
						Pattern pattern = Pattern.compile("^@(\\w*):(.*)");
						// "@bob:hi" gives reuid "bob" and content "hi". The reply button inserts
						// "@bob: ", so content then starts with a space. Because \w* allows an
						// empty name, "@:hi" also matches, with an empty reuid.
						Matcher m = pattern.matcher(_content);
						if(m.find())
						{
							comment.toGraphies = false;
							comment.reuid = m.group(1);
							comment.content = m.group(2);
						}
						else
						{
							comment.content = _content;
							comment.toGraphies = true;
						}
						Calendar c = Calendar.getInstance();
						// Calendar.MONTH is zero-based, hence the +1. The fields are not
						// zero-padded, so 9 h 4 min 7 s shows as "9:4:7".
						comment.reTime = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":"
								+ c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
						// Inserting at index 0 puts the newest comment first, and setting the
						// adapter again makes the list redraw with it.
						graphies.list_comment.add(0, comment);
						listView.setAdapter(adpater);
						mySpeak.setText("");
					}	
				}
				else
					showToast("网络错误！", false);
				break;
			// success and fail come from r_shareWeibo. They leave the progress dialog open,
			// because the comment upload that follows posts comment_id, which closes it.
			case success:
				showToast("微博分享成功", false);
				break;
			case fail:
				showToast("微博分享失败", false);
				break;
			case timeout:
				dissProgressDialog();
				showToast("连接超时", false);
				break;
			// "1" raises the local praise count and redraws the badge, and "-5" means this user
			// already praised the photo. Any other code, or null, is ignored without a message.
			case zan:
				
				if(msg.obj != null)
				{
					String value = (String) msg.obj;
					
					
					int re =  Integer.valueOf(value);
					if( re == 1 )
					{
						graphies.praise = graphies.praise + 1;
						Bitmap bitmap = getZanBitmap(graphies.praise);
						zanView.setImageBitmap(bitmap);
					}
					else if( re == -5)
					{
						showToast("你已经赞过这张图片了！",false);
					}
				}
			}
		}
	};

	MyAdapter adpater;
	private EditText mySpeak;
	private ListView listView;
	private String myUid;
	private String myPwd;
	/**
	 * Decoded lazily by getZanBitmap and reused on every redraw of the badge.
	 */
	Bitmap bitmap_zan,bitmap_zanbg;
	private Resources res = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState)  
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photodetails);
		
		res = getResources();
		
		id = this.getIntent().getLongExtra("id", 0);
		// Also publishes the id through the static CommonData.pid.
		CommonData.pid = id;
		SharedPreferences perferences = getSharedPreferences("MAIN", MODE_PRIVATE);
		// Both fall back to empty strings, not null, so the upload methods still send a request
		// when nothing is stored.
		myUid = perferences.getString("username", "");
		myPwd = perferences.getString("passward", "");
		findView();
		
		// The +2 badge is inflated and attached once, centred horizontally 100 px above the bottom
		// of photo_layout; each successful comment replays its animation.
		add_jifen = LayoutInflater.from(PhotoDetailActivity.this).inflate(R.layout.addjifen, null);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp1.bottomMargin = 100;
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(add_jifen ,lp1);
		back.setOnClickListener(this);
		upload.setOnClickListener(this);
		// Shown before the fetch thread starts; the infoMessage or timeout case closes it.
		addProgressDialog();
		new Thread(r_getInfo).start();
	}
	
	
	private CheckBox checkBox = null;
	private RelativeLayout layout = null;
	private ImageView zanView = null;
	@Override
	public void findView()
	{
		back = (Button) this.findViewById(R.id.back);
		upload = (Button) this.findViewById(R.id.graph_upload);
		username_text = (TextView) this.findViewById(R.id.username);
		desc = (TextView) this.findViewById(R.id.graphy_desc);
		time = (TextView) this.findViewById(R.id.graph_time);
		iView = (ProgressImageView)this.findViewById(R.id.photo_detail);
		mySpeak = (EditText) this.findViewById(R.id.photo_speak);
		listView = (ListView) this.findViewById(R.id.list_comment);
		checkBox = (CheckBox)this.findViewById(R.id.checked);
		zanView = (ImageView)this.findViewById(R.id.zan);
		layout = (RelativeLayout)this.findViewById(R.id.photo_layout);
	}
	
	/**
	 * Posts "pid=<id>", joins the whole response body, parses its JSON, fills graphies from the
	 * first "result" element and returns the responsecode string. It returns null for id 0 and for
	 * any non-I/O failure such as bad JSON. Any IOException is rethrown as SocketTimeoutException,
	 * so the caller reports every network failure as a timeout.
	 */
	public String getImageInfo(long picId) throws SocketTimeoutException
	{
		String return_code = null;
		if(picId == 0)
			return null;
		URL url = null;
		HttpURLConnection conn = null;
		try 
		{
			url = new URL(URLData.getImagesInfo);
			conn = (HttpURLConnection)url.openConnection(); 
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000); 
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST"); 
			conn.setUseCaches(false); 
			conn.setInstanceFollowRedirects(true); 
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.connect(); 
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuffer content = new StringBuffer();
			content.append("pid=" + picId);
			out.writeBytes(content.toString());
			out.flush();
			out.close();
			// Lines are joined without separators, which keeps JSON intact because line breaks
			// between tokens carry no meaning.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer sb = new StringBuffer();
			while (true)
			{
				String line = reader.readLine();
				if (line == null)
				{
					JSONObject jsonObject = new JSONObject(sb.toString());
					return_code = jsonObject.getString("responsecode");
					JSONArray array = jsonObject.getJSONArray("result");
					JSONObject jObject = array.getJSONObject(0);
					graphies.id = jObject.getLong("id");
					graphies.uid = jObject.getString("uid");
					// Re-decodes the default-charset bytes as UTF-8; on Android the default
					// charset is UTF-8, so the text comes back unchanged.
					graphies.desc = new String(jObject.getString("des").getBytes(),"utf-8");
					graphies.bpic =  jObject.getString("bpic");
					graphies.spic =  jObject.getString("spic");
					graphies.lngx = jObject.getDouble("lngx");
					graphies.lngy = jObject.getDouble("lngy");
					graphies.location = new String(jObject.getString("location").getBytes(),"utf-8");
					graphies.pai_time = jObject.getString("addtime");
					graphies.praise = jObject.getInt("praise");
					
					
					JSONArray comment_array = jObject.getJSONArray("comment");
					int length = comment_array.length();
					for(int i = 0; i < length; i++)
					{
						JSONObject job_inner = comment_array.getJSONObject(i);
						Comment comment = new Comment();
						comment.uid = job_inner.getString("uid");
						comment.content = new String(job_inner.getString("content").getBytes(),"utf-8");
						// A reto of 2 marks a comment on the photo itself; any other value makes
						// it a reply to reuid.
						comment.toGraphies = (job_inner.getInt("reto") == 2);
						comment.reuid = job_inner.getString("reuid");
						comment.reTime = job_inner.getString("addtime");
						graphies.list_comment.add(comment);
					}
				
					break;
				}
				sb.append(line);
			}
			reader.close();
		} 
		catch (IOException e)
		{
			throw new SocketTimeoutException();
		}
		catch (Exception e_1) 
		{
			e_1.printStackTrace();
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		return return_code;
	}
	
	
	/**
	 * For 0 it returns the plain praise icon. For 305, the loop collects the images g_num5, g_num0
	 * and g_num3, reverses them to 3,0,5, merges them side by side, stamps them centred onto a
	 * copy of the background and merges that with the icon.
	 */
	private Bitmap getZanBitmap(int num)
	{
		if(bitmap_zan == null)
		{
			bitmap_zan = BitmapFactory.decodeResource(res, R.drawable.zan);
		}
		
		if(bitmap_zanbg == null)
		{
			bitmap_zanbg = BitmapFactory.decodeResource(res, R.drawable.zan_bg);
		}
		
		if(num != 0 )
		{
			// digit images, least significant digit first
			ArrayList<Bitmap> list_bitmap = new ArrayList<Bitmap>();
			while(num > 0)
			{
				// Looks up the digit image by name, so each digit 0 to 9 needs a drawable named
				// g_num plus that digit.
				int id = res.getIdentifier("g_num" + num%10, "drawable", getPackageName());
				Bitmap bitmap_shuzi = BitmapFactory.decodeResource(res, id);
				list_bitmap.add(bitmap_shuzi);
				num = num/10;
			}
			
			Bitmap bitmapTemp = Bitmap.createBitmap(bitmap_zanbg);
			
			// The background is widened only for three or more digits, with factor size/2. Three
			// digits pass scales 1.5 and 1, and four digits pass 2 and 1.
			if(list_bitmap.size() > 2)
			{
				float need_scale = list_bitmap.size()/2f;
				bitmapTemp = BitmapManager.getBitmapScale(bitmapTemp, need_scale, 1f);
			}
			
			Bitmap[] use = new Bitmap[list_bitmap.size()];
			int temp = 0;
			
			for(int i = list_bitmap.size() -1; i >= 0 ; i--)
			{
				use[temp++] = list_bitmap.get(i);
			}
			Bitmap bitmap_shuzi = BitmapManager.mergeMany(use);
			use = null;
			bitmapTemp = BitmapManager.pro_waterimgByMiddle(bitmapTemp, bitmap_shuzi);
			return BitmapManager.merge(bitmap_zan, bitmapTemp);
		}
		return bitmap_zan;
	}
	
	/**
	 * Posts the URL-encoded uid and pwd with the pid and returns the responsecode. It returns null
	 * for null credentials and for any exception, with no separate timeout signal, unlike
	 * getImageInfo.
	 */
	public String zanImg(String uid,String pwd,long picId)
	{
		String return_code = null;
		if(uid == null || pwd == null)
			return null;
		URL url = null;
		HttpURLConnection conn = null;
		try 
		{
			url = new URL(URLData.praisePid);
			conn = (HttpURLConnection)url.openConnection();  
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.connect();  
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuffer content = new StringBuffer();
			content.append("uid=" + URLEncoder.encode(uid, "utf-8") + "&pwd=" + URLEncoder.encode(pwd, "utf-8") + "&pid=" + picId);
			out.writeBytes(content.toString());
			out.flush();
			out.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer sb = new StringBuffer();
			while (true)
			{
				String line = reader.readLine();
				if (line == null)
				{
					JSONObject jsonObject = new JSONObject(sb.toString());
					return_code = jsonObject.getString("responsecode");
					break;
				}
				sb.append(line);
			}
			reader.close();
		} 
		catch (Exception e_1) 
		{
			e_1.printStackTrace();
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		return return_code;
	}
	
	@Override
	public void onClick(View v)
	{
		// The zan and photo_detail ids only receive clicks after a successful info load, because
		// their listeners are attached in the infoMessage case.
		switch(v.getId())
		{
		case R.id.back:
			this.finish();
			break;
		case R.id.zan:
			
			
			
			
			System.out.println("-----------------R.id.zan-----------------");
			new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					// The request runs on this worker thread, and the answer goes to myHandler as
					// a zan message.
					String value = zanImg(myUid,myPwd,id);
					Message mess = new Message();
					mess.what = zan;
					mess.obj = value;
					myHandler.sendMessage(mess);
				}
			}
			).start();
			
			
			
			
			break;
		case R.id.photo_detail:
			Intent intent = new Intent(PhotoDetailActivity.this,ImageZoomActivity.class);
			if(graphies != null)
				intent.putExtra("text", graphies.desc);
			startActivity(intent);
			break;
		case R.id.graph_upload:
			// trim never returns null, so the check below only rejects empty or whitespace-only
			// input.
			String upload_content = mySpeak.getText().toString().trim();
			
			if(upload_content != null && upload_content.length() != 0)
			{
				// With the box ticked and Weibo bound, the share runs first and the comment upload
				// follows it. If Weibo is unbound, only the bind prompt appears, and the comment
				// is not uploaded by this tap.
				if(checkBox.isChecked())
				{
					if(isBindWeibo())
					{
						addProgressDialog();
						changeProgressDialogMessage("分享到微博");
						new Thread(r_shareWeibo).start();
					}
					else
					{
						new AlertDialog.Builder( this ).setTitle( "提醒" ).setMessage("你还未绑定新浪微博，确认绑定," ).setPositiveButton( "确定"  , new DialogInterface.OnClickListener()
					    {
					        public void onClick(DialogInterface dialog, int whichButton) 
					        {
					        	// Requests an OAuth request token with the zendetec callback URI
					        	// and keeps it in WeiboConstant's static fields for the callback
					        	// screen. It then opens the authorization URL in a browser with
					        	// display=mobile. The finally block closes the progress dialog
					        	// even when the token request throws.
					        	CommonData.intent_fromwhere = 2;
					        	addProgressDialog();
					        	
					        	Weibo weibo = new Weibo();
					            try
								{
							                RequestToken requestToken = weibo.getOAuthRequestToken("zendetec://normetorAfterbind");
							                WeiboConstant.requestTokenBean = requestToken;
							                WeiboConstant.requestToken = requestToken.getToken();
							                Uri uri = Uri.parse( requestToken.getAuthenticationURL() + "&display=mobile");
							                Intent intent = new Intent( Intent.ACTION_VIEW, uri );
							                startActivity( intent );
							               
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
					    }).setNegativeButton( "取消" ,new DialogInterface.OnClickListener()
					    {
					        public void onClick(DialogInterface dialog, int whichButton) 
					        {
					        }
					    }).create().show(); 
					}
				}
				else
				{
					// The direct path: "@amy:nice" is split into reuid "amy" and content "nice",
					// so the server gets reto only for replies.
					addProgressDialog();
					changeProgressDialogMessage("上传图片中。。。");
					MyThread myThread = new MyThread();
					Pattern pattern = Pattern.compile("^@(\\w*):(.*)");
					Matcher m = pattern.matcher(upload_content);
					if(m.find())
					{
						myThread.reuid = m.group(1);
						myThread.content = m.group(2);
					}
					else
						myThread.content = upload_content;
					myThread.start();
				}
			}
			else
				showToast("你还没有输入任何评论！", false);
			break;
		}
	}
	
	private boolean share_weibo()
	{
		boolean is_success = false;
		SharedPreferences sharedperference = getSharedPreferences( "normetor_weibo", Context.MODE_PRIVATE );
		Weibo weibo = new Weibo();
		weibo.setToken( sharedperference.getString( "accesstoken", "" ) ,sharedperference.getString( "tokensecret", "" )  ); 
		try
		{
			Pattern pattern = Pattern.compile("^@(\\w*):(.*)");
			String _content = mySpeak.getText().toString().trim();
			Matcher m = pattern.matcher(_content);
			String strTemp = _content;
			if(m.find())
			{
				strTemp = m.group(2);
			}
			System.out.println("share_weibo strTemp := " + strTemp);
			System.out.println("share_weibo CommonData.sd_path1 := " + CommonData.sd_path);
			File file_temp= new File(CommonData.sd_path);
			weibo.uploadStatus(strTemp, file_temp);
			System.out.println("file_temp.length() " + file_temp.length());
			is_success = true;
			
		} 
		catch (Exception e) 
		{
			System.out.println("---------------  exception upload wei bo ");
			e.printStackTrace();
		}
		return is_success;
	}
	
	private boolean isBindWeibo()
	{
		SharedPreferences sharedperference = getSharedPreferences( "normetor_weibo", Context.MODE_PRIVATE );
		// A missing key defaults to 0, which counts as unbound; any non-zero value counts as
		// bound.
		int isBind = sharedperference.getInt("isbind", 0);
		return isBind == 0? false : true;
	}
	
	/**
	 * Runs on a worker thread. After posting success or fail, it reads the edit text again and
	 * uploads the comment the same way as the direct path, so the comment is sent whether or not
	 * the share worked.
	 */
	Runnable r_shareWeibo = new Runnable()
	{
		
		@Override
		public void run()
		{
			if(share_weibo())
				myHandler.sendEmptyMessage(success);
			else
				myHandler.sendEmptyMessage(fail);
			changeProgressDialogMessage("上传图片中。。。");
			String upload_content = mySpeak.getText().toString().trim();
			MyThread myThread = new MyThread();
			Pattern pattern = Pattern.compile("^@(\\w*):(.*)");
			Matcher m = pattern.matcher(upload_content);
			if(m.find())
			{
				myThread.reuid = m.group(1);
				myThread.content = m.group(2);
			}
			else
				myThread.content = upload_content;
			myThread.start();
		}
	};
	
	
	View add_jifen = null; 
	
	/**
	 * content and reuid must be set before start(). reuid stays null for plain comments, which
	 * leaves the reto field out of the request.
	 */
	class MyThread extends Thread
	{
		String content;
		String reuid;
		
		public void run()
		{
			String value = uploadComment(myUid, myPwd, id, content,reuid);
			Message message = new Message();
			message.what = comment_id;
			message.obj = value;
			myHandler.sendMessage(message);
		}
	};
	
	public String uploadComment(String uid,String pwd,long picId,String _content,String reuid)
	{
		String return_code = null;
		if(uid == null || pwd == null || _content == null || _content.length() == 0)
			return null;
		System.out.println("_content := " + _content);
		URL url = null;
		HttpURLConnection conn = null;
		try 
		{
			url = new URL(URLData.comment);
			conn = (HttpURLConnection)url.openConnection();  
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.connect();  
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuffer content = new StringBuffer();
			// reto is added only for a non-null reuid; an empty name from "@:text" still sends an
			// empty reto value.
			content.append("uid=" + URLEncoder.encode(uid, "utf-8") + "&pwd=" + URLEncoder.encode(pwd, "utf-8") + "&pid=" + picId + "&content="+  URLEncoder.encode(_content,"utf-8") + (reuid != null ? "&reto=" + URLEncoder.encode(reuid, "utf-8") : ""));
			out.writeBytes(content.toString());
			out.flush();
			out.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer sb = new StringBuffer();
			while (true)
			{
				String line = reader.readLine();
				if (line == null)
				{
					JSONObject jsonObject = new JSONObject(sb.toString());
					return_code = jsonObject.getString("responsecode");
					break;
				}
				sb.append(line);
			}
			reader.close();
		} 
		catch (Exception e_1) 
		{
			e_1.printStackTrace();
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		return return_code;
	}
	
	
	/**
	 * Holds the four TextViews of a comment row, kept as the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	static class viewHolder
	{
		TextView uid;
		TextView desc;
		TextView time;
		TextView huifu;
	}
	
	/**
	 * Shows listComment directly, so changes to the list appear on the next redraw.
	 */
	class MyAdapter extends BaseAdapter
	{
		ArrayList<Comment> listComment;
		LayoutInflater myInflater;

		MyAdapter(Context context, ArrayList<Comment> alist)
		{
			myInflater = LayoutInflater.from(context);
			listComment = alist;
		}

		@Override
		public int getCount() 
		{
			return listComment.size();
		}
		@Override
		public Comment getItem(int position)
		{
			return listComment.get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			// The position doubles as the id; ids are not stable once a comment is inserted at the
			// top.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			viewHolder holder;
			final Comment commentTemp = listComment.get(position);
			if (convertView == null) 
			{
				convertView = myInflater.inflate(R.layout.comment_listitem,null);
				holder = new viewHolder();
				holder.uid = (TextView) convertView.findViewById(R.id.comment_uid);
				holder.huifu = (TextView) convertView.findViewById(R.id.huifu);
				holder.desc = (TextView) convertView.findViewById(R.id.comment_desc);
				holder.time = (TextView) convertView.findViewById(R.id.comment_time);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (viewHolder) convertView.getTag();
			}
			
			holder.uid.setText(commentTemp.uid +":");
			// Comments on the photo show just their content; replies are shown as "@reuid:
			// content".
			if(commentTemp.toGraphies)
				holder.desc.setText( commentTemp.content);
			else
				holder.desc.setText("@" + commentTemp.reuid + ": "+  commentTemp.content);
			holder.time.setText(commentTemp.reTime);
			
			// The listener is set again on every bind, so a recycled row always replies to the
			// comment it currently shows. The inserted "@uid: " prefix is what the upload path's
			// pattern treats as a reply. A uid with characters outside \w does not match, and the
			// text is then sent as a plain comment with the prefix included.
			holder.huifu.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					mySpeak.setText( "@" + commentTemp.uid + ": ");
					mySpeak.setSelected(true);
				}
			});
			return convertView;
		}
	}
	
	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
