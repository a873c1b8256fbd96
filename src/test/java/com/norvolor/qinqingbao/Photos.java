package com.norvolor.qinqingbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.activity.MainActivity;
import com.norvolor.qinqingbao.bean.PhotoInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.ui.StaggeredGridView;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.MD5Util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test support for the photo screens: users with families, feeds with uploaded pictures posted as
 * PublishNewsActivity sends them (images to UploadServlet with flag=1, then addUserFeed), and the
 * way from the home screen to the photo wall.
 */
public final class Photos {

	public static final String PASSWORD = "photo123";

	private Photos() {
	}

	/** Registers a fresh user; returns {phone, userId}. */
	public static String[] user(String nickName) {
		String phone = Users.newPhone();
		Users.register(phone, PASSWORD, nickName);
		JSONArray a = JSON.parseArray(StandIn.post("/users/clientUserLogin.action", "phone", phone, "password",
				MD5Util.MD5(PASSWORD)));
		return new String[] { phone, a.getJSONObject(0).getString("id") };
	}

	/** Creates a family the user heads; returns its id. */
	public static String family(String userId, String name) {
		String id = StandIn.post("/familyAction/createFamily.action", "userID", userId, "familyName", name,
				"pictureURL", upload(1).get(0));
		assertTrue("createFamily.action", !"0".equals(id));
		return id;
	}

	/** The id of a label of the stand-in's label list (userLabel/queryAll), by its name. */
	public static String labelId(String name) {
		JSONArray labels = JSON.parseObject(StandIn.post("/userLabel/queryAll.action", "userId", "0")).getJSONArray("label");
		for (int i = 0; i < labels.size(); i++) {
			if (name.equals(labels.getJSONObject(i).getString("labelName"))) {
				return labels.getJSONObject(i).getString("lebelID");
			}
		}
		throw new AssertionError("no label " + name);
	}

	/**
	 * Posts a feed with n pictures. labelId: "" or one label id of userLabel/queryAll; scope: "" for all
	 * my families, else the one family that may see it.
	 */
	public static void feed(String userId, String content, int pictures, String labelId, String scope) {
		feed(userId, content, upload(pictures), labelId, scope);
	}

	/** Posts a feed whose pictures are at the given stored paths. */
	public static void feed(String userId, String content, List<String> paths, String labelId, String scope) {
		JSONArray attach = new JSONArray();
		for (int i = 0; i < paths.size(); i++) {
			JSONObject o = new JSONObject(true);
			o.put("tag", "");
			o.put("userId", userId);
			o.put("attachOrder", String.valueOf(i));
			o.put("address", "");
			o.put("involved", "");
			o.put("pwidth", "40");
			o.put("pheight", "30");
			o.put("resourceType", "P");
			o.put("resourceUrl", paths.get(i));
			o.put("voiceduration", "0");
			attach.add(o);
		}
		StandIn.post("/information/addUserFeed.action", "userId", userId, "feedType", "1", "content", content,
				"feedLabel", labelId.isEmpty() ? "" : labelId + ",", "labelName", "", "address", "", "eventType", "",
				"visibleRange", scope.isEmpty() ? "G" : "B", "userFeedScope", scope.isEmpty() ? "" : scope + ",",
				"userFeedAttach", attach.toJSONString(), "attachCount", String.valueOf(paths.size()));
	}

	/** Logs in, opens the wall and taps its first photo; returns the detail screen opened for a result. */
	public static Started detail(String phone, int photos) {
		Activity wall = wall(phone);
		StaggeredGridView grid = grid(wall);
		StandIn.await("the wall", () -> shown(grid).size() == photos);
		tapFirst(grid);
		return openForResult(wall);
	}

	/** The photos the stand-in has for the user's wall (newest first), as PhotoInfo JSON objects. */
	public static JSONArray wallData(String userId) {
		return JSON.parseArray(StandIn.post("/photo/queryAllUserPicture.action?sortType=1", "userId", userId, "page",
				"1"));
	}

	/** Logs in through LoginActivity and taps the photo button of the home screen. */
	public static Activity wall(String phone) {
		MainActivity main = Users.login(phone, PASSWORD);
		main.findViewById(R.id.radiobutton_photo).performClick();
		return StandIn.next(main);
	}

	/** The grid of the tab that is showing. */
	public static StaggeredGridView grid(Activity activity) {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.container_photo);
		for (int i = 0; i < container.getChildCount(); i++) {
			View page = container.getChildAt(i);
			if (page.getVisibility() == View.VISIBLE) {
				return (StaggeredGridView) page.findViewById(R.id.staggeredGV_photofragment);
			}
		}
		throw new AssertionError("no tab shows");
	}

	/** The photos a grid holds, in order. */
	public static List<PhotoInfo> shown(StaggeredGridView grid) {
		List<PhotoInfo> list = new ArrayList<PhotoInfo>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			list.add((PhotoInfo) grid.getAdapter().getItem(i));
		}
		return list;
	}

	/** A finger drags the grid up by most of its height (once), as a person scrolls on. */
	public static void scroll(StaggeredGridView grid) {
		float x = grid.getWidth() / 2f, from = grid.getHeight() * 0.9f, to = grid.getHeight() * 0.1f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x,
					from + (to - from) * i / 10, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The cell of the first photo (top left) of a grid not scrolled. */
	public static View firstCell(StaggeredGridView grid) {
		View first = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			View c = grid.getChildAt(i);
			if (first == null || c.getTop() < first.getTop()
					|| c.getTop() == first.getTop() && c.getLeft() < first.getLeft()) {
				first = c;
			}
		}
		if (first == null) {
			throw new AssertionError("the grid shows no photo");
		}
		return first;
	}

	/** A finger taps the first photo of a grid not scrolled. */
	public static void tapFirst(StaggeredGridView grid) {
		tap(grid, firstCell(grid));
	}

	/** A finger taps a child of a list or grid at its middle (the list's own tap code picks the row). */
	public static void tap(ViewGroup list, View child) {
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The direct child of a layout that shows a text (in itself or a view inside it). */
	public static View child(ViewGroup parent, String text) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View c = parent.getChildAt(i);
			if (c instanceof TextView ? text.equals(((TextView) c).getText().toString())
					: c instanceof ViewGroup && has((ViewGroup) c, text)) {
				return c;
			}
		}
		throw new AssertionError("nothing shows " + text);
	}

	private static boolean has(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View c = group.getChildAt(i);
			if (c instanceof TextView && text.equals(((TextView) c).getText().toString())
					|| c instanceof ViewGroup && has((ViewGroup) c, text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The device's gallery (MediaStore images), as the app's pickers read it: a row for each path of
	 * {@link #PATHS}, in order; _ID counts from 1, MIME_TYPE is image/jpeg, any other column holds
	 * the path (DATA and MIME_TYPE when the app names no columns).
	 */
	public static final class Gallery extends ContentProvider {
		public static final List<String> PATHS = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] columns = projection != null ? projection
					: new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE };
			MatrixCursor c = new MatrixCursor(columns);
			for (int i = 0; i < PATHS.size(); i++) {
				Object[] row = new Object[columns.length];
				for (int k = 0; k < columns.length; k++) {
					row[k] = MediaStore.Images.Media._ID.equals(columns[k]) ? (Object) (i + 1)
							: MediaStore.Images.Media.MIME_TYPE.equals(columns[k]) ? "image/jpeg" : PATHS.get(i);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device's gallery holds just the pictures at these paths. */
	public static void gallery(String... paths) {
		Gallery.PATHS.clear();
		Collections.addAll(Gallery.PATHS, paths);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** A w x h PNG in DCIM/Camera of the mounted external storage, the one photo of the gallery; returns its path. */
	public static String devicePhoto(String name, int w, int h) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File photo = new File(dir, name);
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", photo);
		gallery(photo.getAbsolutePath());
		return photo.getAbsolutePath();
	}

	/** The device's gallery holds just one photo taken with the camera (a JPEG in the external storage). */
	public static File galleryPicture() throws Exception {
		File dir = new File(ImageFactoryUtil.getSDCardPath(), "DCIM");
		dir.mkdirs();
		File f = new File(dir, "IMG_0001.jpg");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", f);
		gallery(f.getAbsolutePath());
		return f;
	}

	/** The stand-in's record of one photo of the user's wall. */
	public static JSONObject photo(String userId, int attachId) {
		JSONArray all = wallData(userId);
		for (int i = 0; i < all.size(); i++) {
			if (all.getJSONObject(i).getIntValue("id") == attachId) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no photo " + attachId);
	}

	/** The page a ViewPager shows (the host draws nothing, so set pages without the smooth scroll). */
	public static View currentPage(ViewPager pager) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shows");
	}

	/** Taps the arrow of the detail screen; returns the comment drawer once it shows its content. */
	public static View openMenu(Activity detail) {
		detail.findViewById(R.id.image_menu_uptotop).performClick();
		final ViewGroup menu = (ViewGroup) detail.findViewById(R.id.layout_fragmentmenu_container);
		StandIn.await("the comment drawer", () -> menu.findViewById(R.id.editText_txtlayout) != null);
		return menu;
	}

	/** Taps the drawer's close button; waits until the drawer has let its content go. */
	public static void closeMenu(Activity detail) {
		detail.findViewById(R.id.imageView_bottom_back).performClick();
		final ViewGroup menu = (ViewGroup) detail.findViewById(R.id.layout_fragmentmenu_container);
		StandIn.await("the drawer to close", () -> menu.getChildCount() == 0);
	}

	/**
	 * Holds a finger on the record button until the drawer's recording clock (the app counts real
	 * seconds) shows the seconds. The host has no microphone, so the test writes what MediaRecorder
	 * would have written to the file the app named (the app names it after the second the finger
	 * went down).
	 */
	public static void holdToRecord(View button, int seconds) throws Exception {
		File dir = new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/voice/file/");
		long t = SystemClock.uptimeMillis(), before = System.currentTimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		long after = System.currentTimeMillis();
		dir.mkdirs();
		for (long s = before / 1000; s <= after / 1000; s++) {
			FileOutputStream out = new FileOutputStream(new File(dir,
					new SimpleDateFormat("yyyyMMddHHmmss").format(s * 1000) + ".amr"));
			out.write("#!AMR\n".getBytes("ISO-8859-1"));
			out.write(new byte[320]);
			out.close();
		}
		TextView clock = (TextView) button.getRootView().findViewById(R.id.family_recording_time);
		String shown = String.format("00:%02d", seconds);
		StandIn.await("the recording's clock at " + shown, () -> shown.equals(clock.getText().toString()));
		button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** Holds a finger on a view past the long-press time. */
	public static void longPress(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()
				+ ViewConfiguration.getTapTimeout() + 100));
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A screen started for a result: the intent as started, its request code, the screen opened. */
	public static final class Started {
		public Intent intent;
		public int requestCode;
		public Activity screen;
	}

	/**
	 * Opens the screen an activity (or its fragment) started for a result, with the intent passed
	 * through a Parcel as the system passes it.
	 */
	public static Started openForResult(Activity from) {
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		StandIn.await("a screen started for a result", () -> {
			next[0] = shadowOf(from).getNextStartedActivityForResult();
			return next[0] != null;
		});
		Started s = new Started();
		s.intent = next[0].intent;
		s.requestCode = next[0].requestCode;
		s.screen = StandIn.open(parceled(next[0].intent));
		return s;
	}

	/** Hands the finished screen's result back to the screen that started it, through a Parcel. */
	public static void returnResult(Activity from, Started started) {
		Intent data = shadowOf(started.screen).getResultIntent();
		shadowOf(from).receiveResult(started.intent, shadowOf(started.screen).getResultCode(),
				data == null ? null : parceled(data));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Intent parceled(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** Uploads n small JPEGs as PublishNewsActivity does (flag=1, ext=jpg, parts "0".."n-1"). */
	public static List<String> upload(int n) {
		StandIn.server();
		try {
			String boundary = "----photos" + System.nanoTime();
			HttpURLConnection c = (HttpURLConnection) new URL(Setting.BASE_URL + "/UploadServlet?flag=1&ext=jpg")
					.openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = c.getOutputStream();
			for (int i = 0; i < n; i++) {
				ByteArrayOutputStream jpg = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + i + "\"; filename=\"" + i
						+ ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				out.write(jpg.toByteArray());
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int k; (k = in.read(buf)) > 0;) {
				body.write(buf, 0, k);
			}
			in.close();
			List<String> paths = new ArrayList<String>();
			for (String part : body.toString("UTF-8").split(";")) {
				paths.add(part.substring(part.indexOf(':') + 1));
			}
			assertEquals(n, paths.size());
			return paths;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
