/*
 * Shows a swipeable, full-screen gallery of chat images passed in through the launching intent,
 * opening at a given index, and lets the user zoom, close, forward, save or favourite each image.
 * The static image list filled in onCreate feeds the inner pager adapter, whose instantiateItem
 * builds each page. A page with no local file downloads a copy sized to the screen and then sizes
 * the view from the result. A page with a local file reads its bounds first and then decodes it at
 * a computed size. A long press opens a dialog whose actions either start the forward screen, copy
 * the file to a save folder with copyFile, or post a favourite through collection.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.ShowImage;
import com.norvolor.qinqingbao.ui.HackyViewPager;
import com.norvolor.qinqingbao.ui.photoview.PhotoViewAttacher;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatPhotoShowActivity extends Activity implements
		ViewPager.OnPageChangeListener {

	private static final String TAG = "ChatPhotoShowActivity";
	private TextView tvTitle;
	private LayoutInflater inflater;
	private LinearLayout container;
	private HackyViewPager viewPager;
	private ImageView mImageView;
	/**
	 * Static, so it is shared by every instance of this activity; each onCreate replaces it, and
	 * the adapter reads it for both count and item lookup.
	 */
	private static List<ShowImage> listImage = null;
	private PhotoDetailPagerAdapter pagerAdapter;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	private Setting setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		// The no-title feature has to be requested before setContentView, because the platform
		// rejects feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_photo_show);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setting = new Setting(ChatPhotoShowActivity.this);
		listImage = new ArrayList<ShowImage>();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must carry a serializable "list" of ShowImage and an int "index"; with no
		// extras, bundle is null and onCreate throws.
		listImage = (List<ShowImage>) bundle.getSerializable("list");
		// 实例话viewpager
		viewPager = (HackyViewPager) findViewById(R.id.viewpager_chat);
		// 页卡缓存量
		viewPager.setOffscreenPageLimit(2);
		// 设置适配器
		pagerAdapter = new PhotoDetailPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// 设置之前看到的页
		viewPager.setCurrentItem(bundle.getInt("index"));
	}

	// 实现ViewPager.OnPageChangeListener接口
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Forces the pager to redraw on every scroll step while it exists.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (viewPager != null)
			viewPager.invalidate();
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	// 实现PageAdapter
	public class PhotoDetailPagerAdapter extends PagerAdapter {
		// 侦听ViewPager中ImageView是否变化
		private int mChildCount = 0;

		/**
		 * The count comes straight from the static list, so the list must be set before the
		 * adapter is attached.
		 */
		@Override
		public int getCount() { // 获得size
			return listImage.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 移出viewpager两边之外的page的布局
			container.removeView((View) object);
		}

		/**
		 * Records the current page count so that the next getItemPosition calls report every
		 * existing page as changed.
		 */
		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		/**
		 * Returns POSITION_NONE once for each page counted in notifyDataSetChanged, which makes
		 * the pager drop and rebuild those pages instead of reusing stale views. Once the counter
		 * reaches zero, it uses the default answer.
		 */
		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		/**
		 * Builds one page: inflates the item layout, fills the image view from a download or the
		 * local file, attaches zoom, tap and long-press handling, then adds the view to the
		 * container and returns it as its own key, which matches isViewFromObject.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getLayoutInflater().inflate(R.layout.chat_photo_item,
					null);
			final ImageView photo = (ImageView) view
					.findViewById(R.id.chat_photo_item);
			final ShowImage image = listImage.get(position);

			// The screen size is read once per page and captured by the download callback below,
			// so every size there is relative to the display.
			WindowManager wm = getWindowManager();
			int screen_width = wm.getDefaultDisplay().getWidth();
			int screen_height = wm.getDefaultDisplay().getHeight();
			// The local path decides the source: a missing file means a download, which only
			// happens when a URL is present; otherwise the page is left empty.
			File file = new File(image.getPhotoPath());
			if (!file.exists()) {
				if (image.getPhotoUrl() != null) {
					// 按屏幕尺寸计算下载图片的宽度
					int minWidth = 0;
					// Picks the width requested from the server so the image fits the screen. For
					// example, on a 720x1280 screen a 1000x3000 image exceeds both sides, and its
					// ratio 0.33 is below 0.5625, so minWidth is 1000*1280/3000 = 426. A 1440x1920
					// image has ratio 0.75, which gives 720. A 600x2000 image is only too tall and
					// gives 384. A 500x400 image keeps 500.
					if (image.getImageWidth() > screen_width
							&& image.getImageHeight() > screen_height) {
						if (((double) image.getImageWidth())
								/ ((double) image.getImageHeight()) > (double) screen_width
								/ screen_height) {
							minWidth = screen_width;
						} else {
							minWidth = image.getImageWidth() * screen_height
									/ image.getImageHeight();
						}
					} else {
						if (image.getImageWidth() > screen_width) {
							minWidth = screen_width;
						} else if (image.getImageHeight() > screen_height) {
							minWidth = image.getImageWidth() * screen_height
									/ image.getImageHeight();
						} else {
							minWidth = image.getImageWidth();
						}
					}
					// A zero result, for instance when the stored image width is 0, falls back to
					// the full screen width.
					if (minWidth == 0) {
						minWidth = screen_width;
					}
					// Asks the server's download endpoint for the image at the computed width, and
					// the listener below resizes the view after it loads.
					imageLoader.displayImage(
							Setting.BASE_URL + "/fileDownload?path="
									+ image.getPhotoUrl() + "&width="
									+ minWidth + "&fileType=" + "image",
							photo, new ImageLoadingListener() {

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {
								}

								// Sizes the view from the downloaded bitmap and then tries to show
								// a version decoded from the local path at that size. Nothing
								// changes when the bitmap reports a non-positive width or height.
								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap bitmap) {
									int width = 0, height = 0;
									width = bitmap.getWidth();
									height = bitmap.getHeight();
									ViewGroup.LayoutParams lp = photo.getLayoutParams();
									if (width > 0 && height > 0) {
										// For a bitmap smaller than the screen on both sides: if
										// it is narrower in proportion than the screen, it is
										// stretched to the screen width with its ratio kept, so
										// 400x800 on 720x1280 becomes 720x1440. Otherwise the view
										// fills the screen.
										if (width < screen_width
												&& height < screen_height) {
											if (((double) width / height) < ((double) screen_width / screen_height)) {
												lp.width = screen_width;
												lp.height = screen_width
														* height / width;
											} else {
												lp.width = screen_width;
												lp.height = screen_height;
											}
											// The local path is decoded twice with the same
											// arguments. If both return null, the downloaded
											// bitmap is shown instead.
											try {
												Bitmap bitmap1 = ImageFactoryUtil
														.ratio_browseImage(image
																.getPhotoPath(),
																lp.width, lp.height,
																0);
												if (bitmap1 != null) {
													photo.setImageBitmap(bitmap1);
													photo.setLayoutParams(lp);
												} else {
													Bitmap bitmap2 = ImageFactoryUtil
															.ratio_browseImage(
																	image.getPhotoPath(),
																	lp.width,
																	lp.height, 0);
													photo.setImageBitmap(bitmap2 != null ? bitmap2 : bitmap);
													photo.setLayoutParams(lp);
												}
											} catch (OutOfMemoryError e) {
												// On OutOfMemoryError it retries with a last
												// argument of 4 instead of 0. A second
												// OutOfMemoryError is swallowed and the view keeps
												// whatever it already shows.
												Bitmap bitmap2 = null;
												try {
													bitmap2 = ImageFactoryUtil
															.ratio_browseImage(
																	image.getPhotoPath(),
																	lp.width,
																	lp.height, 4);
													photo.setImageBitmap(bitmap2);
													photo.setLayoutParams(lp);
												} catch (OutOfMemoryError e2) {
												}
											}
										} else {
											// For a bitmap at least as large as the screen on one
											// side, the decode size keeps one dimension from the
											// bitmap. A wider-than-screen ratio uses screen width
											// by bitmap height, otherwise bitmap width by screen
											// height. The view is then set to exactly the screen
											// size.
											if (((double) width / height) > ((double) screen_width / screen_height)) {
												lp.width = screen_width;
												lp.height = height;
											} else {
												lp.width = width;
												lp.height = screen_height;
											}
											// 按计算的尺寸解码后以全屏尺寸显示
											try {
												Bitmap bitmap1 = ImageFactoryUtil
														.ratio_browseImage(image
																.getPhotoPath(),
																lp.width, lp.height,
																0);
												if (bitmap1 != null) {
													photo.setImageBitmap(bitmap1);
													lp.width = screen_width;
													lp.height = screen_height;
													photo.setLayoutParams(lp);
												} else {
													Bitmap bitmap2 = ImageFactoryUtil
															.ratio_browseImage(
																	image.getPhotoPath(),
																	lp.width,
																	lp.height, 0);
													photo.setImageBitmap(bitmap2 != null ? bitmap2 : bitmap);
													lp.width = screen_width;
													lp.height = screen_height;
													photo.setLayoutParams(lp);
												}
											} catch (OutOfMemoryError e) {
												Bitmap bitmap2 = null;
												try {
													bitmap2 = ImageFactoryUtil
															.ratio_browseImage(
																	image.getPhotoPath(),
																	lp.width,
																	lp.height, 4);
													photo.setImageBitmap(bitmap2);
													lp.width = screen_width;
													lp.height = screen_height;
													photo.setLayoutParams(lp);
												} catch (OutOfMemoryError e2) {
												}
											}
										}
									}
								}

								// The fallback load passes no listener, so none of the resizing
								// above runs for it.
								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
									imageLoader
											.displayImage(
													Setting.BASE_URL
															+ "/fileDownload?path="
															+ image.getPhotoUrl()
															+ "&width="
															+ "60"
															+ "&fileType="
															+ "image", photo);
								}

								// When the sized download fails, the same view is
								// pointed at a 60-pixel-wide copy of the image.
								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {
								}
							});
				}
			} else {
				// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
				// allocates no pixels, so the real size is known before any full decode.
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
				newOpts.inJustDecodeBounds = true;
				newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
				BitmapFactory.decodeFile(image.getPhotoPath(),
						newOpts);// 此时返回bm为空

				int width = 0, height = 0;
				width = newOpts.outWidth;
				height = newOpts.outHeight;
				ViewGroup.LayoutParams lp = photo.getLayoutParams();
				// If the bounds can't be read, both sizes stay non-positive and the page is left
				// without an image.
				if (width > 0 && height > 0) {
					if (width < screen_width && height < screen_height) {
						// Uses the same sizing rules as the download callback. For example, a
						// 360x640 file on a 720x1280 screen has the same ratio as the screen, so
						// the view fills the screen.
						if (((double) width / height) < ((double) screen_width / screen_height)) {
							lp.width = screen_width;
							lp.height = height * screen_width / width;
						} else {
							lp.width = screen_width;
							lp.height = screen_height;
						}
						try {
							Bitmap bitmap1 = ImageFactoryUtil.ratio_browseImage(
									image.getPhotoPath(), lp.width, lp.height, 0);
							if (bitmap1 != null) {
								photo.setImageBitmap(bitmap1);
								photo.setLayoutParams(lp);
							} else {
								Bitmap bitmap2 = ImageFactoryUtil
										.ratio_browseImage(image.getPhotoPath(),
												lp.width, lp.height, 0);
								photo.setImageBitmap(bitmap2);
								photo.setLayoutParams(lp);
							}
						} catch (OutOfMemoryError e) {
							// Retries after an OutOfMemoryError with a last argument of 4, and a
							// second failure is ignored.
							Bitmap bitmap2 = null;
							try {
								bitmap2 = ImageFactoryUtil.ratio_browseImage(
										image.getPhotoPath(), lp.width, lp.height,
										4);
								photo.setImageBitmap(bitmap2);
								photo.setLayoutParams(lp);
							} catch (OutOfMemoryError e2) {
							}
						}
					} else {
						// The decode size keeps one side of the file and clamps the other to the
						// screen, for example 2000x1500 on 720x1280 decodes at 720x1500. The view
						// is then laid out at the full screen size.
						if (((double) width / height) > ((double) screen_width / screen_height)) {
							lp.width = screen_width;
							lp.height = height;
						} else {
							lp.width = width;
							lp.height = screen_height;
						}
						// 按计算的尺寸解码后以全屏尺寸显示
						try {
							Bitmap bitmap1 = ImageFactoryUtil.ratio_browseImage(
									image.getPhotoPath(), lp.width, lp.height, 0);
							if (bitmap1 != null) {
								photo.setImageBitmap(bitmap1);
								lp.width = screen_width;
								lp.height = screen_height;
								photo.setLayoutParams(lp);
							} else {
								Bitmap bitmap2 = ImageFactoryUtil
										.ratio_browseImage(image.getPhotoPath(),
												lp.width, lp.height, 0);
								photo.setImageBitmap(bitmap2);
								lp.width = screen_width;
								lp.height = screen_height;
								photo.setLayoutParams(lp);
							}
						} catch (OutOfMemoryError e) {
							Bitmap bitmap2 = null;
							try {
								bitmap2 = ImageFactoryUtil.ratio_browseImage(
										image.getPhotoPath(), lp.width, lp.height,
										4);
								photo.setImageBitmap(bitmap2);
								lp.width = screen_width;
								lp.height = screen_height;
								photo.setLayoutParams(lp);
							} catch (OutOfMemoryError e2) {
							}
						}
					}
				}
			}
			// Adds pinch zoom to the image view. A single tap on the photo closes the whole
			// activity.
			PhotoViewAttacher mAttacher = new PhotoViewAttacher(photo);
			mAttacher.canZoom();
			mAttacher
					.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
						@Override
						public void onPhotoTap(View arg0, float arg1, float arg2) {
							ChatPhotoShowActivity.this.finish();
						}
					});
			// A long press opens a menu dialog with forward, save and favourite actions, and each
			// action dismisses the dialog when it finishes.
			mAttacher.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					// The dialog is shown first and its content is replaced afterwards, because an
					// AlertDialog builds its own layout when it is shown.
					final AlertDialog dialog = new AlertDialog.Builder(
							ChatPhotoShowActivity.this).create();
					dialog.show();
					View v = LayoutInflater.from(getBaseContext()).inflate(
							R.layout.chat_image_forward_save_collect, null);
					DisplayMetrics dm = new DisplayMetrics();
					int screenWidth = getResources().getDisplayMetrics().widthPixels;
					// The menu is at least three quarters of the screen width, so 720 pixels gives
					// 540.
					v.setMinimumWidth((int) (screenWidth * 0.75));
					dialog.setContentView(v);
					dialog.setCanceledOnTouchOutside(true);
					final TextView chatImageForward = (TextView) v
							.findViewById(R.id.chat_image_forward);
					final TextView chatImageSave = (TextView) v
							.findViewById(R.id.chat_image_save);
					final TextView chatImageCollect = (TextView) v
							.findViewById(R.id.chat_image_collect);
					chatImageForward.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							chatImageForward.setBackgroundColor(Color.LTGRAY);
							Intent intent = new Intent(
									ChatPhotoShowActivity.this,
									ChatContentForwardActivity.class);
							// Passes the whole ShowImage to the forward screen as a serializable
							// extra.
							intent.putExtra("image", image);
							startActivity(intent);
							dialog.dismiss();
						}
					});
					chatImageSave.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							chatImageSave.setBackgroundColor(Color.LTGRAY);
							// Saving only copies the local file, so an image that was only
							// downloaded into the view reports a load failure instead.
							if (null != image) {
								if (fileIsExists(image.getPhotoPath())) {
									// Saves go under external storage; the directory is created
									// on first use.
									String separator = "/";
									String saveDir = ImageFactoryUtil.getSDCardPath() + separator
											+ "norvolor" + separator + "MicroMsg"
											+ separator + "save" + separator;
									String filePath = saveDir
											+ CommonUtils.setFileName() + ".jpg";
									// 在本地新建目录
									if (!fileIsExists(saveDir)) {
										File file = new File(saveDir);
										file.mkdirs();// 新建文件夹
									}
									// The copy target is a new name from CommonUtils.setFileName
									// with ".jpg" appended, inside the save folder.
									if (copyFile(image.getPhotoPath(), filePath) == 0) {
										Toast.makeText(
												ChatPhotoShowActivity.this,
												"图片保存到" + saveDir + "目录下",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												ChatPhotoShowActivity.this,
												"图片保存失败！！！",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(ChatPhotoShowActivity.this,
											"图片加载失败，无法保存！！！",
											Toast.LENGTH_SHORT).show();
								}
							}
							dialog.dismiss();
						}
					});
					chatImageCollect.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							chatImageCollect.setBackgroundColor(Color.LTGRAY);
							// Builds a favourite record from the logged-in user's id, a feed id of
							// 0, the sender id and the image URL, with type "P".
							String userId = String.valueOf(setting
									.getLoginInfo().getId());
							String feedId = String.valueOf(0);
							String referUser = String.valueOf(image
									.getSenderId());
							String favoriteContent = image.getPhotoUrl();
							String favoriteType = "P";
							Log.i(TAG, "image.getPhotoUrl="
									+ image.getPhotoUrl());
							collection(userId, feedId, referUser,
									favoriteContent, favoriteType);
							dialog.dismiss();
						}
					});
					// Returns false, so the long click is reported as not consumed.
					return false;
				}
			});
			// The page has to be added to the container here, because destroyItem later removes
			// the same view.
			container.addView(view);
			return view;
		}

		/**
		 * This method is not an override of PagerAdapter. When called, it only redraws the pager
		 * if one exists.
		 */
		public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
			if (viewPager != null)
				viewPager.invalidate();
		}
	}

	/**
	 * Returns false both when the path does not exist and when checking it throws, for example a
	 * null path, which makes the File constructor throw.
	 */
	private boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// 复制文件
	private int copyFile(String oldPath, String newPath) {
		// Copies in 1024-byte chunks. It returns 0 after a copy and also when the source is
		// missing, and returns -1 only when an exception is thrown.
		int bytesum = 0;
		int byteread = 0;
		try {
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = null;
				try {
					fs = new FileOutputStream(newPath);
					byte[] buffer = new byte[1024];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; // 字节数 文件大小
						fs.write(buffer, 0, byteread);
					}
				} finally {
					// The nested finally still closes the output stream even if closing the input
					// stream throws.
					try {
						inStream.close();
					} finally {
						if (fs != null) {
							fs.close();
						}
					}
				}
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	// 用户收藏
	private void collection(String userId, String feedId, String referUser,
			String favoriteContent, String favoriteType) {
		// Sends the five values as form body fields through HttpHelper. The result arrives later
		// in the listener as a numeric flag.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("feedId", feedId);
		params.addBodyParameter("referUser", referUser);
		params.addBodyParameter("favoriteContent", favoriteContent);
		params.addBodyParameter("favoriteType", favoriteType);
		HttpHelper httpHelper = new HttpHelper(ChatPhotoShowActivity.this);
		httpHelper.addUserFavorite(params, new HttpHelper.StateListener() {

			@Override
			public void onResponse(int flag) {
				// 1 means the favourite was saved, 0 means it failed, and 2 is shown as a network
				// error. Any other flag shows nothing.
				if (flag == 1) {
					ToastUtil.showToast(ChatPhotoShowActivity.this, "收藏成功！");
				} else if (flag == 0) {
					ToastUtil.showToast(ChatPhotoShowActivity.this, "收藏失败");
				} else if (flag == 2) {
					ToastUtil.showToast(ChatPhotoShowActivity.this,
							getString(R.string.network_error));
				}
			}
		});
	}
}
