/*
 * Runs a picture screen where a horizontal swipe on the image steps backward or forward through an
 * array of drawable ids, wrapping at both ends, under a counter of position and total. The array
 * is set empty in init, so the image and the swipe listener are set only when it has entries, and
 * the counter then reads 1 and 0. A separate click listener shows a toast and a centred popup
 * built from the image_detail layout.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;

/**
 * 家庭相册页面
 */
public class FamilyPictureActivity extends Activity {
    private ImageView mImage;
    /**
     * move is a zero-based index into this array, and the counter shows move + 1.
     */
    private int[] mImgIds;
    private TextView txtCurrent;
    private TextView txtSum;
    private int move = 0;
    private float mPosX;
    private float mPosY;
    private float mCurrentPosX;
    private float mCurrentPosY;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getApplication().addActivity(this);
        setContentView(R.layout.family_picture);
        init();
    }

    public void init() {
        //没用，相册还未实现
        txtCurrent = (TextView) findViewById(R.id.current_pic);
        txtSum = (TextView) findViewById(R.id.sum_pic);
        mImgIds = new int[] {};
        mImage = (ImageView) findViewById(R.id.family_picture_img);
        // With an empty array nothing is indexed and no touch listener is set, so lastPicture and
        // nextPicture cannot be reached by swiping.
        if (mImgIds.length > 0) {
            mImage.setImageResource(mImgIds[move]);
            mImage.setOnTouchListener(listener);
        }
        txtCurrent.setText(String.valueOf(move + 1));
        txtSum.setText(String.valueOf(mImgIds.length));

    }

    // 左右滑动切换图片
    public View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View arg0, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPosX = event.getX();
                    mPosY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    mCurrentPosX = event.getX();
                    mCurrentPosY = event.getY();
                    // A horizontal travel of more than 60 px between down and up picks the
                    // direction. Down at x=200 and up at x=300 is +100, so the previous picture
                    // shows; up at x=150 is only 50 to the left, so nothing happens.
                    if (mCurrentPosX - mPosX > 60) {
                        lastPicture();
                    } else if (mPosX - mCurrentPosX > 60) {
                        nextPicture();
                    }
                    break;
                default:
                    break;
            }
            // Returning true consumes ACTION_DOWN, which is needed for the matching ACTION_UP to
            // reach this listener.
            return true;
        }
    };
    // 上一张图片
    public void lastPicture() {
        // Stepping back from index 0 wraps to the last entry, length - 1.
        move--;
        if (move < 0) {
            move = mImgIds.length - 1;
        }
        mImage.setImageResource(mImgIds[move]);
        txtCurrent.setText(String.valueOf(move + 1));
        txtSum.setText(String.valueOf(mImgIds.length));
        
    }
    // 下一张图片
    public void nextPicture() {
        // Stepping past the last entry wraps back to index 0.
        move++;
        if (move >= mImgIds.length) {
            move = 0;
        }
        mImage.setImageResource(mImgIds[move]);
        txtCurrent.setText(String.valueOf(move + 1));
        txtSum.setText(String.valueOf(mImgIds.length));
    }
    
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Toast.makeText(FamilyPictureActivity.this, "点击了", Toast.LENGTH_SHORT).show();
            // Focusable and outside-touchable, so a touch outside the popup dismisses it. It is
            // centred in the window that holds mImage.
            PopupWindow popupWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.image_detail, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(mImage, Gravity.CENTER, 0, 0);
        }
    };

}
