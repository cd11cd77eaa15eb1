/*
 * Shows a paged list of health information items for the category passed in through the intent's
 * "MAP" extra, and opens a detail screen when a row is tapped. onCreate builds the shared
 * RequestParams (page size, page number, type code), wires the adapter to the shared data list,
 * and fetches page 1. Pull-to-refresh resets the page number to 1 and load-more increments it.
 * Each request posts those params and replaces or appends rows depending on the page number. A
 * lock flag is set when a request starts and cleared when it finishes, so the list listeners skip
 * new requests while one is running.
 */
package com.bribetor.lecare.information;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.lecare.BaseActivity;
import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.http.ProtocolHelper;
import com.bribetor.lecare.hute.R;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.MsgTools;
import com.bribetor.utils.ReadProperties;
import com.bribetor.utils.StringHelper;
import com.bribetor.view.CustomProgressDialog;
import com.bribetor.view.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

public class HealthInfoListActivity extends BaseActivity {

	private TextView topTitle; 			//标题字段
	private LinearLayout topLeft;		//退出按钮
	
	private XListView listView;			//列表对象
	private View view; 					//当前对象				
	/**
	 * The adapter keeps this same list object, so clearing or adding here changes what the list
	 * shows once notifyDataSetChanged is called.
	 */
	private List<Map<String,String>> data = new ArrayList<Map<String,String>>(); //列表数据
	private HealthInfoListAdapter adapter ; //适配器
	private LinearLayout noDataLayout;  //无数据页面
	
	/**
	 * Read from the properties file and used twice: as the pageSize request parameter and as the
	 * threshold that decides whether load-more stays enabled.
	 */
	protected int pageSize = Integer.valueOf(ReadProperties.getPropertyByStr("list.pagesize"));//对象属性文件中的分页数
	protected String imageUrl = ReadProperties.getPropertyByStr("image.url"); //图片地址
	/**
	 * Kept in step with the "pageNum" entry in params; it is 1 after onCreate and after a refresh.
	 */
	private int pageNum = 0;  //当前页面数
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 				//图片加载器
	DisplayImageOptions options; 				//图片缓存Option
	
	private RequestParams params ; 		//入参对象
	/**
	 * Set true in the handler's onStart and false in onFinish; only onRefresh and onLoadMore check
	 * it.
	 */
	private boolean lock ; 				//请求锁定，同一时间只允许执行一个请求
	
	private Intent intent ;
	private Map mapInfo = null;			//上页面传来的对象
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only printed, so the screen can stay partly initialised.
        try{
    		//图片显示选项
    		options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.jkzx_icon_error)
            .showImageForEmptyUri(R.drawable.jkzx_icon_error)
            .showImageOnFail(R.drawable.jkzx_icon_error)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true).build();
    		
            activity = this;
            setContentView(R.layout.health_info_list);
            
            // The map needs "code", which is sent as typeCode, and "ItemText", which is shown as
            // the title.
            mapInfo = (Map) getIntent().getSerializableExtra("MAP");
            
            pageNum = 1;
            params = new RequestParams(); 
            params.add("pageSize", String.valueOf(pageSize));
            params.add("pageNum", String.valueOf(pageNum));
            params.add("typeCode", StringHelper.convertToString(mapInfo.get("code")));
            
            topTitle = (TextView) findViewById(R.id.top_title);	
    		topTitle.setText(StringHelper.convertToString(mapInfo.get("ItemText")));
    		
    		topLeft = (LinearLayout)findViewById(R.id.top_left);
    		topLeft.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					activity.finish();	
				}
			});
    		listView = (XListView) findViewById(R.id.health_info_listView);
    		
    		noDataLayout = (LinearLayout)findViewById(R.id.no_data_layout);
    		// Touching the empty-state layout sends the current params again, whatever page number
    		// they hold.
    		noDataLayout.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					getHealhtInfoData(params);
					return false;
				}
    		});
    		//init
    		initData();
    		initListView();
    		
    		// The first request runs after the adapter is attached, so its results can be shown at
    		// once.
    		getHealhtInfoData(params);
			
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	/**
	  * 初始化数据
	  */
	private void initData() {
		//health info list init
		adapter = new HealthInfoListAdapter(activity,data);
		listView.setAdapter(adapter);
	}
	/**
	 * 初始化列表结果集
	 */
	public void initListView() {
		
		//初始化
		listView.setPullLoadEnable(true);
		listView.setDividerHeight(0);
		//设置元素点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion,
					long id) {

				// The index is shifted by one, so the row at position 1 opens data item 0, and
				// position 0 is not treated as a data row.
				Map map = data.get(postion - 1);
				Intent intent = new Intent(activity,HealthInfoDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("MAP",(Serializable)map);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh always asks for page 1 again; the success handler then replaces the
				// whole list.
				if(!lock){
					pageNum = 1;
					//请求内容
					params.remove("pageNum");
					params.add("pageNum", String.valueOf(pageNum));
					getHealhtInfoData(params);
				}
			}
			
			@Override
			public void onLoadMore() {
				// The page number is raised before the request; if the request fails, the handlers
				// lower it again so the same page is requested next time.
				if(!lock){
					//请求内容
					pageNum++;
					params.remove("pageNum");
					params.add("pageNum", String.valueOf(pageNum));
					getHealhtInfoData(params);
				}
			}
		});
		
	}

	/**
	 * 获取健康资讯列表
	 * @param params
	 */
	public void getHealhtInfoData(RequestParams params)
	{
		// The handler's callbacks run in this order: onStart shows the progress dialog and sets
		// the lock, then onSuccess or onFailure handles the result, then onFinish ends the pull
		// animations and releases the lock.
		HttpUtil.post("/healthInfo/getHealthInfoList", params, new AsyncHttpResponseHandler(){		
			CustomProgressDialog  progressDialog;	
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
                try{
					ResponseObject resInfo = ProtocolHelper.parserRes(new String(responseBody));
					// A success value of "0" means the call succeeded; any other value shows the
					// server message and keeps the page number unchanged.
					if(resInfo.getSuccess().equals("0")){
						List<Map<String,String>> ls = resInfo.getList("healthInfoList");
						if(ls != null && !ls.isEmpty()){
							// A full page means more may follow. For example, with a page size of
							// 10, getting 10 rows keeps load-more on, while getting 7 turns it
							// off.
							if(ls != null && ls.size() >= pageSize)
								listView.setPullLoadEnable(true);
							else{
								listView.setPullLoadEnable(false);
							}
							// Page 1 replaces the existing rows. Any later page is appended below
							// the rows already shown.
							if(ls != null && ls.size() > 0 && pageNum == 1) {
								data.clear();
								data.addAll(ls);
								adapter.notifyDataSetChanged();
							} 
							if(ls != null && ls.size() > 0 && pageNum != 1) {		
								data.addAll(ls);
								adapter.notifyDataSetChanged();
							}
						}else{
							listView.setPullLoadEnable(false);
						}
						// The empty-state layout is only ever hidden here; an empty result leaves
						// its current visibility unchanged.
						if(data.size() > 0){
							noDataLayout.setVisibility(View.GONE);
						} 
					}else{
						Toast.makeText(activity, resInfo.getMsg(), Toast.LENGTH_SHORT).show();
						// Undoes the increment made by onLoadMore, so the page that failed is
						// requested again next time.
						if(pageNum > 1) pageNum--;  //未加载的页下次重新请求
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();						
					MsgTools.toast(activity,"网络不给力", Toast.LENGTH_SHORT);
					if(pageNum > 1) pageNum--;
				}finally{
					progressDialog.dismiss();  //除去进度图片
				}	
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				progressDialog.dismiss(); //除去进度图片
				MsgTools.toast(activity,"网络不给力", Toast.LENGTH_SHORT);	
				if(pageNum > 1) pageNum--;
			}
			
			@Override
			public void onFinish() {
				try{
					progressDialog.dismiss(); //除去进度图片
					super.onFinish();
					onLoad();
					// The lock is cleared last, after the refresh and load-more animations have
					// stopped.
					lock = false;
				}catch(Exception e){
					e.printStackTrace();
				}
			}


			@Override
			public void onStart() {
				super.onStart();
				try{
					progressDialog = CustomProgressDialog.show(activity,"","数据加载中,请稍候...",false);   //进度条
					lock = true;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * 上拉下拉处理
	 */
	private void onLoad() {
		// Ends both the pull-down and pull-up indicators, because the same handler serves refresh,
		// load-more and the first load.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	public void onResume() {
		super.onResume();
		// Page tracking in the analytics library is paired here with onPageEnd in onPause, using
		// the same page name.
		MobclickAgent.onPageStart("HealthInfoListActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HealthInfoListActivity");
		MobclickAgent.onPause(this);
	}
	/**
	 * 健康资讯列表适配器
	 */
	public class HealthInfoListAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		private List<Map<String,String>> data = null;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		public HealthInfoListAdapter(Context context,List<Map<String,String>> data){
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.data = data;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // A new row view is inflated on every call; convertView is not reused.
		    View view = inflater.inflate(R.layout.health_info_list_item, null);
		    Map<String, String> map = data.get(position);
			try{
				String title = StringHelper.convertToString(map.get("title"));
				String cabstract = StringHelper.convertToString(map.get("contentAbstract"));
				// An abstract longer than 20 characters is cut to its first 20 characters plus
				// "...". For example, a 25-character abstract is shown as 23 characters.
				if(cabstract.length() > 20)
					cabstract = cabstract.substring(0,20) + "...";
				String infoType = StringHelper.convertToString(map.get("infoType"));
				String issueTime = StringHelper.convertToString(map.get("issueTime"));
				
				String disPic = StringHelper.convertToString(map.get("disPic"));
				
			    ImageView healthInfoImg = (ImageView) view.findViewById(R.id.health_info_img);
			    
			    TextView healthInfoTitle = (TextView) view.findViewById(R.id.health_info_title);
			    healthInfoTitle.setText(title);
			    
			    TextView healthInfoAbstract = (TextView) view.findViewById(R.id.health_info_abstract);
			    healthInfoAbstract.setText(cabstract);
			    
			    TextView healthInfoIssueTime = (TextView) view.findViewById(R.id.health_info_issue_time);
			    healthInfoIssueTime.setText(issueTime);
			    
			    TextView healthInfoType = (TextView) view.findViewById(R.id.health_info_info_type);
			    healthInfoType.setText(infoType);
			    
			    // The image address is the configured image base URL, a slash, and the row's
			    // disPic value; the options show the error icon while loading, when the address is
			    // empty, and when loading fails.
			    imageLoader.displayImage(imageUrl+ "/" +disPic, healthInfoImg, options, animateFirstListener);
			    				    		   		        	
			}catch(Exception e){
				e.printStackTrace();
			}
				    
			return view;
		}	
		
	}	
	
	/**
	 * Fades an image in for 500 ms only the first time its URI finishes loading, so scrolling back
	 * to a row does not animate it again.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so the record of shown URIs is shared by every listener
		 * instance and lasts as long as the class stays loaded.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The URI is recorded only after a non-null bitmap is shown, so a failed load
					// can still fade in on a later attempt.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}	
}
