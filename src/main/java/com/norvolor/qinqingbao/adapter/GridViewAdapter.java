/*
 * Fills two-column grid cells with PhotoInfo entries, showing each image with its comment count,
 * its praise count and whether the logged-in user has praised it. Each image is requested at half
 * the screen width through the shared ImageLoader. Each cell is sized to half the screen minus 10
 * pixels, with its height following the photo's aspect ratio.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.PhotoInfo;
import com.norvolor.qinqingbao.bean.PraisePictureInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private List<PhotoInfo>  list;
	private LayoutInflater listContainer;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	private Context context;
	/**
	 * Recomputed on every getView call from the current display width.
	 */
	private int itemWidth = 0;
	/**
	 * The photo URL is head, then the photo's url, then tail with its width filled in.
	 */
	private String head = Setting.BASE_URL+"/fileDownload?path=/";
	/**
	 * replaceAll swaps %d for half the screen width, so on a 1080-pixel-wide screen the tail
	 * becomes "&width=540&fileType=image".
	 */
	private String tail ="&width=%d&fileType=image";
	/**
	 * Read once in the constructor and used only for the requested image width.
	 */
	private int screenWidth = 0;
	private Setting setting;

	/**
	 * 自定义控件集合
	 */
	private class ViewHolder {
		private RelativeLayout albums_item;
		private ImageView albums_image,image_commentary,image_loves;
		private TextView commentary_number,loves_number;
	}

	/**
	 * 构造函数
	 * @param context 
	 * @param list
	 */
	public GridViewAdapter(Context context,List<PhotoInfo>  list) {
		this.context = context;
		this.list = list;
		// 获取一个屏幕的宽度
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		listContainer = LayoutInflater.from(context);
		// Failed loads show the no-picture drawable. Images are cached in memory and on disk,
		// decoded as RGB_565, and the view is cleared before each load.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.friends_sends_pictures_no)
		.cacheInMemory(true)
		.cacheOnDisk(true)
        .considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.build();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder  mHolder ;

		//如果视图为空
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.choice_albums_item, null);
			mHolder.albums_item = (RelativeLayout) convertView.findViewById(R.id.albums_item);
			mHolder.albums_image = (ImageView) convertView.findViewById(R.id.albums_image);
			mHolder.image_commentary = (ImageView) convertView.findViewById(R.id.image_commentary);
			mHolder.commentary_number = (TextView)convertView.findViewById(R.id.commentary_number);
			mHolder.loves_number = (TextView)convertView.findViewById(R.id.loves_number);
			mHolder.image_loves = (ImageView)convertView.findViewById(R.id.image_loves);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(head+list.
				get(position).getUrl()+tail.replaceAll("%d", String.valueOf(screenWidth/2)), mHolder.albums_image,options);
		// Appending "" turns the counts into text; an int passed to setText would be read as a
		// string resource id.
		mHolder.commentary_number.setText(list.get(position).getCommentCount()+"");
		mHolder.loves_number.setText(list.get(position).getPraiseCount()+"");
		
		List<PraisePictureInfo> list_praise = list.get(position).getPraisePictures();
		
		boolean dzed = false;
		
		// A null or empty praise list leaves the icon unpraised; the loop stops at the first
		// praise by the logged-in user.
		if(list_praise!=null&&list_praise.size()!=0){
			for(PraisePictureInfo ppInfo:list_praise){
				if(ppInfo.getUserid()==setting.getLoginInfo().getId()){
					dzed = true;
					break;
				}
			}
		}
		if(dzed){
			mHolder.image_loves.setImageResource(R.drawable.img_dzai);
		}else{
			mHolder.image_loves.setImageResource(R.drawable.image_loves);
		}
		// 获取一个屏幕的宽度
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The screen width is read again here, so cell sizes follow the current display.
		int width = wm.getDefaultDisplay().getWidth();
		// A 720-pixel-wide screen gives 350-pixel cells.
		itemWidth = width / 2-10 ;// 计算每一个item的宽度
		// The existing params are changed in place and set back so the new size is applied.
		ViewGroup.LayoutParams lp = mHolder.albums_item.getLayoutParams();
		lp.width = itemWidth;
		try {
			// Multiplying before dividing keeps the photo's aspect ratio in integers: 530 * 800 /
			// 600 = 706. If pwidth is 0 the division throws, and the cell is shown square.
			lp.height = (itemWidth*list.get(position).getPheight())/(list.get(position).getPwidth());
		} catch (Exception e) {
			e.printStackTrace();
			lp.height = itemWidth;
		}
		mHolder.albums_item.setLayoutParams(lp);
		
		// Each bind adds 5 pixels on the left and right and 10 at the bottom around every cell.
		convertView.setPadding(5, 0, 5, 10);

		return convertView;
	}


}
