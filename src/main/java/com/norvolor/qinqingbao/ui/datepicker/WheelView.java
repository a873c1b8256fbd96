/*
 * A wheel that draws adapter-supplied item views by hand, without adding them as children. Item
 * views are kept for the slots around the centre item and recycled into two pools, one for real
 * items and one for empty items. Touch drags and flings move scrollingOffset through doScroll,
 * which shifts the current item whenever the offset passes half an item. After a gesture or fling
 * ends, justify animates to the nearest item, and finishScrolling then notifies the scroll
 * listeners. Any data, count or cyclic change goes through resetItems, which recycles all views.
 */
package com.norvolor.qinqingbao.ui.datepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：条目 View 由 WheelViewAdapter 提供，竖排显示 visibleItems 个，
 * 正中的是当前项。上下拖动、甩动滚动，松手后停到最近的一项；可设为首尾循环。
 * 当前项一变就通知 OnWheelChangedListener，滚动开始、停稳时通知 OnWheelScrollListener。
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 停靠到最近一项的动画时长，毫秒 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * 不折回的当前项：循环滚动时一直加减，不回到 0..count-1，
	 * 这样滚动中每个条目 View 始终对着同一个槽位。
	 */
	private int virtualCurrent = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;
	private int itemHeight = 0;
	/** 当前项偏离正中的像素，正数表示往下偏 */
	private int scrollingOffset = 0;

	/** 条目 View 的 inflate 父布局，不加入界面 */
	private LinearLayout itemsParent;
	/** 正在显示的条目 View，第 i 个对应不折回的位置 firstVirtual + i */
	private final List<View> itemViews = new ArrayList<View>();
	/**
	 * Runs parallel to itemViews, so each view goes back to the pool matching how it was created.
	 */
	private final List<Boolean> itemIsEmpty = new ArrayList<Boolean>();
	/**
	 * The unwrapped position of itemViews[0]; updateItems keeps this and the list in step.
	 */
	private int firstVirtual = 0;
	/**
	 * Real and empty items may use different layouts, so the two kinds are pooled separately.
	 */
	private final LinkedList<View> recycledItems = new LinkedList<View>();
	private final LinkedList<View> recycledEmptyItems = new LinkedList<View>();

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private Scroller scroller;
	private int lastScrollerY;
	/**
	 * True while the snap-back animation runs, so the scroll runnable finishes instead of starting
	 * another justify.
	 */
	private boolean justifying;
	/**
	 * Set by startScrolling so that finishScrolling notifies listeners only for scrolls that
	 * started with a drag.
	 */
	private boolean isScrollingPerformed;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minimumVelocity;
	private int maximumVelocity;
	private float downY, lastTouchY;
	private boolean dragging;

	private Paint linePaint;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	/**
	 * Both callbacks rebuild all item views so that changed text or counts are picked up.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	/**
	 * Runs once per animation frame. It feeds the scroller's y-change since the previous frame
	 * into doScroll. When a fling ends it starts a justify, and when a justify ends it finishes
	 * the scroll.
	 */
	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollerY;
			lastScrollerY = y;
			if (delta != 0 && !doScroll(delta)) {
				// 非循环滚到了头
				scroller.forceFinished(true);
				more = false;
			}
			// An unfinished scroller reposts the runnable. Otherwise a fling hands over to
			// justify, and a finished justify ends the scroll.
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (!justifying) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		// The stroke is one density unit, with a minimum of 1 px.
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		// The gradient fades from mostly opaque white at the edges to transparent toward the
		// centre band.
		int[] shadowColors = new int[] { 0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The observer is moved to the new adapter so that the old adapter can no longer trigger
		// resets.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// The pooled views came from the old adapter's layouts, so they are dropped rather than
		// reused.
		recycledItems.clear();
		recycledEmptyItems.clear();
		itemViews.clear();
		itemIsEmpty.clear();
		resetItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		resetItems();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		resetItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 直接跳到 index（循环时折回 0..count-1，否则夹在范围内），变了就通知改变监听。
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			// For example, with 12 items, -1 wraps to 11 and 13 wraps to 1.
			index = wrap(index, count);
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Stops any running fling or snap and clears the offset, so the jump lands exactly on the
		// item.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		int old = currentItem;
		currentItem = index;
		virtualCurrent = index;
		resetItems();
		if (old != currentItem) {
			notifyChangingListeners(old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
		// 监听里可能改了条目（如字号），重画
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Adding count after the first modulo makes the result non-negative. For example, with -13 and
	 * 12: -13 % 12 = -1, then (-1+12) % 12 = 11.
	 */
	private static int wrap(int index, int count) {
		return ((index % count) + count) % count;
	}

	/**
	 * 数据、个数或循环方式变了：条目 View 全部收回，当前项夹回范围内，重新量、画。
	 */
	private void resetItems() {
		for (int i = 0; i < itemViews.size(); i++) {
			recycle(itemViews.get(i), itemIsEmpty.get(i));
		}
		itemViews.clear();
		itemIsEmpty.clear();
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		virtualCurrent = currentItem;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	private void recycle(View view, boolean empty) {
		if (view == null) {
			return;
		}
		if (empty) {
			recycledEmptyItems.add(view);
		} else {
			recycledItems.add(view);
		}
	}

	/**
	 * 使 itemViews 覆盖当前项上下各 visibleItems / 2 + 1 个槽位，保留仍在范围内的 View。
	 */
	private void updateItems() {
		// Keeps one extra slot beyond the visible half on each side so that partly scrolled-in
		// items already exist. For example, 5 visible items give half 3, which means slots -3 to
		// +3, or 7 views.
		int half = visibleItems / 2 + 1;
		int first = virtualCurrent - half;
		int last = virtualCurrent + half;
		// Drops views that fell off either end, keeping those still in range so a scroll does not
		// rebuild everything.
		while (!itemViews.isEmpty() && firstVirtual < first) {
			recycle(itemViews.remove(0), itemIsEmpty.remove(0));
			firstVirtual++;
		}
		while (!itemViews.isEmpty() && firstVirtual + itemViews.size() - 1 > last) {
			int end = itemViews.size() - 1;
			recycle(itemViews.remove(end), itemIsEmpty.remove(end));
		}
		// With nothing kept, the whole range is filled from scratch starting at first.
		if (itemViews.isEmpty()) {
			firstVirtual = first;
			for (int v = first; v <= last; v++) {
				addItemView(v, false);
			}
			return;
		}
		while (firstVirtual > first) {
			firstVirtual--;
			addItemView(firstVirtual, true);
		}
		while (firstVirtual + itemViews.size() - 1 < last) {
			addItemView(firstVirtual + itemViews.size(), false);
		}
	}

	private void addItemView(int virtual, boolean atFront) {
		int count = getItemsCount();
		// In non-cyclic mode a position outside 0..count-1 stays out of range, and the view there
		// becomes an empty item.
		int index = (isCyclic && count > 0) ? wrap(virtual, count) : virtual;
		View view = null;
		boolean empty = index < 0 || index >= count;
		if (!empty) {
			view = viewAdapter.getItem(index, recycledItems.poll(), itemsParent);
		} else if (viewAdapter != null) {
			view = viewAdapter.getEmptyItem(recycledEmptyItems.poll(), itemsParent);
		}
		// A plain View stands in when the adapter gives nothing, which keeps itemViews aligned
		// with the slots.
		if (view == null) {
			view = new View(getContext());
		}
		if (view.getLayoutParams() == null) {
			// 条目不加进界面，但 TextView 重设文字时要用到 LayoutParams
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (atFront) {
			itemViews.add(0, view);
			itemIsEmpty.add(0, empty);
		} else {
			itemViews.add(view);
			itemIsEmpty.add(empty);
		}
	}

	/**
	 * 量所有条目，itemHeight 取其中最高的。width 为 0 时按条目本身宽度量。
	 * 返回最宽条目的宽度。
	 */
	private int measureItems(int width) {
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxWidth = 0;
		int maxHeight = 0;
		for (View view : itemViews) {
			view.measure(widthSpec, heightSpec);
			// The view is laid out at its measured size, because it is never attached and draw
			// needs real bounds.
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
		}
		// If every item measured zero, the previous itemHeight is kept.
		if (maxHeight > 0) {
			itemHeight = maxHeight;
		}
		return maxWidth;
	}

	/**
	 * Before any item has been measured, the height is derived from the view. For example, 500 px
	 * of content with 5 visible items gives 100 px.
	 */
	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		return Math.max(1, height / Math.max(1, visibleItems));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Item views must exist before they can be measured for the wrap-content width and height.
		updateItems();

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
			measureItems(Math.max(0, width - getPaddingLeft() - getPaddingRight()));
		} else {
			width = measureItems(0) + getPaddingLeft() + getPaddingRight();
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// Wrap-content height equals the item height times the visible count plus padding. For
			// example, 40 px × 5 + 0 padding = 200 px.
			height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int centerY = getHeight() / 2;
		if (getItemsCount() > 0) {
			updateItems();
			// 条目的字号等可能被监听改过，每次都重新量
			measureItems(contentWidth);
			int height = getItemHeight();
			canvas.save();
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
					getHeight() - getPaddingBottom());
			for (int i = 0; i < itemViews.size(); i++) {
				View view = itemViews.get(i);
				// slot is the offset from the centre item. For example, with centerY 100, height
				// 40, slot -1 and scrollingOffset 10, the top is 100-20-40+10 = 50.
				int slot = firstVirtual + i - virtualCurrent;
				int slotTop = centerY - height / 2 + slot * height + scrollingOffset;
				canvas.save();
				// A shorter item is centred vertically within its slot.
				canvas.translate(getPaddingLeft(), slotTop + (height - view.getMeasuredHeight()) / 2);
				view.draw(canvas);
				canvas.restore();
			}
			canvas.restore();
		}
		// 上下渐隐，中间一条选中框
		int height = getItemHeight();
		// The shadows cover everything above and below the centre band, whose edges the two lines
		// mark.
		int shadowHeight = Math.max(0, centerY - height / 2);
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
		canvas.drawLine(0, centerY - height / 2, getWidth(), centerY - height / 2, linePaint);
		canvas.drawLine(0, centerY + height / 2, getWidth(), centerY + height / 2, linePaint);
	}

	/**
	 * 移动 delta 像素（正数往下），当前项随之改变；非循环时到头为止。
	 * 返回 false 表示被两头挡住了。
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return false;
		}
		int height = getItemHeight();
		int half = height / 2;
		scrollingOffset += delta;
		int old = currentItem;
		// The current item shifts once the offset passes half an item. For example, with height
		// 40, an offset of 25 moves to the previous item and leaves an offset of -15. In
		// non-cyclic mode the loops stop at the first and last items.
		while (scrollingOffset > half && (isCyclic || virtualCurrent > 0)) {
			virtualCurrent--;
			scrollingOffset -= height;
		}
		while (scrollingOffset < -half && (isCyclic || virtualCurrent < count - 1)) {
			virtualCurrent++;
			scrollingOffset += height;
		}
		boolean blocked = false;
		if (!isCyclic) {
			// At either end of a non-cyclic wheel, further scrolling in that direction is cut to
			// zero and reported as blocked, which stops a fling.
			if (virtualCurrent == 0 && scrollingOffset > 0) {
				scrollingOffset = 0;
				blocked = true;
			} else if (virtualCurrent == count - 1 && scrollingOffset < 0) {
				scrollingOffset = 0;
				blocked = true;
			}
		}
		currentItem = isCyclic ? wrap(virtualCurrent, count) : virtualCurrent;
		invalidate();
		if (old != currentItem) {
			notifyChangingListeners(old, currentItem);
		}
		return !blocked;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * 停到最近的一项上。
	 */
	private void justify() {
		if (scrollingOffset != 0) {
			justifying = true;
			lastScrollerY = 0;
			// Animates y from 0 to -scrollingOffset, and the per-frame deltas bring the offset
			// back to exactly 0. For example, an offset of 12 produces a total delta of -12.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			postOnAnimation(scrollRunnable);
		} else {
			finishScrolling();
		}
	}

	private void finishScrolling() {
		// scrollingListeners are called only if startScrolling ran first, so a plain tap produces
		// no finished event.
		justifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when disabled or empty, so they do not pass through to views
		// behind the wheel.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			removeCallbacks(scrollRunnable);
			// Touching during a running fling or snap counts as already dragging, so the next move
			// scrolls at once without waiting for the touch slop.
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			justifying = false;
			downY = lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
				lastTouchY = event.getY();
				startScrolling();
			}
			if (dragging) {
				// The delta is truncated to whole pixels, and lastTouchY advances only by the
				// applied amount, so the fractional rest carries over to the next move.
				int delta = (int) (event.getY() - lastTouchY);
				if (delta != 0) {
					doScroll(delta);
					lastTouchY += delta;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second, capped at the system maximum.
			velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// Only a fast release that ends a drag flings; a cancel or a slow release snaps to the
			// nearest item.
			if (dragging && event.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(velocity) > minimumVelocity) {
				justifying = false;
				lastScrollerY = 0;
				// The fling range is effectively unbounded, and doScroll's blocking is what stops
				// it at the ends of a non-cyclic wheel.
				scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				postOnAnimation(scrollRunnable);
			} else {
				justify();
			}
			dragging = false;
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops pending frames and settles the state so that a scroll in progress still ends with
		// the finished callback.
		removeCallbacks(scrollRunnable);
		scroller.forceFinished(true);
		scrollingOffset = 0;
		finishScrolling();
	}
}
