package com.norvolor.qinqingbao;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvolor.qinqingbao.activity.LoginActivity;
import com.norvolor.qinqingbao.activity.MainActivity;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.MD5Util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;


/**
 * Test support: users of the stand-in. A fresh phone, a user registered with the params
 * RegisterActivity sends (avatar uploaded first, MD5 password), and a login through LoginActivity
 * as a person makes it (phone, next, password, next) up to the MainActivity it opens.
 */
public final class Users {

	private static final AtomicInteger COUNTER = new AtomicInteger((int) (System.nanoTime() % 1000000));

	private Users() {
	}

	/** A phone number no test has used in this JVM: "139" + 8 digits. */
	public static String newPhone() {
		return String.format("139%08d", COUNTER.incrementAndGet() % 100000000);
	}

	/** Registers a user as RegisterActivity's last step does: avatar upload, then addUsers.action. */
	public static void register(String phone, String password, String nickName) {
		String photoUrl = upload();
		assertEquals("addUsers.action for " + phone, "1", StandIn.post("/users/addUsers.action", "phone", phone,
				"password", MD5Util.MD5(password), "photoUrl", photoUrl, "nickName", nickName, "birthday", "",
				"zodiac", "", "bloodtype", "", "constellation", "", "qq", "", "signature", "", "personCardID", "",
				"sex", "M"));
	}

	/**
	 * Logs in through LoginActivity: types the phone, next, the password, next; returns MainActivity.
	 * A user without a family: MainActivity has then started HomeRemindDialog (StandIn.next gives it).
	 */
	public static MainActivity login(String phone, String password) {
		final LoginActivity login = StandIn.launch(LoginActivity.class);
		final Button next = (Button) login.findViewById(R.id.login_next_step_btn);
		((EditText) login.findViewById(R.id.login_phone_edittext)).setText(phone);
		next.performClick();
		StandIn.await("the password step", () -> login.findViewById(R.id.login_content_item2)
				.getVisibility() == View.VISIBLE && next.isEnabled());
		((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
		next.performClick();
		return StandIn.next(login);
	}

	/** Uploads a small PNG avatar as HttpHelper.uploadFile does (multipart, field "file"). */
	private static String upload() {
		StandIn.server();
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
			String boundary = "----users" + System.nanoTime();
			HttpURLConnection c = (HttpURLConnection) new URL(Setting.BASE_URL + "/UploadServlet").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = c.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"avatar.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(png.toByteArray());
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
