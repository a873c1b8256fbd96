/*
 * Lets list rows be reordered by dragging. A long press on an item row copies that row into a
 * bitmap. While that bitmap exists, the list takes every touch event, draws the copy under the
 * finger and scrolls near the edges. On release it turns the finger position into an insertion
 * index and reports header-free from/to indices to the DropListener. A cancel just drops the copy.
 * Both touch callbacks write mLastY first, so startDrag and dispatchDraw read the latest finger y.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 可拖动排序的列表：长按一行后这一行的影像跟着手指上下移动，松手时把
 * 原位置和落点交给 DropListener（位置不含 header）。落点是插入处：放在它原来所在行之前，
 * 往下拖时是手指下那一行之后。拖到上下边缘时列表跟着滚动。
 */
public class ListViewInterceptor extends ListView {

	/**
	 * Receives the dragged row's index and the insertion index, both with the header count already
	 * subtracted.
	 */
	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;

	/** 拖动中的行的影像，null 表示没有在拖动 */
	private Bitmap mDragBitmap;
	/**
	 * Alpha 180 out of 255, set in initView, makes the floating row partly see-through.
	 */
	private final Paint mDragPaint = new Paint();
	/**
	 * Position of the dragged row counted with headers, as passed to the long-click callback.
	 */
	private int mDragPosition;
	/** 手指到被拖行顶部的距离 */
	private int mDragOffsetY;
	/**
	 * Finger y in this view's coordinates, refreshed at the start of both onInterceptTouchEvent
	 * and onTouchEvent.
	 */
	private int mLastY;

	public ListViewInterceptor(Context context) {
		super(context);
		initView();
	}

	public ListViewInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ListViewInterceptor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mDragPaint.setAlpha(180);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Dragging needs a listener and a row that is neither a header nor a footer;
				// returning false leaves the long press unconsumed.
				if (mDropListener == null || position < getHeaderViewsCount()
						|| position >= getCount() - getFooterViewsCount()) {
					return false;
				}
				startDrag(view, position);
				return true;
			}
		});
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	private void startDrag(View item, int position) {
		item.setDrawingCacheEnabled(true);
		Bitmap cache = item.getDrawingCache();
		if (cache != null) {
			// createBitmap copies the cache, so the image survives destroyDrawingCache below; when
			// no cache is available the row is drawn into a new bitmap of at least 1x1 instead.
			mDragBitmap = Bitmap.createBitmap(cache);
		} else {
			mDragBitmap = Bitmap.createBitmap(Math.max(item.getWidth(), 1), Math.max(item.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			item.draw(new Canvas(mDragBitmap));
		}
		item.destroyDrawingCache();
		item.setDrawingCacheEnabled(false);
		mDragPosition = position;
		// mLastY still holds the y of the last event, the press that led to the long click, so the
		// copy keeps the grab point under the finger.
		mDragOffsetY = mLastY - item.getTop();
		if (getParent() != null) {
			// Stops parents from taking the gesture once dragging has started.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mLastY = (int) ev.getY();
		if (mDragBitmap != null) {
			// While dragging, the list keeps every event, so rows never see the moves.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mLastY = (int) ev.getY();
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			autoScroll(mLastY);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			int to = dropPosition(mLastY);
			// Dropping below the original row inserts after the row under the finger: dragging row
			// 2 onto row 5 gives to 6, and both values then lose the header count.
			if (to > mDragPosition) {
				to++;
			}
			int from = mDragPosition - getHeaderViewsCount();
			// The copy is released before the listener runs, so any adapter change it makes
			// happens with the list out of drag mode.
			stopDrag();
			mDropListener.drop(from, to - getHeaderViewsCount());
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	private void stopDrag() {
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		invalidate();
	}

	/**
	 * 手指下的行；落在列表项之外时取最近的一头。
	 */
	private int dropPosition(int y) {
		int first = getHeaderViewsCount();
		int last = getCount() - getFooterViewsCount() - 1;
		int position = pointToPosition(getWidth() / 2, y);
		// Off any row: above the first child maps to the first visible position, otherwise to the
		// last. A y in the gap between two children takes the row above when dragging down and the
		// row below when dragging up. So with a gap between rows 3 and 4, a drag from row 1 gives
		// 3 and then 4, and a drag from row 6 gives 4; both insert into that gap.
		if (position == INVALID_POSITION) {
			View top = getChildAt(0);
			position = (top != null && y < top.getTop()) ? getFirstVisiblePosition() : getLastVisiblePosition();
			for (int i = 1; i < getChildCount(); i++) {
				if (y >= getChildAt(i - 1).getBottom() && y < getChildAt(i).getTop()) {
					int above = getFirstVisiblePosition() + i - 1;
					position = above >= mDragPosition ? above : above + 1;
					break;
				}
			}
		}
		// Clamped to item rows, excluding headers and footers.
		return Math.max(first, Math.min(last, position));
	}

	/**
	 * 手指在上下各 1/6 高度内时，列表朝那一边滚动。
	 */
	private void autoScroll(int y) {
		// Example: at height 600 the edge bands are 100 px and each move scrolls 30 px. The step
		// is at least 1 px, so small views still scroll.
		int edge = getHeight() / 6;
		int step = Math.max(getHeight() / 20, 1);
		if (y < edge) {
			smoothScrollBy(-step, 0);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(step, 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			int top = mLastY - mDragOffsetY;
			// Clamped so the copy stays inside the list vertically; it is drawn after super, so it
			// lies above every row.
			top = Math.max(0, Math.min(getHeight() - mDragBitmap.getHeight(), top));
			canvas.drawBitmap(mDragBitmap, 0, top, mDragPaint);
		}
	}
}
