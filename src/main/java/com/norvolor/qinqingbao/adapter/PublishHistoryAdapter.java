/*
 * Renders a user's post history as a dated timeline. Each row shows month and day taken from the
 * post's addTime, the text with expressions, an optional voice duration, and the first attached
 * picture with a picture count. Voice and attachment data arrive as JSON array strings and are
 * parsed with fastjson on every bind. The connector lines and date labels come from comparing the
 * first ten characters of addTime with the previous row and with the list's last entry.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.AllFamilyUserFeed;
import com.norvolor.qinqingbao.bean.AllUserFeedAttach;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.UserFeedAttachVoice;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PublishHistoryAdapter extends BaseAdapter{
	private Context context;
	private List<AllFamilyUserFeed> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;

	public PublishHistoryAdapter(){

	}
	public PublishHistoryAdapter(Context context, List<AllFamilyUserFeed> list) {
		this.context = context;
		this.list = list;
		// With no placeholder set and reset enabled, the picture slot stays blank until the
		// thumbnail arrives.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.build();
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
		// 每次都新建视图，不复用convertView
		View view = null;
		ViewHolder mHolder=null;
		// The row is freshly inflated every time, so any visibility left unset below keeps the
		// layout's default.
		if(view == null){
			mHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_listview_publishhistory, null, true);
			mHolder.month = ((TextView)view.findViewById(R.id.textView_listviewitem_publishhistory_month));
			mHolder.day = ((TextView)view.findViewById(R.id.textView_listviewitem_publishhistory_day));
			mHolder.line_up = view.findViewById(R.id.line_up_listviewitem_publishhistory);
			mHolder.line_down = view.findViewById(R.id.line_down_listviewitem_publishhistory);
			mHolder.imageView_content = ((ImageView)view.findViewById(R.id.imageView_listviewitem_publishhistory_content));
			mHolder.textView_content = ((TextView)view.findViewById(R.id.textView_listviewitem_publishhistory_content));
			mHolder.textView_pagenum = ((TextView)view.findViewById(R.id.textView_listviewitem_publishhistory_pagenum));
			mHolder.layout_listviewitem_publishhistory_voice = ((LinearLayout)view.findViewById(R.id.layout_listviewitem_publishhistory_voice));
			mHolder.img_listviewitem_publishhistory_voice = ((ImageView)view.findViewById(R.id.img_listviewitem_publishhistory_voice));
			mHolder.txt_listviewitem_publishhistory_duration = ((TextView)view.findViewById(R.id.txt_listviewitem_publishhistory_duration));
			view.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) view.getTag();
		}

		// addTime is read as yyyy-MM-dd: characters 5–6 are the month with a leading zero dropped,
		// and 8–9 the day. A month field of 03 shows as 3月, while the day keeps both digits.
		mHolder.month.setText(list.get(position).getAddTime().substring(5, 7).replaceFirst("^0", "")+"月");
		mHolder.day.setText(list.get(position).getAddTime().substring(8, 10));
		String content=list.get(position).getContent();
		CommonUtils.setExpression(context, content, mHolder.textView_content);

		List<UserFeedAttachVoice> voice=new ArrayList<UserFeedAttachVoice>();
		// Null or empty voice JSON hides the voice row; otherwise only the first clip's duration
		// is shown, followed by two apostrophes.
		if(TextUtils.isEmpty(list.get(position).getUserFeedAttachVoice())){
			mHolder.layout_listviewitem_publishhistory_voice.setVisibility(View.GONE);
		}else{
			mHolder.layout_listviewitem_publishhistory_voice.setVisibility(View.VISIBLE);
			voice = JSON.parseArray(list.get(position).getUserFeedAttachVoice(),UserFeedAttachVoice.class);
			mHolder.txt_listviewitem_publishhistory_duration.setText(voice.get(0).getVoiceduration()+"''");
		}
		
		// The first row has no connector above; its lower connector is hidden when it shares a
		// date with the last row.
		if(position ==0){
			mHolder.line_up.setVisibility(View.INVISIBLE);
			if(list.get(position).getAddTime().subSequence(0, 10).equals(list.get(list.size()-1).getAddTime().subSequence(0, 10))){
				mHolder.line_down.setVisibility(View.INVISIBLE);
			}
		}

		List<AllUserFeedAttach> attachs = new ArrayList<AllUserFeedAttach>();
		// A parse failure is swallowed, leaving the empty list; a post without pictures ("") parses to
		// null. Either way the image and count stay hidden.
		try{
			attachs = JSON.parseArray(list.get(position).getUserFeedAttach(), AllUserFeedAttach.class);
		}catch(Exception e){
		}

		if(attachs == null || attachs.size() == 0){
			mHolder.imageView_content.setVisibility(View.GONE);
			mHolder.textView_pagenum.setVisibility(View.GONE);
		}else{
			mHolder.imageView_content.setVisibility(View.VISIBLE);
			mHolder.textView_pagenum.setVisibility(View.VISIBLE);
			// The thumbnail is the first attachment, requested 100 px wide, with a slash put
			// before its stored path.
			imageLoader.displayImage(Setting.BASE_URL+"/fileDownload?path=/"+ attachs.get(0).getResourceUrl()+"&width="+"100"+"&fileType=image", mHolder.imageView_content, options);
			// The count label is the number of attachments followed by 张, e.g. 3张.
			mHolder.textView_pagenum.setText(attachs.size()+"张");
		}

		// For later rows the lower connector hides when the date matches the last row's, and the
		// upper one then hides too if the previous row has the same date. Month and day hide when
		// the previous row has the same date, so each date prints once per run. With dates D1, D1,
		// D2, row 1 shows its lower connector and hides its date; row 2 shows its date and upper
		// connector and hides the lower one.
		if(position > 0){
			if(list.get(position).getAddTime().subSequence(0, 10).equals(list.get(list.size()-1).getAddTime().subSequence(0, 10))){
				mHolder.line_down.setVisibility(View.INVISIBLE);
				if(list.get(position).getAddTime().subSequence(0, 10).equals(list.get(position-1).getAddTime().subSequence(0, 10))){
					mHolder.line_up.setVisibility(View.INVISIBLE);
				}else{
					mHolder.line_up.setVisibility(View.VISIBLE);
				}
			}else{
				mHolder.line_down.setVisibility(View.VISIBLE);
			}
			if(list.get(position).getAddTime().subSequence(0, 10).equals(list.get(position-1).getAddTime().subSequence(0, 10))){
				mHolder.month.setVisibility(View.INVISIBLE);
				mHolder.day.setVisibility(View.INVISIBLE);
			}else{
				mHolder.month.setVisibility(View.VISIBLE);
				mHolder.day.setVisibility(View.VISIBLE);
			}
		}
		// The last row never draws a lower connector.
		if(position == list.size()-1){
			mHolder.line_down.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	/**
	 * Row view references, filled once per inflated row and stored in its tag.
	 */
	class ViewHolder{
		private TextView month;
		private TextView day;
		private View line_up;
		private View line_down;
		private ImageView imageView_content;
		private TextView textView_content;
		private TextView textView_pagenum;
		private LinearLayout layout_listviewitem_publishhistory_voice;//语音
		private ImageView img_listviewitem_publishhistory_voice;//语音播放按钮
		private TextView txt_listviewitem_publishhistory_duration;//播放时长
	}

	/**
	 * Html image getter that treats the source string as a drawable resource id and bounds the
	 * drawable to three quarters of its natural size, e.g. a 48×48 icon becomes 36×36. A
	 * non-numeric source makes parseInt throw NumberFormatException.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {  
		@Override  
		public Drawable getDrawable(String source) {  
			int id=Integer.parseInt(source);
			Drawable d = context.getResources().getDrawable(id);  
			d.setBounds(0, 0, d.getIntrinsicWidth()*3/4, d.getIntrinsicHeight()*3/4);  
			return d;  
		}  
	};  

}
