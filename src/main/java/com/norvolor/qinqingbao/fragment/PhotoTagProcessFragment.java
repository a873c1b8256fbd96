/*
 * Shows a selected photo and lets the user place text tags on it. init wires the views and
 * handlers, and the photo is then decoded at reduced size from the "photoBeanInfo" argument, as in
 * the plain photo screen. A release on the photo records the tap point and toggles the bottom tag
 * bar. The position icon then opens a dialog whose confirmed text is added to mTagList and drawn
 * by tagImageView at that recorded point. The save action copies the whole window into a bitmap
 * and writes it as a JPEG file on the SD card.
 */
package com.norvolor.qinqingbao.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.PhotoBeanInfo;
import com.norvolor.qinqingbao.ui.TagImageView;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片标签处理界面
 *
 */
public class PhotoTagProcessFragment extends Fragment {

    private static final String TAG = "PhotoTagProcessFragment";
    private PhotoBeanInfo photoBeanInfo;
    private Context context;

    private int mobileScreenHeight = 0;
    private int mobileScreenWidth = 0;

    private ImageView imgView_Back;

    private TextView tv_meihua_save;

    private Bitmap bitmapBasis;

    private RelativeLayout rl_photo_bottom;
    private RelativeLayout rl_top;
    /**
     * True while rl_photo_bottom is shown. Every tap on the photo flips it, and opening the tag
     * dialog resets it to false.
     */
    private boolean tag_visible;

    /**
     * Coordinates of the last finger release, relative to iv_photo_info, used as the position of
     * the next tag.
     */
    private int click_point_x = 0;
    private int click_point_y = 0;
    private ImageView iv_photo_info;

    private Bitmap bitmap_screen;

    private ByteArrayOutputStream baos;


    private ImageView iv_position;
    private ImageView iv_persion;
    private ImageView iv_tag_msg;
    private AlphaAnimation alphaAnimation1;

    /**
     * Text of every confirmed tag in the order it was added. Duplicates and empty strings are kept
     * as entered.
     */
    List<String> mTagList = new ArrayList<String>();

    private TagImageView tagImageView;

    public PhotoTagProcessFragment() {
    }

    public PhotoTagProcessFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "手机屏幕高度：" + mobileScreenHeight + "   手机屏幕宽度："
                + mobileScreenWidth);


        // init must run before the decode below, because it looks up iv_photo_info and resizes it.
        init();
        //获取照片Bean实体信息
        photoBeanInfo = (PhotoBeanInfo) getArguments().getSerializable(
                "photoBeanInfo");

        if (photoBeanInfo != null) {
            String path_absolute = photoBeanInfo.getPath_absolute();
            Log.i(TAG, photoBeanInfo.getImage_id() + "");
            Log.i(TAG, "getPath_file=" + photoBeanInfo.getPath_file());
            Log.i(TAG, "getPath_absolute=" + photoBeanInfo.getPath_absolute());

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // 加载图片尺寸
            BitmapFactory.decodeFile(path_absolute, options);
            // Targets a quarter of the image area: a 1080x1920 screen asks for 270x455. The result
            // is used as the sample size for the second decode.
            int scale = ImageUtils.computeScale(options, mobileScreenWidth / 4,
                    (mobileScreenHeight - 50 - 50) / 4);

            Log.i(TAG, "width=" + iv_photo_info.getWidth() + "  height="
                    + iv_photo_info.getHeight());
            Log.i(TAG, "scale:" + scale);

            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            // The second pass decodes pixels, shrinking each side by the sample size.
            bitmapBasis = BitmapFactory.decodeFile(path_absolute, options);
            if (bitmapBasis != null)
                Log.i(TAG, "bitmapSize:" + bitmapBasis.getByteCount());
            iv_photo_info.setImageBitmap(bitmapBasis);

        } else {
            // Handlers are already attached by init, so taps and the save action still respond
            // without a photo.
            Toast.makeText(context, "未选取照片，操作终止!", Toast.LENGTH_SHORT).show();
        }
    }

    private void init() {
        rl_photo_bottom = (RelativeLayout) getView().findViewById(
                R.id.rl_photo_bottom);
        // The tag view is looked up by the rl_photo_process id and must be a TagImageView in
        // R.layout.photo_tag_process.
        tagImageView = (TagImageView) getView().findViewById(R.id.rl_photo_process);
        imgView_Back = (ImageView) getView().findViewById(R.id.imgView_Back);
        imgView_Back.setOnClickListener(onClickListener);

        tv_meihua_save = (TextView) getView().findViewById(R.id.tv_meihua_save);
        tv_meihua_save.setOnClickListener(onClickListener);

        rl_top = (RelativeLayout) getView().findViewById(R.id.rl_top);

        iv_photo_info = (ImageView) getView().findViewById(R.id.iv_photo_info);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_photo_info.getLayoutParams();

        // Leaves 50 px for each of the two bars, so a 1920 px tall screen gives the photo 1820 px.
        lp.height = mobileScreenHeight - 50 - 50;
        lp.width = mobileScreenWidth;
        iv_photo_info.setLayoutParams(lp);
        // Both listeners are set on the photo, so each release runs the touch handler first and
        // then the click handler.
        iv_photo_info.setOnClickListener(onClickListener);
        iv_photo_info.setOnTouchListener(onTouchListenerToAddTag);

        iv_position = (ImageView) getView().findViewById(R.id.iv_position);
        iv_persion = (ImageView) getView().findViewById(R.id.iv_persion);
        iv_tag_msg = (ImageView) getView().findViewById(R.id.iv_tag_msg);
        iv_position.setOnClickListener(onClickListener);


        // One animation object is shared by three icons, so they fade together between 10% and
        // full opacity over one second, then back, and repeat indefinitely.
        alphaAnimation1 = new AlphaAnimation(0.1F, 1.0F);
        alphaAnimation1.setDuration(1000);
        alphaAnimation1.setRepeatCount(Animation.INFINITE);
        alphaAnimation1.setRepeatMode(Animation.REVERSE);
        iv_position.setAnimation(alphaAnimation1);
        iv_persion.setAnimation(alphaAnimation1);
        iv_tag_msg.setAnimation(alphaAnimation1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmapBasis != null) {
            bitmapBasis.recycle();
            bitmapBasis = null;
        }
        System.gc();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A context from the constructor is kept, and the activity is used only when none was
        // given.
        if (context == null) {
            context = activity;
        }
        if (onPhotoTagFragmentBackClicklistener == null) {
            // The host activity must implement OnPhotoTagProcessFragmentBackListener, or this cast
            // throws ClassCastException.
            onPhotoTagFragmentBackClicklistener = (OnPhotoTagProcessFragmentBackListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_tag_process, container,
                false);
        // Reads the dimensions here so they are set before onActivityCreated lays out the photo
        // and computes the sample size.
        getScreenSize();
        return view;
    }

    /**
     * 获取手机的屏幕分辨率
     */
    public void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();

        mobileScreenHeight = dm.heightPixels;
        mobileScreenWidth = dm.widthPixels;
        String str = "--------screenSize----------\n" + "width->"
                + mobileScreenWidth + "\n" + "height->" + mobileScreenHeight;
        Log.i("", str);
    }

    public void showTabPicContentItems() {
    }

    //点击空白位置展现标签布局
    public View.OnTouchListener onTouchListenerToAddTag = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int value = event.getActionMasked();
            switch (value) {
                // Only the release is handled, so one tap toggles the bar exactly once, no matter
                // how many move events come before it.
                case MotionEvent.ACTION_UP:

                    //保存点击坐标
                    click_point_x = (int) event.getX();
                    click_point_y = (int) event.getY();
                    Toast.makeText(
                            context,
                            "点击坐标位置：  click_point_x=" + click_point_x
                                    + "     click_point_y=" + click_point_y,
                            Toast.LENGTH_SHORT).show();

                    if (tag_visible == false) {
                        tag_visible = true;
                        rl_photo_bottom.setVisibility(View.VISIBLE);
                    } else {
                        tag_visible = false;
                        rl_photo_bottom.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
            // Returning false lets the view's own touch handling run, so the click listener still
            // fires after this handler.
            return false;// 不消耗事件
        }
    };

    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A tap on iv_photo_info itself matches no case and does nothing here.
            switch (v.getId()) {
                case R.id.imgView_Back:
                    onPhotoTagFragmentBackClicklistener.onBackToPhotoGridClicklistener();
                    break;
                case R.id.tv_meihua_save:
                    captureScreen();
                    break;
                case R.id.iv_position:
                    Toast.makeText(context, "添加位置标签，开始！", Toast.LENGTH_SHORT).show();
                    AddTagDialog();

                    // Hides the bar while the dialog is open, and the reset flag means the next
                    // tap on the photo shows it again.
                    tag_visible = false;
                    rl_photo_bottom.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * 添加标签对话框
     */
    public void AddTagDialog() {
        final Dialog dlg = new Dialog(getActivity(), R.style.dialog);
        dlg.show();
        dlg.getWindow().setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
        // The width is 80% of the screen, so a 1080 px wide screen gives an 864 px dialog.
        dlg.getWindow().setLayout((int) (mobileScreenWidth * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT); // 宽度为屏幕宽度的80%
        dlg.getWindow().setContentView(R.layout.setting_add_tags_dialg);

        TextView add_tag_dialg_title = (TextView) dlg
                .findViewById(R.id.add_tag_dialg_title);
        final EditText add_tag_dialg_content = (EditText) dlg
                .findViewById(R.id.add_tag_dialg_content);
        TextView add_tag_dialg_no = (TextView) dlg
                .findViewById(R.id.add_tag_dialg_no);
        TextView add_tag_dialg_ok = (TextView) dlg
                .findViewById(R.id.add_tag_dialg_ok);

        add_tag_dialg_title.setText("添加个人标签");

        add_tag_dialg_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without touching mTagList or the tag view.
                dlg.dismiss();
            }
        });
        add_tag_dialg_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // hideSoftInputFromWindow hides the keyboard whatever its current state.
                imm.hideSoftInputFromWindow(add_tag_dialg_content.getWindowToken(), 0);

                mTagList.add(add_tag_dialg_content.getText().toString());

                Log.i(TAG, "开始生成标签");
                Log.i(TAG, add_tag_dialg_content.getText().toString());
                // The tag view gets the screen width and the activity before each tag is added.
                tagImageView.setPassParameters(mobileScreenWidth, getActivity());
                // The tag is drawn at the last tap on the photo, recorded in click_point_x and
                // click_point_y.
                tagImageView.addTextTag(add_tag_dialg_content.getText().toString(), click_point_x, click_point_y, "L", "1");
                Log.i(TAG, "添加标签完成");

                Log.v("==", mTagList.toString() + "  ******");
                dlg.dismiss();
            }
        });
    }

    public interface OnPhotoTagProcessFragmentBackListener {
        void onBackToPhotoGridClicklistener();
    }

    private OnPhotoTagProcessFragmentBackListener onPhotoTagFragmentBackClicklistener;


    /**
     * 截图
     */
    private void captureScreen() {
        // run() is called directly below, so the capture and the file write happen on the calling
        // thread.
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // View是你需要截图的View
                    View view = getActivity().getWindow().getDecorView();
                    // The decor view covers the whole window, so the capture includes the top bar,
                    // the photo, its tags and the bottom bar.
                    view.setDrawingCacheEnabled(true);
                    view.buildDrawingCache();
                    // 复制一份，销毁DrawingCache后仍可使用
                    Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

                    // 获取顶部栏高度
                    int top = rl_top.getHeight();
                    int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                    int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

                    // 禁用DrawingCache否则会影响性能
                    view.destroyDrawingCache();

                    String photoName = "Norvolor_" + System.currentTimeMillis();
                    // The name takes the current time in milliseconds, so each save goes to a
                    // separate file in the SD card directory.
                    savePic(bitmap, ImageFactoryUtil.getSDCardPath() + "/" + photoName + ".jpg");

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                } finally {
                    try {
                        if (baos != null)
                            baos.close();
                        if (bitmap_screen != null && !bitmap_screen.isRecycled()) {
                            bitmap_screen = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存截图
     *
     * @param bmp
     * @param strFileName
     */
    private void savePic(Bitmap bmp, String strFileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            if (fos != null) {
                // The bitmap is written as JPEG at quality 90. The toast appears only when
                // compress reports success.
                boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG,
                        90, fos);// ---保存图片 。
                fos.flush();// 刷新此缓冲的输出流
                fos.close();// ---关闭流

                if (isSuccess)
                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();

            }
        } catch (FileNotFoundException e) {

            // When the file cannot be opened, the error is printed and no message is shown to the
            // user.
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            // Closes the stream on every path, including when compress or flush throws.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
