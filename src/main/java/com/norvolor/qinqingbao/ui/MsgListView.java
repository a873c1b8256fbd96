/*
 * Chat list that adds a header when the user keeps pulling down at the top. Finger travel is
 * scaled by OFFSET_RADIO into top padding on a header added at position 0. The state moves from
 * NORMAL to PULLING, and to READY once the padding reaches the threshold. Releasing in READY
 * switches to REFRESHING and calls onRefresh. The header then shows a spinner until stopRefresh
 * collapses it.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 聊天记录列表：在顶部继续下拉，露出头部提示，拉够距离松手即进入加载状态并回调
 * IXListViewListener.onRefresh（加载更早的消息），加载完由 stopRefresh 收起头部。
 */
public class MsgListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Header states; mState changes only through setState.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_READY = 2;
	private static final int STATE_REFRESHING = 3;

	/** 触发加载需要下拉的距离，dp */
	private static final int PULL_DISTANCE_DP = 60;
	/** 手指移动与头部拉开距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	/**
	 * Threshold in pixels, PULL_DISTANCE_DP times density, e.g. 120 px at density 2.
	 */
	private int mPullDistance;
	private int mState = STATE_NORMAL;
	/**
	 * Previous raw y of the current gesture; -1 means no start was recorded, and the next move
	 * then uses its own y as the start.
	 */
	private float mLastY = -1;
	/**
	 * Padding added so far by the pull, in px; never negative.
	 */
	private int mPulled;
	/** 本次手势是下拉头部，不交给列表 */
	private boolean mPullGesture;

	public MsgListView(Context context) {
		super(context);
		initView();
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		Context context = getContext();
		float density = getResources().getDisplayMetrics().density;
		mPullDistance = Math.round(PULL_DISTANCE_DP * density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		// Bottom gravity keeps the content row at the bottom of the header while top padding grows
		// above it.
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		int padding = Math.round(10 * density);
		mHeaderContent.setPadding(0, padding, 0, padding);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(padding, 0, 0, 0);
		mHeaderContent.addView(mHeaderText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Added as a non-selectable header; with its only child GONE it has zero height.
		addHeaderView(mHeaderView, null, false);
		setState(STATE_NORMAL);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 加载结束，收起头部。
	 */
	public void stopRefresh() {
		// Only acts while loading, so a call during a pull does not collapse the header.
		if (mState == STATE_REFRESHING) {
			setState(STATE_NORMAL);
		}
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_NORMAL:
			mPulled = 0;
			// Zero padding plus hidden content collapse the header to nothing.
			mHeaderView.setPadding(0, 0, 0, 0);
			mHeaderContent.setVisibility(View.GONE);
			mHeaderText.setText("下拉加载更多消息");
			mHeaderProgress.setVisibility(View.GONE);
			break;
		case STATE_PULLING:
			mHeaderContent.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText("下拉加载更多消息");
			break;
		case STATE_READY:
			mHeaderContent.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText("松开加载更多消息");
			break;
		case STATE_REFRESHING:
			// The pulled padding is removed, leaving the header at its content height while
			// loading.
			mHeaderView.setPadding(0, 0, 0, 0);
			mHeaderContent.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText("正在加载...");
			break;
		}
	}

	/**
	 * 列表是否停在最顶上。
	 */
	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		// Position 0 is the header itself; an empty list, or a first child not above the top
		// padding, counts as top.
		return first == null || first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 按在可点的行上时 onTouchEvent 收不到按下，这里记下起点
			mLastY = ev.getRawY();
			mPullGesture = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullGesture = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Screen-based delta since the last move; the start point was set on down, in the
			// intercept or here.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once a pull starts, every move until release goes to the header, upward ones too. A
			// new pull needs a downward move at the top while not loading.
			if (mState != STATE_REFRESHING && (mPullGesture || (deltaY > 0 && isAtTop()))) {
				if (!mPullGesture) {
					// 开始下拉头部：取消列表已收到的按下，免得松手时当成点击
					mPullGesture = true;
					// A copy of the event gets the cancel and is recycled, so ev itself is left
					// intact.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// Finger travel is divided by 1.8, truncated per move: at density 2 the 120 px
				// threshold needs about 216 px of finger travel.
				mPulled = Math.max(0, mPulled + (int) (deltaY / OFFSET_RADIO));
				if (mPulled > 0) {
					mHeaderView.setPadding(0, mPulled, 0, 0);
					setState(mPulled >= mPullDistance ? STATE_READY : STATE_PULLING);
				} else {
					setState(STATE_NORMAL);
				}
				// Returning without calling super keeps the list from scrolling during the pull.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset so a following gesture with no recorded down starts from its own first move.
			mLastY = -1;
			if (mPullGesture) {
				mPullGesture = false;
				if (mState == STATE_READY) {
					setState(STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else if (mState != STATE_REFRESHING) {
					setState(STATE_NORMAL);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
