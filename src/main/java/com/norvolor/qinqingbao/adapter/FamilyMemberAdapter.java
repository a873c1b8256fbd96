/*
 * Binds a list of FamilyMember entries to ListView rows, reusing each row's views through a
 * ViewHolder kept in the row's tag. getView loads the member's photo through the shared
 * ImageLoader. It then chooses which buttons and badges to show by comparing the logged-in user's
 * id from Setting with the row's user id and with the id returned by getMaster. choiceItem, set
 * from outside, is a user id, and only the row with that id shows the member menu. Photo taps go
 * to the listener given to setPhotoOnClickListener.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.FamilyMember;
import com.norvolor.qinqingbao.bean.Setting;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 家庭成员adapter
 *
 */
public class FamilyMemberAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<FamilyMember> list;
	private Setting setting;
	private ListView listView;
	
	/**
	 * Holds a user id, not a list position; getView compares it with getUserID. It is 0 until
	 * setChoiceItem is called.
	 */
	private int choiceItem;
	
	/**
	 * May stay null, in which case photo taps do nothing.
	 */
	private PhotoOnClickListener photoOnClickListener;
	
	public FamilyMemberAdapter(Context context,ListView listView,List<FamilyMember> list){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.listView = listView;
		// Read on every getView call for the logged-in user's id.
		setting = new Setting(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows list order rather than the member.
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated only when no recycled row is offered; otherwise the holder stored in
		// the tag is reused.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.family_member_list, null);
			holder = new ViewHolder();
			holder.memberPhoto = (ImageView)convertView.findViewById(R.id.family_member_photo);
			holder.memberPhotoBg = (ImageView)convertView.findViewById(R.id.family_member_photo_bg);
			holder.memberPhotoSign = (ImageView)convertView.findViewById(R.id.family_member_photo_sign);
			holder.memberRemarkName = (TextView)convertView.findViewById(R.id.family_member_remark_name);
			holder.memberTrueName = (TextView)convertView.findViewById(R.id.family_member_true_name);
			holder.memberPhone = (TextView)convertView.findViewById(R.id.family_member_phone);
			holder.editLayout = (LinearLayout)convertView.findViewById(R.id.family_member_edit_layout);
			holder.transferLayout = (LinearLayout)convertView.findViewById(R.id.family_member_transfer_layout);
			holder.exitLayout = (LinearLayout)convertView.findViewById(R.id.family_member_exit_layout);
			holder.memberMenu = (LinearLayout)convertView.findViewById(R.id.family_member_memu);
			holder.quit_layout = (LinearLayout)convertView.findViewById(R.id.family_member_quit_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Set on every bind, so a recycled row's photo view carries the current member's id.
		holder.memberPhoto.setTag(list.get(position).getUserID());
		// Built anew on each getView call; photos are cached both in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		// The URL is BASE_DOWNLOAD_URL followed by the photo value and the medium width from
		// Setting.person_value_m.
		if(list.get(position).getPhoto() != null){
			//从imageloader里面得到数据
			ImageLoader.getInstance().displayImage(Setting.BASE_DOWNLOAD_URL+list.get(position).getPhoto()+"&width="+Setting.person_value_m+"&fileType=image", holder.memberPhoto, options,new ImageLoadingListener() {
						public void onLoadingStarted(String imageUri, View view) {
						}
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// A failed load falls back to the default header drawable.
							holder.memberPhoto.setImageResource(R.drawable.img_header_s);
						}
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							//加载完成之后
							Log.i("infog", "成员头像加载完成");
							// A completed load with no bitmap also falls back to the default
							// header.
							if(loadedImage != null){
								holder.memberPhoto.setImageBitmap(loadedImage);
							}else{
								holder.memberPhoto.setImageResource(R.drawable.img_header_s);
							}
						}
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}else{
			// A member with no photo gets the default header directly, so a recycled row never
			// keeps the previous member's picture.
			holder.memberPhoto.setImageResource(R.drawable.img_header_s);
		}
		
		// Reattached on every bind so the click reports this row's position, not the position the
		// recycled view had before.
		holder.memberPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(photoOnClickListener != null)
					photoOnClickListener.photoClick(position);
			}
		});
		
		// Reset first because each branch below only turns some views on, and a recycled row could
		// still show another member's badges.
		holder.memberPhotoBg.setVisibility(View.INVISIBLE);
		holder.memberPhotoSign.setVisibility(View.INVISIBLE);
		holder.exitLayout.setVisibility(View.GONE);
		
		// If the logged-in user is the master, their own row shows exit and both badges and hides
		// transfer and quit, while other rows show transfer and quit. Otherwise quit is hidden,
		// the user's own row shows exit and the background badge, and the master's row shows the
		// master sign. getMaster rescans the whole list for each row.
		if(setting.getLoginInfo().getId() == getMaster()){
			if(list.get(position).getUserID() == setting.getLoginInfo().getId()){
				holder.transferLayout.setVisibility(View.GONE);
				holder.exitLayout.setVisibility(View.VISIBLE);
				holder.memberPhotoBg.setVisibility(View.VISIBLE);
				holder.memberPhotoSign.setVisibility(View.VISIBLE);
				holder.quit_layout.setVisibility(View.GONE);
			}else{
				holder.transferLayout.setVisibility(View.VISIBLE);
				holder.quit_layout.setVisibility(View.VISIBLE);
			}
		}else{
			holder.quit_layout.setVisibility(View.GONE);
			if(list.get(position).getUserID() == setting.getLoginInfo().getId()){
				holder.exitLayout.setVisibility(View.VISIBLE);//显示退出家庭按钮
				holder.memberPhotoBg.setVisibility(View.VISIBLE);//显示头像标示
			}else if(list.get(position).getIsmaster().equals("T")){
				holder.memberPhotoSign.setVisibility(View.VISIBLE);//显示家长标示
			}
		}
		
		// Falls back to the nick name when the set nickname is null or empty.
		if(list.get(position).getSettedNickName() == null || "".equals(list.get(position).getSettedNickName())){
			holder.memberRemarkName.setText(list.get(position).getNickName());
		}else{
			holder.memberRemarkName.setText(list.get(position).getSettedNickName());
		}
		holder.memberTrueName.setText(list.get(position).getNickName());
		//在视图绘制前监听事件
		holder.memberTrueName.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				// Removed on its first call, so each registration runs once; it only logs the
				// measured width and the screen density.
				holder.memberTrueName.getViewTreeObserver().removeOnPreDrawListener(this);
				int true_width = holder.memberTrueName.getWidth();
				Log.i("infog", "true_width:" + true_width);

				float density = context.getResources().getDisplayMetrics().density;
				Log.i("infog", "density:" + density);
				
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});

		holder.memberPhone.setText(list.get(position).getPhone());
		// With the default choiceItem of 0, no row shows the menu unless a member's user id is 0.
		holder.memberMenu.setVisibility((choiceItem == list.get(position).getUserID()?View.VISIBLE:View.GONE));//通过这里来控制和查看后面三个按钮的展示
		return convertView;
	}

	public int getChoiceItem() {
		return choiceItem;
	}

	public void setChoiceItem(int choiceItem) {
		this.choiceItem = choiceItem;
	}
	
	/**
	 * Scans the whole list, and the last member marked "T" wins. For ids 5 ("T") and 8 ("F") it
	 * returns 5, and it returns 0 when no member is marked.
	 */
	public int getMaster(){
		int ismaster = 0;
		for(FamilyMember fm :list){
			if(fm.getIsmaster().equals("T")){//判断是否是家长
				ismaster = fm.getUserID();
			}
		}
		return ismaster;
	}
	
	/**
	 * 获取登录用户所在的索引
	 * @return
	 */
	public int getLoginUserPosition(){
		// Stays 0 when the logged-in user is not in the list, which is the same value as a match
		// at the first position. The last match wins.
		int index = 0;
		for(int i=0;i<=list.size()-1;i++){
			FamilyMember fm = list.get(i);
			if(fm.getUserID() == setting.getLoginInfo().getId()){
				index = i;
			}
		}
		return index;
	}
	
	public static class ViewHolder{
		ImageView memberPhoto;//成员照片
		ImageView memberPhotoBg;//照片背景（登录用户的标识）
		ImageView memberPhotoSign;//照片标识（家长的标识）
		TextView memberRemarkName;//备注名称
		TextView memberTrueName;//真实名称
		TextView memberPhone;//号码
		LinearLayout editLayout;//编辑层
		LinearLayout transferLayout;//转让层
		LinearLayout exitLayout;//退出家庭层
		LinearLayout memberMenu;//成员菜单
		/**
		 * Shown only on other members' rows, and only when the logged-in user is the master.
		 */
		LinearLayout quit_layout;
	}

	/**
	 * 点击头像事件
	 */
	public interface PhotoOnClickListener{
		/**
		 * Receives the adapter position of the tapped row.
		 */
		public void photoClick(int position);
	}
	
	/**
	 * 设置点击头像事件
	 * @param photoOnClickListener
	 */
	public void setPhotoOnClickListener(PhotoOnClickListener photoOnClickListener){
		// Replaces any earlier listener, and null turns photo taps off.
		this.photoOnClickListener = photoOnClickListener;
	}
	
}
