/*
 * Binds family join messages, both join applications and invitations, into swipeable list rows,
 * and sends the user's answers and deletions to the server. getView wraps each inflated list_item
 * in a SlideView and picks the icon, title, text and button visibility for the row. It decides
 * this from two things: the item's ismy flag ("T" or "F"), and the applyStatus and inviteStatus
 * codes, which it first writes into the msg and time views and then reads back. The accept and
 * reject buttons post the answer and, on success, change the item and the row it is still bound
 * to. An accept also reloads the user's family list into Setting. The delete button calls the
 * registered listener, posts a delete, removes the item from the list and sends what=1 to the
 * static handler, which passes a what=2 message on to PersonNotificationActivity.handler.
 */
package com.norvolor.qinqingbao.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.PersonNotificationActivity;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.MessageInviteItem;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.SlideView;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class HandleAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The list is held by reference, not copied, so removals made in the delete callbacks change
	 * the caller's list too.
	 */
	private List<MessageInviteItem> mMessageItems;
	/**
	 * The constructor casts the given Context to Activity, so building the adapter with any other
	 * Context throws ClassCastException.
	 */
	private Activity mContext;
	private SlideView.OnSlideListener onSlideListener;
	private HandleAdapter adapter;
	private List<String> mImgUrls;
	/**
	 * The delete success callbacks send what=1 here, and it forwards a new Message with what=2 to
	 * PersonNotificationActivity.handler; any other what value is ignored. The handler is static,
	 * so every instance of this adapter shares it.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				android.os.Message message = new android.os.Message();
				message.what = 2;
				PersonNotificationActivity.handler.sendMessage(message);
				break;
			}
		}
	};
	private String invite_URL;
	private String invite_URL1;
	private String playpass_URL;
	private String playpass_URL1;
	/**
	 * Supplies the logged-in user's id for requests and for the row texts, and receives the family
	 * list after an accept.
	 */
	private Setting setting;
	/**
	 * Prefix for avatar URLs: a photo path p becomes BASE_URL + "/fileDownload?path=" + p +
	 * "&width=" + Setting.person_value_s + "&fileType=image".
	 */
	private String head =Setting.BASE_URL+"/fileDownload?path=";
	/**
	 * Assigned only when an accept button is clicked, and then used inside that click's success
	 * callback to reload the families.
	 */
	private HttpHelper helper;
	public BitmapUtils bitmapUtils;
	private String newId=null;

	/**
	 * The adapter keeps a reference to itself in the adapter field, creates one BitmapUtils for
	 * all avatar loads, and creates one Setting to read the login info.
	 */
	public HandleAdapter(Context context, List<MessageInviteItem> msgItems) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = (Activity) context;
		this.mMessageItems = msgItems;
		adapter = this;
		bitmapUtils = new BitmapUtils(context);
		setting = new Setting(context);
	}

	/**
	 * 更新
	 * 
	 * @param datas
	 */
	public void setDatas(List<MessageInviteItem> datas) {
		// Replaces the backing list with the one passed in and redraws, without copying it.
		mMessageItems = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMessageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are plain positions, so an id is not stable for an item once items before it are
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A recycled convertView is always a SlideView built by this method, and its ViewHolder is
		// stored as its tag.
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			// The row layout is inflated without a parent and then set as the SlideView's content,
			// so the ViewHolder lookups in its constructor find the layout's views through the
			// SlideView.
			View itemView = mInflater.inflate(R.layout.list_item, null);
			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(onSlideListener);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		
		final MessageInviteItem item = mMessageItems.get(position);
		holder.item = item;
		// Binding links the item back to its row's SlideView and collapses that row. isEnabled
		// depends on this link, so it only works for items that getView has bound.
		item.slideView = holder.slideView;
		item.slideView.shrink();

		// The status codes are put into msg and time only so the branches below can compare them;
		// each matched branch then overwrites msg with readable text, but time keeps showing the
		// inviteStatus code. If a status is null, TextView shows empty text and no code comparison
		// matches.
		holder.msg.setText(item.getApplyStatus());
		holder.time.setText(item.getInviteStatus());
		newId=item.getUserId();
		// "T" rows are messages this user sent, so every branch under it hides both answer
		// buttons. If ismy is neither "T" nor "F", or no branch matches, the icon, title and
		// buttons keep whatever the recycled row last showed.
		if ("T".equals(item.getIsmy())) {
			//发送者进行操作事
			holder.mInvite_join.setVisibility(View.GONE);
			holder.mInvite_notjoin.setVisibility(View.GONE);
			// The branches are tested in order and the first match wins. For example, applyStatus
			// "0" with inviteStatus "2" fails the applyStatus tests and the "1"/"0" invite test,
			// and then lands in the inviteStatus "2" branch.
			if("1".equals(holder.msg.getText()) && "0".equals(holder.time.getText())){
				//申请事
				if(item.getMasterPhoto()!=null && !item.getMasterPhoto().equals("")){
					try {
						bitmapUtils.display(
								holder.icon,
								head+item.getMasterPhoto() + "&width="
										+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				}else{
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.title.setText(item.getApplyName());
				// Pending application that this user sent: the text names the family being applied
				// to.
				holder.msg.setText("我申请加入【"+item.getFamilyName()+"】");
			}else if("2".equals(holder.msg.getText())){
				//申请事 白名单
				if(item.getMasterPhoto()!=null && !item.getMasterPhoto().equals("")){
					try {
						bitmapUtils.display(
								holder.icon,
								head+item.getMasterPhoto() + "&width="
										+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				}else{
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
				holder.title.setText(item.getApplyName());
				holder.msg.setText(item.getMasterName()+"同意我加入"+"【"+item.getFamilyName()+"】");  
			}else if("3".equals(holder.msg.getText())){
				//申请事   黑名单
				if(item.getUserPhoto()!=null && !item.getUserPhoto().equals("")){
					// For applications that were refused, this branch shows the user's photo,
					// while the accepted-application branch above shows the master's photo.
					try {
						bitmapUtils.display(
								holder.icon,
								head+item.getUserPhoto() + "&width="
										+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				}else{
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
				holder.title.setText(item.getApplyName());
				holder.msg.setText(item.getMasterName()+"拒绝我加入"+"【"+item.getFamilyName()+"】");  
			}else if("1".equals(holder.time.getText()) && "0".equals(holder.msg.getText())){
				//邀请者
				if(item.getInvitePhoto()!=null && !item.getInvitePhoto().equals("")){
					// Pending invitation that this user sent: the message text is set only when
					// the invited name is non-null, so otherwise msg keeps the status code written
					// above.
					try {
						bitmapUtils.display(
								holder.icon,
								head+item.getInvitePhoto() + "&width="
										+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				}else{
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.title.setText(item.getInviterName());
				if(item.getInvitedName()!=null){
					holder.msg.setText("我邀请"+item.getInvitedName()+"加入【"+item.getFamilyName()+"】");  
				}
			}else if("2".equals(holder.time.getText())){
				//邀请者 白名单
				if(item.getInvitePhoto()!=null && !item.getInvitePhoto().equals("")){
					try {
						bitmapUtils.display(
								holder.icon,
								head+item.getInvitePhoto() + "&width="
										+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				}else{
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
				// The logged-in id is compared as a string with the inviter id, so the inviter
				// sees "agreed to join" and other senders see "has joined".
				if(String.valueOf(setting.getLoginInfo().getId()).equals(item.getInviterId())){
					holder.msg.setText(item.getInvitedName()+"同意加入"+"【"+item.getFamilyName()+"】");
				}else{
					holder.msg.setText(item.getInvitedName()+"已加入"+"【"+item.getFamilyName()+"】");
				}
				holder.title.setText(item.getInviterName());
			}else if("3".equals(holder.time.getText())){
				//邀请者 黑名单
				if(item.getInvitePhoto()!=null && !item.getInvitePhoto().equals("")){
					try {
						bitmapUtils.display(
								holder.icon,
								head+item.getInvitePhoto() + "&width="
										+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				}else{
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
				holder.title.setText(item.getInviterName());
				holder.msg.setText(item.getInvitedName()+"拒绝加入"+"【"+item.getFamilyName()+"】");  
			}
		} else if ("F".equals(item.getIsmy())) {
			//操作者进行操作事
			if("1".equals(holder.msg.getText()) && "0".equals(holder.time.getText())){
				//申请事
				holder.mInvite_join.setText("接受");
				// "F" rows are messages that this user must answer. Only the pending application
				// branch here and the pending invitation branch below show the buttons and attach
				// click listeners.
				if(item.getUserPhoto()!=null && !item.getUserPhoto().equals("")){
					try {
						bitmapUtils.display(
								holder.icon,
								head+item.getUserPhoto() + "&width="
										+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				}else{
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.VISIBLE);
				holder.mInvite_notjoin.setVisibility(View.VISIBLE);
				holder.title.setText(item.getApplyName());
				holder.msg.setText(item.getApplyName()+"申请加入"+"【"+item.getFamilyName()+"】");
				// Accepts a pending application. Each bind replaces this listener, so the button
				// always acts on the item bound last.
				holder.mInvite_join.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						helper = new HttpHelper(mContext);
						 HttpUtils http = new HttpUtils();
						 playpass_URL = Setting.BASE_URL
						 		+ "/userFamilyApplyAction/userApplyPassOrNoPass.action";
						 RequestParams params = new RequestParams();
						 // Reads the item at the position captured when the row was bound, not the
						 // item held in holder.item.
						 params.addQueryStringParameter("applyId", mMessageItems.get(position).getApplyId()+"");
						 params.addQueryStringParameter("applyStatus", "2");
						 // When accepting, userId is the logged-in user, who is the one answering.
						 params.addQueryStringParameter("userId", setting.getLoginInfo().getId()+"");
						 
						http.send(HttpRequest.HttpMethod.POST, playpass_URL, params,
								new RequestCallBack<String>() {
									@Override
									public void onStart() {
									}

									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										Toast.makeText(mContext, "已经同意申请",
												Toast.LENGTH_SHORT).show();
										// On success the item records the answer, so a rebind shows
										// the answered row, and both buttons are hidden and the join
										// button is made unclickable. Failures are ignored, so the
										// buttons remain and the user can try again.
										item.setApplyStatus("2");
										item.setVerifier(setting.getLoginInfo().getId());
										// The row may have been recycled for another item before
										// the response arrived, so its views change only if it
										// still shows this item.
										if (holder.item == item) {
											holder.mInvite_join.setText("接受");
											// The setOnClickListener call in a later bind makes
											// the button clickable again, so a recycled row does
											// not keep this disabled state.
											holder.mInvite_join.setClickable(false);
											holder.mInvite_join.setVisibility(View.GONE);
											holder.mInvite_notjoin.setVisibility(View.GONE);
										}
										//重新设置更新
										RequestParams param = new RequestParams();
										// Reloads this user's families with isFilter "T", because
										// accepting can change which families they belong to.
										param.addBodyParameter("isFilter", "T");
										param.addBodyParameter("userId", String.valueOf(setting
												.getLoginInfo().getId()));
										helper.findFamilyByUId(param,
												new HttpHelper.StateListener2() {
													@Override
													public void onResponse(int flag, String message) {
														// Flag 0 shows a failure toast and flag 1 stores the
														// parsed FamilyInfo list in Setting; any other flag
														// does nothing.
														if (flag == 0)
															ToastUtil.showToast(mContext,
																	"获取家庭信息失败");
														if (flag == 1) {
															setting.setFamilyInfos(JSONObject
																	.parseArray(message,
																			FamilyInfo.class));

														}
													}
												});
									}
									@Override
									public void onFailure(HttpException error,
											String msg) {
									}
								});
					}
				});
				holder.mInvite_notjoin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 HttpUtils http = new HttpUtils();
						 playpass_URL = Setting.BASE_URL
						 		+ "/userFamilyApplyAction/userApplyPassOrNoPass.action";
						 RequestParams params = new RequestParams();
						 params.addQueryStringParameter("applyId", mMessageItems.get(position).getApplyId()+"");
						 params.addQueryStringParameter("applyStatus", "3");
						 // Unlike the accept request, the reject request sends the applicant's
						 // user id from the item as userId.
						 params.addQueryStringParameter("userId", mMessageItems.get(position).getUserId()+"");
						 http.send(HttpRequest.HttpMethod.POST, playpass_URL, params,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									Toast.makeText(mContext, "已经拒绝申请",
											Toast.LENGTH_SHORT).show();
									item.setApplyStatus("3");
									// The item status is recorded even when the row has been
									// recycled, so the next bind shows the applicant-refused text.
									if (holder.item != item) {
										return;
									}
									holder.mInvite_notjoin.setText("忽略");
									holder.mInvite_notjoin.setClickable(false);
									holder.mInvite_join.setVisibility(View.GONE);
									holder.mInvite_notjoin.setVisibility(View.GONE);
								}

								@Override
								public void onFailure(HttpException error, String msg) {

								}
							});
					}
				});
			}else if("1".equals(holder.time.getText()) && "0".equals(holder.msg.getText())){
				//被邀请者
				holder.mInvite_join.setText("接受");
				// Pending invitation to this user: both buttons are shown, and the invitation
				// requests send only inviteId and inviteStatus.
				holder.mInvite_join.setVisibility(View.VISIBLE);
				holder.mInvite_notjoin.setVisibility(View.VISIBLE);
				if(item.getInvitePhoto()!=null && !item.getInvitePhoto().equals("")){
					try {
						bitmapUtils.display(
								holder.icon,
								head+item.getInvitePhoto() + "&width="
										+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				}else{
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.VISIBLE);
				holder.mInvite_notjoin.setVisibility(View.VISIBLE);
				holder.title.setText(item.getInviterName());
				holder.msg.setText(item.getInviterName()+"邀请我加入"+"【"+item.getFamilyName()+"】");
				holder.mInvite_join.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The helper is created here because the success callback below needs it
						// to reload the families.
						helper = new HttpHelper(mContext);
						 HttpUtils http = new HttpUtils();
						 invite_URL = Setting.BASE_URL
						 		+ "/userFamilyInviteAction/userInvitePassOrNoPass.action";
						 RequestParams params = new RequestParams();
						 params.addQueryStringParameter("inviteId", mMessageItems.get(position).getInviteId()+"");
						 params.addQueryStringParameter("inviteStatus", "2");
						http.send(HttpRequest.HttpMethod.POST, invite_URL, params,
								new RequestCallBack<String>() {
									@Override
									public void onStart() {
									}

									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										Toast.makeText(mContext, "已经同意邀请",
												Toast.LENGTH_SHORT).show();
										item.setInviteStatus("2");
										// Same rebind check as for applications: only a row that
										// still shows this item is changed.
										if (holder.item == item) {
											holder.mInvite_join.setText("接受");
											holder.mInvite_join.setClickable(false);
											holder.mInvite_join.setVisibility(View.GONE);
											holder.mInvite_notjoin.setVisibility(View.GONE);
										}
										//重新设置更新
										RequestParams param = new RequestParams();
										param.addBodyParameter("isFilter", "T");
										param.addBodyParameter("userId", String.valueOf(setting
												.getLoginInfo().getId()));
										helper.findFamilyByUId(param,
												new HttpHelper.StateListener2() {
													@Override
													public void onResponse(int flag, String message) {
														if (flag == 0)
															ToastUtil.showToast(mContext,
																	"获取家庭信息失败");
														if (flag == 1) {
															//记录已加入的家庭信息
															setting.setFamilyInfos(JSONObject
																	.parseArray(message,
																			FamilyInfo.class));

														}
													}
												});
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {

									}
								});
					}
				});
				holder.mInvite_notjoin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 HttpUtils http = new HttpUtils();
						 playpass_URL = Setting.BASE_URL
						 		+ "/userFamilyInviteAction/userInvitePassOrNoPass.action";
						 RequestParams params = new RequestParams();
						 params.addQueryStringParameter("inviteId", mMessageItems.get(position).getInviteId()+"");
						 params.addQueryStringParameter("inviteStatus", "3");
						 http.send(HttpRequest.HttpMethod.POST, playpass_URL, params,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									Toast.makeText(mContext, "已经拒绝邀请",
											Toast.LENGTH_SHORT).show();
									item.setInviteStatus("3");
									// If the row now shows another item, only the item's status is
									// updated, and the next bind renders it as a refused
									// invitation.
									if (holder.item != item) {
										return;
									}
									holder.mInvite_notjoin.setText("忽略");
									// After a rejection the item's status is set above and the
									// message text is rewritten in place.
									holder.msg.setText("我拒绝加入【"+item.getFamilyName()+"】");
									holder.mInvite_notjoin.setClickable(false);
									holder.mInvite_notjoin.setVisibility(View.GONE);
									holder.mInvite_join.setVisibility(View.GONE);
								}

								@Override
								public void onFailure(HttpException error, String msg) {
								}
							});
					}
				});
			}else if("2".equals(holder.msg.getText())){
				//申请者 白名单
				if(item.getUserPhoto()!=null && !item.getUserPhoto().equals("")){
					try {
						bitmapUtils.display(
								holder.icon,
								head+item.getUserPhoto() + "&width="
										+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				}else{
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.title.setText(item.getApplyName());
				if(item.getVerifier()+""!=null && item.getVerifier()+""!=""){
					if(setting.getLoginInfo().getId() == item.getVerifier()){
						holder.msg.setText("我同意"+item.getApplyName()+"加入"+"【"+item.getFamilyName()+"】");
					}else{
						holder.msg.setText(item.getApplyName()+"已加入"+"【"+item.getFamilyName()+"】");
					}
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
			}else if("2".equals(holder.time.getText())){
				//被邀请 白名单
				if(item.getInvitePhoto()!=null && !item.getInvitePhoto().equals("")){
					try {
						bitmapUtils.display(
								holder.icon,
								head+item.getInvitePhoto() + "&width="
										+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				}else{
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				// An invitation this user accepted: the title shows the inviter's name and the
				// message states the user's own agreement.
				holder.msg.setText("我同意加入【"+item.getFamilyName()+"】");
				holder.title.setText(item.getInviterName());
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
			}else if("3".equals(holder.time.getText())){
				//被邀请  黑名单
				if(item.getInvitePhoto()!=null && !item.getInvitePhoto().equals("")){
					try {
						bitmapUtils.display(
								holder.icon,
								head+item.getInvitePhoto() + "&width="
										+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				}else{
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
				holder.title.setText(item.getInviterName());
				holder.msg.setText("我拒绝加入【"+item.getFamilyName()+"】");
			}else if("3".equals(holder.msg.getText())){
				//申请者 黑名单
				if(item.getUserPhoto()!=null && !item.getUserPhoto().equals("")){
					try {
						bitmapUtils.display(
								holder.icon,
								head+item.getUserPhoto() + "&width="
										+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				}else{
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
				holder.title.setText(item.getApplyName());
				holder.msg.setText("我拒绝"+item.getApplyName()+"加入"+"【"+item.getFamilyName()+"】");
			}
		}

		// Delete runs only when a listener is registered, and the listener is called before the
		// request is sent. Its outcome does not change whether the request goes out.
		holder.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightHandleItemClick(v, position);
					// Application status takes precedence: an item whose applyStatus is "1", "2"
					// or "3" is deleted as an application even if it also has an invite status. If
					// neither status is in that set, no request is sent.
					if ("2".equals(item.getApplyStatus())|| "1".equals(item.getApplyStatus()) || "3".equals(item.getApplyStatus())) {
						HttpUtils http = new HttpUtils();
						playpass_URL1 = Setting.BASE_URL
								+ "/userFamilyApplyAction/delUserApplyed.action";
						RequestParams params = new RequestParams();
						// As with the answer buttons, the id comes from the position captured at
						// bind time.
						params.addQueryStringParameter("applyId", mMessageItems
								.get(position).getApplyId() + "");
						http.send(HttpRequest.HttpMethod.POST, playpass_URL1,
								params, new RequestCallBack<String>() {
									@Override
									public void onStart() {
									}

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										// The item is removed by identity, not by position, and no
										// notifyDataSetChanged is called here; the what=1 message
										// is the only signal sent.
										mMessageItems.remove(item);
										android.os.Message message = new android.os.Message();
										message.what = 1;
										handler.sendMessage(message);
										Toast.makeText(mContext, "已经删除申请",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
									}
								});

					} else if ("2".equals(item.getInviteStatus()) || "1".equals(item.getInviteStatus()) || "3".equals(item.getInviteStatus())) {
						HttpUtils http = new HttpUtils();
						// Invitations are deleted through their own action, using inviteId instead
						// of applyId.
						invite_URL1 = Setting.BASE_URL
								+ "/userFamilyInviteAction/delUserInvited.action";
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("inviteId", mMessageItems
								.get(position).getInviteId() + "");
						http.send(HttpRequest.HttpMethod.POST, invite_URL1,
								params, new RequestCallBack<String>() {
									@Override
									public void onStart() {
									}

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										// Same removal and handler signal as for deleted
										// applications, with a different toast.
										mMessageItems.remove(item);
										android.os.Message message = new android.os.Message();
										message.what = 1;
										handler.sendMessage(message);
										Toast.makeText(mContext, "已经删除邀请",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
									}
								});
					}
				}
			}
		});

		return slideView;
	}

	/**
	 * While this is null, tapping delete does nothing, not even the server request.
	 */
	private onRightHandleItemClickListener mListener = null;

	// 删除按钮的监听接口
	public interface onRightHandleItemClickListener {
		void onRightHandleItemClick(View v, int position);
	}

	/**
	 * Sets the single delete listener, replacing any earlier one.
	 */
	public void setOnRightItemClickListener(onRightHandleItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Caches the row's subviews and the item currently bound, which the async callbacks compare
	 * against before changing views.
	 */
	private static class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView msg;
		public TextView time;
		public SlideView slideView;
		public ViewGroup deleteHolder;
		public Button mInvite_notjoin;
		public Button mInvite_join;
		public TextView del;
		public MessageInviteItem item;

		ViewHolder(View view) {
			slideView = (SlideView) view;
			// The ids are looked up through the SlideView, which holds the inflated list_item as
			// its content.
			mInvite_notjoin = ((Button) view.findViewById(R.id.invite_notjoin));
			mInvite_join = ((Button) view.findViewById(R.id.invite_join));
			icon = ((ImageView) view.findViewById(R.id.icon));
			title = ((TextView) view.findViewById(R.id.title));
			msg = ((TextView) view.findViewById(R.id.msg));
			time = ((TextView) view.findViewById(R.id.time));
			deleteHolder = ((ViewGroup) view.findViewById(R.id.holder));
			del = ((TextView) view.findViewById(R.id.delete));
		}
	}

	// 设置是否可以点击
	@Override
	public boolean isEnabled(int position) {
		// A row is enabled only while isHideRightView() is false. This throws if the item at this
		// position has never been bound, because slideView is set only in getView.
		return !mMessageItems.get(position).slideView.isHideRightView();
	}
}
