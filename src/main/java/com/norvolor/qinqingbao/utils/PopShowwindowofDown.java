/*
 * Shows a full-width popup holding a comment text box and a send button, and posts the typed
 * comment to the server. The constructor inflates the layout and caches the screen size. Each show
 * call picks a placement from popmode and fills mRect. onMeasureAndLayout then decides above or
 * below, prepareAnimationStyle picks an animation, and showAtLocation displays the window.
 * setPopmode must be called before show to get a non-anchored placement; a tap on send calls
 * addComment and then the listener.
 */
package com.norvolor.qinqingbao.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Description:自定义PopUpWindow
 */
public class PopShowwindowofDown extends PopupWindow implements View.OnClickListener {
	private Context mContext;
	/**
	 * Set by onMeasureAndLayout through setWidgetSpecs; true means the popup goes above the
	 * anchor, and prepareAnimationStyle uses it to choose a PopUp rather than a PopDown animation.
	 */
	private boolean mIsOnTop;
	private boolean mDismissOnClick;
	private int mArrowOffsetY;
	private int mPopupY;
	private int mScreenWidth;//屏幕的宽度
	private int mScreenHeight;//屏幕的高度
	/**
	 * Anchor rectangle in screen pixels, refilled on every show call and read by both
	 * onMeasureAndLayout and prepareAnimationStyle.
	 */
	private Rect mRect= new Rect();
	/**
	 * When true, the anchored branch of show(View) also turns mDismissOnClick on.
	 */
	private boolean mIstrue;
	private EditText  comment_content; 
	private Button   comment_send;	
	private int pop_gd_arrow_offset=10;
	/**
	 * 1 places the popup at the bottom, 2 centres it, 3 uses bottom gravity with a positive
	 * offset, and any other value, including the default 0, anchors it to the view passed to show.
	 */
	private int popmode ;//窗口的模式
	private AapterPopofDownOnListener mItemselectListener;
	
	/**
	 * Measures the content at exactly the screen width, then compares the space above the anchor
	 * (anchorRect.top) with the space below (screen height minus anchorRect.bottom). For example,
	 * on a 1920-pixel screen an anchor rect spanning 1555 to 1600 has 1555 above and 320 below, so
	 * the popup goes on top at y = 1555 - rootHeight + 10.
	 */
	private void onMeasureAndLayout(Rect anchorRect, View contentView) {
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		contentView.measure(View.MeasureSpec.makeMeasureSpec(getmScreenWidth(), View.MeasureSpec.EXACTLY),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		final int rootHeight = contentView.getMeasuredHeight();
		
		final int arrowOffsetY = getmArrowOffsetY();
		
		final int dyTop = anchorRect.top;
		final int dyBottom = getmScreenHeight() - anchorRect.bottom;
		
		// Equal space above and below gives onTop false, so ties place the popup below.
		final boolean onTop = dyTop > dyBottom ? true : false;
		
		
		if (onTop) {
			// Subtracting the measured height puts the popup's bottom at the anchor top; adding
			// the arrow offset then overlaps the anchor by that many pixels.
			int popupY = anchorRect.top - rootHeight + arrowOffsetY;
			setWidgetSpecs(popupY, onTop);
		} else {
			int popupY = anchorRect.bottom - arrowOffsetY;
			setWidgetSpecs(popupY, onTop);
		}
	}
	
	public PopShowwindowofDown(Context context) {
		super(context);
		// mContext must be set before setcontentView, which inflates the layout with it.
		this.mContext = context;
		setcontentView(R.layout.pull_popwidget_down); 		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	    // The content view exists only after setcontentView, so the focus setup and findViewById
	    // calls below depend on that order.
	    View v = getContentView(); 
	    v.setFocusable(true);
	    v.setFocusableInTouchMode(true);	    
	    setFocusable(true);
	    setTouchable(true);
	    // Outside-touchable lets the window receive ACTION_OUTSIDE, which the touch listener
	    // installed in show uses to dismiss.
	    setOutsideTouchable(true);
	    
	    WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    mScreenWidth = manager.getDefaultDisplay().getWidth();  
	    mScreenHeight = manager.getDefaultDisplay().getHeight();
	    // Field initializers run before the constructor body, so this copies 10.
	    mArrowOffsetY= pop_gd_arrow_offset;
	    comment_content=(EditText) v.findViewById(R.id.edit_comment);  	    
	    comment_send     =(Button) v.findViewById(R.id.send_comment);	    
	    comment_send.setOnClickListener(this);
	    Log.e("ffcpush", "x=="+mScreenWidth+"  y =="+mScreenHeight);
	}	
	private void setcontentView(int layoutid){
		View v = LayoutInflater.from(mContext).inflate(layoutid, null);
		setContentView(v);			
	}	
	public void show(View v) {
		final View contentView = getContentView();
		// Replaces any earlier listener on each show. An ACTION_DOWN whose coordinates fall
		// outside 0..getWidth() or 0..getHeight() dismisses the popup, and so does any
		// ACTION_OUTSIDE event; both report the event as consumed. Every other event goes to the
		// content view's own onTouchEvent, and its result is returned.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag =true;
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())) {
					dismiss();				
				} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();				
				} else {
					flag = contentView.onTouchEvent(event) ;
				}
				return flag;
			}
		});

		
		if(getPopmode()==1){
			SystemUtils systemutil = new SystemUtils(mContext);//获取系统信息
			int screenheight =systemutil.getmScreenHeight();
			// Rect.set takes left, top, right, bottom, so this is a zero-width rect with top at
			// the screen height and bottom 0. Its centerX of 0 makes prepareAnimationStyle pick a
			// Left animation.
			mRect.set(0, screenheight, 0, 0);
		    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));			
	        setBackgroundDrawable(null);	        
	        // Measuring must come before prepareAnimationStyle because it sets mIsOnTop, which
	        // selects the up or down style.
	        onMeasureAndLayout(mRect, contentView);
		    prepareAnimationStyle();
		    showAtLocation(v, Gravity.BOTTOM, 0, -screenheight);
		}else{
			if(getPopmode()==3){
				SystemUtils systemutil = new SystemUtils(mContext);//获取系统信息
				int screenheight =systemutil.getmScreenHeight();
			    mRect.set(0, screenheight, 0, 0);
			    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			    setBackgroundDrawable(null);		   
			    onMeasureAndLayout(mRect, contentView);		    
			    prepareAnimationStyle();
			    showAtLocation(v, Gravity.BOTTOM, 0,screenheight);
			    return;
			}else if(getPopmode()==2){
				SystemUtils systemutil = new SystemUtils(mContext);//获取系统信息
				int screenheight =systemutil.getmScreenHeight();
			    // With top at half the screen height H and bottom 0, the space above is H/2 and
			    // the space below is H, so onTop comes out false.
			    mRect.set(0, screenheight/2, 0, 0);
			    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			    setBackgroundDrawable(null);		   
			    onMeasureAndLayout(mRect, contentView);		    
			    prepareAnimationStyle();
			    showAtLocation(v, Gravity.CENTER, 0,0);
			    return;
			}
			// Anchored placement, reached for any popmode other than 1, 2 or 3.
			int[] loc = new int[2];
		    v.getLocationOnScreen(loc);		
		    Log.e("tag", "loc[0]==="+loc[0]+"loc[1]="+loc[1]);		    
		    Log.e("tag", "v.getwidth==="+v.getWidth()+"v.getHeight=="+v.getHeight());
		    // Top is moved 55 pixels below the view's top edge and bottom is the view's bottom
		    // edge, so onMeasureAndLayout's above/below test measures from those edges.
		    mRect.set(loc[0], loc[1]+55, loc[0] + v.getWidth(), loc[1] + v.getHeight());
		    int [] xy = new int[2];  
		    v.getLocationOnScreen(xy); 	
		    if(mIstrue)	    mDismissOnClick = true;
		    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    setBackgroundDrawable(null);        
		    onMeasureAndLayout(mRect, contentView);		    
		    showArrow();
	        prepareAnimationStyle();
	        // Offsets come from the view's screen position: a view at (400, 300) gives an x offset
	        // of -200 and a y offset of 305, applied with top-right gravity.
	        showAtLocation(v,Gravity.TOP|Gravity.RIGHT,-xy[0]/2, xy[1]+5);
		}
	}
	
	/**
	 * Works like show(View), with three differences. Mode 1 uses a fixed 960 instead of the screen
	 * height. Modes 2 and 3 fall through to the anchored placement. The view's screen position is
	 * written into the caller's Vloc array, which must hold at least two elements.
	 */
	public void show(View v, boolean isTop, int [] Vloc) {
		final View contentView = getContentView();
		contentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag =true;
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())) {
					dismiss();				
				} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();				
				} else {
					flag = contentView.onTouchEvent(event) ;
				}
				return flag;
			}
		});		
		
		if(getPopmode()==1){
		    mRect.set(0, 960, 0, 0);
		    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));			
	        setBackgroundDrawable(null);	        
	        onMeasureAndLayout(mRect, contentView);
		    prepareAnimationStyle();
		    showAtLocation(v, Gravity.BOTTOM, 0, 960);
		}else{
			int[] loc = Vloc;
		    v.getLocationOnScreen(loc);	
		    mRect.set(loc[0], loc[1]+55, loc[0] + v.getWidth(), loc[1] + v.getHeight());		    
		    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    setBackgroundDrawable(null);        
		    onMeasureAndLayout(mRect, contentView);		    
		    showArrow();
	        prepareAnimationStyle();
	        showAtLocation(v,Gravity.TOP|Gravity.RIGHT,-loc[0]/2, loc[1]+5);
		}
	}
	
	protected void setWidgetSpecs(int popupY, boolean onTop) {
		mPopupY = popupY;
		mIsOnTop = onTop;
	}
	
	private void showArrow() {
		getContentView();
	}	
	
	/**
	 * Chooses by where the anchor's horizontal centre falls: at or left of a quarter of the screen
	 * width gives Left, at or right of three quarters gives Right, and anything else gives Center.
	 * On a 1080-pixel screen the cut points are 270 and 810, so a centre at 1000 picks Right.
	 */
	private void prepareAnimationStyle() {
		final int screenWidth = mScreenWidth;
		final boolean onTop = mIsOnTop;
		final int arrowPointX = mRect.centerX();

		if (arrowPointX <= screenWidth / 4) {
			setAnimationStyle(onTop ? R.style.GreenDroid_Animation_PopUp_Left
					: R.style.GreenDroid_Animation_PopDown_Left);
		} else if (arrowPointX >= screenWidth * 3 / 4) {
			setAnimationStyle(onTop ? R.style.GreenDroid_Animation_PopUp_Right
					: R.style.GreenDroid_Animation_PopDown_Right);
		} else {
			setAnimationStyle(onTop ? R.style.GreenDroid_Animation_PopUp_Center
					: R.style.GreenDroid_Animation_PopDown_Center);
		}
	}	
	
	public Context getContext() {
		return mContext;
	}
	
	public boolean ismDismissOnClick() {
		return mDismissOnClick;
	}

	public void setmDismissOnClick(boolean mDismissOnClick) {
		this.mDismissOnClick = mDismissOnClick;
	}
	public int getmScreenHeight() {
		return mScreenHeight;
	}

	public void setmScreenHeight(int mScreenHeight) {
		this.mScreenHeight = mScreenHeight;
	}
	public int getmScreenWidth() {
		return mScreenWidth;
	}

	public void setmScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}
	public int getmArrowOffsetY() {
		return mArrowOffsetY;
	}
	
	public void setmArrowOffsetY(int mArrowOffsetY) {
		this.mArrowOffsetY = mArrowOffsetY;
	}
	public int getPopmode() {
		return popmode;
	}

	public void setPopmode(int popmode) {
		this.popmode = popmode;
	}

	/**
	 * The text box is cleared before the empty check, so it empties whether or not a comment is
	 * sent. The listener gets the text as soon as the request is started, without waiting for the
	 * server reply.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.send_comment){
			String commentcontent=  comment_content.getText().toString();
			comment_content.setText("");
			if(commentcontent.equals("")||commentcontent==null){
				Toast.makeText(mContext, "评论内容为空",Toast.LENGTH_SHORT).show();
			}else {
				addComment(commentcontent,"1");
				if(mItemselectListener!=null){
					mItemselectListener.onItemSelect(commentcontent);
				}				
			} 
		}
	}
	/**
	 * Receives the comment text each time a non-empty comment is sent.
	 */
	public interface AapterPopofDownOnListener{
		void onItemSelect(String content);
	}
	public void setpopofDownOnListener(AapterPopofDownOnListener itemSelectOnListener){
		this. mItemselectListener =itemSelectOnListener;
	}
	
	/**
	 * 添加评论
	 * @param commentDetail 评论内容
	 */
	public void addComment(String commentDetail, String commentId){
		// Only the comment text goes in the request body; every other field is a fixed
		// query-string value.
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("commentId", "1");
		params.addQueryStringParameter("userId", "1");
		params.addQueryStringParameter("feedId", "1");
		params.addQueryStringParameter("commentedId", "1");
		params.addQueryStringParameter("attachId", "1");
		params.addQueryStringParameter("resType", "1");//资源类型
		params.addQueryStringParameter("commentType", "1");//评论类型
		params.addBodyParameter("commentDetail", commentDetail);//评论内容
		params.addQueryStringParameter("resourceFlag", "1");//是否包含多媒体
		params.addQueryStringParameter("resourceType", "0");//多媒体资源类型
		params.addQueryStringParameter("resourceUrl", "");

		HttpUtils http = new HttpUtils();
		// The request is asynchronous, and its outcome is shown only as a toast; neither the
		// caller nor the listener learns whether it succeeded.
		http.send(HttpRequest.HttpMethod.POST, com.norvolor.qinqingbao.bean.Setting.BASE_URL+"/information/addUserComment.action", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mContext, "评论失败",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Toast.makeText(mContext, "评论成功",Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
}
