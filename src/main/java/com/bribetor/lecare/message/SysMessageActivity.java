/*
 * Lists notices in a pull-to-refresh list that loads pages from the list endpoint. One shared
 * params object carries pageSize, pageNum and userId, and refresh and load-more rewrite pageNum
 * before calling getSysMessage. The lock flag is set in the request's onStart and cleared in its
 * onFinish, so the list listener starts no new request while one is running. Rows are stored in
 * data, which the adapter shares. Tapping a row opens a details screen chosen by its TYPE, and the
 * returned position marks that row as read.
 */
package com.bribetor.lecare.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.bribetor.lecare.information.HealthInfoDetailsActivity;
import com.bribetor.lecare.pojo.ResponseObject;
import com.bribetor.utils.Cache;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

public class SysMessageActivity extends BaseActivity {
    private LinearLayout topLeft;
    private TextView topTitle;
    private XListView listView;
    /**
     * The same list object is handed to the adapter, so any change here followed by
     * notifyDataSetChanged updates the list on screen.
     */
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    private Intent intent;
    private SysMessageAdapter adapter;
    private LinearLayout noDataLayout;
    /**
     * Rows requested per page; also the threshold for deciding whether more pages exist.
     */
    protected int pageSize = Integer.valueOf(ReadProperties.getPropertyByStr("list.pagesize"));
    private RequestParams params;
    protected String imageUrl = ReadProperties.getPropertyByStr("image.url");

    /**
     * Set to 1 in onCreate. Refresh and load-more copy it into the "pageNum" entry in params.
     */
    private int pageNum = 0;
    /**
     * True while a list request is running. Refresh and load-more do nothing while it is set.
     */
    private boolean lock;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shows the error icon while an image loads, for an empty URI and on failure, and caches
     * images in memory and on disk.
     */
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_message);
        try {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.jkzx_icon_error)
                    .showImageForEmptyUri(R.drawable.jkzx_icon_error)
                    .showImageOnFail(R.drawable.jkzx_icon_error)
                    .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                    .build();

            params = new RequestParams();
            // pageNum is set before params is built, so the first request asks for page 1.
            pageNum = 1;
            params.add("pageSize", String.valueOf(pageSize));
            params.add("pageNum", String.valueOf(pageNum));
            params.add("userId", Cache.userinfo.getId());

            topTitle = (TextView)findViewById(R.id.top_title);
            topTitle.setText("通知公告");
            topLeft = (LinearLayout)findViewById(R.id.top_left);
            topLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        intent = new Intent();
                        setResult(80, intent);
                        finish();
                    } catch (Exception e) {
                    }
                }
            });

            listView = (XListView) findViewById(R.id.sys_message_list);
            noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
            // Each touch event on the empty placeholder sends the current params again. Returning
            // false leaves the touch unconsumed.
            noDataLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    getSysMessage(params);
                    return false;
                }
            });

            // The adapter is attached before the first request, so the response handler always has
            // an adapter to notify.
            initData();
            initListView();
            getSysMessage(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        adapter = new SysMessageAdapter(activity, data);
        listView.setAdapter(adapter);
    }

    public void initListView() {
        listView.setPullLoadEnable(true);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int postion, long id) {
                // The list position is one ahead of the data index; for example, list position 1
                // reads data.get(0).
                Map map = data.get(postion - 1);
                // Type "A" rows open the health info screen with request code 100; all other types
                // open MessageInfoActivity with 101.
                if (StringHelper.convertToString(map.get("TYPE")).equals("A")) {

                    intent = new Intent(activity, HealthInfoDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MAP_INFO", (Serializable) map);
                    // The data index, not the list position, is sent, so onActivityResult can use
                    // the returned value directly.
                    intent.putExtra("postion", postion - 1);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);

                } else {
                    intent = new Intent(activity, MessageInfoActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MAP_INFO", (Serializable) map);
                    intent.putExtra("postion", postion - 1);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 101);
                }
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (!lock) {
                    pageNum = 1;
                    params.remove("pageNum");
                    params.add("pageNum", String.valueOf(pageNum));
                    getSysMessage(params);
                }
            }

            @Override
            public void onLoadMore() {
                if (!lock) {
                    // The page number is advanced before the request. A failed request steps it
                    // back, so the same page is asked for again.
                    pageNum = pageNum + 1;
                    params.remove("pageNum");
                    params.add("pageNum", String.valueOf(pageNum));
                    getSysMessage(params);
                }
            }
        });

    }

    /**
     * Ends both the refresh and the load-more indicators, whichever one started the request.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both request codes are handled the same way: the returned position is marked read by
        // setting ISREAD to "1", which the adapter draws in the gray title color.
        int postion = intent.getExtras().getInt("postion");
        data.get(postion).remove("ISREAD");
        data.get(postion).put("ISREAD","1");
        adapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 获取通知公告列表数据
     */
    public void getSysMessage(RequestParams params) {
        HttpUtil.post("/healthMessage/getHealthMessageList", params, new AsyncHttpResponseHandler() {
            CustomProgressDialog progressDialog;

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    ResponseObject resInfo = ProtocolHelper.parserRes(new String(
                            responseBody));
                    // "0" is the success code. Other codes show the server message and step back a
                    // load-more page.
                    if (resInfo.getSuccess().equals("0")) {
                        List<Map<String, String>> ls = resInfo.getList("messageList");

                        if (ls != null && !ls.isEmpty()) {
                            // A full page suggests more rows exist. For example, with pageSize 10,
                            // a page of 10 keeps load-more on and a page of 7 turns it off.
                            if (ls != null && ls.size() >= pageSize) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }

                            // Page 1 replaces the list and later pages append.
                            if (ls != null && ls.size() > 0 && pageNum == 1) {
                                data.clear();
                                data.addAll(ls);
                                adapter.notifyDataSetChanged();
                            }
                            if (ls != null && ls.size() > 0 && pageNum != 1) {
                                data.addAll(ls);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (pageNum == 1) {
                            // A refresh that finds no notices empties the list.
                            data.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // The placeholder is shown only when no rows remain after this response,
                        // whatever page was asked for.
                        noDataLayout.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
                    } else {
                        MsgTools.toast(activity, resInfo.getMsg(), Toast.LENGTH_SHORT);
                        // Page 1 is never decremented, so pageNum stays at least 1.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The dialog is dismissed here even when parsing throws, so it does not stay
                    // on screen.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                MsgTools.toast(activity, "网络不给力", Toast.LENGTH_SHORT);
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again.
                if (pageNum > 1) {
                    pageNum--;
                }
            }

            @Override
            public void onFinish() {
                try {
                    progressDialog.dismiss();
                    super.onFinish();
                    onLoad();
                    // onFinish runs after both success and failure, so the lock is always released
                    // and the indicators stopped.
                    lock = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                try {
                    // The lock is set when the request starts, not when it is queued, so a second
                    // pull just before this runs is not blocked.
                    lock = true;
                    progressDialog = CustomProgressDialog.show(activity,
                            "", "数据加载中,请稍候...", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Builds each row from the keys ISREAD, TITLE, PIC and CREATE_TIME. A new view is inflated on
     * every call and convertView is not reused.
     */
    private class SysMessageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<Map<String, String>> data;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        public SysMessageAdapter(Context context,
                                 List<Map<String, String>> data) {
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
            try {
                convertView = inflater.inflate(R.layout.sys_message_list_item, null);
                Map<String,String> map = data.get(position);

                String isRead = StringHelper.convertToString(map.get("ISREAD"));

                ImageView msgPic = (ImageView)convertView.findViewById(R.id.msg_img);

                TextView msgTitle = (TextView)convertView.findViewById(R.id.msg_title);
                TextView msgTime = (TextView)convertView.findViewById(R.id.msg_time);
                String msg_title = StringHelper.convertToString(map.get("TITLE"));
                String msg_disPic = StringHelper.convertToString(map.get("PIC"));
                String msg_time =  StringHelper.convertToString(map.get("CREATE_TIME"));

                // Shows only the first ten characters of CREATE_TIME. A shorter value throws here
                // and the catch returns the row with its other fields unset.
                msgTime.setText(msg_time.substring(0, 10));

                // Only an ISREAD of "0" gives the dark unread color; any other value, including an
                // empty one, is shown as read.
                if (isRead.equals("0")) {
                    msgTitle.setTextColor(Color.parseColor("#252525"));
                } else {
                    msgTitle.setTextColor(Color.parseColor("#767676"));
                }
                msgTitle.setText(msg_title);
                // The image address is the configured image base, a slash, and the PIC value.
                imageLoader.displayImage(imageUrl + "/"+ msg_disPic, msgPic,options,animateFirstListener);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }


    /**
     * Fades in an image over 500 ms only the first time its URI finishes loading. The URIs already
     * shown are kept in a static synchronized list shared by all rows and adapters.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Checks the URI against the list so a row scrolled back into view appears without
                // fading again.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking for this screen; onPause ends the page it starts.
        com.umeng.analytics.MobclickAgent.onPageStart("SysMessageActivity");
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("SysMessageActivity");
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
}
