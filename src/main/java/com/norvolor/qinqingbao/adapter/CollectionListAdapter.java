/*
 * Feeds a ListView with CollectionBean rows drawn in one of four layouts, picked by the favorite
 * type letter T, S, P or N. getView inflates or reuses a row for that layout, caching its children
 * in a per-type holder kept as the view tag, then fills it: photos and pictures go through the
 * shared ImageLoader, and text goes through convertTextToIcon, which swaps bracketed names for
 * drawable icons. choosePosition marks the one row whose delete icon is drawn in its chosen state.
 * A delete click hands the position and icon to the RemoveCollectionListener and records that row
 * as chosen.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.CollectionBean;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.UserFeedAttach;
import com.norvolor.qinqingbao.bean.UserFeedAttachVoice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.List;

public class CollectionListAdapter extends BaseAdapter {

	/**
	 * Row view types; they must stay 0 to 3 because getViewTypeCount reports 4 and ListView
	 * expects every type to be below that count.
	 */
	static final int ITEM_T = 0;
	static final int ITEM_S = 1;
	static final int ITEM_P = 2;
	static final int ITEM_N = 3;
	
	private Context context;
	private LayoutInflater inflater;
	private List<CollectionBean> collections;

	/**
	 * Shared loader; the options built in the constructor cache each image in memory and on disk
	 * and apply EXIF orientation.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * -1 matches no position, so at first every delete icon uses the family_address_delete
	 * drawable.
	 */
	private int choosePosition = -1;

	public CollectionListAdapter(Context context,
			List<CollectionBean> collections) {
		super();
		this.collections = collections;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	/**
	 * Swaps the backing list without notifying the ListView, so the new rows appear only once the
	 * list rebinds.
	 */
	public void setCollections(List<CollectionBean> collections) {
		this.collections = collections;
	}

	/**
	 * Only stores the value; icons change on the next getView of each row.
	 */
	public void setChoosePosition(int choosePosition) {
		this.choosePosition = choosePosition;
	}

	/**
	 * May stay null; delete clicks then do nothing, and choosePosition is not updated either.
	 */
	private RemoveCollectionListener removeCollectionListener;

	public void setRemoveCollectionListener(
			RemoveCollectionListener removeCollectionListener) {
		this.removeCollectionListener = removeCollectionListener;
	}

	@Override
	public int getCount() {
		return collections.size();
	}

	@Override
	public Object getItem(int position) {
		return collections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		CollectionBean collection = collections.get(position);
		String favoriteType = collection.getFavoriteType();
		// Starts at ITEM_T, so a null or unknown favorite type is drawn with the T layout.
		int type = 0;
		if ("T".equals(favoriteType)) {
			type = ITEM_T;
		} else if ("S".equals(favoriteType)) {
			type = ITEM_S;
		} else if ("P".equals(favoriteType)) {
			type = ITEM_P;
		}else if ("N".equals(favoriteType)) {
			type = ITEM_N;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectionBean collection = collections.get(position);
		ViewHolderT holderT = null;
		ViewHolderS holderS = null;
		ViewHolderP holderP = null;
		ViewHolderN holderN = null;
		int type = getItemViewType(position);
		// Fresh row: inflate the layout for this type and cache its children in a new holder set
		// as the tag.
		if (convertView == null) {
			switch (type) {
			case ITEM_T:
				holderT = new ViewHolderT();
				convertView = inflater.inflate(
						R.layout.item_collection_listview_t, null);
				holderT.userPhoto = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_t_userphoto);
				holderT.delete = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_t_delete);
				holderT.userName = (TextView) convertView
						.findViewById(R.id.item_collection_listview_t_username);
				// The bind switch below sets this view again from getReferUserName, so this value
				// does not stay.
				holderT.userName.setText(collection.getNickname());
				holderT.content = (TextView) convertView
						.findViewById(R.id.item_collection_listview_t_content);
				holderT.date = (TextView) convertView
						.findViewById(R.id.item_collection_listview_t_date);
				holderT.delete = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_t_delete);
				convertView.setTag(holderT);
				break;
			case ITEM_S:
				holderS = new ViewHolderS();
				convertView = inflater.inflate(
						R.layout.item_collection_listview_s, null);
				holderS.userPhoto = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_s_userphoto);
				holderS.delete = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_s_delete);
				holderS.userName = (TextView) convertView
						.findViewById(R.id.item_collection_listview_s_username);
				holderS.soundTime = (TextView) convertView
						.findViewById(R.id.item_collection_listview_s_sound_time);
				holderS.date = (TextView) convertView
						.findViewById(R.id.item_collection_listview_s_date);
				holderS.delete = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_s_delete);
				convertView.setTag(holderS);
				break;
			case ITEM_P:
				holderP = new ViewHolderP();
				convertView = inflater.inflate(
						R.layout.item_collection_listview_p, null);
				holderP.userPhoto = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_p_userphoto);
				holderP.delete = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_p_delete);
				holderP.userName = (TextView) convertView
						.findViewById(R.id.item_collection_listview_p_username);
				holderP.picture = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_p_picture);

				holderP.pictureCount = (TextView) convertView
						.findViewById(R.id.item_collection_listview_p_picture_count);
				holderP.date = (TextView) convertView
						.findViewById(R.id.item_collection_listview_p_date);
				holderP.delete = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_p_delete);
				convertView.setTag(holderP);
				break;
			case ITEM_N:
				holderN = new ViewHolderN();
				convertView = inflater.inflate(
						R.layout.item_collection_listview_t_s_p, null);
				holderN.item_collection_listview_t_s_p_sound = (LinearLayout) convertView
						.findViewById(R.id.item_collection_listview_t_s_p_sound);
				holderN.layout_collection_item_pic = (RelativeLayout) convertView
						.findViewById(R.id.layout_collection_item_pic);
				holderN.pictureCount = (TextView) convertView
						.findViewById(R.id.item_collection_listview_t_s_p_picture_count);
				holderN.userPhoto = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_t_s_p_userphoto);
				holderN.delete = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_t_s_p_delete);
				holderN.userName = (TextView) convertView
						.findViewById(R.id.item_collection_listview_t_s_p_username);
				holderN.content = (TextView) convertView
						.findViewById(R.id.item_collection_listview_t_s_p_content);
				holderN.soundTime = (TextView) convertView
						.findViewById(R.id.item_collection_listview_t_s_p_sound_time);
				holderN.picture = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_t_s_p_picture);
				holderN.date = (TextView) convertView
						.findViewById(R.id.item_collection_listview_t_s_p_date);
				holderN.delete = (ImageView) convertView
						.findViewById(R.id.item_collection_listview_t_s_p_delete);
				convertView.setTag(holderN);
				break;
			default:
				break;
			}
		} else {
			// A recycled view is reused only when its tag holder matches this row's type;
			// otherwise a new view for the right layout is inflated and replaces the one passed
			// in.
			switch (type) {
			case ITEM_T:
				if (convertView.getTag() instanceof ViewHolderT) {
					holderT = (ViewHolderT) convertView.getTag();
				} else {
					holderT = new ViewHolderT();
					convertView = inflater.inflate(
							R.layout.item_collection_listview_t, null);
					holderT.userPhoto = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_t_userphoto);
					holderT.delete = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_t_delete);
					holderT.userName = (TextView) convertView
							.findViewById(R.id.item_collection_listview_t_username);
					holderT.content = (TextView) convertView
							.findViewById(R.id.item_collection_listview_t_content);
					holderT.date = (TextView) convertView
							.findViewById(R.id.item_collection_listview_t_date);
					holderT.delete = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_t_delete);
					convertView.setTag(holderT);
				}
				break;
			case ITEM_S:
				if (convertView.getTag() instanceof ViewHolderS) {
					holderS = (ViewHolderS) convertView.getTag();
				} else {
					holderS = new ViewHolderS();
					convertView = inflater.inflate(
							R.layout.item_collection_listview_s, null);
					holderS.userPhoto = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_s_userphoto);
					holderS.delete = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_s_delete);
					holderS.userName = (TextView) convertView
							.findViewById(R.id.item_collection_listview_s_username);
					holderS.soundTime = (TextView) convertView
							.findViewById(R.id.item_collection_listview_s_sound_time);
					holderS.date = (TextView) convertView
							.findViewById(R.id.item_collection_listview_s_date);
					holderS.delete = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_s_delete);
					convertView.setTag(holderS);
				}
				break;
			case ITEM_P:
				if (convertView.getTag() instanceof ViewHolderP) {
					holderP = (ViewHolderP) convertView.getTag();
				} else {
					holderP = new ViewHolderP();
					convertView = inflater.inflate(
							R.layout.item_collection_listview_p, null);
					holderP.userPhoto = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_p_userphoto);
					holderP.delete = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_p_delete);
					holderP.userName = (TextView) convertView
							.findViewById(R.id.item_collection_listview_p_username);
					holderP.picture = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_p_picture);

					holderP.pictureCount = (TextView) convertView
							.findViewById(R.id.item_collection_listview_p_picture_count);
					holderP.date = (TextView) convertView
							.findViewById(R.id.item_collection_listview_p_date);
					holderP.delete = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_p_delete);
					convertView.setTag(holderP);
				}
				break;
			case ITEM_N:
				if (convertView.getTag() instanceof ViewHolderN) {
					holderN = (ViewHolderN) convertView.getTag();
				} else {
					holderN = new ViewHolderN();
					convertView = inflater.inflate(
							R.layout.item_collection_listview_t_s_p, null);
					holderN.item_collection_listview_t_s_p_sound = (LinearLayout) convertView
							.findViewById(R.id.item_collection_listview_t_s_p_sound);
					holderN.layout_collection_item_pic = (RelativeLayout) convertView
							.findViewById(R.id.layout_collection_item_pic);
					holderN.pictureCount = (TextView) convertView
							.findViewById(R.id.item_collection_listview_t_s_p_picture_count);
					holderN.userPhoto = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_t_s_p_userphoto);
					holderN.delete = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_t_s_p_delete);
					holderN.userName = (TextView) convertView
							.findViewById(R.id.item_collection_listview_t_s_p_username);
					holderN.content = (TextView) convertView
							.findViewById(R.id.item_collection_listview_t_s_p_content);
					holderN.soundTime = (TextView) convertView
							.findViewById(R.id.item_collection_listview_t_s_p_sound_time);
					holderN.picture = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_t_s_p_picture);
					holderN.date = (TextView) convertView
							.findViewById(R.id.item_collection_listview_t_s_p_date);
					holderN.delete = (ImageView) convertView
							.findViewById(R.id.item_collection_listview_t_s_p_delete);
					convertView.setTag(holderN);
				}
				break;
			default:
				break;
			}
		}

		// Bind step: the holder for this type is non-null here, since both branches above set it
		// for each of the four types.
		switch (type) {
		case ITEM_T:
			// Each image URL is BASE_DOWNLOAD_URL followed by the stored path.
			imageLoader.displayImage(Setting.BASE_DOWNLOAD_URL
					+ collection.getReferUserPhoto(), holderT.userPhoto,
					options);
			holderT.userName.setText(collection.getReferUserName());
			convertTextToIcon(collection.getFavoriteContent(), holderT.content);
			holderT.date.setText(collection.getAddTime());
			Log.i("info", "choosePosition:" + choosePosition);
			Log.i("info", "position:" + position);
			// Only the row at choosePosition shows the delete drawable; all others show
			// family_address_delete, which also resets recycled views.
			if (choosePosition != position) {
				holderT.delete
						.setImageResource(R.drawable.family_address_delete);
			} else {
				holderT.delete.setImageResource(R.drawable.delete);
			}

			// A new listener is set on every bind, so a recycled icon reports its current
			// position, not the one it was created for. The position is recorded only after
			// doRemove returns, and no redraw is requested here.
			holderT.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (removeCollectionListener != null) {
						removeCollectionListener.doRemove(position,
								(ImageView) v);
						choosePosition = position;
					}
				}
			});
			break;
		case ITEM_S:
			imageLoader.displayImage(Setting.BASE_DOWNLOAD_URL
					+ collection.getReferUserPhoto(), holderS.userPhoto,
					options);
			holderS.userName.setText(collection.getReferUserName());
			// Duration followed by two single quotes, e.g. 12 shows as 12''.
			holderS.soundTime.setText(collection.getVoiceduration() + "''");
			holderS.date.setText(collection.getAddTime());
			Log.i("info", "choosePosition:" + choosePosition);
			Log.i("info", "position:" + position);
			if (choosePosition != position) {
				holderS.delete
						.setImageResource(R.drawable.family_address_delete);
			} else {
				holderS.delete.setImageResource(R.drawable.delete);
			}
			holderS.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (removeCollectionListener != null) {
						removeCollectionListener.doRemove(position,
								(ImageView) v);
						choosePosition = position;
					}
				}
			});
			break;
		case ITEM_P:
			imageLoader.displayImage(Setting.BASE_DOWNLOAD_URL
					+ collection.getReferUserPhoto(), holderP.userPhoto,
					options);
			holderP.userName.setText(collection.getReferUserName());
			// In P rows favoriteContent holds the picture path, and the count label is always
			// hidden.
			imageLoader.displayImage(Setting.BASE_DOWNLOAD_URL
					+ collection.getFavoriteContent(), holderP.picture, options);
			holderP.pictureCount.setVisibility(View.GONE);
			holderP.date.setText(collection.getAddTime());
			Log.i("info", "choosePosition:" + choosePosition);
			Log.i("info", "position:" + position);
			if (choosePosition != position) {
				holderP.delete
						.setImageResource(R.drawable.family_address_delete);
			} else {
				holderP.delete.setImageResource(R.drawable.delete);
			}
			
			holderP.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (removeCollectionListener != null) {
						removeCollectionListener.doRemove(position,
								(ImageView) v);
						choosePosition = position;
					}
				}
			});
			break;
		case ITEM_N:
			imageLoader.displayImage(Setting.BASE_DOWNLOAD_URL
					+ collection.getPhoto(), holderN.userPhoto,
					options);
			holderN.userName.setText(collection.getNickname());
			// TextUtils.isEmpty treats null and "" alike, so either one hides the text view.
			if(TextUtils.isEmpty(collection.getContent())){
				holderN.content.setVisibility(View.GONE);//隐藏
			}else{
				holderN.content.setVisibility(View.VISIBLE);//显示
				convertTextToIcon(collection.getContent(), holderN.content);
			}
			
			//N显示
			if(!TextUtils.isEmpty(collection.getUserFeedAttachVoice())){
				List<UserFeedAttachVoice> attachVoicesTSP = JSONArray.parseArray(collection.getUserFeedAttachVoice(),UserFeedAttachVoice.class);
				holderN.item_collection_listview_t_s_p_sound.setVisibility(View.VISIBLE);//显示声音
				holderN.soundTime.setText(""+attachVoicesTSP.get(0).getVoiceduration() + "''");//时长	
			}else{
				holderN.item_collection_listview_t_s_p_sound.setVisibility(View.GONE);//隐藏声音
			}
			
			// The attachment field is a JSON array of UserFeedAttach; the first entry's image is
			// shown, and the label gives the array size, e.g. 3 entries show 3张.
			if(!TextUtils.isEmpty(collection.getUserFeedAttach())){
				List<UserFeedAttach> feedAttachsTSP = JSONArray.parseArray(collection.getUserFeedAttach(),UserFeedAttach.class);
				holderN.layout_collection_item_pic.setVisibility(View.VISIBLE);//显示图片
				imageLoader.displayImage(Setting.BASE_DOWNLOAD_URL+feedAttachsTSP.get(0).getResourceUrl(), holderN.picture, options);//图片
				holderN.pictureCount.setText(""+String.valueOf(feedAttachsTSP.size())+"张");//张数
			}else{
				holderN.layout_collection_item_pic.setVisibility(View.GONE);//隐藏图片
			}
			
			
			holderN.date.setText(collection.getAddTime());
			Log.i("info", "choosePosition:" + choosePosition);
			Log.i("info", "position:" + position);
			if (choosePosition != position) {
				holderN.delete
						.setImageResource(R.drawable.family_address_delete);
			} else {
				holderN.delete.setImageResource(R.drawable.delete);
			}

			holderN.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (removeCollectionListener != null) {
						removeCollectionListener.doRemove(position,
								(ImageView) v);
						choosePosition = position;
					}
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Each holder caches the children of one layout, and its class in the tag tells which layout a
	 * recycled view holds.
	 */
	class ViewHolderT {
		private ImageView userPhoto;
		private TextView userName;
		private TextView content;
		private TextView date;
		private ImageView delete;
	}

	class ViewHolderS {
		private ImageView userPhoto;
		private TextView userName;
		private TextView soundTime;
		private TextView date;
		private ImageView delete;
	}

	class ViewHolderP {
		private ImageView userPhoto;
		private TextView userName;
		private ImageView picture;
		private TextView pictureCount;
		private TextView date;
		private ImageView delete;
	}
	
	/**
	 * Also holds the sound and picture containers that the N binding shows or hides.
	 */
	class ViewHolderN {
		private ImageView userPhoto;
		private TextView userName;
		private TextView content;
		private TextView soundTime;
		private ImageView picture;
		private TextView pictureCount;
		private TextView date;
		private ImageView delete;
		private RelativeLayout layout_collection_item_pic;
		private LinearLayout item_collection_listview_t_s_p_sound;
	}
	
	/**
	 * Turns an img src back into a drawable: src is the resource id written by convertTextToIcon,
	 * and the bounds shrink it to three quarters, e.g. 48 by 48 becomes 36 by 36 with integer
	 * division.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
	    @Override
	    public Drawable getDrawable(String source) {
	      Drawable drawable = null;
	      drawable = context.getResources().getDrawable(
	              Integer.parseInt(source));
	      drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 3 / 4, drawable.getIntrinsicHeight() * 3 / 4);
	      return drawable;
	    }
	};

	// Replaces [name] / [:name:] tokens with the matching drawable resource
	public void convertTextToIcon(String content, TextView textView) {
		// Clears first because everything below is appended, and a recycled TextView would
		// otherwise keep its old text.
		textView.setText("");
		// len is where the next plain-text segment begins (the index of the previous ']' once a
		// token is handled), start is where the '[' search begins, and end is the index of the
		// current ']'.
		int len = 0, start = 0, end = 0;
		while (len < content.length()) {
			// Enters only when a '[' at or after start has a later ']'.
			if (content.indexOf("[", start) != -1 && content.indexOf("]", content.indexOf("[", start)) != -1) {
				start = content.indexOf("[", start);
				end = content.indexOf("]", start);
				String phrase = content.substring(start, end + 1);
				String s = phrase.substring(1, phrase.length() - 1);
				Class<R.drawable> c = R.drawable.class;
				// Colons are dropped, so [smile] and [:smile:] both look up the field smile; a
				// name that is not a field of R.drawable raises NoSuchFieldException.
				String faceName = s.replace(":", "");
				try {
					Field f = c.getDeclaredField(faceName);
					// The field is static, so the argument to getInt is not used; the result is
					// the resource id placed into the img tag.
					int i = f.getInt(R.drawable.class);
					// After the first token len points at the previous ']', so it moves one past
					// it; at 0 nothing precedes. For a[x]b[y]c the first token appends a, and the
					// second moves len from 3 to 4 and appends b.
					if (len != 0) {
						len ++;
					}
					// With "hi[smile]ok", this appends "hi" before the icon. If no drawable field
					// matches a name, that segment is appended as plain text.
					textView.append(content.substring(len, start));// 文字
					// 这个是显示图片的方法
					textView.append(Html.fromHtml("<img src='" + i + "'/>", imageGetter, null));
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
					// The lookup failed before len was moved, so the same one-past-']' offset is
					// applied here, and the text up to and including the unmatched token is
					// appended as written, e.g. a[zz] from a[zz]b.
					textView.append(content.substring(len != 0 ? len + 1 : len, end + 1));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
				}
				// The next '[' search starts at this ']', and the next ']' search starts at the
				// '[' found then.
				start = end;
				len = end;
				end = end + 1;
			} else {
				start = start + 1;
				end = end + 1;
				len = end;
			}
		}
		// Appends the tail after the last ']' in the whole string, or the whole string when there
		// is none; for "" the loop is skipped and the view stays empty.
		textView.append(content.substring(content.lastIndexOf("]") + 1, content.length()));
	}

	/**
	 * Callback for delete clicks; it gets the row position and the clicked delete icon.
	 */
	public interface RemoveCollectionListener {
		public void doRemove(int position, ImageView delete);
	}
}
