/*
 * Lets the user place a picture, whose file path arrives in the "path" extra, inside a circular
 * window. It then saves the circle view's rendered content as a PNG and sends that file's path to
 * the screen chosen by the "to" extra. onCreate wires everything together. A one-shot pre-draw
 * listener waits until the image view has its laid-out size, configures the view, and loads the
 * picture asynchronously at half that size. When loading completes, a second one-shot listener on
 * the circle view calls BlurUtil, and every touch on the image repeats that call.
 */
package com.norvolor.qinqingbao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.ExitApplication;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.ui.SuperImageView;
import com.norvolor.qinqingbao.utils.BlurUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SetFamilyPictureActivity extends Activity{
	private SuperImageView imageView;
	private ImageView circleView;
	private TextView txtSave;
	
	/**
	 * Assigned only in the save handler, from the circle view's drawing cache.
	 */
	private Bitmap familyPic = null;
	
	private ImageView imageBack;
	
	/**
	 * A fresh BlurUtil is created on each call rather than reused.
	 */
	private BlurUtil blurUtil;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_family_picture);
		
		MyApplication.getApplication().addActivity(this);
		MyApplication.getApplication().addActivity(this);
		
		imageView = (SuperImageView) findViewById(R.id.set_family_picture_imageview);
		circleView = (ImageView) findViewById(R.id.set_family_circle_imageview);
		txtSave = (TextView) findViewById(R.id.set_family_pic_save);
		imageBack =(ImageView) findViewById(R.id.set_family_pic_back);
		
		imageBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SetFamilyPictureActivity.this.finish();
			}
		});
		
		// Width and height are zero before layout, so setup waits for the first drawing pass.
		// Removing the listener first makes this block run only once.
		imageView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@SuppressLint("NewApi")
					@Override
					public boolean onPreDraw() {
						imageView.getViewTreeObserver().removeOnPreDrawListener(this);
						
						imageView.setCircleWindow(getResources().getDimension(R.dimen.circle_imageview));
						imageView.setViewWidth(imageView.getWidth());
						imageView.setViewHeight(imageView.getHeight());
						
						BitmapFactory.Options decodeOps = new BitmapFactory.Options();
						// With inJustDecodeBounds set, decodeFile fills only outWidth and
						// outHeight and allocates no pixels.
						decodeOps.inJustDecodeBounds = true;
						String path = getIntent().getStringExtra("path");
						BitmapFactory.decodeFile(path, decodeOps);
						int picWidth = decodeOps.outWidth;
						int picHeight = decodeOps.outHeight;
						int viewWidth = imageView.getWidth();
						int viewHeight = imageView.getHeight();
						// The smaller of the two rounded ratios is kept. For example, a 4000x3000
						// picture in a 1000x800 view gives round(4.0)=4 and round(3.75)=4, so 4. A
						// 3000x1000 picture gives 3 and round(1.25)=1, so 1.
						int chooseSize=1;//压缩的倍数
						if (picWidth > viewWidth || picHeight > viewHeight) {
							int widthRatio = Math.round((float) picWidth / (float) viewWidth);
							int heightRatio = Math.round((float) picHeight / (float) viewHeight);
							chooseSize = widthRatio < heightRatio ? widthRatio : heightRatio;
						}
						decodeOps.inSampleSize = chooseSize;
						decodeOps.inJustDecodeBounds = false;
						
						DisplayImageOptions options = new DisplayImageOptions.Builder()   
							.cacheInMemory(true)   
							.cacheOnDisk(true)   
							.considerExifParams(true)  
							.build();
						// The loader's target is half the view in each dimension, e.g. 540x800 for
						// a 1080x1600 view.
						int size_width=imageView.getWidth()/2;
						int size_height=imageView.getHeight()/2;
						ImageSize image_size = new ImageSize(size_width, size_height);
						Log.i("infog", "size_width:"+image_size.getWidth());
						Log.i("infog", "size_height:"+image_size.getHeight());
						ImageLoader.getInstance().loadImage("file://"+path, image_size, options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								Log.i("infog", "chooseSize:"+arg2.getByteCount());
								imageView.setImageBitmap(arg2);
								
								// Deferring to the circle view's next pre-draw lets BlurUtil run
								// after the new bitmap has been set.
								circleView.getViewTreeObserver().addOnPreDrawListener(
										new ViewTreeObserver.OnPreDrawListener() {
											@Override
											public boolean onPreDraw() {
												circleView.getViewTreeObserver().removeOnPreDrawListener(this);
												//对背景进行模糊处理
												blurUtil = new BlurUtil();
												blurUtil.setCircleBackground(SetFamilyPictureActivity.this, imageView, circleView);
												return true;
											}
									});
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
								
							}
						});
						return true;
					}
		});

		txtSave.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Capturing the drawing cache gives the circle view's content as it is currently
				// rendered.
				circleView.buildDrawingCache();
				familyPic = circleView.getDrawingCache();
				Log.i("infog", "familyPic:"+familyPic.getByteCount());
				// The file goes under familyphoto/temp in the app cache directory. It is named by
				// the current time in milliseconds plus ".png", and the folder is created if
				// absent.
				File cacheDir = getDiskCacheDir(SetFamilyPictureActivity.this,"familyphoto/temp");
				if(!cacheDir.exists()){
					cacheDir.mkdirs();
				}
				String name = String.valueOf(new Date().getTime())+".png";
				// If the write fails, the stack trace is printed and the handler returns, so no
				// navigation takes place.
				try {
					File userPictureFile = new File(cacheDir, name);
					FileOutputStream fos = new FileOutputStream(userPictureFile);
					familyPic.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				Intent intent = null;
				// A value of 1 opens AddFamilyActivity at stepNum 2, and 2 opens RegisterActivity
				// at stepNum 4. A value of 3 opens FamilyManagerActivity with fragmentChoose 3,
				// and 4 calls ExitApplication's onTerminate, then opens PersonInfoActivity. Any
				// other value, including a missing extra (which defaults to 0), returns after the
				// file is written and keeps this screen open.
				int num = getIntent().getIntExtra("to", 0);
				switch (num) {
				case 1:
					intent = new Intent(SetFamilyPictureActivity.this,AddFamilyActivity.class);
					intent.putExtra("stepNum", 2);
					break;
				case 2:
					intent = new Intent(SetFamilyPictureActivity.this,RegisterActivity.class);
					intent.putExtra("stepNum", 4);
					break;
				case 3:
					intent = new Intent(SetFamilyPictureActivity.this,FamilyManagerActivity.class);
					intent.putExtra("fragmentChoose", 3);
					break;
				case 4:
					intent = new Intent(SetFamilyPictureActivity.this,PersonInfoActivity.class);
					ExitApplication.getInstance().onTerminate();
					break;

				default:
					return;
				}
				// The receiving screen gets the full saved file path under "picturePath".
				intent.putExtra("picturePath", cacheDir.getPath()+File.separator+name);
				// 清除activity栈  
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				SetFamilyPictureActivity.this.finish();
			}
		});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				blurUtil = new BlurUtil();
				blurUtil.setCircleBackground(SetFamilyPictureActivity.this, imageView, circleView);
				// Returning false leaves the event unconsumed, so the image view's own touch
				// handling still receives it.
				return false;
			}
		});
	}
	
	/**
	 * 获得缓存目录
	 */
	@SuppressLint("NewApi")
	public File getDiskCacheDir(Context context, String uniqueName) {
	    // Only builds the path; it creates nothing on disk, which is why the caller checks exists
	    // and calls mkdirs.
	    String cachePath = context.getCacheDir().getPath();
	    
	    return new File(cachePath + File.separator + uniqueName);
	}
	
	
}
