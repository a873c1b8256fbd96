/*
 * Dialog showing a grid of seven icon and label entries plus a close icon. Each constructor fills
 * griditem with the same seven drawable and string resource pairs. Only the one-argument
 * constructor sets the content view, wires the close icon and builds the grid, so the other two
 * create no views of their own. initGrid turns each pair into a map that SimpleAdapter binds into
 * grid_item cells, and a click on the close icon dismisses the dialog.
 */
package com.norvolor.qinqingbao.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.norvolor.qinqingbao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Each entry is {drawable id, string id}, and list order is the grid's cell order.
	 */
	private List<int[]> griditem = new ArrayList<int[]>();
	private ImageView img_shutdown;
	private GridView gridview;

	public GridDialog(Context context, int theme)
	{
		super(context, theme);
		griditem.add(new int[] { R.drawable.newone, R.string.newone });
		griditem.add(new int[] { R.drawable.photoone, R.string.photoone });
		griditem.add(new int[] { R.drawable.smallvideoone, R.string.smailvideo });
		griditem.add(new int[] { R.drawable.childrentaleone, R.string.taleone });
		griditem.add(new int[] { R.drawable.okone, R.string.onone });
		griditem.add(new int[] { R.drawable.quanfamilyone, R.string.quanfamily });
		griditem.add(new int[] { R.drawable.partyone, R.string.party });
	}

	public GridDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		griditem.add(new int[] { R.drawable.newone, R.string.newone });
		griditem.add(new int[] { R.drawable.photoone, R.string.photoone });
		griditem.add(new int[] { R.drawable.smallvideoone, R.string.smailvideo });
		griditem.add(new int[] { R.drawable.childrentaleone, R.string.taleone });
		griditem.add(new int[] { R.drawable.okone, R.string.onone });
		griditem.add(new int[] { R.drawable.quanfamilyone, R.string.quanfamily });
		griditem.add(new int[] { R.drawable.partyone, R.string.party });
	}

	public GridDialog(Context context)
	{
		super(context, R.style.AppTheme);
		griditem.add(new int[] { R.drawable.newone, R.string.newone });
		griditem.add(new int[] { R.drawable.photoone, R.string.photoone });
		griditem.add(new int[] { R.drawable.smallvideoone, R.string.smailvideo });
		griditem.add(new int[] { R.drawable.childrentaleone, R.string.taleone });
		griditem.add(new int[] { R.drawable.okone, R.string.onone });
		griditem.add(new int[] { R.drawable.quanfamilyone, R.string.quanfamily });
		griditem.add(new int[] { R.drawable.partyone, R.string.party });
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grid_dialog);

		setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		lp.alpha = 0.8f; // 透明度
		lp.dimAmount = 0.1f; // 黑暗度

		// findViewById resolves only after setContentView has inflated grid_dialog.
		img_shutdown = (ImageView) this.findViewById(R.id.img_shutdown);
		img_shutdown.setOnClickListener(this);

		initGrid();

	}

	private void initGrid()
	{
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int[] item : griditem)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			// The image is stored as its resource id, which SimpleAdapter sets on the ImageView as
			// a resource; the title is resolved to text here.
			map.put("image", item[0]);
			map.put("title", getContext().getString(item[1]));
			items.add(map);
		}
		// The from-keys and to-ids pair by index: "title" goes to item_text and "image" to
		// item_image.
		SimpleAdapter adapter = new SimpleAdapter(getContext(), items, R.layout.grid_item, new String[] { "title", "image" }, new int[] {
				R.id.item_text, R.id.item_image });

		gridview = (GridView) findViewById(R.id.mygridview);
		gridview.setAdapter(adapter);
	}

	/**
	 * Only sets the owner activity; it attaches no listeners.
	 */
	public void bindEvent(Activity owner)
	{
		setOwnerActivity(owner);
	}

	@Override
	public void onClick(View v)
	{
		// Only img_shutdown has this listener, so the default branch is never reached from this
		// class's own wiring.
		switch (v.getId())
		{
		case R.id.img_shutdown:
			dismiss();
			break;
		default:
			break;
		}
	}
}
