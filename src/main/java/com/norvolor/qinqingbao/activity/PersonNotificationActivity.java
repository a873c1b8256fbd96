/*
 * Loads the logged-in user's family applications and invitations with one POST request and sorts
 * them into two lists: pending items the user still has to handle, and finished items kept as
 * history. onCreate builds both adapters over those lists, then starts the request only when a
 * network is connected. The callback filters the parsed items, sorts them into the two lists,
 * shows or hides each section, and posts message 1 to the static handler. That message refreshes
 * both adapters and resizes both list views. onSlide collapses the last opened SlideView when a
 * different one reports a slide.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.HandleAdapter;
import com.norvolor.qinqingbao.adapter.SlideAdapter;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.MessageInviteItem;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.ListViewCompat;
import com.norvolor.qinqingbao.utils.SlideView;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

//邀请与申请
public class PersonNotificationActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, SlideView.OnSlideListener{
    private Context mContext;
    /**
     * Raw parsed response; parseArray replaces it entirely, then it is filtered in place before
     * sorting.
     */
    private List<MessageInviteItem> mMessageItems;
    /**
     * Backing list of the pending adapter; it is filled only by the response callback and is not
     * cleared before filling.
     */
    private List<MessageInviteItem> list_handle;
    private List<MessageInviteItem> list_history;
    public List<String> imageUrlList;
    private ImageButton manage_image_back;

    /**
     * Last SlideView reported open (status 2); onSlide collapses it when another view slides.
     */
    private SlideView mLastSlideViewWithStatusOn;
    /**
     * Adapters, list views and containers are static so the static handler below can reach them;
     * each onCreate overwrites them with the newest instance's objects.
     */
    private static HandleAdapter mSlideAdapter_handle;
    private static SlideAdapter mSlideAdapter_history;

    private static ListViewCompat lv_handle;
    private static ListViewCompat lv_history;

    private static LinearLayout llyt_handle;
    private static LinearLayout llyt_history;

    private Setting setting;
    private RelativeLayout rl_progress;
    private String inviteURL = Setting.BASE_URL + "/userFamilyApplyAction/findUserApplyAndInvite.action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_notifaction);

        // 将此Activity添加到List中
        MyApplication.getApplication().addActivity(this);

        setting = new Setting(this);
        mContext = this;

        mMessageItems = new ArrayList<MessageInviteItem>();
        list_handle = new ArrayList<MessageInviteItem>();
        list_history = new ArrayList<MessageInviteItem>();
        
        lv_handle = (ListViewCompat) findViewById(R.id.lv_handle);
        lv_history = (ListViewCompat) findViewById(R.id.lv_history);
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress_notifaction);
        
        llyt_handle = (LinearLayout) findViewById(R.id.llyt_handle);
        llyt_history = (LinearLayout) findViewById(R.id.llyt_history);
        
        manage_image_back = (ImageButton) findViewById(R.id.manage_image_back);
        manage_image_back.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {  
                PersonNotificationActivity.this.finish();  
            }  
        });  
        
        // 初始化邀请列表
        mSlideAdapter_handle = new HandleAdapter(mContext, list_handle);
        lv_handle.setAdapter(mSlideAdapter_handle);
        
        mSlideAdapter_history = new SlideAdapter(mContext, list_history);
        lv_history.setAdapter(mSlideAdapter_history);
        
        // Right-side item actions are registered with empty bodies, so taps on them do nothing
        // here.
        mSlideAdapter_handle.setOnRightItemClickListener(
        		new HandleAdapter.onRightHandleItemClickListener() {
                    @Override
                    public void onRightHandleItemClick(View v, int position) {
                    }
                }
        );


        mSlideAdapter_history.setOnRightItemClickListener(
                new SlideAdapter.onRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View v, int position) {
                    }
                }
        );
        
        // Without a network only a toast is shown; the lists stay empty and no request is made.
        if (!CheckNetwork.isNetworkConnected(this)) {
            Toast.makeText(this,this.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
        } else {
        	getPersonNotifacation();
        }
    }
    
	private void getPersonNotifacation() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// userId goes as a query-string parameter even though the method is POST.
		params.addQueryStringParameter("userId", setting.getLoginInfo().getId()+ "");
		
		http.send(HttpRequest.HttpMethod.POST,inviteURL,params,
					new RequestCallBack<String>() {
						
					@Override
					public void onStart() {
						rl_progress.setVisibility(View.VISIBLE);
					}
	
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg;
						rl_progress.setVisibility(View.GONE);
						// A null result or the literal "0" is treated as no data: the spinner is
						// hidden and nothing else changes.
						if (responseInfo.result != null) {
							if(!responseInfo.result.equals("0")){
								try {
									mMessageItems = JSONObject.parseArray(responseInfo.result, MessageInviteItem.class);
									if(mMessageItems!=null && mMessageItems.size()>0){
										// Walks backwards so removing an item never shifts an
										// element still to be visited. An item is dropped only
										// when applyStatus is "0" and both invitedName and
										// userPhoto are null or empty; e.g. status "0", name ""
										// and photo null is removed, while the same item with a
										// name is kept.
										for (int i = mMessageItems.size(); i > 0; i--) {
											MessageInviteItem mMessageItem = mMessageItems.get(i - 1);
											if ("0".equals(mMessageItem.getApplyStatus())&&
													(mMessageItem.getInvitedName()==null || "".equals(mMessageItem.getInvitedName()))&&
													(mMessageItem.getUserPhoto()==null || "".equals(mMessageItem.getUserPhoto()))) {
												mMessageItems.remove(mMessageItem);
											}
										}
									}

									// 根据不同的状态，添加数据
									for (MessageInviteItem info : mMessageItems) {
										// Pending means either status is 1, and only for items
										// whose ismy is not "T". An item with status 1 and ismy
										// "T" lands in neither list. A null or non-numeric status
										// throws here, and the catch below shows what was sorted
										// so far and an error.
										if (Integer.parseInt(info.getApplyStatus()) == 1 || Integer.parseInt(info.getInviteStatus()) == 1) {
											if(!"T".equals(info.getIsmy())){
												list_handle.add(info);
											}
                                        }
									}
									
									// History takes items where neither status is 1, whatever ismy
									// holds; e.g. apply "2" and invite "0" lands here, while apply
									// "0" and invite "1" went to pending above.
									for (MessageInviteItem info2 : mMessageItems) {
										if (Integer.parseInt(info2.getApplyStatus()) != 1 && Integer.parseInt(info2.getInviteStatus()) != 1) {
										
											list_history.add(info2);
										}
									}
									
									// Each section is shown only when its list has items, so an
									// empty category disappears instead of showing a blank list.
									if(list_handle.size()>0){
										llyt_handle.setVisibility(View.VISIBLE);
									}else{
										llyt_handle.setVisibility(View.GONE);
									}
									
									if(list_history.size()>0){
										llyt_history.setVisibility(View.VISIBLE);
									}else{
										llyt_history.setVisibility(View.GONE);
									}
									
									// Reached both for an empty response array and for one whose
									// items were all filtered out above.
									if (mMessageItems.size()==0) {
										ToastUtil.showToast(PersonNotificationActivity.this, "有申请邀请的信息");
									}
									
									// The refresh goes through the handler; message 1 refreshes
									// both adapters and recomputes both list heights.
									msg = new Message();
									msg.what=1;
									handler.sendMessage(msg);
								} catch (Exception e) {
									// After a parse or status error, whatever was already sorted
									// is still shown and refreshed before the error toast appears.
									llyt_handle.setVisibility(list_handle.size()>0 ? View.VISIBLE : View.GONE);
									llyt_history.setVisibility(list_history.size()>0 ? View.VISIBLE : View.GONE);
									handler.sendEmptyMessage(1);
									Toast.makeText(PersonNotificationActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
	
					@Override
					public void onFailure(HttpException error, String msg) {
						rl_progress.setVisibility(View.GONE);
						Toast.makeText(PersonNotificationActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					}
			});
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * Public and static, so it is reachable without an instance. Case 2 refreshes only the pending
     * list and case 3 only the history list, each after a null check on its adapter. Within this
     * class only message 1 is sent.
     */
    public static Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1:
				mSlideAdapter_handle.notifyDataSetChanged();
				mSlideAdapter_history.notifyDataSetChanged();
				CommonUtils.setListViewHeight(lv_handle);
				CommonUtils.setListViewHeight(lv_history);
				break;
			case 2:
				if(mSlideAdapter_handle!=null){
					mSlideAdapter_handle.notifyDataSetChanged();
					CommonUtils.setListViewHeight(lv_handle);
				}
				break;
			case 3:
				if(mSlideAdapter_history!=null){
					mSlideAdapter_history.notifyDataSetChanged();
					CommonUtils.setListViewHeight(lv_history);
				}
				break;
			default:
				break;
			}
    	};
    };

    @Override
    public void onClick(View v) {
       
    }

    // 如果有滑动打开状态的删除图标就自动关闭
    @Override
    public void onSlide(View view, int status) {
    	// Collapses the previously opened row whenever a different row reports any status, so two
    	// rows are not left open together.
    	if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
    		mLastSlideViewWithStatusOn.shrink();
		}
    	// 2：打开，0：关闭，1：滚动中
    	if (status == 2) {
			// Only an open row is remembered here; closing does not clear the field.
			mLastSlideViewWithStatusOn = (SlideView) view;
			System.out.println("打开了");
		} else if(status == 0){
			System.out.println("关闭了");
		} else if(status == 1){
			System.out.println("滚动中、、、、、、、、、");
		} else {
			System.out.println("未知状态");
		}
    }

}
