/*
 * Binds user comments into list rows showing the commenter's name, an optional replied-to name and
 * the comment text, plus a tappable voice bubble when the comment has a resource URL but no text.
 * Names are built as HTML links, and their spans are then swapped for a custom colored span.
 * Playback state (player, animation, playing view and playing row) lives in adapter fields shared
 * by every row, and each new tap releases any current player before creating another. A tapped
 * clip plays from a cached file in the SD-card voice directory, or is first downloaded to that
 * same path. The constructor also inflates a popup input view and looks up its children.
 */
package com.norvolor.qinqingbao.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.AllFamilyUserFeed;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.UserComment;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends MeBaseAdapter<UserComment>{

	private ArrayList<AllFamilyUserFeed> familyUserFeeds = new ArrayList<AllFamilyUserFeed>();
	private SpannableStringBuilder stylesBuilder;
	/**
	 * Null while nothing is playing; it is set on a tap and set back to null on completion, on a
	 * stop tap, or by releasePlayer.
	 */
	private MediaPlayer player = null; 
	/**
	 * Download URL prefix; a comment's resource URL is appended to it as the server file path.
	 */
	private String head = Setting.BASE_URL + "/fileDownload?path=/";
	private HttpUtils http = new HttpUtils();
	private AnimationDrawable animationDrawable;
	/**
	 * View and list position of the clip last started; playingPosition is not cleared on
	 * completion, so a later tap on that row finds player null and plays again.
	 */
	private ImageView playingView;
	private int playingPosition = -1;

	private RelativeLayout layout_yuyin;
	private ImageView image_yuyinlayout_write;
	private RelativeLayout layout_record;
	private ImageView img_recordlayout;
	private TextView txt_recordlayout_remind;
	private LinearLayout layout_txt;
	private ImageView imageView_txtlayout_yuyin;
	private EditText editText_txtlayout;
	private Button btn_txtlayout_send;
	private View pwindowView;
	
	private PopupWindow pWindow;
	
	public CommentAdapter(List<UserComment> list, Context context) {
		super(list, context);
		// The context must be an Activity, because this cast throws ClassCastException for any
		// other Context.
		pwindowView = ((Activity)context).getLayoutInflater().inflate(R.layout.popup_input_phptodetail, null);
		layout_yuyin = (RelativeLayout) pwindowView.findViewById(R.id.layout_yuyin);
		image_yuyinlayout_write = (ImageView) pwindowView.findViewById(R.id.image_yuyinlayout_write);
		layout_record = (RelativeLayout) pwindowView.findViewById(R.id.layout_record);
		img_recordlayout = (ImageView) pwindowView.findViewById(R.id.img_recordlayout);
		txt_recordlayout_remind = (TextView) pwindowView.findViewById(R.id.txt_recordlayout_remind);
		layout_txt = (LinearLayout) pwindowView.findViewById(R.id.layout_txt);
		imageView_txtlayout_yuyin = (ImageView) pwindowView.findViewById(R.id.imageView_txtlayout_yuyin);
		editText_txtlayout = (EditText) pwindowView.findViewById(R.id.editText_txtlayout);
		btn_txtlayout_send = (Button) pwindowView.findViewById(R.id.btn_txtlayout_send);
	}

	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Recycled rows reuse their ViewHolder from the tag, so every branch below must set both
		// visibility and text, or a recycled row keeps the previous comment's state.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_comment, parent,false);
			holder.textView_layout_nameinfo = (TextView) convertView.findViewById(R.id.textView_layout_nameinfo);
			holder.voice_duration = (TextView) convertView.findViewById(R.id.voice_duration);
			holder.imageView_layout_amr =  (ImageView) convertView.findViewById(R.id.imageView_layout_amr);
			holder.layout_amr = (RelativeLayout) convertView.findViewById(R.id.layout_amr);

			convertView.setTag(holder);
			
		}else {

			holder = (ViewHolder) convertView.getTag();
		}
		// A non-empty resource URL together with an empty detail is the only case that shows the
		// voice bubble; text is set in every case.
		final String resUrl = list.get(position).getResourceUrl();
		list.get(position).getResType();
		list.get(position).getCommentType();
		final String commemtDetail = list.get(position).getCommentDetail();//评论的详细内容
		final String nickName = list.get(position).getNickname();//评论人的昵称
		
		// A non-zero commented id marks a reply: the list is scanned for the comment with that id,
		// and the first match's nickname becomes the target; if nothing matches, the target name
		// stays empty.
		if(list.get(position).getCommentedId()!= 0){
			int commentedID = list.get(position).getCommentedId();
			String toName = "";
			for (int j = 0; j < list.size(); j++) {
				if(list.get(j).getCommentId() ==  commentedID){
					toName = list.get(j).getNickname();
					break;
				}
			}
			if(TextUtils.isEmpty(resUrl)){
				holder.layout_amr.setVisibility(View.GONE);
				holder.voice_duration.setVisibility(View.GONE);
				setLinkComment(nickName,toName,commemtDetail,holder.textView_layout_nameinfo);
				
			}else{
				if(TextUtils.isEmpty(commemtDetail)){
					holder.layout_amr.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = holder.layout_amr.getLayoutParams();
					int length = list.get(position).getVoiceduration();
					// Bubble width in pixels by duration in seconds: 1–5 gives 120, 6–9 gives 135,
					// and anything else (0, negative, 10 or more) gives 150, e.g. 7 seconds gives
					// 135.
					if(length > 0&&length<=5){
						params.width = 120;
					}else if(length > 5 && length<10){
						params.width = 135;
					}else {
						params.width = 150;
					}
					holder.layout_amr.setLayoutParams(params);
					holder.voice_duration.setVisibility(View.VISIBLE);
					// Duration is shown with two apostrophes appended, e.g. 7 becomes "7''".
					holder.voice_duration.setText(list.get(position).getVoiceduration()+ "''");
					setLinkComment(nickName,toName,commemtDetail,holder.textView_layout_nameinfo);
				}else{
					holder.layout_amr.setVisibility(View.GONE);
					holder.voice_duration.setVisibility(View.GONE);
					setLinkComment(nickName,toName,commemtDetail,holder.textView_layout_nameinfo);
				}
				
			}
			
		}else{
			// Top-level comments use the two-argument link format with no replied-to name.
			if(TextUtils.isEmpty(resUrl)){
				holder.layout_amr.setVisibility(View.GONE);
				holder.voice_duration.setVisibility(View.GONE);
				setLinkComment(nickName,commemtDetail,holder.textView_layout_nameinfo);
				
			}else{
				if(TextUtils.isEmpty(commemtDetail)){
					holder.layout_amr.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = holder.layout_amr.getLayoutParams();
					int length = list.get(position).getVoiceduration();
					if(length > 0&&length<=5){
						params.width = 120;
					}else if(length > 5 && length<10){
						params.width = 135;
					}else {
						params.width = 150;
					}
					holder.layout_amr.setLayoutParams(params);
					holder.voice_duration.setVisibility(View.VISIBLE);
					holder.voice_duration.setText(list.get(position).getVoiceduration()+ "''");
					setLinkComment(nickName,commemtDetail,holder.textView_layout_nameinfo);
				}else{
					
					setLinkComment(nickName,commemtDetail,holder.textView_layout_nameinfo);
					holder.layout_amr.setVisibility(View.GONE);
					holder.voice_duration.setVisibility(View.GONE);
				}
			}
		}
		
		// The listener is reattached on every bind so that it captures this row's position and
		// resource URL, not those of a recycled row.
		holder.layout_amr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the row whose player is live stops it; an IllegalStateException from
				// stop is printed, and the player field is then left unchanged.
				if(player != null && playingPosition == position){
					try {
						player.stop();
						player.release();
						player = null;
						holder.imageView_layout_amr.setImageResource(R.drawable.voice);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}else{
					// The resource URL is appended directly to the voice directory, so the
					// canonical check below rejects any URL that resolves outside it, e.g. one
					// containing "../".
					File file = new File(ImageFactoryUtil.getSDCardPath()+"/norvolor/MicroMsg/voice/file/"+resUrl);
					File voiceDir = new File(ImageFactoryUtil.getSDCardPath()+"/norvolor/MicroMsg/voice/file/");
					if(!isInsideDir(voiceDir, file)){
						return;
					}
					// Any clip already playing is released and its row icon reset before a new
					// player is created.
					if(player != null){
						player.release();
						player = null;
						playingView.setImageResource(R.drawable.voice);
						animationDrawable.stop();
					}
					if(animationDrawable != null){
						animationDrawable.stop();
						animationDrawable = null;
					}
					// Setting the animation resource makes the view's drawable an
					// AnimationDrawable, which the cast depends on.
					holder.imageView_layout_amr.setImageResource(R.anim.voice_animation);//加载动画
					animationDrawable = (AnimationDrawable) holder.imageView_layout_amr.getDrawable();
					player = new MediaPlayer();
					playingView = holder.imageView_layout_amr;
					playingPosition = position;
					// This listener is replaced after a successful start; it only covers
					// completion before that point.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							holder.imageView_layout_amr.setImageResource(R.drawable.voice);
							animationDrawable.stop();
							player.stop();
							player.release();
							player = null;
						}
					});
					// A cached file plays immediately; otherwise the clip is downloaded to the
					// same path, so the next tap finds it cached.
					if(file.exists()){
						try {
							player.setDataSource(file.getAbsolutePath());
							player.prepare();
							player.start();
							animationDrawable.start();
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									holder.imageView_layout_amr.setImageResource(R.drawable.voice);
									animationDrawable.stop();
									player.stop();
									player.release();
									player = null;
									holder.imageView_layout_amr.setImageResource(R.drawable.voice);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							releasePlayer();
						}
					}else{
						http.download(head + resUrl, 
								ImageFactoryUtil.getSDCardPath()+"/norvolor/MicroMsg/voice/file/"+resUrl, 
								true, 
								false,
								new RequestCallBack<File>() {

									@Override
									public void onStart() {

									}

									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {

									}

									@Override
									public void onSuccess(ResponseInfo<File> responseInfo) {
										// Reads the player field when the download finishes, so it
										// uses whichever player is current at that moment.
										try {
											player.setDataSource(responseInfo.result.getAbsolutePath());
											player.prepare();
											player.start();
											animationDrawable.start();
											player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

												@Override
												public void onCompletion(MediaPlayer mp) {
													holder.imageView_layout_amr.setImageResource(R.drawable.voice);
													animationDrawable.stop();
													player.stop();
													player.release();
													player = null;
													holder.imageView_layout_amr.setImageResource(R.drawable.voice);
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
											releasePlayer();
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										// Failed downloads release the player and reset the icon
										// of the view that was playing.
										releasePlayer();

									}
						});
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Clears the player and animation and resets the playing icon; playingPosition is left
	 * unchanged.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		if (playingView != null) {
			playingView.setImageResource(R.drawable.voice);
		}
	}

	/**
	 * The separator is appended so that a sibling such as "/voice/file2/x" does not match the
	 * prefix "/voice/file"; canonical paths resolve ".." before comparing, and an IOException
	 * counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Replaces the framework URLSpan so that clicks do not open the href; it stores the href as
	 * "d" or "x" to tell the two names apart.
	 */
	private class TextViewURLSpan extends ClickableSpan{
		private String clickString;
		public TextViewURLSpan(String clickString){
			this.clickString = clickString;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws link text in a fixed hex color without an underline.
			ds.setColor(Color.parseColor("#83b6da"));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if(clickString.equals("d")){

			}else if(clickString.equals("x")){
				
			}
			
		}
	}

	public static class ViewHolder{
		TextView textView_layout_nameinfo;
		TextView voice_duration;
		ImageView imageView_layout_amr;
		RelativeLayout layout_amr;
	}
	
	/**
	 * Builds "name：content" with the name as an anchor whose href is "x"; both values are
	 * HTML-escaped, and a null value becomes the text "null" through String.valueOf.
	 */
	public void setLinkComment(String name,String content,TextView tv) {
		String comment_name = "<a style=\"text-decoration:none;\" href='"+ "x"+"'> "+ TextUtils.htmlEncode(String.valueOf(name))+"</a>" + "："; 
		tv.setText(Html.fromHtml(comment_name+TextUtils.htmlEncode(String.valueOf(content))));
		// LinkMovementMethod makes the spans clickable; turning focus off keeps the row itself
		// able to receive list item clicks.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setFocusable(false);
		CharSequence text = tv.getText();
		int ends = text.length();
		// The cast works because setting a movement method makes the TextView keep its text as a
		// Spannable.
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		// The text is copied, all spans are cleared, and each URLSpan is re-added as a
		// TextViewURLSpan over the same start and end.
		stylesBuilder = new SpannableStringBuilder(text);
		stylesBuilder.clearSpans();
		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
	}
	/**
	 * Reply format: commenter anchor with href "d", the reply word, replied-to anchor with href
	 * "x", an ASCII colon, then the escaped content; span replacement works as in the two-argument
	 * version.
	 */
	public void setLinkComment(String name1,String name2,String content,TextView tv) {
		String comment_name = "<a  style=\"text-decoration:none;"+"}\" href='"+ "d"+"'>"+ TextUtils.htmlEncode(String.valueOf(name1))+"</a>"; 
		String reply_name = "<a style=\"text-decoration:none;\" href='"+ "x"+"'> "+ TextUtils.htmlEncode(String.valueOf(name2))+"</a>" + ":";
		tv.setText(Html.fromHtml(comment_name + "回复" + reply_name + TextUtils.htmlEncode(String.valueOf(content))));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setFocusable(false);
		CharSequence text = tv.getText();
		int ends = text.length();
		Spannable spannable = (Spannable) tv.getText();
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
		stylesBuilder = new SpannableStringBuilder(text);
		stylesBuilder.clearSpans();
		for (URLSpan url : urlspan) {
			TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
			stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(stylesBuilder);
	}
}
