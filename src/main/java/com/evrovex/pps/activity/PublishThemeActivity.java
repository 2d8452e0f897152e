/*
 * Runs a screen for composing a post from picked images, or from an image or video address passed
 * in the intent, plus a theme, a "special" set and a description of up to 50 characters. The theme
 * and special lists load from the server and feed dropdown popups, and each list's default entry
 * is preselected. On completion the inputs are checked and an upload token is fetched once and
 * cached. The picked files are then uploaded one after another, each callback starting the next,
 * while their remote addresses build up in a shared string. The final request posts them; on
 * success the screen closes and a PublishTrendsEvent goes out on RxBus.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.Global;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.listener.MyTextWatcher;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.pps.utils.QiniuUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.SpinerPopWindow;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.PublishThemePicAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CareListEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.VideoThumb;
import com.evrovex.pps.utils.rx.PublishTrendsEvent;
import com.evrovex.pps.widget.GridViewOnScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PublishThemeActivity extends SwipeBaseActivity implements View.OnClickListener {

    /**
     * Request code for the image picker; onActivityResult only accepts results carrying this code.
     */
    private final int REQUEST_CODE_IMAGE = 1;
    /**
     * Hard cap on description length, enforced by truncation in the text watcher and shown in the
     * counter text.
     */
    private final int DESC_MAX_LENGTH = 50;

    private List<CareListEntity.ThemeListBean> mThemeList = new ArrayList();
    /**
     * Holds the titles in the same order as mThemeList, so a popup click position indexes both
     * lists.
     */
    private List<String> mThemeStrList = new ArrayList();
    private List<SpecialEntity.SetListBean> mSpecialList = new ArrayList();
    /**
     * Holds the names in the same order as mSpecialList, so a popup click position maps back to
     * the bean.
     */
    private List<String> mSpecialStrList = new ArrayList();
    /**
     * Local file paths chosen through the picker, in upload order; the grid adapter is refreshed
     * from this list.
     */
    private List<String> mPicList = new ArrayList();

    /**
     * Pending dialog shared across the whole upload chain; it is created by the first checkPicUrl
     * and cleared by onPicDisposeFail.
     */
    private AlertDialog mDialog;
    private SpinerPopWindow mThemePopupWindow;
    private SpinerPopWindow mSpecialPopupWindow;
    /**
     * Upload token cached after the first fetch so later publish attempts go straight to
     * uploading.
     */
    private String mToken;
    /**
     * Accumulates the uploaded addresses joined by ";", or holds mImgUrl when no upload is needed.
     */
    private String mPicUrls = "";
    /**
     * Index into mPicList of the file being uploaded; it advances only on upload success.
     */
    private int mCurrUploadIndex;
    private String mThemeId;
    private String mThemeName;
    private SpecialEntity.SetListBean mSpecialBean;

    private EditText mDescET;
    private ImageView mIvPic;
    private GridViewOnScrollView mGridView;
    private PublishThemePicAdapter mAdapter;

    private RelativeLayout mThemeRL;
    private LinearLayout mThemeLL;
    private TextView mThemeTitleTV;
    private TextView mThemeTV;
    
    private TextView mDescCountTV;
    
    private LinearLayout mSpecialSelectLL;
    private TextView mSpecialTV;
    private TextView mSpecialDefaultTV;
    
    private ImageView mWeixinCircleIV;
    private ImageView mWeiboIV;
    private ImageView mQQZoneIV;

    /**
     * Address passed in the intent; when set, it replaces the picked images and skips uploading
     * entirely.
     */
    private String mImgUrl;

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_publish_theme;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Views must be bound first, because getExtras writes into them directly.
        initUI();
        getExtras();
        requestThemeList(false);
        initGridView();
        initEditText();
    }

    private void getExtras() {
        mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special");
        mImgUrl = getIntent().getStringExtra("img");
        mThemeId = getIntent().getStringExtra("theme_id");
        mThemeName = getIntent().getStringExtra("theme_name");
        // Both theme extras are needed to lock the theme; with only one, the selector stays and
        // setDefaultTheme may fill the empty id later.
        if (!TextUtils.isEmpty(mThemeId) && !TextUtils.isEmpty(mThemeName)){
            mThemeTitleTV.setText(mThemeName);
            mThemeLL.setVisibility(View.GONE);
        }
        // A passed special without a setid counts as absent, so the list is fetched and a default
        // chosen as if none was given.
        if (mSpecialBean == null || TextUtils.isEmpty(mSpecialBean.setid)) {
            requestSpecialList(false);
        } else {
            mSpecialSelectLL.setVisibility(View.GONE);
            mSpecialDefaultTV.setVisibility(View.VISIBLE);
            mSpecialDefaultTV.setText(mSpecialBean.setname);
        }
        if (mImgUrl != null) {
            mGridView.setVisibility(View.GONE);
            mIvPic.setVisibility(View.VISIBLE);
            // Only the lowercase and uppercase "mp4" endings are treated as video; those show a
            // thumbnail from VideoThumb instead of the address itself.
            if (mImgUrl.endsWith("mp4") || mImgUrl.endsWith("MP4")) {
                ImageUtils.show(this, VideoThumb.get(mImgUrl), mIvPic);
            } else {
                ImageUtils.show(this, mImgUrl, mIvPic);
            }
        }
    }

    private void initEditText(){
        mDescET.clearFocus();
        mDescET.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Calling setText here fires this watcher again, but the text then has exactly 50
                // characters, so it is not cut twice. Pasting 60 characters leaves 50, the cursor
                // at 50 and the counter showing "50/50".
                if (mDescET.getText().length() > DESC_MAX_LENGTH) { //超过最大长度时截取前50个字符
                    mDescET.setText(mDescET.getText().toString().substring(0, DESC_MAX_LENGTH));
                    //保持光标在最后
                    mDescET.setSelection(DESC_MAX_LENGTH);
                }
                mDescCountTV.setText(mDescET.getText().length() + "/" + DESC_MAX_LENGTH);
            }
        });
        mDescCountTV.setText("0/" + DESC_MAX_LENGTH);
    }
    
    private void initGridView() {
        try {
            mAdapter = new PublishThemePicAdapter(this);
            mGridView.setAdapter(mAdapter);

            // Removes by grid position, which matches the mPicList index because the adapter is
            // always replaced from that list.
            mAdapter.setOnDeleteClickListener(position -> {
                mPicList.remove(position);
                mAdapter.replaceAll(mPicList);
            });

            mAdapter.setOnPlusViewClickListener(() -> PublishThemeActivity.this.selectPic());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectPic() {
        // The picker opens only after the storage permission is granted; it filters the content to
        // images.
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void requestSpecialList(boolean needShow) {
        Map<String, String> params = new HashMap<>();
        params.put("queryuser", SPUtils.getUserId());
        // The subscription is added to mSubList. needShow is true only when the user tapped the
        // selector before the list was loaded, so the popup opens once data arrives.
        mSubList.add(RetrofitHelper.getSpecialApi().getSpecialList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pager -> {
                    if (TextUtils.equals("0", pager.busCode)) {
                        // An empty list with success code changes nothing; no popup is built, so a
                        // later tap requests the list again.
                        if (!CommonUtils.isEmptyCollection(pager.setList)) {
                            mSpecialList.clear();
                            mSpecialList.addAll(pager.setList);
                            // Private sets are removed before choosing a default and before the
                            // popup strings are built, so the positions in both lists match.
                            removePrivateSpecial();
                            setDefaultSpecial();
                            initSpecialPopWindow();
                            if (needShow) {
                                showSpecialPopWindow();
                            }
                        }
                    } else {
                        CustomToask.showToast(pager.busMsg);
                    }
                }, throwable -> {
                    CustomToask.showNoNetworkToast();
                    throwable.printStackTrace();
                }));
    }

    private void setDefaultSpecial() {
        // A special passed in the intent, or one already chosen, is never overridden. With no
        // break, the last entry flagged "1" wins when several are flagged.
        if (mSpecialBean == null) {
            for (SpecialEntity.SetListBean specialBean : mSpecialList) {
                if (TextUtils.equals("1", specialBean.isdefault)) {
                    mSpecialBean = specialBean;
                    mSpecialTV.setText(specialBean.setname);
                }
            }
        }
    }

    private void removePrivateSpecial() {
        // Removes at most the first entry whose ispublic is "0". The break also ends the for-each
        // right after the removal, so the loop never advances over a list it has just changed.
        for (SpecialEntity.SetListBean specialBean : mSpecialList) {
            if(TextUtils.equals("0", specialBean.ispublic)){
                mSpecialList.remove(specialBean);
                break;
            }
        }
    }
    
    private void initSpecialPopWindow() {
        mSpecialPopupWindow = new SpinerPopWindow(this, getSpecialPopWindowList(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View itemView, int position, long id) {
                // mSpecialList and mSpecialStrList share positions because getSpecialPopWindowList
                // rebuilds the strings from the current list.
                SpecialEntity.SetListBean setListBean = mSpecialList.get(position);
                mSpecialBean = setListBean;
                mSpecialTV.setText(mSpecialStrList.get(position));
                mSpecialPopupWindow.dismiss();
            }
        });
    }

    private List<String> getSpecialPopWindowList() {
        mSpecialStrList.clear();
        for(SpecialEntity.SetListBean special : mSpecialList) {
            mSpecialStrList.add(special.setname);
        }
        return mSpecialStrList;
    }
    
    private void requestThemeList(boolean needShow) {
        Map<String, String> params = new HashMap<>();
        params.put("quser", SPUtils.getUserId());
        mSubList.add(RetrofitHelper.getCareApi().getCareList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pager -> {
                    // The list is replaced only on success code "0" with a non-empty list; any
                    // other code shows the server's busMsg.
                    if (TextUtils.equals("0", pager.busCode)) {
                        if (!CommonUtils.isEmptyCollection(pager.themelist)) {
                            mThemeList.clear();
                            mThemeList.addAll(pager.themelist);
                            setDefaultTheme();
                            initThemePopupWindow();
                            if (needShow) {
                                showThemePopWindow();
                            }
                        }
                    } else {
                        CustomToask.showToast(pager.busMsg);
                    }
                }, throwable -> {
                    CustomToask.showNoNetworkToast();
                    throwable.printStackTrace();
                }));
    }

    private void setDefaultTheme() {
        // A theme id from the intent or an earlier pick is kept. Otherwise the last theme with
        // isdefault 1 becomes current, and both its id and its name are stored.
        if (TextUtils.isEmpty(mThemeId)) {
            for (CareListEntity.ThemeListBean theme : mThemeList) {
                if (theme.isdefault == 1) {
                    mThemeId = theme.themeid;
                    mThemeName = theme.title;
                    // The two trailing spaces match the text set when a theme is picked from the
                    // popup.
                    mThemeTV.setText(mThemeName + "  ");
                }
            }
        }
    }
    
    private void initThemePopupWindow() {
        mThemePopupWindow = new SpinerPopWindow(this, getThemePopWindowList(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View itemView, int position, long id) {
                CareListEntity.ThemeListBean themeListBean = mThemeList.get(position);
                if (themeListBean != null) {
                    // Only the id and label change here; mThemeName keeps the default or intent
                    // value.
                    mThemeId = themeListBean.themeid;
                    mThemeTV.setText(themeListBean.title + "  ");
                }
                mThemePopupWindow.dismiss();
            }
        });
    }

    private List<String> getThemePopWindowList() {
        mThemeStrList.clear();
        for(CareListEntity.ThemeListBean theme : mThemeList) {
            mThemeStrList.add(theme.title);
        }
        return mThemeStrList;
    }

    private void initUI() {
        setStatusBarHeight(findViewById(R.id.status_bar));
        mThemeRL = (RelativeLayout) findViewById(R.id.rl_theme);
        mThemeTV = (TextView) findViewById(R.id.tv_theme);
        mThemeTitleTV = (TextView) findViewById(R.id.tv_title);
        mThemeLL = (LinearLayout) findViewById(R.id.ll_theme);

        mGridView = (GridViewOnScrollView) findViewById(R.id.gridView);
        mIvPic = (ImageView) findViewById(R.id.iv_pic);
        mDescET = (EditText) findViewById(R.id.et_desc);
        mDescCountTV = (TextView) findViewById(R.id.tv_desc_count);
        
        mSpecialSelectLL = (LinearLayout) findViewById(R.id.ll_special_select);
        mSpecialTV = (TextView) findViewById(R.id.tv_special);
        mSpecialDefaultTV = (TextView) findViewById(R.id.tv_special_default);
        
        mWeixinCircleIV = (ImageView) findViewById(R.id.iv_wei_xin_circle);
        mWeiboIV = (ImageView) findViewById(R.id.iv_wei_bo);
        mQQZoneIV = (ImageView) findViewById(R.id.iv_qq_zone);

        // The three share icons get this listener too, but onClick has no branch for their ids.
        findViewById(R.id.iv_back).setOnClickListener(this);
        mThemeRL.setOnClickListener(this);
        findViewById(R.id.iv_complete).setOnClickListener(this);
        mSpecialSelectLL.setOnClickListener(this);
        
        mWeixinCircleIV.setOnClickListener(this);
        mWeiboIV.setOnClickListener(this);
        mQQZoneIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.rl_theme) {
            selectTheme();
        } else if (id == R.id.iv_complete) {
            complete();
        } else if (id == R.id.ll_special_select) {
            selectSpecial();
        }
        // share buttons (iv_wei_xin_circle, iv_wei_bo, iv_qq_zone) have no action
    }

    private void complete() {
        if (checkData()) {
            // With an address from the intent, the upload chain is skipped and the address is
            // published as it is. Otherwise the token is fetched first if none is cached, and
            // getQiniuToken then starts checkPicUrl itself.
            if (TextUtils.isEmpty(mImgUrl)) {
                if (TextUtils.isEmpty(mToken)) {
                    getQiniuToken();
                } else {
                    checkPicUrl();
                }
            } else {
                mPicUrls = mImgUrl;
                publishTrends();
            }
        }
    }

    private void checkPicUrl() {
        // Only the first step of the chain creates the dialog; later steps reuse it, so one dialog
        // stays up until onPicDisposeFail.
        if (mDialog == null) {
            mDialog = DialogShower.showPending(this, false);
        }
        // checkData guarantees a non-empty mPicList on this path, and the index is reset to 0
        // after every finished or failed chain.
        String url = mPicList.get(mCurrUploadIndex);
        if (!TextUtils.isEmpty(url)) {
            // Only these exact lowercase endings skip compression; every other path goes through
            // Luban.
            if (url.endsWith(".gif") || url.endsWith(".mp4")) {// gif 和 mp4 不压缩
                uploadToQiNiuHttp(new File(url), Utils.getSuffix(url));
            } else {
                compressImage(url);
            }
        } else {
            onPicDisposeFail();
            CustomToask.showToast("图片地址为空,请重新选择");
        }
    }

    private void compressImage(String url) {
        // ignoreBy(200) sets Luban's size threshold, in kilobytes, below which a file is passed on
        // without compression. The suffix comes from the original path, not the compressed file.
        Luban.with(this).load(url).ignoreBy(200).setCompressListener(new OnCompressListener() {
            @Override
            public void onSuccess(File file) {
                uploadToQiNiuHttp(file, Utils.getSuffix(url));
            }

            @Override
            public void onError(Throwable e) {
                CustomToask.showToast(R.string.pic_compress_fail);
                onPicDisposeFail();
            }

            @Override
            public void onStart() {

            }
        }).launch();
    }

    private void uploadToQiNiuHttp(File file, String suffix) {
        // The remote name is an MD5 of the current time joined with the upload index, plus the
        // original suffix, so files in one chain get different names.
        QiniuUtils.uploadPic(file, MD5Utils.encode("" + System.currentTimeMillis() + mCurrUploadIndex) + suffix, mToken, new QiniuUtils.UploadPicListener() {
            @Override
            public void onSuccess(String picId) {
                // If the screen has already finished, the result is dropped and the chain stops
                // without publishing.
                if (isFinished) {
                    return;
                }
                mCurrUploadIndex++;
                // With three images, the first two successes each append "LEKU_REFERER/id;" and
                // start the next file. The third sets the index to 3, appends its address without
                // ";" and publishes.
                if (mCurrUploadIndex < mPicList.size()) {
                    mPicUrls += Global.LEKU_REFERER + "/" + picId + ";";
                    checkPicUrl();
                } else {
                    mPicUrls += Global.LEKU_REFERER + "/" + picId;
                    publishTrends();
                }
            }

            @Override
            public void onFail() {
                // The reset makes the next publish attempt start again from the first image; the
                // cached token is kept.
                onPicDisposeFail();
                CustomToask.showToast(R.string.pic_upload_fail);
            }
        });
    }
    
    /**
     * Serves as the common reset after success or failure: it dismisses the shared dialog and
     * clears the chain state, so the next run starts clean.
     */
    private void onPicDisposeFail() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        mCurrUploadIndex = 0;
        mPicUrls = "";
    }

    private void publishTrends() {
        Map<String, String> params = new HashMap<>();
        params.put("themeid", mThemeId);
        // checkData has already ensured mSpecialBean and its setid are present before this is
        // reached.
        params.put("setid", mSpecialBean.setid);
        params.put("content", mDescET.getText().toString().trim());
        params.put("img", mPicUrls);
        
        RetrofitHelper.getCareApi().publishTrends(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pager -> {
                    // The state is reset before the busCode check, so both success and server
                    // error leave no dialog and an empty chain.
                    onPicDisposeFail();
                    if (TextUtils.equals("0", pager.busCode)) {
                        CustomToask.showToast(R.string.publish_success);
                        finish();
                        // The event is posted after finish so that other screens can react to the
                        // new post.
                        RxBus.getInstance().post(new PublishTrendsEvent());
                    } else {
                        CustomToask.showToast(pager.busMsg);
                    }
                }, throwable -> {
                    CustomToask.showNoNetworkToast();
                    throwable.printStackTrace();
                    onPicDisposeFail();
                });
    }

    private void getQiniuToken() {
        // This dialog is separate from mDialog and is dismissed before checkPicUrl opens the
        // chain's own dialog.
        AlertDialog dialog = DialogShower.showPending(this);
        QiniuUtils.getToken(new QiniuUtils.TokenListener() {

            @Override
            public void onSuccess(String token) {
                // The callback is ignored once the screen is gone, so no upload starts.
                if (isFinished) {
                    return;
                }
                dialog.dismiss();
                mToken = token;
                checkPicUrl();
            }

            @Override
            public void onFail() {
                dialog.dismiss();
                CustomToask.showToast(R.string.get_token_fail);
            }
        });
    }

    private boolean checkData() {
        // The checks run in this order, so only the first failing one shows its toast. An intent
        // address alone is enough when no images are picked.
        if (CommonUtils.isEmptyCollection(mPicList) && TextUtils.isEmpty(mImgUrl)) {
            CustomToask.showToast(R.string.publish_trends_no_select_pic_tips);
            return false;
        }
        if (TextUtils.isEmpty(mThemeId)) {
            CustomToask.showToast(R.string.please_select_theme);
            return false;
        }
        if (mSpecialBean == null || TextUtils.isEmpty(mSpecialBean.setid)) {
            CustomToask.showToast(R.string.please_select_special);
            return false;
        }
        return true;
    }
    
    private void selectSpecial() {
        // An empty list means nothing loaded yet, or nothing came back; the list is fetched and
        // the popup opens on arrival.
        if (CommonUtils.isEmptyCollection(mSpecialList)) {
            requestSpecialList(true);
        } else {
            showSpecialPopWindow();
        }
    }

    private void showSpecialPopWindow() {
        // The popup's width matches its anchor row so it sits directly under the selector.
        mSpecialPopupWindow.setWidth(mSpecialSelectLL.getWidth());
        mSpecialPopupWindow.showAsDropDown(mSpecialSelectLL);
    }

    private void selectTheme() {
        if (CommonUtils.isEmptyCollection(mThemeList)) {
            requestThemeList(true);
        } else {
            showThemePopWindow();
        }
    }

    private void showThemePopWindow() {
        mThemePopupWindow.setWidth(mThemeRL.getWidth());
        mThemePopupWindow.showAsDropDown(mThemeRL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data is checked here; the resolved path is appended and the grid is
        // rebuilt from the whole list.
        if (requestCode == REQUEST_CODE_IMAGE && data != null) {
            if (data.getData() != null) {
                String path = FileUtils.getSmartFilePath(this, data.getData());
                mPicList.add(path);
                mAdapter.replaceAll(mPicList);
            }
        }
    }

}
