/*
 * Lists family addresses with contact, phone, the address name joined to its description, and edit
 * and delete actions. Delete sends the logged-in user id and the address id through HttpHelper; on
 * success it removes the row locally, refreshes, and asks FamilyAddressFragment to recompute the
 * list height. Edit opens UpdataAdressActivity with the row's fields in a Bundle.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.UpdataAdressActivity;
import com.norvolor.qinqingbao.bean.FamilyAddress;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.fragment.FamilyAddressFragment;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class FamilyAddressAdapter extends BaseAdapter {

	private List<FamilyAddress> list;
	private Context context;
	
	private LayoutInflater inflater;
	private HttpHelper helper;
	private Setting setting;
	public FamilyAddressAdapter(Context context,List<FamilyAddress> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new HttpHelper and Setting are created on every bind and stored in fields that the
		// click listeners below read.
		helper = new HttpHelper(context);
		setting = new Setting(context);
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.family_address_list, null);
			holder = new ViewHolder();
			holder.contactTxt = (TextView) convertView.findViewById(R.id.family_address_name);
			holder.phoneTxt = (TextView) convertView.findViewById(R.id.family_address_phone);
			holder.addressTxt = (TextView) convertView.findViewById(R.id.family_address_detail);
			holder.editTxt = (TextView) convertView.findViewById(R.id.family_address_edit);
			holder.delTxt = (TextView) convertView.findViewById(R.id.family_address_delete);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final FamilyAddress address = list.get(position);
		holder.contactTxt.setText(address.getContact());
		holder.phoneTxt.setText(address.getPhone());
		holder.addressTxt.setText(address.getAddressName()+address.getAddressDescription());
		Drawable editDrawable = context.getResources().getDrawable(R.drawable.family_address_update);
		// setCompoundDrawables draws nothing unless bounds are set, so each icon is given a fixed
		// 50×50-pixel box.
		editDrawable.setBounds(0, 0, 50, 50);
		Drawable delDrawable = context.getResources().getDrawable(R.drawable.family_address_delete);
		delDrawable.setBounds(0, 0, 50, 50);
		holder.editTxt.setCompoundDrawables(editDrawable, null, null, null);
		holder.delTxt.setCompoundDrawables(delDrawable, null, null, null);

		/*
		 * 删除事件
		 */
		holder.delTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
				params.addBodyParameter("id",String.valueOf(list.get(position).getId()));
				helper.delFamilyAddressByFID(params, new HttpHelper.StateListener() {
					@Override
					public void onResponse(int flag) {
						// Flag 1 means deleted, 0 means failed; any other value shows no message.
						if(flag == 1){
							Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
							// Removes the item at the position captured when this row was bound.
							list.remove(position);
							FamilyAddressAdapter.this.notifyDataSetChanged();

							// Called after notifyDataSetChanged so the fragment can resize the
							// list to its new row count.
							FamilyAddressFragment.setListViewHeight();
						}else if(flag == 0){
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
						}else if(flag == 2){
							Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		
		holder.editTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The address id is passed under the key "list".
				bundle.putString("list", String.valueOf(list.get(position).getId()));
				bundle.putString("contact", list.get(position).getContact());
				bundle.putString("phone", list.get(position).getPhone());
				bundle.putString("addressName", list.get(position).getAddressName());
				bundle.putString("addressDescription", list.get(position).getAddressDescription());
				intent.putExtras(bundle);
				intent.setClass(context, UpdataAdressActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	static class ViewHolder{
		TextView contactTxt,phoneTxt,addressTxt,editTxt,delTxt;
	}
}
