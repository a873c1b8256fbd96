/*
 * Binds Person entries to friend rows that show an avatar, a name and a reminder badge. The avatar
 * file name is the first 30 characters of the MD5 of the photo path, kept under the SD card header
 * folder. When that file exists it is loaded through a file URI. Otherwise
 * CommonUtils.downloadImage fetches it under that name, the server image is shown in the meantime,
 * and the callback later shows the saved file or falls back to the server. The photo view's tag
 * holds the photo path, and every display checks it so a recycled row never gets another person's
 * avatar.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.Person;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.IUploadFileCallBack;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.MD5Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.List;

public class FriendsAdapter extends BaseAdapter {

	private Context mContext;//上下文
	/**
	 * The shared ImageLoader singleton, used with the options built in the constructor.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;//imageload的设置
	private LayoutInflater inflater;//根据xml文件生成视图对象
	/**
	 * Overwritten on every getView call, so async callbacks must not read it; the download
	 * callback uses a local copy instead.
	 */
	private ViewHolder holder = new ViewHolder();
	private boolean scrollState = false;
	/**
	 * 朋友列表
	 */
	public List<Person> personList;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param ItemList 每个人的个人信息数据
	 */
	public FriendsAdapter(Context context,List<Person> ItemList) {
		super();
		this.personList = ItemList;
		mContext = context;
		// The default header stands in while loading, for empty URIs and on failure. Images are
		// disk-cached only, decoded as RGB_565, and the view is cleared before each load so a
		// recycled row drops its old picture.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_header_s)
		.showImageForEmptyUri(R.drawable.img_header_s)
		.showImageOnFail(R.drawable.img_header_s)
		.cacheInMemory(false)//暂时不缓存在内存中
		.cacheOnDisk(true)
        .considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 拉伸至目标尺寸
		.bitmapConfig(Bitmap.Config.RGB_565)//RGB_565更节省内存
		.resetViewBeforeLoading(true)
		.build();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setScrollState(boolean scrollState){
		this.scrollState = scrollState;
	}

	// 设置特殊颜色部分
	private Spanned setKeyColor(String key, String s, String color) {
		// Every occurrence of key is wrapped in a font tag before parsing, so key "li" in "lili"
		// becomes two colored spans.
		String col = "<font color=\""+color+"\">"+key+"</font>";
		s = s.replace(key, col);
		return Html.fromHtml(s);
	}

	static class ViewHolder {
		TextView nickName;
		ImageView person_header;
		ImageView person_remind;
	}

	@Override
	public int getCount() {
		return personList.size();
	}

	@Override
	public Object getItem(int position) {
		return personList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Cleared so this call works only with the holder for the view being bound.
		holder = null;

		if (convertView == null) {
			
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.friend_item, null);
			holder.person_header = (ImageView) convertView.findViewById(R.id.person);
			holder.person_remind = (ImageView) convertView.findViewById(R.id.person_remind);
			holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			convertView.setTag(holder);//缓存ViewHolder以便复用
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The tag is set before any load starts; the callbacks below compare against it.
		holder.person_header.setTag(personList.get(position).getPhoto());
		if(personList.get(position).getPhoto() != null){
			// An empty path, like a null one, gets the default header.
			if(!personList.get(position).getPhoto().equals("")){
				try {
					// The first 30 characters of the MD5 of the photo path give both the cached
					// file name here and the name passed to downloadImage, so a later bind finds
					// the saved file.
					File file = new File(ImageFactoryUtil.getSDCardPath()+"/norvolor/MicroMsg/header/"+MD5Util.MD5(personList.get(position).getPhoto()).substring(0, 30));
					if(file.exists()){
						if(holder.person_header.getTag().equals(personList.get(position).getPhoto())){
							String imageUrl = ImageDownloader.Scheme.FILE.wrap(file.getPath());
							imageLoader.displayImage(imageUrl, holder.person_header,options);
						}
					}else{
						// Captured locals, because the holder field will point at another row by
						// the time the download finishes.
						final ViewHolder rowHolder = holder;
						final String photo = personList.get(position).getPhoto();
						CommonUtils.downloadImage(Setting.BASE_URL+"/fileDownload?path="+personList.get(position).getPhoto()+"&width="+Setting.person_value_m+"&fileType=image", MD5Util.MD5(personList.get(position).getPhoto()).substring(0, 30), new IUploadFileCallBack() {
							@Override
							public void uploadFileCallBack(String result) {
								// Any result other than this literal is treated as the saved
								// file's path and shown through a file URI.
								if(!result.equals("falire")){
									// The row may have been reused for another person while
									// downloading; the tag comparison skips stale results.
									if(rowHolder.person_header.getTag().equals(photo)){
										String imageUrl = ImageDownloader.Scheme.FILE.wrap(result);
										imageLoader.displayImage(imageUrl, rowHolder.person_header,options);
									}
								}else{
									if(rowHolder.person_header.getTag().equals(photo)){
										// The fallback requests the small width from
										// Setting.person_value_s, with a "/" before the path.
										imageLoader.displayImage(Setting.BASE_DOWNLOAD_URL+"/"+photo+"&width="+Setting.person_value_s+"&fileType=image", rowHolder.person_header,options);
									}
								}
							}
						});
						//暂时直接显示imageloader
						if(holder.person_header.getTag().equals(personList.get(position).getPhoto())){
							// Shows the server image at once; the downloaded copy replaces it when
							// the callback runs and the tag still matches.
							imageLoader.displayImage(Setting.BASE_DOWNLOAD_URL+"/"+personList.get(position).getPhoto()+"&width="+Setting.person_value_s+"&fileType=image", holder.person_header,options);
						}
					}
				} catch (Exception e) {
				}
			}else{
				holder.person_header.setImageResource(R.drawable.img_header_s);
			}
		}else{
			holder.person_header.setImageResource(R.drawable.img_header_s);
		}
		holder.nickName.setText(personList.get(position).getName());
		
		// Expects getIsRemind to be non-null; only "T" shows the badge, and any other value hides
		// it.
		if(personList.get(position).getIsRemind().equals("T")){
			holder.person_remind.setVisibility(View.VISIBLE);
		}else{
			holder.person_remind.setVisibility(View.GONE);
		}

		return convertView;
	}

	class uploadTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			return null;
		}
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();

	    }
		
		@Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

        }
		
		@Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
        }
		
		@Override
	    protected void onCancelled() {
	        super.onCancelled();
	    }
		
		@Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
	}
}
