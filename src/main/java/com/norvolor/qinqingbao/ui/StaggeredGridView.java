/*
 * Masonry-style adapter view that places items lazily. layoutItems asks the adapter only for items
 * down to the bottom of the viewport and records each as {column, top, height} in content
 * coordinates. It then attaches, lays out or pools views depending on whether their record
 * overlaps the window from mScrollY to mScrollY plus the viewport height. Drags and the fling
 * runnable only change mScrollY and rerun layoutItems, which clamps it. Views that leave the
 * window go into pools by view type and come back to getView as convertView.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 瀑布流：条目等宽分成 numColumns 列（默认 2 列），每个条目按顺序放进当前最短的一列，
 * 列间和条目间隔 itemMargin。上下拖动、甩动滚动，点条目回调 OnItemClickListener，
 * 滚动时回调 AbsListView.OnScrollListener（view 参数为 null）。
 */
public class StaggeredGridView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * At least 1; mColumnBottoms is sized to it only in the constructor.
	 */
	private int mColumnCount = 2;
	/**
	 * Gap in px at both outer edges, between columns and between stacked items.
	 */
	private int mItemMargin;
	private AbsListView.OnScrollListener mOnScrollListener;
	/**
	 * Last reported state, so listeners hear only real changes.
	 */
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	/** 已排好位置的条目，按位置顺序：{列, 内容坐标中的顶边, 高度} */
	private final ArrayList<int[]> mRecords = new ArrayList<int[]>();
	/**
	 * Bottom edge, in content coordinates, of the last item placed in each column; 0 for an empty
	 * column.
	 */
	private int[] mColumnBottoms = new int[2];
	/** 内容滚过的距离 */
	private int mScrollY;
	/**
	 * Width the current records were measured for; a different width on layout discards them all.
	 */
	private int mLayoutWidth;
	private boolean mDataChanged;
	/** 位置 -> 正在显示的子 View */
	private final SparseArray<View> mActiveViews = new SparseArray<View>();
	/** 位置 -> 正在显示的子 View 取出时的类型 */
	private final SparseIntArray mActiveTypes = new SparseIntArray();
	/**
	 * Indexed by view type; each list holds detached views of that type waiting for reuse.
	 */
	private final ArrayList<LinkedList<View>> mRecycler = new ArrayList<LinkedList<View>>();

	private OverScroller mScroller;
	/**
	 * Previous scroller y, so each fling frame scrolls only by the difference.
	 */
	private int mLastFlingY;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private float mDownX, mDownY, mLastY;
	private boolean mBeingDragged;

	/**
	 * Any adapter change only marks the data dirty; onLayout decides whether the records survive.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			// Each frame advances the fling. If scrollByInternal moves less than asked, the
			// content has hit an end and the fling stops there. Once the scroller finishes, IDLE
			// is reported and the runnable stops reposting itself.
			if (mScroller.computeScrollOffset()) {
				int y = mScroller.getCurrY();
				int delta = y - mLastFlingY;
				mLastFlingY = y;
				if (scrollByInternal(delta) != delta) {
					mScroller.forceFinished(true);
				}
			}
			if (mScroller.isFinished()) {
				reportScrollStateChange(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			} else {
				postOnAnimation(this);
			}
		}
	};

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			// StaggeredGridView 的自定义属性 numColumns、itemMargin，按属性名取
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				String name = attrs.getAttributeName(i);
				int attrId = attrs.getAttributeNameResource(i);
				if (attrId == 0 || !("numColumns".equals(name) || "itemMargin".equals(name))) {
					continue;
				}
				// Reads just this one attribute so its value resolves through the theme and
				// dimension units; numColumns below 1 becomes 1.
				TypedArray a = context.obtainStyledAttributes(attrs, new int[] { attrId });
				if ("numColumns".equals(name)) {
					mColumnCount = Math.max(1, a.getInt(0, mColumnCount));
				} else {
					mItemMargin = a.getDimensionPixelSize(0, mItemMargin);
				}
				a.recycle();
			}
		}
		// Created after the attributes are read so it matches the final column count.
		mColumnBottoms = new int[mColumnCount];
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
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
		// Current views are pooled and then the pools are emptied, so no view from the old adapter
		// is reused.
		recycleAll();
		mRecycler.clear();
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		clearRecords();
		mScrollY = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * 滚到 position 处的条目（已排过位置的）顶边。
	 */
	@Override
	public void setSelection(int position) {
		// Only items that already have a record can be selected. The item's top lands one margin
		// below the viewport top, and layoutItems clamps this if it lies past the end.
		if (position >= 0 && position < mRecords.size()) {
			mScroller.forceFinished(true);
			mScrollY = mRecords.get(position)[1] - mItemMargin;
			requestLayout();
		}
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
		// The new listener gets the current range straight away.
		reportScroll();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mAdapter == null) {
			return;
		}
		if (mLayoutWidth != getWidth()) {
			// 列宽变了，所有条目重新量
			mLayoutWidth = getWidth();
			recycleAll();
			clearRecords();
		}
		if (mDataChanged) {
			mDataChanged = false;
			recycleAll();
			// Fewer items than records means positions vanished, so layout restarts from the top.
			// Otherwise records are kept, and since all views were just pooled, every visible item
			// is fetched and measured again.
			if (mAdapter.getCount() < mRecords.size()) {
				// 数据被换掉了：从头排
				clearRecords();
				mScrollY = 0;
			}
		}
		layoutItems();
	}

	private int columnWidth() {
		// Example: width 720, no padding, margin 10 and 2 columns leave 720 - 30 = 690, so each
		// column is 345 px.
		int width = getWidth() - getPaddingLeft() - getPaddingRight() - mItemMargin * (mColumnCount + 1);
		return Math.max(width / mColumnCount, 0);
	}

	private int viewportHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private void clearRecords() {
		mRecords.clear();
		for (int i = 0; i < mColumnCount; i++) {
			mColumnBottoms[i] = 0;
		}
	}

	private int shortestColumn() {
		int column = 0;
		// Ties go to the leftmost column, since only a strictly smaller bottom replaces the
		// choice.
		for (int i = 1; i < mColumnCount; i++) {
			if (mColumnBottoms[i] < mColumnBottoms[column]) {
				column = i;
			}
		}
		return column;
	}

	private int tallestBottom() {
		int bottom = 0;
		for (int i = 0; i < mColumnCount; i++) {
			bottom = Math.max(bottom, mColumnBottoms[i]);
		}
		return bottom;
	}

	/**
	 * 把第 mRecords.size() 个条目放进最短的一列。
	 */
	private void placeNext(int height) {
		int column = shortestColumn();
		// Example: column bottoms {300, 250} with margin 10 put the next item in column 1 at top
		// 260; with height 100 that column's bottom becomes 360.
		int top = mColumnBottoms[column] + mItemMargin;
		mRecords.add(new int[] { column, top, height });
		mColumnBottoms[column] = top + height;
	}

	/**
	 * 有条目高度变了：按原顺序重新放一遍。
	 */
	private void replaceRecords() {
		// Copied before clearRecords empties the list; items keep their order and heights but may
		// change column.
		ArrayList<int[]> old = new ArrayList<int[]>(mRecords);
		clearRecords();
		for (int[] record : old) {
			placeNext(record[2]);
		}
	}

	private boolean isVisible(int position) {
		int[] record = mRecords.get(position);
		// Overlap test in content coordinates between the record's span and the viewport window.
		return record[1] < mScrollY + viewportHeight() && record[1] + record[2] > mScrollY;
	}

	/**
	 * 补量新露出的条目，收回看不见的，排好看得见的。
	 */
	private void layoutItems() {
		if (mAdapter == null || getWidth() == 0) {
			return;
		}
		int count = mAdapter.getCount();
		int columnWidth = columnWidth();
		// At most two passes. If measuring the visible items reveals new heights, the records are
		// placed again and the fill, pooling and attach steps run once more.
		for (int pass = 0; pass < 2; pass++) {
			// 可见区底边以上的条目都要有位置
			int minBottom = mColumnBottoms[shortestColumn()];
			// Filling stops once the shortest column reaches the viewport bottom or the adapter
			// runs out, so every column reaches at least that far.
			while (mRecords.size() < count && minBottom < mScrollY + viewportHeight()) {
				int position = mRecords.size();
				// A view already attached for this position is measured again instead of being
				// fetched anew.
				View child = mActiveViews.get(position);
				if (child == null) {
					child = obtainView(position);
					addChild(child, position);
				}
				measureItem(child, columnWidth);
				placeNext(child.getMeasuredHeight());
				minBottom = mColumnBottoms[shortestColumn()];
			}
			if (mRecords.size() == count) {
				// The end is known only once every item has a record. Example: tallest bottom
				// 2000, margin 10 and viewport 800 give a maximum scroll of 1210.
				int maxScroll = Math.max(0, tallestBottom() + mItemMargin - viewportHeight());
				mScrollY = Math.min(mScrollY, maxScroll);
			}
			mScrollY = Math.max(0, mScrollY);

			// Walked backwards because removeAt shifts the later entries.
			for (int i = mActiveViews.size() - 1; i >= 0; i--) {
				int position = mActiveViews.keyAt(i);
				if (position >= mRecords.size() || !isVisible(position)) {
					View child = mActiveViews.valueAt(i);
					mActiveViews.removeAt(i);
					removeViewInLayout(child);
					recycleView(position, child);
				}
			}
			boolean heightChanged = false;
			for (int position = 0; position < mRecords.size(); position++) {
				if (!isVisible(position)) {
					continue;
				}
				View child = mActiveViews.get(position);
				if (child == null) {
					child = obtainView(position);
					addChild(child, position);
					measureItem(child, columnWidth);
				} else if (child.isLayoutRequested()) {
					measureItem(child, columnWidth);
				}
				int[] record = mRecords.get(position);
				if (record[2] != child.getMeasuredHeight()) {
					record[2] = child.getMeasuredHeight();
					heightChanged = true;
				}
			}
			if (!heightChanged) {
				break;
			}
			replaceRecords();
		}

		for (int i = 0; i < mActiveViews.size(); i++) {
			int position = mActiveViews.keyAt(i);
			View child = mActiveViews.valueAt(i);
			int[] record = mRecords.get(position);
			// Example: no padding, margin 10, column width 345: column 0 starts at x 10 and column
			// 1 at 10 + 355 = 365.
			int left = getPaddingLeft() + mItemMargin + record[0] * (columnWidth + mItemMargin);
			// Content top minus scroll gives the on-screen top, shifted by the top padding.
			int top = getPaddingTop() + record[1] - mScrollY;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		reportScroll();
		invalidate();
	}

	private void measureItem(View child, int columnWidth) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int heightSpec;
		// A fixed positive height in the layout params is used exactly; otherwise the item picks
		// its own height. The width always equals the column width.
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), heightSpec);
	}

	private void addChild(View child, int position) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The last argument stops the add from requesting another layout while layout is running.
		addViewInLayout(child, -1, lp, true);
		mActiveViews.put(position, child);
		// The type is stored so the view goes back to the same pool even if the adapter later
		// reports a different type for that position.
		mActiveTypes.put(position, mAdapter.getItemViewType(position));
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View convertView = null;
		// Negative types and types with no pool yet never get a convert view.
		if (type >= 0 && type < mRecycler.size() && !mRecycler.get(type).isEmpty()) {
			convertView = mRecycler.get(type).removeFirst();
		}
		return mAdapter.getView(position, convertView, this);
	}

	private void recycleView(int position, View child) {
		// Positions at or beyond the current item count are dropped rather than pooled.
		if (position >= mAdapter.getCount()) {
			return;
		}
		int type = mActiveTypes.get(position, -1);
		if (type < 0) {
			return;
		}
		// Pools are created on demand up to the given type.
		while (mRecycler.size() <= type) {
			mRecycler.add(new LinkedList<View>());
		}
		mRecycler.get(type).add(child);
	}

	private void recycleAll() {
		for (int i = 0; i < mActiveViews.size(); i++) {
			if (mAdapter != null) {
				recycleView(mActiveViews.keyAt(i), mActiveViews.valueAt(i));
			}
		}
		mActiveViews.clear();
		mActiveTypes.clear();
		removeAllViewsInLayout();
	}

	/**
	 * 内容上移 delta 像素（负数下移），到两头为止；返回实际移动的距离。
	 */
	private int scrollByInternal(int delta) {
		// Returns the movement left after layoutItems clamps; asking for 50 px with 20 px left
		// returns 20.
		int old = mScrollY;
		mScrollY += delta;
		layoutItems();
		return mScrollY - old;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			initVelocityTracker(ev);
			if (!mScroller.isFinished()) {
				// 甩动中按下直接接住
				mScroller.forceFinished(true);
				mBeingDragged = true;
				reportScrollStateChange(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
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
		// Once this returns true, the rest of the gesture goes to onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A disabled view, or one with no adapter, declines the gesture from the down event on.
		if (!isEnabled() || mAdapter == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			initVelocityTracker(ev);
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
				mBeingDragged = true;
				reportScrollStateChange(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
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
				// Truncated to int; since only the applied amount is taken off mLastY, the
				// fractional part carries into the next move.
				int delta = (int) (mLastY - ev.getY());
				if (delta != 0) {
					scrollByInternal(delta);
					mLastY -= delta;
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mVelocityTracker.addMovement(ev);
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocity) > mMinimumVelocity) {
					mLastFlingY = 0;
					// The fling starts at 0 with effectively unlimited bounds; the runnable turns
					// positions into deltas and stops at the content ends. The velocity is negated
					// because a downward finger speed scrolls toward the top.
					mScroller.fling(0, 0, 0, -velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
					reportScrollStateChange(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
					postOnAnimation(mFlingRunnable);
				} else {
					reportScrollStateChange(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				// A release that never became a drag counts as a tap on the child under the
				// finger.
				performClickAt(ev.getX(), ev.getY());
			}
			endDrag();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				reportScrollStateChange(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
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
		// A drag starts only for mostly vertical movement beyond the touch slop, so horizontal
		// swipes stay with the children.
		if (dy > mTouchSlop && dy > dx) {
			mBeingDragged = true;
			// Reset to the current y so the content does not jump by the slop distance.
			mLastY = ev.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			reportScrollStateChange(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
	}

	private void endDrag() {
		mBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void performClickAt(float x, float y) {
		for (int i = 0; i < mActiveViews.size(); i++) {
			View child = mActiveViews.valueAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = mActiveViews.keyAt(i);
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}

	private void reportScrollStateChange(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				// The AbsListView argument is null in both listener callbacks made here.
				mOnScrollListener.onScrollStateChanged(null, state);
			}
		}
	}

	/**
	 * firstVisibleItem、visibleItemCount 取看得见的最小、最大位置之间的条目。
	 */
	private void reportScroll() {
		if (mOnScrollListener == null) {
			return;
		}
		int total = mAdapter == null ? 0 : mAdapter.getCount();
		int first = 0;
		int visibleCount = 0;
		if (mActiveViews.size() > 0) {
			// SparseArray 的键按升序排列
			first = mActiveViews.keyAt(0);
			// The count spans the lowest to the highest attached position, so gaps are included:
			// attached positions 4, 5 and 8 give first 4 and count 5.
			visibleCount = mActiveViews.keyAt(mActiveViews.size() - 1) - first + 1;
		}
		mOnScrollListener.onScroll(null, first, visibleCount, total);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes pending fling frames so the runnable stops once the view is detached.
		removeCallbacks(mFlingRunnable);
		mScroller.forceFinished(true);
		reportScrollStateChange(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
