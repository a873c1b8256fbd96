/*
 * Shows a single favorite passed as "data", according to its type: "T" shows text, "S" a playable
 * voice clip, and "P" a photo. The voice row is a toggle that shares the player and
 * animationDrawable fields. A tap while a player exists stops it; otherwise a tap plays the clip
 * from the voice folder on the SD card. If the file isn't there yet, the clip is first downloaded
 * from the server's fileDownload endpoint to that same path. onDestroy releases any player still
 * held.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.CollectionBean;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.ShowImage;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollectionNoNewsDetailActivity extends Activity {
	private LinearLayout ll_voice;
	private TextView tv_voice_time,tv_content;
	private ImageView img_photo,img_voice;
	private AnimationDrawable animationDrawable;
	private CollectionBean data;
	/**
	 * Non-null only while a clip is playing or being prepared; completion, errors, a stop tap and
	 * onDestroy all release it and set it back to null.
	 */
	private MediaPlayer player = null;
	private HttpUtils httpUtils;
	/**
	 * The favorite's content, a server-side file name, is appended to this prefix to build the
	 * download URL for both voice and photo.
	 */
	private String downloadUrl = Setting.BASE_URL+"/fileDownload?path=";
	/**
	 * Holds just the one photo, so the viewer opens with a one-item list at index 0.
	 */
	private List<ShowImage> listImage = new ArrayList<ShowImage>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_nonews_detail);
		MyApplication.getApplication().addActivity(this);
		httpUtils = new HttpUtils();
		Intent intent=getIntent();
		data = (CollectionBean) intent.getExtras().getSerializable("data");
		initViews();
		String type = data.getFavoriteType();
		if("T".equals(type)){
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(data.getFavoriteContent());
		}else if("S".equals(type)){
			ll_voice.setVisibility(View.VISIBLE);
			// Two apostrophes mark seconds, so a duration of 12 shows as 12''.
			tv_voice_time.setText(data.getVoiceduration()+"''");
			ll_voice.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(player!=null){
						try {
	                        player.stop();
	                        player.reset();
	                        player.release();
	                        player = null;
	                        // Resetting the icon here also ends the animation shown while playing.
	                        img_voice.setImageResource(R.drawable.voice_blue);
	                    } catch (IllegalStateException e) {
	                        e.printStackTrace();
	                    }
					}else{
						File voiceFile = new File(ImageFactoryUtil.getSDCardPath() +"/norvolor/MicroMsg/voice/file/"+ data.getFavoriteContent());
						// Canonical paths are compared, so a content name containing ".." that
						// resolves outside the voice folder makes the tap do nothing.
						if(!isInsideFolder(new File(ImageFactoryUtil.getSDCardPath() +"/norvolor/MicroMsg/voice/file/"), voiceFile)){
							return;
						}
						if(player!=null){
							player.stop();
							player.reset();
							player.release();
							player = null;
						}
						if(animationDrawable!=null){
							animationDrawable.stop();
							animationDrawable = null;
						}
	                    // The player is created before the download starts, so the download
	                    // callbacks can use the same instance.
	                    player = new MediaPlayer();
	                    img_voice.setImageResource(R.anim.voice_animation);
	                    // The drawable cast works only because voice_animation is an animation
	                    // list set on the line before.
	                    animationDrawable= (AnimationDrawable) img_voice.getDrawable();
	                    if(voiceFile.exists()){
	                    	try {
	                    		player.setDataSource(voiceFile.getAbsolutePath());
		                        player.prepare();
		                        player.start();
		                        animationDrawable.start();
		                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
		                            @Override
		                            public void onCompletion(MediaPlayer mp) {
		                            	img_voice.setImageResource(R.drawable.voice_blue);
		                                animationDrawable.stop();
		                                // Nulling player on completion makes the next tap start
		                                // playback again instead of taking the stop branch.
		                                player.reset();
		                                player.release();
		                                player = null;
		                            }
		                        });
	                    	} catch (Exception e) {
		                        e.printStackTrace();
		                        player.release();
		                        player = null;
		                        animationDrawable.stop();
		                        img_voice.setImageResource(R.drawable.voice_blue);
	                    	}
	                    }else{
	                    	// The file is saved under the exact name that voiceFile checks, so
	                    	// once the download finishes the clip plays locally on later taps
	                    	// without downloading again.
	                    	httpUtils.download(downloadUrl+data.getFavoriteContent(), ImageFactoryUtil.getSDCardPath() +"/norvolor/MicroMsg/voice/file/"+ data.getFavoriteContent(), true, false, new RequestCallBack<File>() {
	    						@Override
	    						public void onStart() {
	    						}
	    						@Override
	    						public void onLoading(long total, long current, boolean isUploading) {
	    						}
	    						@Override
	    						public void onSuccess(ResponseInfo<File> responseInfo) {
	    							try {
		    							// The clip is played from the file the download reports,
		    							// with the same prepare, start and animation steps as the
		    							// local branch.
		    							player.setDataSource(responseInfo.result.getAbsolutePath());
			    						player.prepare();
			    						player.start();
			    						animationDrawable.start();
		    							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			    		    				@Override
			    		    				public void onCompletion(MediaPlayer mp) {
			    		    					img_voice.setImageResource(R.drawable.voice_blue);
			    		    					animationDrawable.stop();
			    		    					player.stop();
			                                    player.reset();
			                                    player.release();
			                                    player = null;
			    		    				}
			    						});
	    							} catch (Exception e) {
				                        e.printStackTrace();
				                        if(player!=null){
				                        	player.release();
				                        	player = null;
				                        }
				                        animationDrawable.stop();
				                        img_voice.setImageResource(R.drawable.voice_blue);
			                    	}
	    						}
	    						@Override
	    						public void onFailure(HttpException error, String msg) {
	    							// The animation was never started on this path, so only the
	    							// player and icon need resetting.
	    							if(player!=null){
	    								player.release();
	    								player = null;
	    							}
	    							img_voice.setImageResource(R.drawable.voice_blue);
	    						}
	    					});
	                    }
					}
				}
			});
		}else if("P".equals(type)){
			img_photo.setVisibility(View.VISIBLE);
			// The photo is loaded from the server URL by ImageLoader, while the list stores only
			// the bare content name.
			ImageLoader.getInstance().displayImage(downloadUrl + data.getFavoriteContent(), img_photo);
			ShowImage showImage = new ShowImage();
			showImage.setIsSelect(false);
			showImage.setPhotoUrl(data.getFavoriteContent());
			listImage.add(showImage);
			img_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(CollectionNoNewsDetailActivity.this, ChatPhotoShowActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", (Serializable)listImage);
					bundle.putInt("index", 0);
					intent.putExtras(bundle);
					CollectionNoNewsDetailActivity.this.startActivity(intent);
				}
			});
			
		}
	}
	private static boolean isInsideFolder(File folder, File file) {
		try {
			// A separator is added to the base so a sibling folder whose name only begins with the
			// same text does not match; if either path can't be resolved, the file counts as
			// outside.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	@Override
	protected void onDestroy() {
		// The player is released before super.onDestroy so audio doesn't keep playing after the
		// screen is gone.
		if(player!=null){
			player.release();
			player = null;
		}
		super.onDestroy();
	}
	private void initViews() {
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
		tv_voice_time = (TextView) findViewById(R.id.tv_voice_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		img_photo = (ImageView) findViewById(R.id.img_photo);
		img_voice = (ImageView) findViewById(R.id.img_voice);
	}
	public void clickButton(View view){
		switch (view.getId()) {
		case R.id.img_collectionnonewsdetail_back:
			finish();
			break;
		default:
			break;
		}
	}
}
