/*
 * Lays out adapter items in one row that scrolls horizontally, keeping only the views that overlap
 * the visible width. fillGaps adds items on each side and removes those scrolled out, then
 * correctEdges pulls the row back when an end passes its edge; layout and every scroll step run
 * both in that order. Removed views go into per-type pools and return to the adapter as
 * convertView. Drags scroll directly, flings step an OverScroller each animation frame, and state
 * and visible range go to an optional OnScrollListener.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 横向滚动的列表：按适配器从左到右排列条目，手指拖动和甩动滚动，点条目回调
 * OnItemClickListener。滚出屏幕的条目回收给适配器复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * onScrollStateChanged fires only when the state actually changes; onScroll fires after each
	 * layout, each scroll step and when a listener is set.
	 */
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(HorizontalListView view, int scrollState);

		void onScroll(HorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter mAdapter;
	/** 第一个子 View 对应的适配器位置 */
	private int mFirstPosition;
	/** 没有子 View 时，下次排布第一个条目的左边位置 */
	private int mFirstLeft;
	private boolean mDataChanged;
	/**
	 * Recycled views, one list per adapter view type with the type as the index; recycleView adds
	 * lists on demand.
	 */
	private final List<LinkedList<View>> mRecycler = new ArrayList<LinkedList<View>>();

	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private OverScroller mScroller;
	private int mLastFlingX;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private float mDownX, mDownY, mLastX;
	private boolean mBeingDragged;

	/**
	 * onChanged keeps the current first position and rebinds in the next layout; onInvalidated
	 * also restarts from the first item at the left padding.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			mFirstPosition = 0;
			mFirstLeft = getPaddingLeft();
			requestLayout();
			invalidate();
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int x = mScroller.getCurrX();
				// The scroller runs from 0 in unbounded space, so each frame scrolls by the change
				// since the previous frame; any correction by correctEdges makes the result differ
				// from delta, which stops the fling.
				int delta = x - mLastFlingX;
				mLastFlingX = x;
				if (scrollByInternal(delta) != delta) {
					// 到头了
					mScroller.forceFinished(true);
				}
			}
			if (mScroller.isFinished()) {
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
			} else {
				postOnAnimation(this);
			}
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mScroller = new OverScroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mFirstLeft = getPaddingLeft();
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// The pools are dropped because the new adapter's view types may differ; the next layout
		// rebuilds from position 0.
		mRecycler.clear();
		removeAllViewsInLayout();
		mScroller.forceFinished(true);
		mFirstPosition = 0;
		mFirstLeft = getPaddingLeft();
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * 把 position 处的条目排到最左边。
	 */
	@Override
	public void setSelection(int position) {
		if (mAdapter == null) {
			return;
		}
		mScroller.forceFinished(true);
		recycleAllChildren();
		// Clamped to the adapter range; an empty adapter yields 0, and the following layout adds
		// nothing.
		mFirstPosition = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		mFirstLeft = getPaddingLeft();
		requestLayout();
		invalidate();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
		// Reports the current range at once so the new listener starts in sync.
		reportScroll();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// 高度不定时取第一个条目的高度
			View child = obtainView(0);
			// With an UNSPECIFIED parent spec the child reports its natural height unless its
			// layout params fix one; the view goes back to the pool right after measuring.
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			recycleView(0, child);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mAdapter == null) {
			removeAllViewsInLayout();
			return;
		}
		// After a data change every child is pooled and fillGaps rebuilds and rebinds the row; the
		// first position is clamped, so first position 7 with the count dropping to 4 restarts at
		// 3.
		if (mDataChanged) {
			mDataChanged = false;
			recycleAllChildren();
			int count = mAdapter.getCount();
			if (mFirstPosition >= count) {
				mFirstPosition = Math.max(0, count - 1);
			}
		}
		int childCount = getChildCount();
		if (childCount > 0) {
			// 已有的条目原地重新量、排（不重新绑定数据）
			int left = getChildAt(0).getLeft();
			int heightSpec = childHeightSpec();
			// Children are packed edge to edge from the first child's current left, which keeps
			// the scroll position while their sizes change.
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				measureChild(child, heightSpec);
				layoutChild(child, left);
				left = child.getRight();
			}
		}
		fillGaps();
		correctEdges();
		reportScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			initVelocityTracker(ev);
			// 甩动中按下直接接住
			mBeingDragged = !mScroller.isFinished();
			mScroller.forceFinished(true);
			removeCallbacks(mFlingRunnable);
			if (mBeingDragged) {
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			if (!mBeingDragged) {
				startDragIfNeeded(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
		// touched child.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false on the down event means no further events of that gesture arrive here.
		if (!isEnabled() || mAdapter == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			initVelocityTracker(ev);
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
				mBeingDragged = true;
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			if (!mBeingDragged) {
				startDragIfNeeded(ev);
			}
			if (mBeingDragged) {
				float x = ev.getX();
				// Truncation drops the fraction, and subtracting only the applied delta from
				// mLastX carries it over: a finger 2.6 px to the left scrolls 2 px and leaves 0.6
				// pending.
				int delta = (int) (mLastX - x);
				if (delta != 0) {
					scrollByInternal(delta);
					mLastX -= delta;
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mVelocityTracker.addMovement(ev);
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				// Velocity is in pixels per second, capped at the system maximum; a finger moving
				// right gives a positive value, which is negated so the content moves right toward
				// earlier items.
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinimumVelocity) {
					fling(-velocity);
				} else {
					reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				// A release without a drag counts as a tap on whichever child lies under the
				// point.
				performClickAt(ev.getX(), ev.getY());
			}
			endDrag();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
			}
			endDrag();
			return true;
		}
		return true;
	}

	private void initVelocityTracker(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		} else {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void startDragIfNeeded(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// A drag starts only past the touch slop and when the motion is more horizontal than
		// vertical; the parent is then told not to intercept, so steep gestures remain free for a
		// vertically scrolling parent.
		if (dx > mTouchSlop && dx > dy) {
			mBeingDragged = true;
			mLastX = ev.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
	}

	private void endDrag() {
		mBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void fling(int velocityX) {
		mLastFlingX = 0;
		// The bounds are the full int range and y stays fixed, so only the velocity and the list
		// ends limit the fling.
		mScroller.fling(0, 0, velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
		postOnAnimation(mFlingRunnable);
	}

	private void performClickAt(float x, float y) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				// Child indices map to adapter positions by offset from mFirstPosition.
				int position = mFirstPosition + i;
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}

	/**
	 * 内容向左移动 delta 像素（delta 为负则向右），到两头为止；返回实际移动的距离。
	 */
	private int scrollByInternal(int delta) {
		if (getChildCount() == 0 || delta == 0) {
			return 0;
		}
		// Children move first; then fillGaps adds and removes items around the new positions and
		// correctEdges pulls the row back if an end was overshot.
		offsetChildren(-delta);
		fillGaps();
		int shift = correctEdges();
		reportScroll();
		invalidate();
		return delta + shift;
	}

	private void offsetChildren(int dx) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
	}

	/**
	 * 在两边补上露出来的条目，并移走滚出可见区的条目。
	 */
	private void fillGaps() {
		int count = mAdapter.getCount();
		int leftEdge = getPaddingLeft();
		int rightEdge = getWidth() - getPaddingRight();
		int heightSpec = childHeightSpec();

		// With no children the row restarts from mFirstPosition at mFirstLeft, which is how
		// layouts after setAdapter, setSelection or a data change rebuild it.
		if (getChildCount() == 0) {
			if (count == 0) {
				return;
			}
			View child = obtainView(mFirstPosition);
			addChild(child, -1, heightSpec);
			layoutChild(child, mFirstLeft);
		}
		// 右边补
		int lastPosition = mFirstPosition + getChildCount() - 1;
		int right = getChildAt(getChildCount() - 1).getRight();
		// Items are appended while the last right edge falls short of the visible end, each placed
		// at the previous item's right edge.
		while (right < rightEdge && lastPosition + 1 < count) {
			lastPosition++;
			View child = obtainView(lastPosition);
			addChild(child, -1, heightSpec);
			layoutChild(child, right);
			right = child.getRight();
		}
		// 移走左边完全滚出去的
		while (getChildCount() > 1 && getChildAt(0).getRight() <= leftEdge) {
			View child = getChildAt(0);
			removeViewInLayout(child);
			// These removal loops keep at least one child as an anchor; the removed item's own
			// position is passed because recycleView asks the adapter for its view type.
			recycleView(mFirstPosition, child);
			mFirstPosition++;
		}
		// 左边补
		int left = getChildAt(0).getLeft();
		while (left > leftEdge && mFirstPosition > 0) {
			mFirstPosition--;
			View child = obtainView(mFirstPosition);
			addChild(child, 0, heightSpec);
			// addChild has just measured the new item, so placing it at left minus its width makes
			// it end exactly at the old first left.
			layoutChild(child, left - child.getMeasuredWidth());
			left = child.getLeft();
		}
		// 移走右边完全滚出去的
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= rightEdge) {
			View child = getChildAt(getChildCount() - 1);
			removeViewInLayout(child);
			// getChildCount() has already dropped by one, so mFirstPosition + getChildCount() is
			// the removed last item's position.
			recycleView(mFirstPosition + getChildCount(), child);
		}
		// Saved so a rebuild from zero children resumes at the same offset.
		mFirstLeft = getChildAt(0).getLeft();
	}

	/**
	 * 不让第一个条目离开左边、最后一个条目离开右边（条目不够一屏时靠左）；返回校正的位移。
	 */
	private int correctEdges() {
		int childCount = getChildCount();
		if (childCount == 0) {
			return 0;
		}
		int leftEdge = getPaddingLeft();
		int rightEdge = getWidth() - getPaddingRight();
		int count = mAdapter.getCount();
		int shift = 0;
		// The right end is checked only when the last adapter item is on screen; the left rule is
		// applied after that shift, so it wins when items cannot fill the width. Example: items
		// spanning 0 to 300 in a 0 to 500 area give shift 200, then left 200 > 0 takes 200 back,
		// net 0, and the row stays at the left.
		if (mFirstPosition + childCount == count) {
			int right = getChildAt(childCount - 1).getRight();
			if (right < rightEdge) {
				shift = rightEdge - right;
			}
		}
		int left = getChildAt(0).getLeft() + shift;
		if (mFirstPosition == 0 && left > leftEdge) {
			shift -= left - leftEdge;
		}
		if (shift != 0) {
			offsetChildren(shift);
			// Moving the row can uncover space on the other side, so gaps are filled again.
			fillGaps();
		}
		mFirstLeft = getChildAt(0).getLeft();
		return shift;
	}

	private int childHeightSpec() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Children get exactly the content height, clamped to zero before the view has a size.
		return MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY);
	}

	private void measureChild(View child, int parentHeightSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int widthSpec;
		// Width is exact for a positive layout width and otherwise unconstrained, so children take
		// their natural width.
		if (lp != null && lp.width > 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		int heightSpec;
		int parentHeight = MeasureSpec.getSize(parentHeightSpec);
		boolean parentKnown = MeasureSpec.getMode(parentHeightSpec) != MeasureSpec.UNSPECIFIED;
		// A fixed height wins, MATCH_PARENT takes the content height, anything else is limited by
		// it, and with an unknown parent height the child is unconstrained.
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (parentKnown && lp != null && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
		} else if (parentKnown) {
			heightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}

	private void addChild(View child, int index, int heightSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, lp, true);
		measureChild(child, heightSpec);
	}

	private void layoutChild(View child, int left) {
		int top = getPaddingTop();
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View convertView = null;
		// A pooled view of the same type is offered as convertView, and whatever the adapter
		// returns is used.
		if (type >= 0 && type < mRecycler.size() && !mRecycler.get(type).isEmpty()) {
			convertView = mRecycler.get(type).removeFirst();
		}
		return mAdapter.getView(position, convertView, this);
	}

	private void recycleView(int position, View child) {
		int type = mAdapter.getItemViewType(position);
		if (type < 0) {
			return;
		}
		while (mRecycler.size() <= type) {
			mRecycler.add(new LinkedList<View>());
		}
		mRecycler.get(type).add(child);
	}

	private void recycleAllChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < getChildCount(); i++) {
			int position = mFirstPosition + i;
			// Children past the current count are not pooled, since asking the adapter for their
			// view type could be out of range once the data has shrunk.
			if (position < count) {
				recycleView(position, getChildAt(i));
			}
		}
		removeAllViewsInLayout();
	}

	private void reportScrollStateChange(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	private void reportScroll() {
		if (mOnScrollListener != null) {
			int total = mAdapter == null ? 0 : mAdapter.getCount();
			mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), total);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mFlingRunnable);
	}
}
