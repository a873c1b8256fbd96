/*
 * Scans QR codes from the camera preview and routes an accepted code to a family or person screen
 * depending on the extras it was started with. onResume opens the camera once the preview surface
 * exists, directly or via surfaceCreated; each frame comes once to onPreviewFrame, which decodes
 * it and asks for the next frame only while no code has been accepted. onPause closes the camera,
 * so the cycle restarts on each resume.
 */
package com.norvolor.qinqingbao.utils.zxing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.FamilyDetailActivity;
import com.norvolor.qinqingbao.activity.PersonDetailActivity;
import com.norvolor.qinqingbao.bean.Setting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：用相机预览画面识别二维码。
 * 启动时带 "family"="1"：识别家庭二维码 "NorvolorF_家庭id"，打开 FamilyDetailActivity（申请加入）；
 * 带 "personal"="1"：识别个人二维码 "Norvolor_用户id" 或 "Acmefam_用户id"，打开 PersonDetailActivity（邀请加入当前家庭）。
 * 其他二维码提示识别失败，继续扫描。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static final String FAMILY_PREFIX = "NorvolorF_";
	/**
	 * Tried in order, and the matched prefix's length is what gets cut off to leave the user id.
	 */
	public static final String[] PERSON_PREFIXES = { "Norvolor_", "Acmefam_" };

	private Camera camera;
	/**
	 * Whether the preview surface exists; the camera needs it before previewing, and it is kept
	 * across pause and resume because the surface may outlive a pause.
	 */
	private boolean hasSurface;
	/** 上次提示过失败的内容，同一个码不重复提示 */
	private String lastFailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 预览按竖屏方向显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.capture);
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// The callback stays registered while a surface exists so surfaceDestroyed can still reset
		// hasSurface.
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		// Keeps the camera from opening twice when both onResume and surfaceCreated reach here.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous focus is set only when the device lists it, since an unsupported mode
			// makes setParameters throw.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 每次取一帧识别，没识别出来再取下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text == null || !handleResult(text)) {
			// this.camera is null once closeCamera ran, so no new frame is requested after pause;
			// an accepted code also stops the loop.
			if (this.camera != null) {
				this.camera.setOneShotPreviewCallback(this);
			}
		}
	}

	/**
	 * 识别一帧 YUV（NV21 等，前 width*height 字节为亮度）画面中的二维码，返回其内容；没有时返回 null
	 */
	public static String decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// TRY_HARDER spends more time per frame for accuracy; a frame with no readable code ends
		// as ReaderException and null.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * 按启动时的用途处理识别结果，打开对应界面并关闭扫描；不是本用途的码时提示失败，返回 false
	 */
	private boolean handleResult(String text) {
		Bundle extras = getIntent().getExtras();
		// Mode extra and prefix must both match; a family code seen in personal mode falls through
		// to the failure toast.
		if (extras != null && "1".equals(extras.getString("family")) && text.startsWith(FAMILY_PREFIX)) {
			Intent intent = new Intent(this, FamilyDetailActivity.class);
			// FamilyDetailActivity 自己去掉前缀
			intent.putExtra("familyId", text);
			startActivity(intent);
			finish();
			return true;
		}
		if (extras != null && "1".equals(extras.getString("personal"))) {
			for (String prefix : PERSON_PREFIXES) {
				if (text.startsWith(prefix)) {
					Intent intent = new Intent(this, PersonDetailActivity.class);
					Bundle bundle = new Bundle();
					// For example Norvolor_123 gives userID 123; familyID is the current family
					// from Setting, as text.
					bundle.putString("userID", text.substring(prefix.length()));
					bundle.putString("familyID", String.valueOf(new Setting(this).getCurrentFamilyId()));
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					return true;
				}
			}
		}
		// Only a text different from the last failed one shows the toast, so a wrong code held in
		// view is not announced on every frame.
		if (!text.equals(lastFailText)) {
			lastFailText = text;
			Toast.makeText(this, getString(R.string.barcode_msg_fail), Toast.LENGTH_SHORT).show();
		}
		return false;
	}
}
