/*
 * Shows and edits the current family's profile: its picture, name, creation date, id, description
 * and a QR code of the shown id. onCreateView binds the views and listeners in init, builds the
 * full-screen QR popup, then calls initData, which loads the record for the family id kept in
 * Setting and fills the views. When the fragment resumes and the host activity's intent carries a
 * new picturePath, the image is shrunk to fit the view and shown. It is then uploaded, linked to
 * the family on the server, and written into the cached family list. updateFamilyName and
 * updateFamilyDesc send text edits to the server and show the result.
 */
package com.norvolor.qinqingbao.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.FamilyManagerActivity;
import com.norvolor.qinqingbao.activity.FindSimplePictureActivity;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.ImageUtils;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.norvolor.qinqingbao.utils.zxing.EncodingHandler;
import com.google.zxing.WriterException;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * 家庭信息：家庭头像、家庭名称、家庭ID、二维码、家庭说明
 */

public class FamilyInformationFragment extends Fragment {

    private View view;
    private ImageView familyPicture;
    private TextView txtCreateDate;
    private TextView txtID;
    private EditText edtName;
    private EditText edtDesc;
    private DisplayImageOptions options;
    private HttpHelper helper;
    /**
     * Path of the picture taken from the host intent in onResume; the pre-draw callback reads it
     * later.
     */
    private String photoURL;
    /**
     * Last picturePath already handled. The intent extra stays on the host activity across
     * resumes, so without this check every onResume would upload the same image again.
     */
    private String lastURL;
    private InputMethodManager imm;
    private RelativeLayout nameLayout;
    private RelativeLayout introductionsLayout;
    private Setting setting;
    /**
     * Downsampled local decode of the chosen picture, shown while the upload and server update
     * run.
     */
    private Bitmap bitmap;
    private Bitmap newBitmap;
    private Bitmap familyBitmap;
    /**
     * Host activity, cast in initData. Hosting this fragment in any other activity type throws
     * ClassCastException there.
     */
    private FamilyManagerActivity familyManagerActivity;
    /**
     * Content of the QR popup, inflated in init. It must exist before onCreateView builds pWindow
     * around it.
     */
    private View pwindowView;
    private PopupWindow pWindow;
    private ImageView image_qrcodelayout_qr;
    private TextView txt_person_info;
    private ImageView image_familyinfofragment_showQr;
    /**
     * One listener shared by the picture, the QR icon, the name row and the description row; it
     * branches on the clicked view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.family_information_picture:
                    //家庭图片点击事件
                    Intent intent = new Intent(getActivity(), FindSimplePictureActivity.class);
                    // The picker is opened in single-selection mode with the "UpdateFamilyPicture"
                    // tag. onResume only reacts to a picturePath extra on the host activity's
                    // intent.
                    intent.putExtra("tag", "UpdateFamilyPicture");
                    intent.putExtra("isSingle", "yes");
                    startActivity(intent);
                    break;

                case R.id.family_information_name_layout:
                    //家庭名字点击事件
                    edtName.setFocusableInTouchMode(true);
                    edtName.requestFocus();
                    // Records operation code 2 (name) on the host activity; the description row
                    // records 3.
                    familyManagerActivity.setOperation(2);
                    imm.showSoftInput(edtName, InputMethodManager.SHOW_FORCED);
                    break;

                case R.id.family_information_introductions_layout:
                    //家庭说明点击事件
                    edtDesc.setFocusableInTouchMode(true);
                    edtDesc.requestFocus();
                    familyManagerActivity.setOperation(3);
                    imm.showSoftInput(edtDesc, InputMethodManager.SHOW_FORCED);
                    break;
                case R.id.image_familyinfofragment_showQr:
                    try {
                        // The popup is shown before the QR is built. If the id is still empty or
                        // encoding fails, the popup opens with whatever image the QR view already
                        // holds.
                        pWindow.showAtLocation(pwindowView, Gravity.FILL, 0, 0);
                        // txtID holds the "NorvolorF_" prefix plus the numeric id (see initData), so
                        // the QR encodes, for example, "NorvolorF_12" at size 350.
                        String id = txtID.getText().toString();
                        // The id text is empty until initData's request succeeds, so encoding is
                        // skipped before then.
                        if (!TextUtils.isEmpty(id)) {
                            Bitmap Qr = EncodingHandler.createQRCode(id, 350);
                            image_qrcodelayout_qr.setImageBitmap(Qr);
                        }
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here. setting must exist before initData reads the current family id. init
     * must run before the PopupWindow is built because it inflates pwindowView. initData comes
     * last because it writes into views bound by init, including the popup's caption.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.family_information_fragment, container, false);
        setting = new Setting(getActivity());
        init();
        pWindow = new PopupWindow(pwindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A non-null background together with outside-touchable lets touches outside the window
        // and the back key dismiss the popup on older platform versions.
        pWindow.setBackgroundDrawable(new BitmapDrawable());
        pWindow.setOutsideTouchable(true);
        // Focusable, so the popup takes key events (back dismisses it) while it is shown.
        pWindow.setFocusable(true);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The upload path runs only when the extra is present and differs from the last one
        // handled.
        if (getActivity().getIntent().getStringExtra("picturePath") != null
                && !getActivity().getIntent().getStringExtra("picturePath").equals(lastURL)) {
            photoURL = getActivity().getIntent().getStringExtra("picturePath");
            lastURL = photoURL;
            // Decoding is deferred to the next pre-draw pass. At that point familyPicture has been
            // measured, so getWidth and getHeight are not zero when the sample size is computed.
            familyPicture.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first so the decode and upload run once
                            // per new path, not on every frame.
                            familyPicture.getViewTreeObserver().removeOnPreDrawListener(this);
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // This bounds-only pass fills in the image's width and height in opts
                            // without allocating pixels.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(photoURL, opts);
                            int scaleSize = ImageUtils.computeScale(opts,
                                    familyPicture.getWidth(), familyPicture.getHeight());
                            // inSampleSize N decodes each side at 1/N. For example, 4 turns a
                            // 2000x1500 photo into a 500x375 bitmap.
                            opts.inSampleSize = scaleSize;
                            opts.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFile(photoURL, opts);
                            familyPicture.setImageBitmap(bitmap);
                            RequestParams pictureParams = new RequestParams();
                            // The original file is uploaded, not the downsampled bitmap shown
                            // locally.
                            pictureParams.addBodyParameter("file",
                                    new File(photoURL));
                            helper.uploadFile(pictureParams, new HttpHelper.StateListener2() {

                                @Override
                                public void onResponse(int flag, final String result) {
                                    // Flag 1 means the upload succeeded and result holds the
                                    // server reference of the stored file. A second request links
                                    // that reference to the current family as its picture.
                                    if (flag == 1) {
                                        RequestParams params = new RequestParams("UTF-8");
                                        params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
                                        params.addBodyParameter("familyID", String.valueOf(setting.getCurrentFamilyId()));
                                        params.addBodyParameter("pictureURL", result.toString());
                                        // This local helper shadows the field of the same name.
                                        HttpHelper helper = new HttpHelper(getActivity());
                                        helper.updateFamilyPicture(params, new HttpHelper.StateListener() {
                                            @Override
                                            public void onResponse(int flag) {
                                                if (flag == 1) {
                                                    // After the server accepts the change, the picture
                                                    // is reloaded from the download URL at width
                                                    // family_value_m, replacing the local preview.
                                                    ImageLoader.getInstance().displayImage(Setting.BASE_DOWNLOAD_URL + result.toString() + "&width=" + Setting.family_value_m + "&fileType=image", familyPicture, options, new ImageLoadingListener() {

                                                        @Override
                                                        public void onLoadingStarted(String imageUri, View view) {

                                                        }

                                                        @Override
                                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                                        }

                                                        @Override
                                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                            if (loadedImage != null) {
                                                                familyPicture.setImageBitmap(loadedImage);
                                                            } else {
                                                                familyPicture.setImageResource(R.drawable.img_header_b);
                                                            }
                                                        }

                                                        @Override
                                                        public void onLoadingCancelled(String imageUri, View view) {

                                                        }
                                                    });

                                                    //更新缓存中当前家庭的头像地址
                                                    List<FamilyInfo> familyInfos = setting.getFamilyInfos();
                                                    for (FamilyInfo info : familyInfos) {
                                                        if (info.getId() == setting.getCurrentFamilyId()) {
                                                            info.setPictureURL(result.toString());
                                                        }
                                                    }
                                                    setting.setFamilyInfos(familyInfos);
                                                } else if (flag == 2) {
                                                    ToastUtil.showToast(getActivity(), "修改家庭图片失败");
                                                }
                                            }
                                        });
                                    } else {
                                        ToastUtil.showToast(getActivity(), "图片上传失败");
                                    }
                                }
                            });
                            // Returning true lets the current frame draw.
                            return true;
                        }
                    });
        }
    }

    /**
     * Binds the fragment's views and the popup's views, and attaches the shared click listener to
     * the four clickable views.
     */
    public void init() {
        familyPicture = (ImageView) view.findViewById(R.id.family_information_picture);
        image_familyinfofragment_showQr = (ImageView) view.findViewById(R.id.image_familyinfofragment_showQr);
        familyPicture.setOnClickListener(clickListener);
        image_familyinfofragment_showQr.setOnClickListener(clickListener);
        txtCreateDate = (TextView) view.findViewById(R.id.family_information_create_date);
        txtID = (TextView) view.findViewById(R.id.family_information_id);
        // Inflated with no parent; the view gets its size only when it is placed in the
        // MATCH_PARENT PopupWindow.
        pwindowView = getActivity().getLayoutInflater().inflate(R.layout.layout_popupwindow_qrcode, null);
        // A tap on the popup content closes it. The QR image is not clickable by default, so a tap
        // on the image reaches this listener as well.
        pwindowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pWindow.dismiss();
            }
        });
        image_qrcodelayout_qr = (ImageView) pwindowView.findViewById(R.id.image_qrcodelayout_qr);
        txt_person_info = (TextView) pwindowView.findViewById(R.id.txt_person_info);
        nameLayout = (RelativeLayout) view.findViewById(R.id.family_information_name_layout);
        nameLayout.setOnClickListener(clickListener);
        introductionsLayout = (RelativeLayout) view.findViewById(R.id.family_information_introductions_layout);
        introductionsLayout.setOnClickListener(clickListener);
        edtName = (EditText) view.findViewById(R.id.family_information_name);
        edtDesc = (EditText) view.findViewById(R.id.family_information_introductions);
    }

    public void initData() {
        // Images are cached in memory and on disk, and EXIF orientation is applied when they are
        // decoded.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        helper = new HttpHelper(getActivity()); //家庭信息
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("familyID", String.valueOf(setting.getCurrentFamilyId()));
        // Looks up the family by the current family id from Setting. Flag 1 carries a JSON array,
        // flag 0 means the lookup failed, and any other flag means the service could not be
        // reached.
        helper.findFamilyInfoByFID(params, new HttpHelper.StateListener2() {

            @Override
            public void onResponse(int flag, String result) {
                if (flag == 1) {
                    List<FamilyInfo> list = null;
                    //将获取到的家庭信息填充到相关控件中
                    try {
                        list = JSONObject.parseArray(result, FamilyInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unparsable JSON leaves list null; both that and an empty array end with a
                    // failure toast and leave the views unchanged.
                    if (list == null || list.isEmpty()) {
                        ToastUtil.showToast(getActivity(), "获取家庭信息失败");
                        return;
                    }
                    // Only the first record is used.
                    FamilyInfo familyInfo = list.get(0);
                    ImageLoader.getInstance().displayImage(Setting.BASE_DOWNLOAD_URL + familyInfo.getPictureURL() + "&width=" + Setting.family_value_m + "&fileType=image", familyPicture, options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            int kiloByte = loadedImage.getRowBytes() * loadedImage.getHeight() / 1024;
                            if (loadedImage != null) {
                                familyPicture.setImageBitmap(loadedImage);
                            } else {
                                familyPicture.setImageResource(R.drawable.img_header_b);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    edtName.setText(familyInfo.getFamilyName());
                    txtCreateDate.setText(familyInfo.getCreateDate());
                    // The displayed id carries the "NorvolorF_" prefix, and the QR code is built from
                    // this text.
                    txtID.setText("NorvolorF_" + String.valueOf(familyInfo.getId()));

                    edtDesc.setText(familyInfo.getDescriptionInfo());
                    // The popup caption shows the family name beneath the QR code.
                    txt_person_info.setText("家庭：" + familyInfo.getFamilyName());
                } else if (flag == 0) {
                    ToastUtil.showToast(getActivity(), "获取家庭信息失败");
                } else {
                    ToastUtil.showToast(getActivity(), "请求服务失败");
                }
            }
        });
        // imm and familyManagerActivity are assigned here, after the request starts. The click
        // listener uses both, and onCreateView returns only after this point.
        imm = (InputMethodManager) getActivity().getSystemService(FamilyManagerActivity.INPUT_METHOD_SERVICE);
        familyManagerActivity = (FamilyManagerActivity) getActivity();
    }

    /**
     * Sends user id, family id and the new name. Flag 1 sets the name field and broadcasts the new
     * name under the "familyName" extra; flag 0 means the change was rejected and flag 2 means the
     * server could not be reached. Other flags are ignored.
     */
    public void updateFamilyName(final String name) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
        params.addBodyParameter("familyID", String.valueOf(setting.getCurrentFamilyId()));
        params.addBodyParameter("familyName", name);
        helper.updateFamilyName(params, new HttpHelper.StateListener() {

            @Override
            public void onResponse(int flag) {
                switch (flag) {
                    case 0:
                        ToastUtil.showToast(getActivity(), "修改失败");
                        break;
                    case 1:
                        ToastUtil.showToast(getActivity(), "修改成功");
                        edtName.setText(name);
                        //广播通知家庭名称已修改
                        Intent intent = new Intent("action.updateFamilyName.receiver");
                        intent.putExtra("familyName", name);
                        getActivity().sendBroadcast(intent);
                        break;
                    case 2:
                        ToastUtil.showToast(getActivity(), "访问服务器失败");
                        break;
                }
            }
        });
    }

    /**
     * Same protocol as updateFamilyName for the description, but success sends no broadcast.
     */
    public void updateFamilyDesc(final String desc) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
        params.addBodyParameter("familyID", String.valueOf(setting.getCurrentFamilyId()));
        params.addBodyParameter("descriptionInfo", desc);
        helper.updateFamilyDesc(params, new HttpHelper.StateListener() {

            @Override
            public void onResponse(int flag) {
                switch (flag) {
                    case 0:
                        ToastUtil.showToast(getActivity(), "修改失败");
                        break;
                    case 1:
                        ToastUtil.showToast(getActivity(), "修改成功");
                        edtDesc.setText(desc);
                        break;
                    case 2:
                        ToastUtil.showToast(getActivity(), "访问服务器失败");
                        break;
                }
            }
        });
    }
}
