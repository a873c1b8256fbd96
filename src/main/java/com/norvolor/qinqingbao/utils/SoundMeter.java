/*
 * Records microphone audio as AMR narrowband into a fixed voice folder under getSDCardPath, with
 * at most one recorder held in mRecorder; start opens it, getAmplitude reads it, and stop releases
 * it so start can run again.
 */
package com.norvolor.qinqingbao.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音：以 AMR 格式录到 SD 卡的 /norvolor/MicroMsg/voice/file/ 目录下
 */
public class SoundMeter {

	/**
	 * Null whenever nothing is recording; start, stop and getAmplitude each test it, so it must be
	 * reset to null after every release.
	 */
	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音，录到 getSDCardPath()/norvolor/MicroMsg/voice/file/name；正在录音时不做任何事
	 */
	public void start(String name) {
		if (mRecorder != null) {
			return;
		}
		File dir = new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/voice/file/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Source, output format and encoder are set before setOutputFile and prepare, the order
		// MediaRecorder demands.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(new File(dir, name).getAbsolutePath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			// Releasing and nulling on failure lets a later start try again instead of returning
			// early.
			mRecorder.release();
			mRecorder = null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 停止录音并释放录音机；没有在录音时不做任何事
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音刚开始就停止时没有数据，stop 会抛异常
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 上次调用以来的最大振幅（0 到约 12），不在录音时为 0
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// The raw peak is scaled by 2700, for example 5400 gives 2.0.
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
