/*
 * Binds feed picture attachments to rows holding a single ImageView, sizing each row's width so
 * the picture fits a box 250dp tall and no wider than the screen, then fetching a server-scaled
 * copy through Universal Image Loader. The constructor reads the screen width once and builds the
 * shared display options. createView is called through MeBaseAdapter for each row: it reuses the
 * holder kept in the view tag, derives the width from the attachment's stored pixel size, writes
 * that width into the ImageView's layout params and requests an image half that wide.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.AllUserFeedAttach;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ImageAdapter extends MeBaseAdapter<AllUserFeedAttach> {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	private String head = Setting.BASE_URL + "/fileDownload?path=";
	private String tail = "&width=%d&fileType=image";
	private Context con = null;
	/**
	 * Display width in pixels, read once at construction; it is the upper bound for any row's
	 * width.
	 */
	private int screenWidth;


	public ImageAdapter(List<AllUserFeedAttach> list,
			Context context) {
		super(list, context);
		this.con = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		// One placeholder drawable covers loading, an empty URL and failure; RGB_565 with
		// in-sample decoding keeps each decoded bitmap small.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.friends_sends_pictures_no)
				.showImageForEmptyUri(R.drawable.friends_sends_pictures_no)
				.showImageOnFail(R.drawable.friends_sends_pictures_no)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false)
				.build();
	}

	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
	
		final int pWidth=list.get(position).getPwidth();
		final int pHeight=list.get(position).getPheight();
		// Box height: 250dp converted to pixels for this device. Pictures are scaled to fit inside
		// this height and the screen width.
		final int height=DensityUtil.dip2px(con, 250f);
		int width=0;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.imageview, parent, false);
			holder.image_photo = (ImageView) convertView.findViewById(R.id.image_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/* 处理图片缩放问题 */
		// Width is computed on every bind, so a recycled row is sized for its new picture and
		// the request asks for that width.
		if(pHeight>height && pWidth<screenWidth){
			// Tall, narrow picture: the box height limits it, so the width keeps the aspect ratio
			// at that height. With a 750 px box, a 600×1500 picture gets 750*600/1500 = 300.
			width=height*pWidth/pHeight;
			holder.image_photo.getLayoutParams().width=height*pWidth/pHeight;
		}else if(pHeight<=height && pWidth<=screenWidth) {
			
			// Picture fits both ways: comparing its ratio with the box's ratio decides which side
			// limits it. With screen 1080 and box 750 (ratio 1.44), a 700×400 picture (1.75) gets
			// the full 1080, and a 400×700 picture gets 750*400/700 = 428 after integer division.
			if(((double)pWidth/(double)pHeight)>=(double)screenWidth/(double)height){
				width=screenWidth;
				holder.image_photo.getLayoutParams().width=screenWidth;
			}else{
				width=height*pWidth/pHeight;
				holder.image_photo.getLayoutParams().width=height*pWidth/pHeight;
			}
		}else if(pHeight<=height && pWidth>=screenWidth) {
			// Wide but not tall: the screen width is the limit.
			width=screenWidth;
			holder.image_photo.getLayoutParams().width=screenWidth;
		}else if(pHeight>=height && pWidth>=screenWidth) {
			
			// Larger than the box both ways: same ratio test as above, e.g. a 1200×800 picture
			// (1.5 ≥ 1.44) takes the full 1080 and requests 540 from the server.
			if(((double)pWidth/(double)pHeight)>=(double)screenWidth/(double)height){
				width=screenWidth;
				holder.image_photo.getLayoutParams().width=screenWidth;
			}else{
				width=height*pWidth/pHeight;        
				holder.image_photo.getLayoutParams().width=height*pWidth/pHeight;              
			}
		}

		//根据所在手机的分辨率压缩图片 
		imageLoader.displayImage(head + list.get(position).getResourceUrl() + "&width=" + width / 2 + "&fileType=image",
				holder.image_photo, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's ImageView in the view tag, so a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		ImageView image_photo;
	}

}
