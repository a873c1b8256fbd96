/*
 * Feeds a ListView with MobileInfo rows, showing each entry's set nickname, nickname and phone in
 * three EditTexts of the friends_show_list layout. Row views are recycled, with their looked-up
 * children cached in a ViewHolder stored as the view tag. The choiceItem value, set from outside,
 * decides which rows show their menu layout, and a change takes effect only when rows are next
 * bound.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.MobileInfo;

import java.util.List;

public class AddFriendsShowAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	private ListView listView;
	/**
	 * Starts at 0, which hides the menu on every row; nonzero values are compared with MobileInfo
	 * ids in getView.
	 */
	private int choiceItem;
	private List<MobileInfo> list;
	private boolean isClick;
	
	
	public AddFriendsShowAdapter(Context context,List<MobileInfo> list,ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.listView = listView;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friends_show_list, null);
			holder = new ViewHolder();
			holder.memberRemarkName = (EditText)convertView.findViewById(R.id.friends_show_remark_name);
			holder.memberTrueName = (EditText)convertView.findViewById(R.id.friends_show_true_name);
			holder.memberPhone = (EditText)convertView.findViewById(R.id.friends_show_phone);
			holder.editLayout = (LinearLayout)convertView.findViewById(R.id.friends_show_edit_layout);
			holder.memberMenu = (LinearLayout)convertView.findViewById(R.id.friends_show_memu);
			// Caching the children in the tag lets recycled rows skip the findViewById lookups on
			// later binds.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		//设置值
		holder.memberRemarkName.setText(list.get(position).getSettedNickName());
		holder.memberTrueName.setText(list.get(position).getNickname());
		holder.memberPhone.setText(list.get(position).getPhone());
		// Rows whose id is 0 show the menu whenever any choice is set; other rows show it only
		// when their id matches. With choiceItem 5, ids 5 and 0 show it and id 7 does not.
		if(list.get(position).getId() == 0){
			if (choiceItem == 0) {
				holder.memberMenu.setVisibility(View.GONE);
			}else{
				holder.memberMenu.setVisibility(View.VISIBLE);
			}
		}else{
			if (choiceItem != list.get(position).getId()) {
				holder.memberMenu.setVisibility(View.GONE);
			}else{
				holder.memberMenu.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	public static class ViewHolder{
		EditText memberRemarkName;
		EditText memberTrueName;
		EditText memberPhone;
		ImageView memberPhoto;
		ImageView memberPhotoSign;
		ImageView memberPhotoBg;
		LinearLayout memberMenu;
		LinearLayout editLayout;
		LinearLayout transferLayout;
		LinearLayout exitLayout;
	}
	
	public int getChoiceItem() {
		return choiceItem;
	}
	/**
	 * Does not refresh the list itself; rows redraw with the new choice on their next getView.
	 */
	public void setChoiceItem(int choiceItem) {
		this.choiceItem = choiceItem;
	}
}
