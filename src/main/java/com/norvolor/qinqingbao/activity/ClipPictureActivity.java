/*
 * Lets the user crop a picture and hands the saved crop to the screen that asked for it. Once the
 * zoom view has its size, the image named by the "path" extra is decoded at reduced size, turned
 * upright from its EXIF orientation and shown for cropping. Save crops it, writes a PNG into the
 * app cache and starts one of four activities, chosen by the "to" extra, with the file path in
 * "picturePath". Every bitmap made along the way is kept in a field so that onDestroy can recycle
 * it.
 */
package com.norvolor.qinqingbao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.ExitApplication;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.ui.ClipImageLayout;
import com.norvolor.qinqingbao.ui.ClipZoomImageView;
import com.norvolor.qinqingbao.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

@SuppressLint("NewApi")
public class ClipPictureActivity extends Activity implements View.OnClickListener {
	private TextView txtSave;
	private ImageView imageBack;
	private ClipImageLayout clipImageLayout;
	private ClipZoomImageView clipZoomImageView;
	/**
	 * bitmap is the decoded file and newBitmap the rotated copy shown in the view; newBitmap
	 * always holds the same object as resizedBitmap, because rotaingImageView stores its result
	 * there before returning it.
	 */
	private Bitmap bitmap,resizedBitmap, newBitmap,clipBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		setContentView(R.layout.clip_picture_activity);
		txtSave = (TextView) findViewById(R.id.clip_picture_save);
		txtSave.setOnClickListener(this);
		imageBack = (ImageView) findViewById(R.id.clip_picture_back);
		imageBack.setOnClickListener(this);
		clipImageLayout = (ClipImageLayout) findViewById(R.id.clip_image_layout);
		clipZoomImageView = clipImageLayout.getmZoomImageView();
		// Decoding waits for the pre-draw pass because the view's width and height are still zero
		// before layout, and the sample size depends on them.
		clipZoomImageView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// The listener removes itself first so the file is decoded and rotated
						// only once, not on every later frame.
						clipZoomImageView.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						String path = getIntent().getStringExtra("path");
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first decode reads only the image dimensions into options, without
						// allocating pixels, so computeScale can choose inSampleSize before the
						// real decode.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, options);
						// The target size is a quarter of the view in each direction; for example,
						// a 1080x1440 view asks for about 270x360.
						int byteSize = ImageUtils
								.computeScale(options,
										clipZoomImageView.getWidth() / 4,
										clipZoomImageView.getHeight() / 4);
						options.inSampleSize = byteSize;
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(path, options);
						int degree = readPictureDegree(path);
						newBitmap = rotaingImageView(degree, bitmap);
						Log.i("infog", "clipSize:" + newBitmap.getByteCount());
						clipZoomImageView.setImageBitmap(newBitmap);
						// Returning true lets the current frame draw, now with the image set.
						return true;
					}
				});
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.clip_picture_back:
			finish();
			break;
		// 保存
		case R.id.clip_picture_save:
			// The crop comes from the layout's current zoom and pan, so it matches what the user
			// sees when Save is tapped.
			clipBitmap = clipImageLayout.clip();
			Log.i("infog", "clipBitmap:" + clipBitmap.getByteCount());
			// The folder lives under the app's private cache, for example
			// <cacheDir>/familyphoto/temp, and mkdirs also creates familyphoto if it is missing.
			File dir = getDiskCacheDir(this, "familyphoto/temp");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String pictureName = String.valueOf(new Date().getTime()) + ".png";
			try {
				File picture = new File(dir, pictureName);
				FileOutputStream out = new FileOutputStream(picture);
				boolean saved = clipBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// If compression or writing fails, the method returns before starting any
				// activity, so the user stays on the crop screen and can try again.
				if (!saved) {
					return;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			Intent intent = null;
			// The "to" extra decides the target: 1 opens add-family at step 2, 2 opens register at
			// step 4, 3 opens family manager on fragment 3, and 4 opens person info.
			int to = getIntent().getIntExtra("to",0);
			switch (to) {
			case 1:
				intent = new Intent(this, AddFamilyActivity.class);
				intent.putExtra("stepNum", 2);
				break;
			case 2:
				intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("stepNum", 4);
				break;
			case 3:
				intent = new Intent(this, FamilyManagerActivity.class);
				intent.putExtra("fragmentChoose", 3);
				break;
			case 4:
				intent = new Intent(this, PersonInfoActivity.class);
				ExitApplication.getInstance().onTerminate();
				break;
			}
			intent.putExtra("picturePath", dir.getPath() + File.separator
					+ pictureName);
			// CLEAR_TOP brings an existing instance of the target to the front and closes the
			// activities above it, including this one, so the path goes back to the screen that is
			// already open.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}

	@SuppressLint("NewApi")
	public File getDiskCacheDir(Context context, String uniqueName) {
		// Only the app's internal cache directory is used, so no external storage permission is
		// involved.
		String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public int readPictureDegree(String path) {
		// Degree stays 0 for normal, flipped or unknown orientations and when the EXIF data can't
		// be read; for example, ORIENTATION_ROTATE_270 gives 270.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/*将图片按照某个角度进行旋转*/ 
    public Bitmap rotaingImageView(int angle , Bitmap bitmap) { 
        //旋转图片 动作 
        Matrix matrix = new Matrix(); 
        // Rotating by 90 or 270 swaps the sides, so a 400x300 bitmap becomes 300x400; the true
        // flag filters pixels while transforming.
        matrix.postRotate(angle); 
        resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
                bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
        return resizedBitmap;
    } 
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Each recycle is guarded by a null check and followed by nulling the field, so a bitmap
		// that was never created, for example when Back is tapped before Save, is skipped.
		if(bitmap!=null){
			bitmap.recycle();
			bitmap = null;
		}
		if(newBitmap!=null){
			newBitmap.recycle();
			newBitmap = null;
		}
		if(resizedBitmap!=null){
			resizedBitmap.recycle();
			resizedBitmap = null;
		}
		if(clipBitmap!=null){
			clipBitmap.recycle();
			clipBitmap = null;
		}
		// The bitmaps held by the zoom view are recycled here too, because the activity owns the
		// images it handed to that view.
		if (clipZoomImageView.bitmap != null) {
			clipZoomImageView.bitmap.recycle();
			clipZoomImageView.bitmap = null;
		}
		if (clipZoomImageView.clipBitmap != null) {
			clipZoomImageView.clipBitmap.recycle();
			clipZoomImageView.clipBitmap = null;
		}
		System.gc();
	}
}
