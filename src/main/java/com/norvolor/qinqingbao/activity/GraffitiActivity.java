/*
 * Runs a drawing screen where the user scribbles on a DrawView, picks a stroke width, colour or
 * eraser size, and sends the result as a saved image. onCreate binds the views, sizes the four
 * option rows to the screen width, routes every option click to one shared listener and then opens
 * the pen panel. The four public tool methods each highlight one toolbar icon and call
 * showMethods, which leaves one option row visible. Width, colour and eraser choices are written
 * straight into the DrawView's paint, eraserPaint and type, which that view keeps between clicks;
 * the send button saves its bitmap, broadcasts the path and closes the screen.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.ui.DrawView;
import com.norvolor.qinqingbao.utils.ImageUtils;

public class GraffitiActivity extends Activity {
	/**
	 * Toolbar icons; each public tool method sets exactly one of these four to its focus image and
	 * the other three to their plain image.
	 */
	private ImageView image_back;
	private ImageView penbtn;
	private ImageView colorbtn;
	private ImageView rubberbtn;
	private ImageView dustbinbtn;
	
	/**
	 * Title bar views; img_operate is a TextView despite its name and acts as the send button.
	 */
	private TextView txt_title;
	private TextView img_operate;
	private DrawView gradditi_draw;
	
	/*控件*/
	private LinearLayout graffiti_domain_pen;
	private LinearLayout graffiti_domain_color;
	private LinearLayout graffiti_domain_other;
	private LinearLayout graffiti_domain_rubber;
	/**
	 * Stroke width choices; the suffix is not the width, see the pen branches in the listener.
	 */
	private ImageView graffiti_pen3;
	private ImageView graffiti_pen6;
	private ImageView graffiti_pen9;
	private ImageView graffiti_pen12;
	private ImageView graffiti_pen15;
	/**
	 * Colour swatches; the selected one carries the highlight background and the rest a zero-alpha
	 * background.
	 */
	private ImageView graffiti_color_black;
	private ImageView graffiti_color_blue;
	private ImageView graffiti_color_red;
	private ImageView graffiti_color_yellow;
	private ImageView graffiti_color_green;
	/**
	 * Eraser size choices, each tied to one eraserPaint width.
	 */
	private ImageView graffiti_rubber_small;
	private ImageView graffiti_rubber_big;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		// Must come before setContentView, because Android refuses window feature requests once
		// content is set; setFeatureInt then fills the custom title slot after the content is in
		// place.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.graffiti);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.commom_title);
		
		// Used only for widthPixels, so that each option row is at least as wide as the display.
		DisplayMetrics dm = new DisplayMetrics();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(dm);
		
		image_back = (ImageView)findViewById(R.id.image_back);
		penbtn = (ImageView)findViewById(R.id.penbtn);
		colorbtn = (ImageView)findViewById(R.id.colorbtn);
		rubberbtn = (ImageView)findViewById(R.id.rubberbtn);
		dustbinbtn = (ImageView)findViewById(R.id.dustbinbtn);
		
		txt_title = (TextView)findViewById(R.id.txt_title);
		img_operate = (TextView)findViewById(R.id.img_operate);
		gradditi_draw = (DrawView)findViewById(R.id.gradditi_draw);
		
		graffiti_domain_pen = (LinearLayout)findViewById(R.id.graffiti_domain_pen);
		graffiti_domain_color = (LinearLayout)findViewById(R.id.graffiti_domain_color);
		graffiti_domain_other = (LinearLayout)findViewById(R.id.graffiti_domain_other);
		graffiti_domain_rubber = (LinearLayout)findViewById(R.id.graffiti_domain_rubber);
		graffiti_pen3 = (ImageView)findViewById(R.id.graffiti_pen3);
		graffiti_pen6 = (ImageView)findViewById(R.id.graffiti_pen6);
		graffiti_pen9 = (ImageView)findViewById(R.id.graffiti_pen9);
		graffiti_pen12 = (ImageView)findViewById(R.id.graffiti_pen12);
		graffiti_pen15 = (ImageView)findViewById(R.id.graffiti_pen15);
		graffiti_color_black = (ImageView)findViewById(R.id.graffiti_color_black);
		graffiti_color_blue = (ImageView)findViewById(R.id.graffiti_color_blue);
		graffiti_color_red = (ImageView)findViewById(R.id.graffiti_color_red);
		graffiti_color_yellow = (ImageView)findViewById(R.id.graffiti_color_yellow);
		graffiti_color_green = (ImageView)findViewById(R.id.graffiti_color_green);
		graffiti_rubber_small = (ImageView)findViewById(R.id.graffiti_rubber_small);
		graffiti_rubber_big = (ImageView)findViewById(R.id.graffiti_rubber_big);
		
		txt_title.setText( getResources().getString(R.string.graffiti) );
		img_operate.setText( getResources().getString(R.string.graffiti_send) );
		
		graffiti_domain_pen.setMinimumWidth(dm.widthPixels);
		graffiti_domain_color.setMinimumWidth(dm.widthPixels);
		graffiti_domain_other.setMinimumWidth(dm.widthPixels);
		graffiti_domain_rubber.setMinimumWidth(dm.widthPixels);
		
		// Marks the red swatch as selected at start; the colour branches of the listener move this
		// mark on each swatch click.
		graffiti_color_red.setBackgroundColor(Color.parseColor("#AEEEEE"));
		
		image_back.setOnClickListener(clickListener);
		img_operate.setOnClickListener(clickListener);
		graffiti_pen3.setOnClickListener(clickListener);
		graffiti_pen6.setOnClickListener(clickListener);
		graffiti_pen9.setOnClickListener(clickListener);
		graffiti_pen12.setOnClickListener(clickListener);
		graffiti_pen15.setOnClickListener(clickListener);
		graffiti_color_black.setOnClickListener(clickListener);
		graffiti_color_blue.setOnClickListener(clickListener);
		graffiti_color_red.setOnClickListener(clickListener);
		graffiti_color_yellow.setOnClickListener(clickListener);
		graffiti_color_green.setOnClickListener(clickListener);
		graffiti_rubber_small.setOnClickListener(clickListener);
		graffiti_rubber_big.setOnClickListener(clickListener);
		// Shows the pen panel from the main looper at least 50 ms after onCreate rather than
		// inside it; the Handler is made here on the UI thread, so showPen also runs there.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				showPen(null);
			}
		}, 50);
	}
	
	/*
	 * handles clicks on the title bar, pen, color and eraser buttons
	 */
	OnClickListener clickListener=  new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are matched by identity against the stored fields, so a view not named in
			// this chain does nothing here; the four toolbar icons are not wired to this listener.
			if( v == image_back ){
				finish();
			}else if ( v == img_operate) {
				// Send path: the DrawView's bitmap is saved by ImageUtils, the returned path goes
				// out in a broadcast with action com.image.broadcast and extra imagePath, and the
				// screen closes whatever the save returned.
				Bitmap bit = gradditi_draw.getBitmap();
				
				String url = ImageUtils.saveImage(GraffitiActivity.this,bit);
				
				Intent intent = new Intent("com.image.broadcast");
				intent.putExtra("imagePath", url);
				GraffitiActivity.this.sendBroadcast(intent);
				
				finish();
			}else if ( v == graffiti_pen3 ) {/*Start 3 线条*/
				// Widths grow by 5 per step: pen3 gives 5, pen6 10, pen9 15, pen12 20, pen15 25,
				// so a suffix n maps to n times 5 divided by 3, for example 9 to 15. Only the
				// drawing paint changes; eraserPaint keeps its own width.
				gradditi_draw.paint.setStrokeWidth(5.0f);
				// Each pen branch gives its own icon the focus image and resets the other four, so
				// one pen icon shows as selected.
				graffiti_pen3.setImageResource(R.drawable.scrawl_pen3_focus);
				graffiti_pen6.setImageResource(R.drawable.scrawl_pen6);
				graffiti_pen9.setImageResource(R.drawable.scrawl_pen9);
				graffiti_pen12.setImageResource(R.drawable.scrawl_pen12);
				graffiti_pen15.setImageResource(R.drawable.scrawl_pen15);
			}else if ( v == graffiti_pen6 ) {
				gradditi_draw.paint.setStrokeWidth(10.0f);
				graffiti_pen3.setImageResource(R.drawable.scrawl_pen3);
				graffiti_pen6.setImageResource(R.drawable.scrawl_pen6_focus);
				graffiti_pen9.setImageResource(R.drawable.scrawl_pen9);
				graffiti_pen12.setImageResource(R.drawable.scrawl_pen12);
				graffiti_pen15.setImageResource(R.drawable.scrawl_pen15);
			}else if ( v == graffiti_pen9 ) {
				gradditi_draw.paint.setStrokeWidth(15.0f);
				graffiti_pen3.setImageResource(R.drawable.scrawl_pen3);
				graffiti_pen6.setImageResource(R.drawable.scrawl_pen6);
				graffiti_pen9.setImageResource(R.drawable.scrawl_pen9_focus);
				graffiti_pen12.setImageResource(R.drawable.scrawl_pen12);
				graffiti_pen15.setImageResource(R.drawable.scrawl_pen15);
			}else if ( v == graffiti_pen12 ) {
				gradditi_draw.paint.setStrokeWidth(20.0f);
				graffiti_pen3.setImageResource(R.drawable.scrawl_pen3);
				graffiti_pen6.setImageResource(R.drawable.scrawl_pen6);
				graffiti_pen9.setImageResource(R.drawable.scrawl_pen9);
				graffiti_pen12.setImageResource(R.drawable.scrawl_pen12_focus);
				graffiti_pen15.setImageResource(R.drawable.scrawl_pen15);
			}else if ( v == graffiti_pen15 ) {
				gradditi_draw.paint.setStrokeWidth(25.0f);
				graffiti_pen3.setImageResource(R.drawable.scrawl_pen3);
				graffiti_pen6.setImageResource(R.drawable.scrawl_pen6);
				graffiti_pen9.setImageResource(R.drawable.scrawl_pen9);
				graffiti_pen12.setImageResource(R.drawable.scrawl_pen12);
				graffiti_pen15.setImageResource(R.drawable.scrawl_pen15_focus);
			}/*End 3 线条*/
			
			else if( v == graffiti_color_black ){/*Start   2_Color*/
				// Sets the drawing colour and moves the highlight to this swatch; the pen width
				// and the type set on the DrawView stay as they were.
				gradditi_draw.paint.setColor(Color.parseColor("#323232"));
				graffiti_color_black.setBackgroundColor(Color.parseColor("#AEEEEE"));
				// The top byte of this ARGB value is zero, so the background is fully transparent
				// and the swatch shows no highlight.
				graffiti_color_blue.setBackgroundColor(0x00FF0000);
				graffiti_color_red.setBackgroundColor(0x00FF0000);
				graffiti_color_yellow.setBackgroundColor(0x00FF0000);
				graffiti_color_green.setBackgroundColor(0x00FF0000);
			}else if ( v == graffiti_color_blue ) {
				gradditi_draw.paint.setColor(Color.parseColor("#00A7ED"));
				graffiti_color_black.setBackgroundColor(0x00FF0000);
				graffiti_color_blue.setBackgroundColor(Color.parseColor("#AEEEEE"));
				graffiti_color_red.setBackgroundColor(0x00FF0000);
				graffiti_color_yellow.setBackgroundColor(0x00FF0000);
				graffiti_color_green.setBackgroundColor(0x00FF0000);
			}else if ( v == graffiti_color_red ) {
				gradditi_draw.paint.setColor(Color.parseColor("#FF2C4A"));
				graffiti_color_black.setBackgroundColor(0x00FF0000);
				graffiti_color_blue.setBackgroundColor(0x00FF0000);
				graffiti_color_red.setBackgroundColor(Color.parseColor("#AEEEEE"));
				graffiti_color_yellow.setBackgroundColor(0x00FF0000);
				graffiti_color_green.setBackgroundColor(0x00FF0000);
			}else if ( v == graffiti_color_yellow ) {
				gradditi_draw.paint.setColor(Color.parseColor("#EAF300"));
				graffiti_color_black.setBackgroundColor(0x00FF0000);
				graffiti_color_blue.setBackgroundColor(0x00FF0000);
				graffiti_color_red.setBackgroundColor(0x00FF0000);
				graffiti_color_yellow.setBackgroundColor(Color.parseColor("#AEEEEE"));
				graffiti_color_green.setBackgroundColor(0x00FF0000);
			}else if ( v == graffiti_color_green ) {
				gradditi_draw.paint.setColor(Color.parseColor("#00C76B"));
				graffiti_color_black.setBackgroundColor(0x00FF0000);
				graffiti_color_blue.setBackgroundColor(0x00FF0000);
				graffiti_color_red.setBackgroundColor(0x00FF0000);
				graffiti_color_yellow.setBackgroundColor(0x00FF0000);
				graffiti_color_green.setBackgroundColor(Color.parseColor("#AEEEEE"));
			}/* End   2_Color*/
			
			else if ( v == graffiti_rubber_small )/*Start 4    .*/{/*小橡皮*/
				// Type 1 is set on every eraser path and type 0 on the pen, colour and clear
				// paths; picking a size here switches back to type 1 even if it was changed since
				// the eraser panel opened.
				gradditi_draw.setType(1);
				// Small eraser is 20 and big is 40, twice the small one and above the widest pen
				// at 25; this width lives on eraserPaint, apart from the drawing paint.
				gradditi_draw.eraserPaint.setStrokeWidth(20.0f);
				
				graffiti_rubber_small.setImageResource(R.drawable.scrawl_rubber_small_focus);
				graffiti_rubber_big.setImageResource(R.drawable.scrawl_rubber_big);
			}else if ( v == graffiti_rubber_big ) {
				gradditi_draw.setType(1);
				gradditi_draw.eraserPaint.setStrokeWidth(40.0f);
				
				graffiti_rubber_small.setImageResource(R.drawable.scrawl_rubber_small);
				graffiti_rubber_big.setImageResource(R.drawable.scrawl_rubber_big_focus);
			}/*End 4     .*/
		}
	};

	
	/**
	 * clear draw
	 */
	public void clearDraw(View v){
		// Highlights the dustbin, shows the other row and sets type 0 before asking, so the tool
		// state is already changed while the dialog is up.
		penbtn.setImageResource(R.drawable.scrawl_pen);
		colorbtn.setImageResource(R.drawable.scrawl_color);
		rubberbtn.setImageResource(R.drawable.scrawl_rubber);
		dustbinbtn.setImageResource(R.drawable.scrawl_dustbin_focus);
		showMethods("other");
		gradditi_draw.setType(0);
		
		String title = getResources().getString(R.string.sure);
		String message = getResources().getString(R.string.graffiti_clear_confirm);
		String cancel = getResources().getString(R.string.graffiti_cancel);
		
		// Nothing is cleared until the positive button is pressed; either button returns to the
		// pen panel through showPen.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title)
		.setMessage(message)
		.setPositiveButton(title, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clears the drawing first, then resets the toolbar and panel to the pen state.
				gradditi_draw.clearDraw();
				showPen(null);
			}
		})
		.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showPen(null);
			}
		}).show();
	}
	
	/**
	 * use Eraser
	 */
	public void useEraser(View v){
		// Switches the DrawView to type 1 and opens the eraser sizes; the eraser width stays at
		// whatever a size click last set.
		gradditi_draw.setType(1);
		
		penbtn.setImageResource(R.drawable.scrawl_pen);
		colorbtn.setImageResource(R.drawable.scrawl_color);
		rubberbtn.setImageResource(R.drawable.scrawl_rubber_focus);
		dustbinbtn.setImageResource(R.drawable.scrawl_dustbin);
		showMethods("rubber");
	}
	
	/**
	 * show color
	 */
	public void showColor(View v){
		// Returns to type 0 so strokes draw again, and opens the swatches; the current colour and
		// width are kept.
		gradditi_draw.setType(0);
		
		penbtn.setImageResource(R.drawable.scrawl_pen);
		colorbtn.setImageResource(R.drawable.scrawl_color_focus);
		rubberbtn.setImageResource(R.drawable.scrawl_rubber);
		dustbinbtn.setImageResource(R.drawable.scrawl_dustbin);
		showMethods("color");
	}
	
	/**
	 * show pen
	 */
	public void showPen(View v){
		// Also the start state and the return point after the clear dialog, which call it with
		// null; the View argument is never read.
		gradditi_draw.setType(0);
		
		penbtn.setImageResource(R.drawable.scrawl_pen_focus);
		colorbtn.setImageResource(R.drawable.scrawl_color);
		rubberbtn.setImageResource(R.drawable.scrawl_rubber);
		dustbinbtn.setImageResource(R.drawable.scrawl_dustbin);
		showMethods("pen");
	}
	
	/**
	 * show methods
	 */
	private void showMethods(String type){
		/*   Start  菜单切换  */
		if( "pen".equals( type ) ){
			// Compares with the constant first, so a null type matches no branch and, like any
			// unknown string, leaves every row as it was; each known type shows its own row and
			// hides the other three.
			graffiti_domain_pen.setVisibility(View.VISIBLE);
			graffiti_domain_color.setVisibility(View.GONE);
			graffiti_domain_other.setVisibility(View.GONE);
			graffiti_domain_rubber.setVisibility(View.GONE);
		}else if( "color".equals( type ) ){
			graffiti_domain_pen.setVisibility(View.GONE);
			graffiti_domain_color.setVisibility(View.VISIBLE);
			graffiti_domain_other.setVisibility(View.GONE);
			graffiti_domain_rubber.setVisibility(View.GONE);
		}else if( "rubber".equals( type ) ){
			graffiti_domain_pen.setVisibility(View.GONE);
			graffiti_domain_color.setVisibility(View.GONE);
			graffiti_domain_other.setVisibility(View.GONE);
			graffiti_domain_rubber.setVisibility(View.VISIBLE);
		}else if( "other".equals( type ) ){
			graffiti_domain_pen.setVisibility(View.GONE);
			graffiti_domain_color.setVisibility(View.GONE);
			graffiti_domain_other.setVisibility(View.VISIBLE);
			graffiti_domain_rubber.setVisibility(View.GONE);
		}/*   End    菜单切换  */
	}
	
}
