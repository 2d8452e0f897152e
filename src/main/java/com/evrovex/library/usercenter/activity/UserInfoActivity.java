/*
 * Displays the signed-in user's avatar, name, signature and sex, and lets the user change each of
 * them. Changing the sex sends an edit request and stores the result locally. Changing the avatar
 * runs a chain of steps: pick a camera shot or gallery image, crop it in DisplayImageActivity,
 * fetch an upload token if none is cached, compress with Luban, upload through QiniuUtils, then
 * send the resulting URL to the user API. Each successful edit posts a LoginEvent, and this
 * activity's own bus subscriber handles it by re-reading the account data into the views.
 * Callbacks that finish after onDestroy are cut off, either by unsubscribing mListSub or by
 * checking mIsDestroyed.
 */
package com.evrovex.library.usercenter.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.evrovex.library.common.Global;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.AppCallback;
import com.evrovex.library.common.utils.ContextUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.pps.utils.GlideEngine;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.pps.utils.QiniuUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.library.usercenter.R;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.library.usercenter.utils.PopupWindowSelectPicUtils;
import com.evrovex.library.usercenter.widget.imageviewcrop.DisplayImageActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Screen that shows the user's profile, with tap targets that lead to the nickname, signature, sex
 * and avatar editors.
 */
public class UserInfoActivity extends SwipeBaseActivity {

    TextView mNameTV;
    ImageView mHeadIV;
    TextView mSexTV;
    TextView mSignTV;
    View mBackGroundV;

    /**
     * Upload token, empty until getQiNiuToken succeeds. After that it is reused for every later
     * avatar upload in this activity.
     */
    private String mToken;
    /**
     * Camera output target on API 24 and above, set by useCamera and read back in
     * onActivityResult. It is not saved across activity recreation, so it can be null when the
     * camera result arrives.
     */
    File file;

    /**
     * Request codes that onActivityResult switches on. The camera paths pass the literal 1, which
     * equals this value.
     */
    private final int REQUEST_CODE_CAMERA = 1;
    private final int REQUEST_CODE_IMAGE = 2;
    private final int REQUEST_CODE_CROP = 3;

    @Override
    public int getLayoutId() {
        return R.layout.uc_userinfo_activity;
    }

    @Override
    public void init(Bundle savedInstanceState) {

        findById();
        setStatusTextColorDark(true);
        mNameTV.setText(SPUtils.getString("user_name", ""));

        ImageUtils.showAvatar(this, AccountUtils.getUserAvatar(), mHeadIV, R.mipmap.default_avatar);
        mNameTV.setText(AccountUtils.getUserName());

        mSignTV.setText(AccountUtils.getUserSign());
        // The sex comes from the "user_sex" preference, the same key that updateSexRequest writes
        // after a successful edit.
        setUserSex(SPUtils.getString("user_sex", ""));

        initRxBus();
    }

    private void findById() {
        mHeadIV = (ImageView) findViewById(R.id.user_headimg);
        mNameTV = (TextView) findViewById(R.id.user_name);
        mSexTV = (TextView) findViewById(R.id.user_sex);
        mSignTV = (TextView) findViewById(R.id.user_sign);
        mBackGroundV = findViewById(R.id.bg);

        findViewById(R.id.setting_back).setOnClickListener((view) -> finish());

        findViewById(R.id.user_headimg_ll).setOnClickListener((view) -> showHeadPopWindow());

        findViewById(R.id.user_name_ll).setOnClickListener((view) ->
                startActivity(new Intent(this, ChangeNickActivity.class))
        );

        findViewById(R.id.user_sign_ll).setOnClickListener((view) -> {
            Intent intent = new Intent(UserInfoActivity.this, ChangeSignActivity.class);
            intent.putExtra("sign", mSignTV.getText().toString());
            startActivity(intent);
        });

        findViewById(R.id.user_sex).setOnClickListener((view) -> showSexPopWindow());
    }

    private void initRxBus() {
        // Every LoginEvent, including the ones this screen posts after an edit, refreshes avatar,
        // name and signature. The subscription is bound to the activity lifecycle, so it stops
        // with the screen.
        RxBus.getInstance().toObserverable(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<LoginEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(LoginEvent commenEvent) {
                        ImageUtils.showAvatar(UserInfoActivity.this, AccountUtils.getUserAvatar(), mHeadIV, R.mipmap.default_avatar);
                        mNameTV.setText(AccountUtils.getUserName());
                        mSignTV.setText(AccountUtils.getUserSign());
                    }
                });
    }

    /**
     * Maps the stored code to a label: "F" shows the female string, "M" the male string, and any
     * other value, including an empty one, clears the text.
     */
    private void setUserSex(String sex) {
        if (TextUtils.equals("F", sex)) {
            mSexTV.setText(getString(R.string.female));
        } else if (TextUtils.equals("M", sex)) {
            mSexTV.setText(getString(R.string.male));
        } else {
            mSexTV.setText("");
        }
    }

    private void showSexPopWindow() {
        PopupWindowSelectPicUtils.showPopupWindow(this,
                this.findViewById(R.id.mRootViewRL), mBackGroundV,
                getString(R.string.male), getString(R.string.female), new PopupWindowSelectPicUtils.Text1OnClickListener() {
                    @Override
                    public void onClick() {
                        updateSexRequest("M");
                    }
                }, new PopupWindowSelectPicUtils.Text2OnClickListener() {
                    @Override
                    public void onClick() {
                        updateSexRequest("F");
                    }
                });
    }

    /**
     * Shows a pending dialog and sends the new sex. Only on success is the value written to
     * "user_sex" and shown. On error the dialog is closed and nothing changes.
     */
    private void updateSexRequest(final String sex) {
        final AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> params = new HashMap<>();
        params.put("sex", sex);
        // The subscription is stored in mListSub so onDestroy can cancel it before the callbacks
        // touch views of a finished activity.
        mListSub.add(RetrofitHelper.getUserApi().editUserSex(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((entity) -> {
                            dialog.dismiss();
                            CustomToask.showToast(R.string.update_success);
                            SPUtils.put("user_sex", sex);
                            setUserSex(sex);
                            RxBus.getInstance().post(new LoginEvent());
                        },
                        (e) -> dialog.dismiss()));
    }

    private void showHeadPopWindow() {
        PopupWindowSelectPicUtils.showPopupWindow(this,
                this.findViewById(R.id.mRootViewRL), mBackGroundV,
                getString(R.string.take_a_picture), getString(R.string.choose_from_album), new PopupWindowSelectPicUtils.Text1OnClickListener() {
                    @Override
                    public void onClick() {
                        takeAPhoto();
                    }
                }, new PopupWindowSelectPicUtils.Text2OnClickListener() {
                    @Override
                    public void onClick() {
                        choosePictureFromGallery();
                    }
                }, true);
    }

    private void choosePictureFromGallery() {
        // Opens the EasyPhotos album with the camera option off. The result comes back under
        // REQUEST_CODE_IMAGE and is handled by onResultImage.
        EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())
                .setFileProviderAuthority(getPackageName() + ".fileProvider")
                .start(REQUEST_CODE_IMAGE);
    }

    private void takeAPhoto() {
        // The camera is opened only after both CAMERA and WRITE_EXTERNAL_STORAGE are granted.
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
                    @Override
                    public void getSucceed() {

                        // Below API 24 the shot goes to head.jpg under a plain file URI.
                        // onActivityResult rebuilds the same path, because nothing is stored in a
                        // field on this branch.
                        String path = ContextUtils.getContext().getExternalFilesDir(null).getAbsolutePath();
                        File f = new File(path, "head.jpg");

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                            startActivityForResult(intent, 1);
                        } else {
                            useCamera();
                        }
                    }
                },
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    private void useCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Uses a different name (avatar.jpg) from the pre-24 branch. The File is kept in the field
        // so the result handler can find it.
        file = new File(ContextUtils.getContext().getExternalFilesDir(null).getAbsolutePath() + "/avatar.jpg");

        File parentFile = file.getParentFile();
        // The result of mkdirs is ignored. The directory usually exists already, since
        // getExternalFilesDir creates it.
        parentFile.mkdirs();
        //指定这张图存储于Uri中去
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        //授予相机应用读取该Uri的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result or a gallery result leads to cropPhoto. The crop result then leads to
        // getQiNiuToken or straight to compressImage, so each step is started by the result of the
        // one before.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // This SDK check must match the one in takeAPhoto, otherwise the crop would
                    // open a file the camera never wrote.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        cropPhoto(ContextUtils.getContext().getExternalFilesDir(null).getAbsolutePath() + "/head.jpg");
                    } else if (file != null) {
                        cropPhoto(file.getAbsolutePath());
                    }
                }
                break;
            case REQUEST_CODE_IMAGE:
                onResultImage(data);
                break;
            case REQUEST_CODE_CROP:
                // A cancelled crop returns null data or no path, and the chain stops there without
                // an upload.
                if (data != null) {
                    String head_img = data.getStringExtra("img_path");

                    if (!TextUtils.isEmpty(head_img)) {
                        // The first upload fetches a token, and getQiNiuToken then calls
                        // compressImage itself. Later uploads skip straight to compression.
                        if (TextUtils.isEmpty(mToken))
                            getQiNiuToken(head_img);
                        else
                            compressImage(head_img);
                    }
                }
                break;
        }
    }

    private void onResultImage(Intent data) {
        if (data != null) {
            // Only the first selected photo is used. Cancelling returns null data or an empty
            // list, and then nothing happens.
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (resultPhotos != null && resultPhotos.size() > 0) {
                cropPhoto(resultPhotos.get(0).path);
            }
        }
    }

    private void uploadToQiNiuHttp(File file) {
        final AlertDialog dialog = DialogShower.showPending(this, "正在上传头像，请稍后");

        // The object key is the MD5 of user id + a 14-digit yyyyMMddHHmmss timestamp + "android".
        // Two uploads in the same second by the same user would get the same key.
        String key = MD5Utils.encode(SPUtils.getUserId() + new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date(System.currentTimeMillis())) + "android");

        QiniuUtils.uploadPic(file, key, mToken, new QiniuUtils.UploadPicListener() {
            @Override
            public void onSuccess(String key) {
                // The upload callback can arrive after the activity is gone; it returns early so
                // the dialog and the follow-up request are skipped. onFail uses the same guard.
                if (mIsDestroyed) {
                    return;
                }

                dialog.dismiss();

                // The stored avatar URL is the key appended to Global.LEKU_REFERER with a "/"
                // between them.
                String headImgUrl = Global.LEKU_REFERER + "/" + key;
                updateUserHead(headImgUrl);
            }

            @Override
            public void onFail() {
                if (mIsDestroyed) {
                    return;
                }
                dialog.dismiss();
                CustomToask.showToast(R.string.pic_upload_fail);
            }
        });
    }

    private void compressImage(final String imgPath) {
        //开始压缩
        Luban.with(this)
                .load(imgPath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadToQiNiuHttp(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomToask.showToast(R.string.pic_upload_fail);
                    }
                }).launch();

    }

    /**
     * Sends the uploaded image URL as "memimg". On success it saves the URL under "user_img",
     * posts LoginEvent so the avatar reloads, and notifies AppCallback listeners. On error only
     * the dialog is closed.
     */
    private void updateUserHead(final String headimg) {
        final AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> params = new HashMap<>();
        params.put("memimg", headimg);
        mListSub.add(RetrofitHelper.getUserApi().editUserHeadImg(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((entity) -> {
                            dialog.dismiss();
                            CustomToask.showToast(R.string.update_success);
                            SPUtils.put("user_img", headimg);
                            RxBus.getInstance().post(new LoginEvent());
                            AppCallback.callbackVipStateChange();
                        },
                        (e) -> dialog.dismiss()));
    }

    /**
     * 获取七牛的token
     */
    private void getQiNiuToken(final String imgPath) {

        // The dialog is shown before the async request and is closed in both callbacks, except
        // when the activity is already destroyed.
        final AlertDialog dialog = DialogShower.showPending(this, "正在上传头像，请稍后");

        QiniuUtils.getToken(new QiniuUtils.TokenListener() {
            @Override
            public void onSuccess(String token) {
                if (mIsDestroyed) {
                    return;
                }

                dialog.dismiss();

                // Caching the token here lets onActivityResult skip this request on later uploads.
                mToken = token;
                compressImage(imgPath);
            }

            @Override
            public void onFail() {
                if (mIsDestroyed) {
                    return;
                }
                dialog.dismiss();
                CustomToask.showToast(R.string.get_token_fail);
            }
        });

    }

    /**
     * Hands the chosen image path to the crop screen. The cropped path comes back in the
     * "img_path" extra under REQUEST_CODE_CROP.
     */
    private void cropPhoto(String imgPath) {
        Intent intent = new Intent(this, DisplayImageActivity.class);
        intent.putExtra("img_path", imgPath);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }


    /**
     * Set in onDestroy and checked by the QiniuUtils callbacks, which are not Rx subscriptions and
     * so cannot be cancelled through mListSub.
     */
    private boolean mIsDestroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        // Unsubscribes every pending API call that is still running, then clears the list so the
        // entries are not kept.
        for (Subscription sub : mListSub) {
            if (sub != null && !sub.isUnsubscribed()) {
                sub.unsubscribe();
            }
        }
        mListSub.clear();
    }

    /**
     * Holds the network subscriptions started by this screen, filled by updateSexRequest and
     * updateUserHead.
     */
    protected List<Subscription> mListSub = new ArrayList<>();
}
