/*
 * Application subclass that, at process start, stores itself in a static field, configures the
 * Universal Image Loader singleton, and builds the emoticon code table. Activities register
 * through addActivity so exit can finish them all and kill the process. The face table maps codes
 * such as "[f_static_000]" to drawable ids in array order, and FaceAdapter relies on that order to
 * turn a page and cell into a face index. getApplication returns null until onCreate has run.
 */
package com.norvolor.qinqingbao.application;

import android.app.Activity;
import android.app.Application;

import com.norvolor.qinqingbao.R;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：保存打开的Activity，初始化图片加载器，提供聊天表情表
 */
public class MyApplication extends Application {

	/** 聊天表情每页的个数，每页第NUM格是删除键（7列×3行） */
	public static int NUM = 20;

	/** 聊天表情图片，按编号排列 */
	private static final int[] FACES = {
			R.drawable.f_static_000, R.drawable.f_static_001, R.drawable.f_static_002, R.drawable.f_static_003, R.drawable.f_static_004,
			R.drawable.f_static_005, R.drawable.f_static_006, R.drawable.f_static_007, R.drawable.f_static_008, R.drawable.f_static_009,
			R.drawable.f_static_010, R.drawable.f_static_011, R.drawable.f_static_012, R.drawable.f_static_013, R.drawable.f_static_014,
			R.drawable.f_static_015, R.drawable.f_static_016, R.drawable.f_static_017, R.drawable.f_static_018, R.drawable.f_static_019,
			R.drawable.f_static_020, R.drawable.f_static_021, R.drawable.f_static_022, R.drawable.f_static_023, R.drawable.f_static_024,
			R.drawable.f_static_025, R.drawable.f_static_026, R.drawable.f_static_027, R.drawable.f_static_028, R.drawable.f_static_029,
			R.drawable.f_static_030, R.drawable.f_static_031, R.drawable.f_static_032, R.drawable.f_static_033, R.drawable.f_static_034,
			R.drawable.f_static_035, R.drawable.f_static_036, R.drawable.f_static_037, R.drawable.f_static_038, R.drawable.f_static_039,
			R.drawable.f_static_040, R.drawable.f_static_041, R.drawable.f_static_042, R.drawable.f_static_043, R.drawable.f_static_044,
			R.drawable.f_static_045, R.drawable.f_static_046, R.drawable.f_static_047, R.drawable.f_static_048, R.drawable.f_static_049,
			R.drawable.f_static_050, R.drawable.f_static_051, R.drawable.f_static_052, R.drawable.f_static_053, R.drawable.f_static_054,
			R.drawable.f_static_055, R.drawable.f_static_056, R.drawable.f_static_057, R.drawable.f_static_058, R.drawable.f_static_059,
			R.drawable.f_static_060, R.drawable.f_static_061, R.drawable.f_static_062, R.drawable.f_static_063, R.drawable.f_static_064,
			R.drawable.f_static_065, R.drawable.f_static_066, R.drawable.f_static_067, R.drawable.f_static_068, R.drawable.f_static_069,
			R.drawable.f_static_070, R.drawable.f_static_071, R.drawable.f_static_072, R.drawable.f_static_073, R.drawable.f_static_074,
			R.drawable.f_static_075, R.drawable.f_static_076, R.drawable.f_static_077, R.drawable.f_static_078, R.drawable.f_static_079,
			R.drawable.f_static_080, R.drawable.f_static_081, R.drawable.f_static_082, R.drawable.f_static_083, R.drawable.f_static_084,
			R.drawable.f_static_085, R.drawable.f_static_086, R.drawable.f_static_087, R.drawable.f_static_088, R.drawable.f_static_089,
			R.drawable.f_static_090, R.drawable.f_static_091, R.drawable.f_static_092, R.drawable.f_static_093, R.drawable.f_static_094,
			R.drawable.f_static_095, R.drawable.f_static_096, R.drawable.f_static_097, R.drawable.f_static_098, R.drawable.f_static_099,
			R.drawable.f_static_100, R.drawable.f_static_101, R.drawable.f_static_102, R.drawable.f_static_103, R.drawable.f_static_104,
			R.drawable.f_static_105, R.drawable.f_static_106 };

	/**
	 * Set in onCreate and read through getApplication.
	 */
	private static MyApplication mApplication;

	/**
	 * Entries leave only through exit, which finishes them all and then clears the list.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	/** 表情代码 "[f_static_xxx]" → 表情图片id，按图片编号排序 */
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getApplication works for everything that runs afterwards.
		mApplication = this;
		// 磁盘缓存文件名为图片地址的 MD5 加 ".0"：照片详情页保存图片时按这个文件名找缓存的原图
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCacheFileNameGenerator(new FileNameGenerator() {
					@Override
					public String generate(String imageUri) {
						// Any code that looks up a cached file by name must apply the same rule:
						// the MD5 name of the URI with ".0" appended.
						return new Md5FileNameGenerator().generate(imageUri) + ".0";
					}
				}).build());
		initFaceMap();
	}

	public static MyApplication getApplication() {
		return mApplication;
	}

	/**
	 * 在onCreate中登记Activity，exit时一起关闭
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有登记的Activity并退出应用
	 */
	public void exit() {
		// Finishes every registered activity in the order they were added.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		// Killing the process ends it at once, so lifecycle callbacks of the finished activities
		// may never run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public Map<String, Integer> getFaceMap() {
		// Returns the live map itself, so any change a caller makes is seen by every user of the
		// table.
		return mFaceMap;
	}

	/**
	 * 表情代码为图片名加方括号，如 "[f_static_000]"
	 */
	private void initFaceMap() {
		for (int i = 0; i < FACES.length; i++) {
			// %03d zero-pads the index: 7 gives "[f_static_007]" and 106 gives "[f_static_106]".
			mFaceMap.put(String.format("[f_static_%03d]", i), FACES[i]);
		}
	}
}
