/*
 * Builds the row in code as a horizontal LinearLayout holding a full-width content container and
 * the delete holder. It reveals the holder by scrolling the whole row horizontally, keeping
 * scrollX between 0 and mHolderWidth. onRequireTouchEvent drives the drag, while a Scroller
 * animates the settle, applied frame by frame in computeScroll. mStatus records closed, dragging
 * or open for isHideRightView, and the listener hears when a drag starts and where it settles.
 */
package com.norvolor.qinqingbao.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;

/**
 * 可左滑删除的列表行：左边是 setContentView 放入的内容，右边藏着删除区（R.id.holder，
 * 里面是 R.id.delete 的“删除”按钮）。手指左滑把删除区拉出来，松手后停在全开或全关。
 * 行的触摸由承载它的 ListViewCompat 通过 onRequireTouchEvent 转交过来。
 */
public class SlideView extends LinearLayout {

	/** 关闭（删除区藏起） */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 正在滑动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 打开（删除区露出） */
	public static final int SLIDE_STATUS_ON = 2;

	/** 删除区宽度，dp */
	private static final int HOLDER_WIDTH_DP = 80;

	private LinearLayout mViewContent;
	private int mHolderWidth;
	private Scroller mScroller;
	private int mTouchSlop;
	private OnSlideListener mOnSlideListener;
	private int mStatus = SLIDE_STATUS_OFF;

	/**
	 * mDownX and mDownY anchor the direction decision for the whole gesture. mLastX is the
	 * previous x, so each move scrolls only by the change since the last event.
	 */
	private int mDownX, mDownY, mLastX;
	/**
	 * Once a gesture is judged sliding or vertical, it stays that way until the next ACTION_DOWN.
	 */
	private boolean mSliding;
	private boolean mVertical;

	public interface OnSlideListener {
		/**
		 * @param status 0 关闭，1 滑动中，2 打开
		 */
		void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		initView();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		Context context = getContext();
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At density 2.0 the holder is 160 px, which is also the largest scrollX.
		mHolderWidth = Math.round(HOLDER_WIDTH_DP * getResources().getDisplayMetrics().density);

		// 内容占满整行宽度，删除区排在它右边（行宽之外），靠 scrollTo 拉进来
		mViewContent = new LinearLayout(context);
		addView(mViewContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		RelativeLayout holder = new RelativeLayout(context);
		holder.setId(R.id.holder);
		addView(holder, new LinearLayout.LayoutParams(mHolderWidth, ViewGroup.LayoutParams.MATCH_PARENT));

		TextView delete = new TextView(context);
		delete.setId(R.id.delete);
		delete.setText("删除");
		delete.setTextColor(Color.WHITE);
		delete.setBackgroundColor(0xFFFF4444);
		delete.setGravity(Gravity.CENTER);
		holder.addView(delete, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContentView(View view) {
		mViewContent.removeAllViews();
		mViewContent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * 收起删除区。
	 */
	public void shrink() {
		// The status is set before the animation and the listener is not notified, so
		// isHideRightView reports closed at once.
		mStatus = SLIDE_STATUS_OFF;
		// This stops a running settle, which would otherwise keep carrying the row open when
		// scrollX is already 0 and no new scroll starts.
		mScroller.forceFinished(true);
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * 删除区是否露着、待收起（行未关闭）。列表只让关闭的行可点击。
	 */
	public boolean isHideRightView() {
		return mStatus != SLIDE_STATUS_OFF;
	}

	/**
	 * 由承载的列表把触摸事件交过来。横向拖动超过 touchSlop 后这一行接管手势，返回 true；
	 * 先出现纵向移动的手势留给列表滚动，返回 false。
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a settle stops it, so the drag starts from where the row currently
			// is.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = x;
			mDownY = y;
			mLastX = x;
			mSliding = false;
			mVertical = false;
			// DOWN is never claimed, so ListViewCompat passes the press on to the list as usual.
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mSliding && !mVertical) {
				int dx = Math.abs(x - mDownX);
				int dy = Math.abs(y - mDownY);
				// Ties go to vertical: with a slop of 16 px, dx = 20 and dy = 20 let the list
				// scroll.
				if (dy > mTouchSlop && dy >= dx) {
					mVertical = true;
				} else if (dx > mTouchSlop && dx > dy) {
					mSliding = true;
					// Restarting from here keeps the slop distance from making the row jump when
					// sliding begins.
					mLastX = x;
					mStatus = SLIDE_STATUS_START_SCROLL;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					if (mOnSlideListener != null) {
						mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
					}
				}
			}
			if (mSliding) {
				// Moving left raises scrollX. With a 160 px holder, scrollX 150 and a 30 px move
				// left give 180, which is clamped to 160.
				int newScrollX = getScrollX() - (x - mLastX);
				newScrollX = Math.max(0, Math.min(mHolderWidth, newScrollX));
				scrollTo(newScrollX, 0);
				mLastX = x;
			}
			// Returns false while the direction is undecided or vertical, so the list keeps
			// handling those moves.
			return mSliding;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSliding) {
				// A tap or a vertical gesture is left to the list, so a click can still fire.
				return false;
			}
			mSliding = false;
			// 拉出一半以上就全打开，否则收回
			boolean open = getScrollX() > mHolderWidth / 2;
			mStatus = open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF;
			smoothScrollTo(open ? mHolderWidth : 0);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, mStatus);
			}
			return true;
		}
		return mSliding;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// Uses the Scroller's default duration; invalidate leads to computeScroll calls that move
		// the row.
		mScroller.startScroll(scrollX, 0, delta, 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Each frame requests another until computeScrollOffset reports that the scroll has
			// finished.
			postInvalidate();
		}
	}
}
