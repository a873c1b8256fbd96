/*
 * Plays the local video file named by the "videoPath" extra in a full-screen VideoView with
 * standard media controls, starting in onCreate and stopping in onDestroy so the player is
 * released.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvolor.qinqingbao.application.MyApplication;

/**
 * 播放聊天中的小视频：extra "videoPath" 为本地文件路径
 */
public class VideoPlayActivity extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}
}
