/*
 * Shows one selected photo, decoded at reduced resolution from the file path in the
 * "photoBeanInfo" argument, sized to fill the screen width between the top and bottom bars. The
 * lifecycle runs in order: onAttach supplies the context and the back listener, onCreateView
 * inflates the layout and reads the screen size, and onActivityCreated sizes the image view,
 * decodes the photo and attaches the back and save handlers. The decoded bitmap stays in
 * bitmapBasis until onDestroy recycles it.
 */
package com.norvolor.qinqingbao.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.PhotoBeanInfo;
import com.norvolor.qinqingbao.utils.ImageUtils;

/**
 * 图片处理界面
 * 
 */
public class PhotoProcessFragment extends Fragment {
	
	private static final String TAG = "PhotoProcessFragment";
	private PhotoBeanInfo photoBeanInfo;
	private Context context;

	private int mobileScreenHeight = 0;
	private int mobileScreenWidth = 0;

	private ImageView imgView_Back;

	private ImageView tv_meihua_save;
	
	private ImageView iv_photo_info;
	private Bitmap bitmapBasis;

	/**
	 * A context passed here is kept, because onAttach only fills context while it is still null.
	 */
	public PhotoProcessFragment(Context context) {
		this.context = context;
	}

	/**
	 * When the framework recreates the fragment it uses this constructor, so context then comes
	 * from the activity in onAttach.
	 */
	public PhotoProcessFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "手机屏幕高度：" + mobileScreenHeight + "   手机屏幕宽度："
				+ mobileScreenWidth);

		imgView_Back = (ImageView) getView().findViewById(R.id.imgView_Back);
		tv_meihua_save =(ImageView) getView().findViewById(R.id.tv_meihua_save);
		iv_photo_info = (ImageView) getView().findViewById(R.id.iv_photo_info);
		// The cast holds only while iv_photo_info sits directly inside a RelativeLayout in
		// R.layout.photo_process.
		RelativeLayout.LayoutParams lp=  (RelativeLayout.LayoutParams) iv_photo_info.getLayoutParams();
		
		// Leaves 50 px for each of the two bars, so a 1920 px tall screen gives the image 1820 px.
		lp.height = mobileScreenHeight - 50 - 50;
		lp.width = mobileScreenWidth;
		iv_photo_info.setLayoutParams(lp);
		
		photoBeanInfo = (PhotoBeanInfo) getArguments().getSerializable("photoBeanInfo");
		
		if(photoBeanInfo !=null){
			String path_absolute = photoBeanInfo.getPath_absolute();
			Log.i(TAG, photoBeanInfo.getImage_id()+"");
			Log.i(TAG, "getPath_file=" + photoBeanInfo.getPath_file());
			Log.i(TAG, "getPath_absolute=" + photoBeanInfo.getPath_absolute());
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With this flag set, the first decode reads only the outWidth and outHeight of the
			// file and allocates no pixels.
			options.inJustDecodeBounds = true;
			// 加载图片尺寸
			BitmapFactory.decodeFile(path_absolute, options);
			// The target is a quarter of the image area's size, so a 1080x1920 screen asks for
			// 270x455. The result becomes inSampleSize below.
			int scale = ImageUtils.computeScale(options,mobileScreenWidth/4,(mobileScreenHeight-50-50)/4);
			
			Log.i(TAG, "width="+iv_photo_info.getWidth()+ "  height="+iv_photo_info.getHeight());
			Log.i(TAG, "scale:"+scale);
			
			// The decoder shrinks each side by this factor, so 4 turns a 4000x3000 file into about
			// 1000x750 pixels.
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;
			bitmapBasis = BitmapFactory.decodeFile(path_absolute,options);
			if (bitmapBasis != null) {
				Log.i(TAG, "bitmapSize:"+bitmapBasis.getByteCount());
			}
			// If the file cannot be decoded, bitmapBasis is null and the view is cleared rather
			// than given an image.
			iv_photo_info.setImageBitmap(bitmapBasis);
			
			imgView_Back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onPhotoProcessFragmentBackToGridClicklistener.onBackToPhotoGridClicklistener();
				}
			});
			
			tv_meihua_save.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "Save", Toast.LENGTH_SHORT).show();
				}
			});
			
			((TextView) getView().findViewById(R.id.tv_meihua_msg)).setText("5555555");
			
		}else{
			// Without a photo, neither the back nor the save handler is attached.
			Toast.makeText(context, "未选取照片，操作终止!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycling frees the pixel memory, and nulling the field stops a second recycle.
		if(bitmapBasis!=null){
			bitmapBasis.recycle();
			bitmapBasis=null;
		}
		System.gc();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (context == null) {
			context = activity;
		}
		if (onPhotoProcessFragmentBackToGridClicklistener == null) {
			// The host activity must implement the listener interface, or this cast throws
			// ClassCastException. The listener is only assigned once.
			onPhotoProcessFragmentBackToGridClicklistener = (OnPhotoProcessFragmentBackToGridClicklistener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_process, container, false);
		// Runs here because context is already set by onAttach and onActivityCreated needs the
		// screen dimensions for its layout and scale.
		getScreenSize();
		return view;
	}

	/**
	 * 获取手机的屏幕分辨率
	 * */
	public void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();

		mobileScreenHeight = dm.heightPixels;
		mobileScreenWidth = dm.widthPixels;
		String str = "--------screenSize----------\n" + "width->"
				+ mobileScreenWidth + "\n" + "height->" + mobileScreenHeight;
		Log.i("", str);
	}

	public interface OnPhotoProcessFragmentBackToGridClicklistener {
		void onBackToPhotoGridClicklistener();
	}
	private OnPhotoProcessFragmentBackToGridClicklistener onPhotoProcessFragmentBackToGridClicklistener;
	
}
