/*
 * Collects unrelated helpers: bracketed emoticon codes shown as inline images, unique time-based
 * file names, sizing a ListView to its full content, normalising a user's saved theme pair, and
 * downloading an avatar. An emoticon code is resolved through the application's face map or,
 * failing that, by reflection on R.drawable field names. The theme helper relies on THEMES and
 * MENU_THEMES being index-aligned.
 */
package com.norvolor.qinqingbao.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.IUploadFileCallBack;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具：表情文字、文件名、列表高度、主题、头像下载
 */
public class CommonUtils {

	/** 表情代码，如 [f:001] */
	private static final Pattern EXPRESSION = Pattern.compile("\\[[^\\[\\]]+\\]");

	/** 可选的首页主题，顺序与 ThemeActivity 一致 */
	private static final int[] THEMES = { R.drawable.background_home, R.drawable.background_chun_1,
			R.drawable.background_xia_1, R.drawable.background_qiu_1, R.drawable.background_dong_1 };
	/** 与 THEMES 对应的菜单主题 */
	private static final int[] MENU_THEMES = { R.drawable.china_menu, R.drawable.spring_menu, R.drawable.summer_menu,
			R.drawable.autumn_menu, R.drawable.winter_menu };

	/** 上次 setFileName 用的时间，保证名字不重复 */
	private static long lastFileTime = 0;

	/**
	 * 把 text 显示到 textView，其中的表情代码（如 "[f:012]"，去掉冒号后是 R.drawable 中的图片名 f012）显示为表情图片。
	 * 若 textView 当前显示的就是 text（只是带了链接等样式），保留这些样式。
	 */
	public static void setExpression(Context context, String text, TextView textView) {
		if (text == null) {
			text = "";
		}
		CharSequence current = textView.getText();
		// Existing spans are kept only when the visible text equals text exactly. Otherwise the
		// builder starts from plain text and any old spans are dropped.
		SpannableStringBuilder builder = current != null && current.toString().equals(text)
				? new SpannableStringBuilder(current) : new SpannableStringBuilder(text);
		// Example: 22 dp at density 2.75 gives 22 × 2.75 + 0.5 = 61 px.
		int size = dip2px(context, 22);
		Matcher matcher = EXPRESSION.matcher(text);
		// The pattern matches any bracket pair without nested brackets, such as "[ok]". Codes with
		// no matching drawable get id 0 and stay as plain text.
		while (matcher.find()) {
			int id = drawableOf(matcher.group());
			if (id != 0) {
				Drawable drawable = context.getResources().getDrawable(id);
				drawable.setBounds(0, 0, size, size);
				builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(builder);
	}

	/**
	 * 聊天文字转成带表情图片的文字：表情代码按 MyApplication 的表情表（代码 → 图片）找图片，
	 * 表里没有的再按 setExpression 的规则找。small 为 true 时表情画成 20dp 见方，否则按图片原大小。
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String message, boolean small) {
		if (message == null) {
			message = "";
		}
		SpannableString spannableString = new SpannableString(message);
		Map<String, Integer> faceMap = MyApplication.getApplication().getFaceMap();
		int size = dip2px(context, 20);
		Matcher matcher = EXPRESSION.matcher(message);
		while (matcher.find()) {
			String key = matcher.group();
			// The lookup key is the full match, brackets included.
			Integer faceId = faceMap.get(key);
			int id = faceId != null ? faceId : drawableOf(key);
			if (id != 0) {
				Drawable drawable = context.getResources().getDrawable(id);
				if (small) {
					drawable.setBounds(0, 0, size, size);
				} else {
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}
				spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/** 表情代码 "[f:012]" 对应的 R.drawable.f012，没有这张图时返回 0 */
	private static int drawableOf(String code) {
		// Drops the first and last characters and every colon. Example: "[f:012]" → "f:012" →
		// "f012". Names that are not fields of R.drawable fall through to 0.
		String name = code.substring(1, code.length() - 1).replace(":", "");
		try {
			// R.drawable fields are static ints, so getInt(null) reads the resource id.
			Field field = R.drawable.class.getDeclaredField(name);
			return field.getInt(null);
		} catch (NoSuchFieldException e) {
			return 0;
		} catch (IllegalAccessException e) {
			return 0;
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	private static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 以当前时间生成文件名（不带扩展名），如 "20240210083015123"；同一进程中不会重复
	 */
	public static synchronized String setFileName() {
		long time = System.currentTimeMillis();
		// synchronized keeps two callers from reading the same lastFileTime. Example: two calls
		// within the same millisecond T get T and T + 1, which differ in the millisecond digits of
		// the name.
		if (time <= lastFileTime) {
			time = lastFileTime + 1;
		}
		lastFileTime = time;
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(time));
	}

	/**
	 * 把 ListView 的高度设为全部行的高度之和（用于嵌在 ScrollView 中的列表）
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Before layout the width is 0, so rows are measured with unlimited width. Wrapping text
		// may then measure shorter than it will draw.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as convertView builds a fresh row for every position, so the cost grows
			// with the item count.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows. Example: 3 rows of 50 px with a 2 px divider give 150 +
		// 2 × 2 = 154. An empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 登录后检查当前用户保存的主题（"theme_手机号"、"menuTheme_手机号"，存的是图片资源 id）：
	 * 不是现有主题之一（新用户或旧版本保存的 id）时改为默认主题，并让菜单主题与首页主题配套。
	 */
	public static void checkTheme(Activity activity) {
		String phone = new Setting(activity).getLoginInfo().getPhone();
		int theme = SPUtil.getInt(activity, "theme_" + phone, 0);
		int index = 0;
		// No break, so the last match wins. With no match index stays 0, which means
		// background_home. That includes the stored default 0.
		for (int i = 0; i < THEMES.length; i++) {
			if (THEMES[i] == theme) {
				index = i;
			}
		}
		SPUtil.putInt(activity, "theme_" + phone, THEMES[index]);
		// Both keys are rewritten on every call, so the menu theme is forced to pair with the home
		// theme.
		SPUtil.putInt(activity, "menuTheme_" + phone, MENU_THEMES[index]);
	}

	/**
	 * 下载头像到 SD 卡 /norvolor/MicroMsg/header/ 下，文件名取 fileName 最后一个 "/" 之后的部分。
	 * 成功时把文件路径交给 callBack，失败时交 "falire"（在主线程回调）。
	 */
	public static void downloadImage(String url, String fileName, final IUploadFileCallBack callBack) {
		File dir = new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/header/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Keeps the part after the last "/". Example: "a/b/c.jpg" gives "c.jpg". A name with no
		// slash is used whole, since lastIndexOf returns -1.
		final File target = new File(dir, fileName.substring(fileName.lastIndexOf("/") + 1));
		new HttpUtils().download(url, target.getAbsolutePath(), new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				callBack.uploadFileCallBack(responseInfo.result.getAbsolutePath());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 下载了一半的文件不留，免得下次当成已下载
				target.delete();
				// Callers detect failure by this exact string, not by a separate flag.
				callBack.uploadFileCallBack("falire");
			}
		});
	}
}
