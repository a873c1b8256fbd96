/*
 * Binds a list of family join applications and invitations to swipeable rows, and lets the user
 * accept, reject or delete them over HTTP. getView wraps each row's layout in a SlideView. It then
 * picks one display case from the item's Ismy flag and its apply and invite status codes, and sets
 * the avatar, title and message text for that case. Rows awaiting the user's answer get accept and
 * reject buttons; a successful request writes the new status back into the shared item, and an
 * accept also reloads the user's family list into Setting. When a right-item listener is
 * registered, the delete control notifies it, deletes the entry on the server, removes the item
 * from the list and posts to the static handler, which relays to PersonNotificationActivity.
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

/**
 * The list given to the constructor or to setDatas is held by reference, not copied. Successful
 * deletes remove items from that same list, so the caller's list changes too.
 */
public class SlideAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MessageInviteItem> mMessageItems;
	private Activity mContext;
	private SlideAdapter adapter;
	public BitmapUtils bitmapUtils;
	/**
	 * Prefix for avatar URLs. A photo path p becomes BASE_URL + "/fileDownload?path=" + p +
	 * "&width=" + Setting.person_value_s + "&fileType=image".
	 */
	private String head = Setting.BASE_URL + "/fileDownload?path=";
	/**
	 * Shared by every adapter instance. A message with what == 1, posted after a successful
	 * delete, is forwarded to PersonNotificationActivity.handler as a new message with what == 3.
	 * Other codes are ignored.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Message message = new Message();
				message.what = 3;
				PersonNotificationActivity.handler.sendMessage(message);
				break;
			}
		}
	};
	/**
	 * The URL fields and helper below are reassigned inside click handlers each time a button is
	 * pressed. They are not set up in the constructor.
	 */
	private String newId = null;
	private Setting setting;
	private String playpass_URL;
	private String playpass_URL1;
	private HttpHelper helper;
	private String invite_URL;
	private String invite_URL1;

	/**
	 * The context is cast to Activity, so passing a plain Context throws ClassCastException. The
	 * Setting built here supplies the logged-in user's id to every branch and request below.
	 */
	public SlideAdapter(Context context, List<MessageInviteItem> datas) {
		mInflater = LayoutInflater.from(context);
		this.mContext = (Activity) context;
		this.mMessageItems = datas;
		adapter = this;
		bitmapUtils = new BitmapUtils(context);
		setting = new Setting(context);
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param datas
	 */
	public void setDatas(List<MessageInviteItem> datas) {
		// Click handlers already attached read ids through mMessageItems.get(position) when
		// clicked, so after this swap they read from the new list.
		this.mMessageItems = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMessageItems.size();
	}

	@Override
	public Object getItem(int i) {
		return mMessageItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so it does not follow an item when the list changes.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every view this method returns is a SlideView, so a recycled convertView can be cast
		// back and reuse the holder stored in its tag.
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			// A new row inflates list_item and wraps it as the content of a SlideView. The holder
			// looks its children up through that SlideView.
			View itemView = mInflater.inflate(R.layout.list_item, null);
			slideView = new SlideView(mContext);

			slideView.setContentView(itemView);

			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(onSlideListener);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		final MessageInviteItem messageInviteItem = mMessageItems.get(position);
		// Recording the bound item lets the asynchronous callbacks below tell whether this
		// recycled row still shows the item they were started for.
		holder.item = messageInviteItem;
		messageInviteItem.slideView = holder.slideView;
		// The item keeps a reference to its row's SlideView, which isEnabled reads. shrink closes
		// any swipe left open by the item this row showed before.
		messageInviteItem.slideView.shrink();

		// The raw apply status goes into msg and the invite status into time. The branches below
		// read these texts back as selectors, and most of them then overwrite msg with the
		// readable sentence.
		holder.msg.setText(messageInviteItem.getApplyStatus());
		holder.time.setText(messageInviteItem.getInviteStatus());
		newId = messageInviteItem.getUserId();

		// Ismy "T" rows only report status, so both buttons are hidden. Branches are tried in
		// order, so applyStatus "2" with inviteStatus "2" takes the apply branch. applyStatus "0"
		// with inviteStatus "2" falls through to the invite branch.
		if ("T".equals(messageInviteItem.getIsmy())) {
			holder.mInvite_join.setVisibility(View.GONE);
			holder.mInvite_notjoin.setVisibility(View.GONE);
			// applyStatus "1" with inviteStatus "0": the user's own pending application, shown
			// with the master photo and the family name.
			if ("1".equals(holder.msg.getText())
					&& "0".equals(holder.time.getText())) {
				// A null or empty photo falls back to img_header_s. Any exception thrown while
				// starting the image load is swallowed, leaving the icon as it was.
				if (messageInviteItem.getMasterPhoto() != null
						&& !messageInviteItem.getMasterPhoto().equals("")) {
					try {
						bitmapUtils.display(holder.icon, head
								+ messageInviteItem.getMasterPhoto()
								+ "&width=" + Setting.person_value_s
								+ "&fileType=image");
					} catch (Exception e) {
					}
				} else {
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.title.setText(messageInviteItem.getApplyName());
				holder.msg.setText("我申请加入【"
						+ messageInviteItem.getFamilyName() + "】");
			} else if ("2".equals(holder.msg.getText())) {
				if (messageInviteItem.getMasterPhoto() != null
						&& !messageInviteItem.getMasterPhoto().equals("")) {
					try {
						bitmapUtils.display(holder.icon, head
								+ messageInviteItem.getMasterPhoto()
								+ "&width=" + Setting.person_value_s
								+ "&fileType=image");
					} catch (Exception e) {
					}
				} else {
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
				holder.title.setText(messageInviteItem.getApplyName());
				holder.msg.setText(messageInviteItem.getMasterName() + "同意我加入"
						+ "【" + messageInviteItem.getFamilyName() + "】");
			} else if ("3".equals(holder.msg.getText())) {
				if (messageInviteItem.getUserPhoto() != null
						&& !messageInviteItem.getUserPhoto().equals("")) {
					try {
						bitmapUtils.display(holder.icon, head
								+ messageInviteItem.getUserPhoto() + "&width="
								+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				} else {
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
				holder.title.setText(messageInviteItem.getApplyName());
				holder.msg.setText(messageInviteItem.getMasterName() + "拒绝我加入"
						+ "【" + messageInviteItem.getFamilyName() + "】");
			} else if ("1".equals(holder.time.getText())
					&& "0".equals(holder.msg.getText())) {
				if (messageInviteItem.getInvitePhoto() != null
						&& !messageInviteItem.getInvitePhoto().equals("")) {
					try {
						bitmapUtils.display(holder.icon, head
								+ messageInviteItem.getInvitePhoto()
								+ "&width=" + Setting.person_value_s
								+ "&fileType=image");
					} catch (Exception e) {
					}
				} else {
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.title.setText(messageInviteItem.getInviterName());
				if (messageInviteItem.getInvitedName() != null) {
					holder.msg
							.setText("我邀请" + messageInviteItem.getInvitedName()
									+ "加入【" + messageInviteItem.getFamilyName()
									+ "】");
				}
			} else if ("2".equals(holder.time.getText())) {
				if (messageInviteItem.getInvitePhoto() != null
						&& !messageInviteItem.getInvitePhoto().equals("")) {
					try {
						bitmapUtils.display(holder.icon, head
								+ messageInviteItem.getInvitePhoto()
								+ "&width=" + Setting.person_value_s
								+ "&fileType=image");
					} catch (Exception e) {
					}
				} else {
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
				// The logged-in id is turned into a string so it can be compared with the item's
				// inviterId. A match means the user sent this invitation, so the text says the
				// invitee agreed; otherwise it says the invitee has joined.
				if (((setting.getLoginInfo().getId() + ""))
						.equals(messageInviteItem.getInviterId())) {
					holder.msg.setText(messageInviteItem.getInvitedName()
							+ "同意加入【" + messageInviteItem.getFamilyName() + "】");
				} else {
					holder.msg.setText(messageInviteItem.getInvitedName()
							+ "已加入【" + messageInviteItem.getFamilyName() + "】");
				}
				holder.title.setText(messageInviteItem.getInviterName());
			} else if ("3".equals(holder.time.getText())) {
				if (messageInviteItem.getInvitePhoto() != null
						&& !messageInviteItem.getInvitePhoto().equals("")) {
					try {
						bitmapUtils.display(holder.icon, head
								+ messageInviteItem.getInvitePhoto()
								+ "&width=" + Setting.person_value_s
								+ "&fileType=image");
					} catch (Exception e) {
					}
				} else {
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
				holder.title.setText(messageInviteItem.getInviterName());
				holder.msg.setText(messageInviteItem.getInvitedName() + "拒绝加入"
						+ "【" + messageInviteItem.getFamilyName() + "】");
			}
		} else if ("F".equals(messageInviteItem.getIsmy())) {
			// applyStatus "1" with inviteStatus "0": someone's application waiting for this user
			// to approve.
			if ("1".equals(holder.msg.getText())
					&& "0".equals(holder.time.getText())) {
				holder.mInvite_join.setText("接受");
				if (messageInviteItem.getUserPhoto() != null
						&& !messageInviteItem.getUserPhoto().equals("")) {
					try {
						bitmapUtils.display(holder.icon, head
								+ messageInviteItem.getUserPhoto() + "&width="
								+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				} else {
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.VISIBLE);
				holder.mInvite_notjoin.setVisibility(View.VISIBLE);
				holder.title.setText(messageInviteItem.getApplyName());
				holder.msg.setText(messageInviteItem.getApplyName() + "申请加入"
						+ "【" + messageInviteItem.getFamilyName() + "】");
				// The click callbacks capture this holder. When a response arrives, it updates
				// the row only if the row still shows this item.
				final ViewHolder holder1 = holder;
				holder.mInvite_join.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						helper = new HttpHelper(mContext);
						HttpUtils http = new HttpUtils();
						playpass_URL = Setting.BASE_URL
								+ "/userFamilyApplyAction/userApplyPassOrNoPass.action";
						RequestParams params = new RequestParams();
						// The applyId is read from the list at the bound position when the button
						// is pressed. The logged-in user's id goes with it as the approver.
						params.addQueryStringParameter("applyId",
								mMessageItems.get(position).getApplyId() + "");
						params.addQueryStringParameter("applyStatus", "2");
						params.addQueryStringParameter("userId", setting
								.getLoginInfo().getId()
								+ "");
						http.send(HttpRequest.HttpMethod.POST, playpass_URL,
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
										Toast.makeText(mContext, "已经同意申请",
												Toast.LENGTH_SHORT).show();
										// The item records the answer, so a rebind shows the
										// answered row.
										messageInviteItem.setApplyStatus("2");
										// Storing the approver's id lets a later rebind take the
										// applyStatus "2" branch and show the text as this user's
										// own approval.
										messageInviteItem.setVerifier(setting.getLoginInfo().getId());
										if (holder1.item == messageInviteItem) {
											holder1.mInvite_join.setText("接受");
											holder1.mInvite_join
													.setClickable(false);
											holder1.mInvite_join
													.setVisibility(View.GONE);
											holder1.mInvite_notjoin
													.setVisibility(View.GONE);
										}
										// After an approval the user's family list is fetched
										// again with isFilter "T" and stored in Setting. Flag 1
										// parses the result as FamilyInfo records, flag 0 shows a
										// failure toast, and any other flag is ignored.
										RequestParams params = new RequestParams();
										params.addBodyParameter("isFilter", "T");
										params.addBodyParameter("userId", setting
												.getLoginInfo().getId() + "");
										helper.findFamilyByUId(params,new HttpHelper.StateListener2() {
													@Override
													public void onResponse(int flag, String result) {
														if(flag == 1){
															setting.setFamilyInfos(JSONObject.parseArray(result, FamilyInfo.class));
														}else if(flag == 0){
															ToastUtil.showToast(mContext, "获取家庭信息失败");
														}
													}
												});
									}

									// Failures are ignored: the item keeps its pending status and
									// the buttons stay visible, so the user can press again.
									@Override
									public void onFailure(HttpException error,
											String msg) {
									}
								});
					}
				});
				holder.mInvite_notjoin
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								HttpUtils http = new HttpUtils();
								playpass_URL = Setting.BASE_URL
										+ "/userFamilyApplyAction/userApplyPassOrNoPass.action";
								RequestParams params = new RequestParams();
								params.addQueryStringParameter("applyId",
										mMessageItems.get(position).getApplyId()
												+ "");
								params.addQueryStringParameter("applyStatus",
										"3");
								// Unlike the accept request, the reject request sends the item's
								// own userId, not the logged-in user's id.
								params.addQueryStringParameter("userId",
										mMessageItems.get(position).getUserId()
												+ "");
								http.send(HttpRequest.HttpMethod.POST,
										playpass_URL, params,
										new RequestCallBack<String>() {

											@Override
											public void onStart() {

											}

											@Override
											public void onLoading(long total,
													long current,
													boolean isUploading) {

											}

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												Toast.makeText(mContext,
														"已经拒绝申请",
														Toast.LENGTH_SHORT)
														.show();
												// The status is written before the row check, so
												// even a row now showing another item leaves this
												// item marked refused. Its next bind then shows the
												// refused text.
												messageInviteItem.setApplyStatus("3");
												if (holder1.item != messageInviteItem) {
													return;
												}
												holder1.mInvite_notjoin
														.setText("忽略");
												holder1.mInvite_notjoin
														.setClickable(false);
												holder1.mInvite_join
														.setVisibility(View.GONE);
												holder1.mInvite_notjoin
														.setVisibility(View.GONE);
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
											}
										});
							}
						});
			} else if ("1".equals(holder.time.getText())
					&& "0".equals(holder.msg.getText())) {
				holder.mInvite_join.setText("接受");
				holder.mInvite_join.setVisibility(View.VISIBLE);
				holder.mInvite_notjoin.setVisibility(View.VISIBLE);
				if (messageInviteItem.getInvitePhoto() != null
						&& !messageInviteItem.getInvitePhoto().equals("")) {
					try {
						bitmapUtils.display(holder.icon, head
								+ messageInviteItem.getInvitePhoto()
								+ "&width=" + Setting.person_value_s
								+ "&fileType=image");
					} catch (Exception e) {
					}
				} else {
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.VISIBLE);
				holder.mInvite_notjoin.setVisibility(View.VISIBLE);
				holder.title.setText(messageInviteItem.getInviterName());
				holder.msg.setText(messageInviteItem.getInviterName() + "邀请我加入"
						+ "【" + messageInviteItem.getFamilyName() + "】");
				final ViewHolder holder1 = holder;
				/**
				 * 接受按钮事件
				 */
				holder.mInvite_join.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						helper = new HttpHelper(mContext);
						HttpUtils http = new HttpUtils();
						invite_URL = Setting.BASE_URL
								+ "/userFamilyInviteAction/userInvitePassOrNoPass.action";
						RequestParams params = new RequestParams();
						// Only the inviteId and the new status are sent; no user id goes with the
						// invitation answer.
						params.addQueryStringParameter("inviteId",
								mMessageItems.get(position).getInviteId() + "");
						params.addQueryStringParameter("inviteStatus", "2");
						http.send(HttpRequest.HttpMethod.POST, invite_URL,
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
										Toast.makeText(mContext, "已经同意邀请",
												Toast.LENGTH_SHORT).show();
										// The accept path then reloads families exactly as the
										// application accept does, since the user may now belong
										// to a new family.
										messageInviteItem.setInviteStatus("2");
										if (holder1.item == messageInviteItem) {
											holder1.mInvite_join.setText("接受");
											holder1.mInvite_join
													.setClickable(false);
											holder1.mInvite_join
													.setVisibility(View.GONE);
											holder1.mInvite_notjoin
													.setVisibility(View.GONE);
										}
										RequestParams params = new RequestParams();
										params.addBodyParameter("isFilter", "T");
										params.addBodyParameter("userId", setting
												.getLoginInfo().getId() + "");
										helper.findFamilyByUId(params,new HttpHelper.StateListener2() {
													@Override
													public void onResponse(int flag, String result) {
														if(flag == 1){
															setting.setFamilyInfos(JSONObject.parseArray(result, FamilyInfo.class));
														}else if(flag == 0){
															ToastUtil.showToast(mContext, "获取家庭信息失败");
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
				/**
				 * 拒绝按钮事件
				 */
				holder.mInvite_notjoin
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								HttpUtils http = new HttpUtils();
								playpass_URL = Setting.BASE_URL
										+ "/userFamilyInviteAction/userInvitePassOrNoPass.action";
								RequestParams params = new RequestParams();
								params.addQueryStringParameter("inviteId",
										mMessageItems.get(position)
												.getInviteId() + "");
								params.addQueryStringParameter("inviteStatus",
										"3");
								http.send(HttpRequest.HttpMethod.POST,
										playpass_URL, params,
										new RequestCallBack<String>() {

											@Override
											public void onStart() {

											}

											@Override
											public void onLoading(long total,
													long current,
													boolean isUploading) {

											}

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												Toast.makeText(mContext,
														"已经拒绝邀请",
														Toast.LENGTH_SHORT)
														.show();
												messageInviteItem.setInviteStatus("3");
												if (holder1.item != messageInviteItem) {
													return;
												}
												holder1.mInvite_notjoin
														.setText("忽略");
												// A refused invitation also rewrites msg at once to
												// say the user declined to join the family, matching
												// what the inviteStatus "3" branch shows on rebind.
												holder1.msg.setText("我拒绝加入"
														+ "【"
														+ messageInviteItem
																.getFamilyName()
														+ "】");
												holder1.mInvite_notjoin
														.setClickable(false);
												holder1.mInvite_notjoin
														.setVisibility(View.GONE);
												holder1.mInvite_join
														.setVisibility(View.GONE);
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
											}
										});
							}
						});
			} else if ("2".equals(holder.msg.getText())) {
				if (messageInviteItem.getUserPhoto() != null
						&& !messageInviteItem.getUserPhoto().equals("")) {
					try {
						bitmapUtils.display(holder.icon, head
								+ messageInviteItem.getUserPhoto() + "&width="
								+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				} else {
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.title.setText(messageInviteItem.getApplyName());
				if ((messageInviteItem.getVerifier() + "") != null
						&& (messageInviteItem.getVerifier() + "") != "") {
					// When the logged-in id equals the stored verifier, the text is written as the
					// user's own approval. Otherwise it only says the applicant has joined.
					if (setting.getLoginInfo().getId() == messageInviteItem
							.getVerifier()) {
						holder.msg.setText("我同意" + messageInviteItem.getApplyName()
								+ "加入" + "【" + messageInviteItem.getFamilyName()
								+ "】");
					} else {
						holder.msg.setText(messageInviteItem.getApplyName()
								+ "已加入" + "【" + messageInviteItem.getFamilyName()
								+ "】");
					}
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
			} else if ("2".equals(holder.time.getText())) {
				if (messageInviteItem.getInvitePhoto() != null
						&& !messageInviteItem.getInvitePhoto().equals("")) {
					try {
						bitmapUtils.display(holder.icon, head
								+ messageInviteItem.getInvitePhoto()
								+ "&width=" + Setting.person_value_s
								+ "&fileType=image");
					} catch (Exception e) {
					}
				} else {
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.msg.setText("我同意加入" + "【" + messageInviteItem.getFamilyName()
						+ "】");
				holder.title.setText(messageInviteItem.getInviterName());
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
			} else if ("3".equals(holder.time.getText())) {
				if (messageInviteItem.getInvitePhoto() != null
						&& !messageInviteItem.getInvitePhoto().equals("")) {
					try {
						bitmapUtils.display(holder.icon, head
								+ messageInviteItem.getInvitePhoto()
								+ "&width=" + Setting.person_value_s
								+ "&fileType=image");
					} catch (Exception e) {
					}
				} else {
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
				holder.title.setText(messageInviteItem.getInviterName());
				holder.msg.setText("我拒绝加入" + "【" + messageInviteItem.getFamilyName()
						+ "】");
			} else if ("3".equals(holder.msg.getText())) {
				if (messageInviteItem.getUserPhoto() != null
						&& !messageInviteItem.getUserPhoto().equals("")) {
					try {
						bitmapUtils.display(holder.icon, head
								+ messageInviteItem.getUserPhoto() + "&width="
								+ Setting.person_value_s + "&fileType=image");
					} catch (Exception e) {
					}
				} else {
					holder.icon.setImageResource(R.drawable.img_header_s);
				}
				holder.mInvite_join.setVisibility(View.GONE);
				holder.mInvite_notjoin.setVisibility(View.GONE);
				holder.title.setText(messageInviteItem.getApplyName());
				holder.msg.setText("我拒绝" + messageInviteItem.getApplyName()
						+ "加入" + "【" + messageInviteItem.getFamilyName() + "】");
			}
		}
		// The listener is notified first and is the gate: with no listener set, nothing is
		// deleted. Apply status is checked before invite status, so an item with status "1", "2"
		// or "3" in both is deleted as an application.
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
					if ("2".equals(messageInviteItem.getApplyStatus())
							|| "1".equals(messageInviteItem.getApplyStatus())
							|| "3".equals(messageInviteItem.getApplyStatus())) {
						// 申请
						HttpUtils http = new HttpUtils();
						playpass_URL1 = Setting.BASE_URL
								+ "/userFamilyApplyAction/delUserApplyed.action";
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("applyId",
								mMessageItems.get(position).getApplyId() + "");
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
										// Removal is by the captured item object, not by position,
										// so it removes the right entry even if positions shifted
										// while the request was in flight. The what == 1 message
										// then reaches PersonNotificationActivity as what == 3.
										mMessageItems.remove(messageInviteItem);
										Message message = new Message();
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
					} else if ("2".equals(messageInviteItem.getInviteStatus())
							|| "1".equals(messageInviteItem.getInviteStatus())
							|| "3".equals(messageInviteItem.getInviteStatus())) {
						// 邀请
						HttpUtils http = new HttpUtils();
						invite_URL1 = Setting.BASE_URL
								+ "/userFamilyInviteAction/delUserInvited.action";
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("inviteId",
								mMessageItems.get(position).getInviteId() + "");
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
										// Same as the application delete, but against the invite
										// endpoint with the inviteId.
										mMessageItems.remove(messageInviteItem);
										Message message = new Message();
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
		// The same SlideView is returned whether it was new or recycled. Its listeners are
		// replaced on every bind, so old handlers never fire for a new item.
		return slideView;
	}

	/**
	 * This listener is handed to every new SlideView in getView. It is declared here but not
	 * assigned anywhere in this class.
	 */
	private SlideView.OnSlideListener onSlideListener;
	/**
	 * Set through setOnRightItemClickListener. While it is null, the delete control does nothing.
	 */
	private onRightItemClickListener mListener = null;

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	/**
	 * A row is enabled only while its SlideView reports the right view as not hidden. This reads
	 * the slideView field that getView stores on the item, so it depends on that item having been
	 * bound.
	 */
	@Override
	public boolean isEnabled(int position) {
		return mMessageItems.get(position).slideView.isHideRightView() == false;
	}

	/**
	 * Holds the child views of one row plus the item currently bound to it. The item field is what
	 * the asynchronous callbacks compare against before touching the row.
	 */
	private static class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView msg;
		public SlideView slideView;
		public TextView time;
		public TextView del;
		public ViewGroup deleteHolder;
		public Button mInvite_join;
		public Button mInvite_notjoin;
		public MessageInviteItem item;

		/**
		 * The lookups run on the SlideView, which finds the inflated content's children because
		 * that content was set into it before this holder was built.
		 */
		ViewHolder(View view) {
			slideView = (SlideView) view;
			mInvite_notjoin = (Button) view.findViewById(R.id.invite_notjoin);
			mInvite_join = (Button) view.findViewById(R.id.invite_join);
			icon = (ImageView) view.findViewById(R.id.icon);
			title = (TextView) view.findViewById(R.id.title);
			msg = (TextView) view.findViewById(R.id.msg);
			time = (TextView) view.findViewById(R.id.time);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
			del = (TextView) view.findViewById(R.id.delete);
		}
	}
}
