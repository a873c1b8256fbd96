/*
 * Paints part of one view's on-screen content onto another view. Each method captures the behind
 * view's drawing cache and draws it into a bitmap the size of before, offset so the area under
 * before lands at the origin. The two circle methods then paint a circle filled with that bitmap
 * through a BitmapShader and set it as before's background. The popup variant also shifts the copy
 * down by the top of the visible window frame. getBehindBitmap copies the cache from its top-left
 * corner into an ImageView without cutting a circle. The bitmaps last produced stay in the fields.
 */
package com.norvolor.qinqingbao.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class BlurUtil {
    private Bitmap bitmapBehind;
    private Bitmap bitmapBefore;
    private Bitmap rectBitmap,circleBitmap,bg;

    @SuppressLint("NewApi")
    public void setCircleBackground(Activity activity, View behind, View before){
        // The cache is built first so that getDrawingCache returns a bitmap of the view's current
        // content.
        behind.buildDrawingCache();
        bg = behind.getDrawingCache();
        // before must already be laid out, because a zero width or height makes createBitmap
        // throw.
        rectBitmap = Bitmap.createBitmap(before.getWidth(), before.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();

        Canvas canvas = new Canvas(rectBitmap);
        Rect outRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);// 获取状态栏高度
        int statusBarHeight1 = outRect.top;

        // Negative offsets shift the snapshot: with before at (40, 100), snapshot pixel (40, 100)
        // lands at (0, 0).
        canvas.drawBitmap(bg, -before.getLeft(), -before.getTop(), paint);
        // Radius is half the width, and the circle is centered at (i, i): a 200×200 view gets
        // radius 100 at (100, 100). On a non-square view the circle is sized by width alone.
        int i = rectBitmap.getWidth() / 2;

        // The shader fills the circle with rectBitmap's pixels at their own positions; REPEAT only
        // matters outside the bitmap's bounds.
        BitmapShader shader = new BitmapShader(rectBitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        circleBitmap = Bitmap.createBitmap(rectBitmap.getWidth(), rectBitmap.getHeight(), Bitmap.Config.ARGB_8888);


        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setShader(shader);

        Canvas canvas1 = new Canvas(circleBitmap);
        canvas1.drawCircle(i, i, i, paint1);
        // Replaces any earlier background of before with the circular image.
        before.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), circleBitmap));

        Log.i("infog", "bg:" + bg.getByteCount());
        Log.i("infog", "rectBitmap:" + rectBitmap.getByteCount());
        Log.i("infog","circleBitmap:" + circleBitmap.getByteCount());

    }
    /**
     * Same steps as setCircleBackground except for the vertical offset used when copying the
     * snapshot.
     */
    @SuppressLint("NewApi")
    public void setCircleBackgroundInPopupWindow(Activity activity, View behind, View before){
        behind.buildDrawingCache();
        bg = behind.getDrawingCache();
        rectBitmap = Bitmap.createBitmap(before.getWidth(), before.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();

        Canvas canvas = new Canvas(rectBitmap);
        Rect outRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);// 获取状态栏高度
        int statusBarHeight1 = outRect.top;

        // Adds outRect.top to the offset: with a frame top of 60 px, the copy is drawn 60 px lower
        // than in setCircleBackground.
        canvas.drawBitmap(bg, -before.getLeft(), -before.getTop() + statusBarHeight1, paint);
        int i = rectBitmap.getWidth() / 2;

        BitmapShader shader = new BitmapShader(rectBitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        circleBitmap = Bitmap.createBitmap(rectBitmap.getWidth(), rectBitmap.getHeight(), Bitmap.Config.ARGB_8888);


        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setShader(shader);

        Canvas canvas1 = new Canvas(circleBitmap);
        canvas1.drawCircle(i, i, i, paint1);
        before.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), circleBitmap));
    }
    /**
     * Copies the behind view's snapshot into a bitmap the size of the ImageView, so a smaller
     * target keeps only the top-left part.
     */
    public void getBehindBitmap(Activity activity, View behind, ImageView before){
        behind.buildDrawingCache();
        bitmapBehind = behind.getDrawingCache();
        bitmapBefore = Bitmap.createBitmap(before.getWidth(), before.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();

        Canvas canvas = new Canvas(bitmapBefore);

        canvas.drawBitmap(bitmapBehind, 0, 0, paint);
        before.setImageBitmap(bitmapBefore);

    }

}
