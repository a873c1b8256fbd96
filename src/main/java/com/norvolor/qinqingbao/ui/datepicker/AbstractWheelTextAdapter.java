/*
 * A base adapter for text wheels that inflates one layout per item and fills the TextView found in
 * it. Subclasses supply getItemsCount and getItemText. getItem and getEmptyItem reuse a
 * convertView handed back by the wheel when one is available. Every TextView the adapter fills is
 * kept in a list, which callers walk to resize text. Observers registered by the wheel are told
 * through notifyDataChangedEvent when the data changes, and the wheel then rebuilds its item
 * views.
 */
package com.norvolor.qinqingbao.ui.datepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 文字滚轮的适配器：每项用 itemResource 布局，文字写进其中 id 为 itemTextResource 的
 * TextView（id 为 0 时布局本身就是 TextView）。构造时给定的 currentItem 那一项用
 * maxTextSize，其余用 minTextSize。建出来的 TextView 都记在 getTestViews 里，
 * 供调用方滚动时按文字改字号。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 没有资源 */
	protected static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	/**
	 * Fixed at construction and never updated as the wheel moves. Once scrolling starts, text
	 * sizes come only from callers walking getTestViews.
	 */
	private int currentIndex;
	private int maxTextSize;
	private int minTextSize;
	/**
	 * Grows with each distinct TextView that is filled, and reused views are not added twice. The
	 * list is never shrunk, so views dropped by the wheel stay in it.
	 */
	private ArrayList<View> testViews = new ArrayList<View>();
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
			int maxTextSize, int minTextSize) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentIndex = currentItem;
		this.maxTextSize = maxTextSize;
		this.minTextSize = minTextSize;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * 已建出的各项 TextView。
	 */
	public ArrayList<View> getTestViews() {
		// Returns the live list, not a copy, so callers see views added later.
		return testViews;
	}

	/**
	 * 第 index 项的文字。
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index gives null, and the wheel then substitutes a blank View.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			if (!testViews.contains(textView)) {
				testViews.add(textView);
			}
			CharSequence text = getItemText(index);
			// A null item text is shown as an empty string instead of the text "null".
			textView.setText(text == null ? "" : text);
			// Only the construction-time index gets the large size. For example, with currentItem
			// 3, item 3 is drawn at maxTextSize and every other item at minTextSize.
			textView.setTextSize(index == currentIndex ? maxTextSize : minTextSize);
		}
		return convertView;
	}

	/**
	 * 非循环滚轮两头的空白项：同样的布局，文字为空。
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			textView.setText("");
			// Empty items are not added to testViews, so callers' size changes never reach them.
			textView.setTextSize(minTextSize);
		}
		return convertView;
	}

	private View getView(int resource, ViewGroup parent) {
		// When no layout is given, no view is created; getTextView then yields null, and the item
		// is returned without text.
		if (resource == NO_RESOURCE) {
			return null;
		}
		return inflater.inflate(resource, parent, false);
	}

	private TextView getTextView(View view, int textResource) {
		if (view == null) {
			return null;
		}
		if (textResource == NO_RESOURCE) {
			return view instanceof TextView ? (TextView) view : null;
		}
		// With a text id, the TextView is looked up inside the inflated layout, and a missing id
		// leaves the item without text.
		return (TextView) view.findViewById(textResource);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The observer list is created only on the first registration, so notifyDataChangedEvent
		// must handle a null list.
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	/**
	 * 项数或文字变了，通知滚轮重建。
	 */
	protected void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onChanged();
			}
		}
	}
}
