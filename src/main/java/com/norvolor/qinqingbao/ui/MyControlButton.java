/*
 * A sliding on/off switch drawn from an on or off background bitmap plus a knob drawn at
 * horizontal offset left. Dragging moves the knob, and on release it snaps to the nearer end. A
 * tap without a drag instead toggles through onClick. The onclickable flag, set during touch
 * handling, decides which of the two paths applies, and both report the new state to the
 * CheckChangeListener. openButton and closeButton change the state without notifying it.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvolor.qinqingbao.R;

public class MyControlButton extends View implements View.OnClickListener {
	public boolean isOpen = false;// 默认是关闭
	private Bitmap background_on;// 打开的背景
	private Bitmap background_off;// 关闭的背景
	private Bitmap slide_button;// 滑块
	private Paint paint; // 画笔
	/**
	 * After every snap or toggle this is 2 (off) or width − slide_buttonWidth − 2 (on).
	 */
	private float left = 2;// 滑块距离背景左边的距离
	private int width;// 背景宽度
	private int height;// 背景高度
	private int slide_buttonWidth;// 滑块的宽带
	private float startX;
	private float lastX;// 上次的X坐标
	private boolean onclickable = false;// 是否可点击默认不可点击
	private CheckChangeListener checkChangeListener;// 事件监听器
	private boolean  isEnable = true;
	
	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public MyControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		// 初始化bitmap
		slide_button = BitmapFactory.decodeResource(getResources(), R.drawable.slide_button);
		background_on = BitmapFactory.decodeResource(getResources(), R.drawable.background_on);
		background_off = BitmapFactory.decodeResource(getResources(), R.drawable.background_off);
		// 获得UI相关属性的值
		width = background_on.getWidth();
		height = background_on.getHeight();
		slide_buttonWidth = slide_button.getWidth();
		// 画笔
		paint = new Paint();
		paint.setAntiAlias(true);
		setOnClickListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isOpen) {
			canvas.drawBitmap(background_on, 0, 0, paint);
		} else {
			canvas.drawBitmap(background_off, 0, 0, paint);
		}
		canvas.drawBitmap(slide_button, left, getResources().getDimension(R.dimen.my_control_button_draw_top),paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is fixed to the on-background bitmap and the parent's measure specs are
		// ignored.
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super runs first so View's own click handling still happens and can lead to onClick.
		// Returning true keeps the whole gesture coming here, even while disabled.
		super.onTouchEvent(event);
		if (isEnable) {
			switch (event.getAction()) {
			// 用户按屏幕
			case MotionEvent.ACTION_DOWN:
				onclickable = true;
				lastX = event.getX();
				startX = lastX;
				break;
			// 滑动屏幕
			case MotionEvent.ACTION_MOVE:
				// Stops an ancestor, such as a scrolling list, from taking the drag away.
				this.getParent().requestDisallowInterceptTouchEvent(true);
				float moveX = event.getX();
				float off_X = Math.abs(moveX - lastX);
				// 一旦有滑动的操作，不响应点击事件
				if (off_X > 3) {
					onclickable = false;
				}
				// startX is reset after each move, so left gains per-event deltas: a down at x 10
				// followed by moves to 14 and 20 adds 4, then 6.
				float mMoveContentToX = moveX - startX;
				left += mMoveContentToX;
				// 处理left出现负值的情况
				if (left < 0) {
					left = 2;
				} else if (left > width - slide_buttonWidth) {
					left = width - slide_buttonWidth - 2;
				}
				invalidate();
				startX = event.getX();
				break;
			// 离开屏幕
			case MotionEvent.ACTION_UP:
				this.getParent().requestDisallowInterceptTouchEvent(true);
				if (!onclickable) {
					// The threshold is half the travel. With a 100 px background and a 40 px knob,
					// left 29 snaps off to 2, and left 30 snaps on to 58.
					if (left < (width - slide_buttonWidth) / 2) {
						left = 2;
						invalidate();
						isOpen = false;
					} else {
						left = width - slide_buttonWidth - 2;
						invalidate();
						isOpen = true;
					}
					if (checkChangeListener != null) {
						checkChangeListener.doCheckChange(this, isOpen);
					}
				}
				break;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if(isEnable){
			// Acts only when the gesture stayed a tap; after a drag onclickable is false, so the
			// state already set at ACTION_UP is not toggled back.
			if (onclickable) {
				if (isOpen) {
					left = 2;
					invalidate();
					isOpen = false;
				} else {
					left = width - slide_buttonWidth - 2;
					invalidate();
					isOpen = true;
				}
				if (checkChangeListener != null) {
					checkChangeListener.doCheckChange(this, isOpen);
				}
			}
		}
	}

	/**
	 * 打开按钮
	 */
	public void openButton() {
		// Unlike the touch paths, this sets the state without calling the listener.
		isOpen = true;
		left = width - slide_buttonWidth - 2;
		invalidate();
	}

	/**
	 * 关闭按钮
	 */
	public void closeButton() {
		isOpen = false;
		left = 2;
		invalidate();
	}

	/**
	 * 设置事件监听器
	 * 
	 * @param checkChangeListener
	 */
	public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
		this.checkChangeListener = checkChangeListener;
	}

	public boolean isOnclickable() {
		return onclickable;
	}

	public void setOnclickable(boolean onclickable) {
		this.onclickable = onclickable;
	}

	public interface CheckChangeListener {
		public void doCheckChange(View view, boolean isChecked);
	}
}
