package com.evrovex.pps.activity;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.DiaryFontAdapter;
import com.evrovex.pps.adapter.UploadImageItem;
import com.evrovex.pps.bean.DragViewItem;
import com.evrovex.pps.db.CustomBgTable;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.db.TemplateTable;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.QiniuUtils;
import com.evrovex.pps.utils.rx.CreateTemplateEvent;
import com.evrovex.pps.utils.rx.SaveTemplateEvent;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.DragItemInterface;
import com.evrovex.pps.widget.LaceLayout;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener,OnDiaryItemViewEventListener {

    FrameLayout mRootView;
    private Context mContext;
    RelativeLayout mBottomLayout;
    LinearLayout mColorLayout;
    GridView mFontGridView;
    RelativeLayout mBottomTextLayout;
    LinearLayout mDiaryTextBottomLayout;
    LinearLayout mTextPropertyBoard;
    private UploadManager mUploadManager;
    private EditText mTextEdit;
    private String pic_name;
    private String mUploadPicNamePrefix;
    private int mType;
    private SpecialEntity.SetListBean mSpecialBean;
    private Map<String, String> map = new HashMap<String, String>();
    private int mCurrentUploadPic = 0;
    private int mUploadIndexFromSave = 0;
    private String mRate = "1:1";  // 默认值 1:1
    private ArrayList<UploadImageItem> mImagePaths = new ArrayList<>();
    private String mLastSign = null;

    private ArrayList<FontListEntity.DataBean> mFontList = new ArrayList<>();
    private String mCurrentFont = "";
    private DiaryFontAdapter mDiaryFontAdapter;
    private View mCurrentView;
    private int mWidth;
    private int mTop;
    private SeekBar mAlphaSeekBar;
    View mTextEditLayout;
    RelativeLayout mCutoutLayout;
    /**
     * 拼图编辑底部框的高度
     */
    private int mBottomTextLayoutHeight = DensityUtil.dip2px(237);
    /**
     * 拼图控件的透明度
     */
    private float mAlpha;
    private int mLeft;
    private String mCampid = null;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                onResultAddImage(data);
                break;
            case 8:
                onResultCustomBg(data);
                break;
            case 9:
                onResultCustomBgCut(data);
                break;
            case 2:
                //素材 小窗相册选择
                try {
                    ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                    if (photos != null && photos.size() > 0) {
                        //获取选中图片的路径
                        String path = photos.get(0).path;
                        // mImageIndex was stored on double click just before the picker opened, so
                        // this is the view being replaced.
                        CustomDragImageView cdiv = (CustomDragImageView) mRootView.getChildAt(mImageIndex);
                        PointF pointF = cdiv.getCenterPoint();
                        // Each negative axis of the centre is clamped to 0 separately before the
                        // new image is set.
                        if (pointF.x < 0 || pointF.y < 0) {
                            if (pointF.x < 0) pointF.x = 0;
                            if (pointF.y < 0) pointF.y = 0;
                            cdiv.setCenterPoint(pointF);
                        }
                        cdiv.setImageSrc(path);
                        cdiv.setOriginImagePath(path);
                        // The shape is reset to empty when the image is replaced.
                        cdiv.setShape("");
                        if (TextUtils.isEmpty(mToken)) { //还没有token，获取token
                            getQiniuToken(path, mRootView.getChildAt(mRootView.getChildCount() - 1).getId());
                        } else {
                            //已经获取了token直接上传到七牛云
                            uploadQiniu(path, mRootView.getChildAt(mRootView.getChildCount() - 1).getId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // For request codes 3 and 4, a result code of 0 closes this editor after sharing.
            case 3:
                if (resultCode == 0) {
                    finish();
                }
                break;
            case 4:
                if (resultCode == 0) {
                    finish();
                }
                break;
            case 5:
                if (resultCode == 0) {
                    finish();
                }
            case 6:
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("img"))) {
                    mRootView.removeView(mCurrentView);
                    loadPic(data.getStringExtra("img"));
                    mBottomLayout.setVisibility(View.GONE);
                }
                break;
            case 7:
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("img"))) {
                    mRootView.removeView(mCurrentView);
                    loadPic(data.getStringExtra("img"));
                    mBottomLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void onResultCustomBgCut(Intent data) {
        if (data != null) {
            String path = data.getStringExtra("pic");
            //创建本地实体
            CustomBgTable mCustomBgTable = new CustomBgTable(path, mRate, AccountUtils.getUserId());
            //存入本地数据库
            DatabaseBusiness.addCustomBg(mCustomBgTable);
        }
    }

    private void onResultCustomBg(Intent data) {
        //素材 小窗相册选择
        if (data != null) {
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (photos != null && photos.size() > 0) {
                // Only the first selected photo is used, and it is sent to cropping with the
                // current ratio.
                String path = photos.get(0).path;//只取第一张
                Intent intent = new Intent(mContext, BgCutActivity.class);
                intent.putExtra("pic", path);
                intent.putExtra("rate", mRate);
                // Request code 9 brings the cropped result back to onResultCustomBgCut.
                startActivityForResult(intent, 9);
            }
        }
    }

    private void onResultAddImage(Intent data) {
        //素材 小窗相册选择
        if (data != null) {
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (photos != null && photos.size() > 0) {
                //获取选中图片的路径
                String path = photos.get(0).path;
                DragViewItem item = new DragViewItem(
                        "photo",
                        "",
                        path,
                        "",
                        1.0f,
                        0f, 0f, 0f, 0f, 0f, 0,
                        0, 0, "0", 0, false, mAlpha);
                CustomDragImageView layer = new CustomDragImageView(
                        mContext,
                        2,
                        item,
                        mWidth - mLeft * 2,
                        mLeft,
                        mTop
                );

                layer.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                layer.setDiaryItemViewListener(this);
                // The generated id is later joined to the path to form the upload map key.
                int id = CustomDragImageView.generateViewId();
                layer.setId(id);
                mRootView.addView(layer);

                if (TextUtils.isEmpty(mToken)) { //还没有token，获取token
                    getQiniuToken(path, id);
                } else {
                    //已经获取了token直接上传到七牛云
                    uploadQiniu(path, id);
                }
            }
        }
    }

    private void getToken() {
        QiniuUtils.getToken(new QiniuUtils.TokenListener() {
            @Override
            public void onSuccess(String token) {
                // A fresh token resumes the save chain at mUploadIndexFromSave.
                mToken = token;
                uploadQiniu();
            }

            @Override
            public void onFail() {
                dismissDialog();
                CustomToask.showToast(getString(R.string.save_fail));
            }
        });
    }

    private void uploadQiniu() {
        // The save chain stops with a failure toast when the index runs past the list, which
        // includes an empty list, or when the current item has no path.
        if (mUploadIndexFromSave < mImagePaths.size()) {
            if (!TextUtils.isEmpty(mImagePaths.get(mUploadIndexFromSave).imagepath)) {
                uploadQiniu2(mImagePaths.get(mUploadIndexFromSave).imagepath, mImagePaths.get(mUploadIndexFromSave).id, mUploadIndexFromSave);//控件的id号以及路径
            } else {
                dismissDialog();
                CustomToask.showToast(getString(R.string.save_fail));
            }
        } else {
            dismissDialog();
            CustomToask.showToast(getString(R.string.save_fail));
        }
    }

    private void uploadQiniu2(String pic, final int id, int index) {
        if (!TextUtils.isEmpty(pic)) {
            String suffix;
            // The suffix comes from the file extension, and any extension not listed here falls
            // back to ".jpg".
            if (pic.endsWith(".png")) {
                suffix = ".png";
            } else if (pic.endsWith(".jpg")) {
                suffix = ".jpg";
            } else if (pic.endsWith(".gif")) {
                suffix = ".gif";
            } else if (pic.endsWith(".mp4")) {
                suffix = ".mp4";
            } else {
                suffix = ".jpg";
            }
            File file = new File(pic);

            final int finalIndex = index;
            // The object key is the MD5 of pic_name followed by the save index, plus the suffix.
            // For example, with pic_name "p" and index 2 the key is MD5("p2") + ".png". The same
            // prefix and index always give the same key.
            mUploadManager.put(file, MD5Utils.encode(pic_name + mUploadIndexFromSave) + suffix, mToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                // The save chain ends at the last index: only that upload sends
                                // the template, using its own key as the cover URL and its path as
                                // the local copy. Every earlier image stores its key and moves on
                                // to the next index.
                                if (finalIndex == (mImagePaths.size() - 1)) {  //最后一张
                                    String url = Constants.LEKU_REFERER + key;
                                    String localUrl = pic;
                                    uploadTemplate(url, localUrl);
                                } else {
                                    //继续上传下一张
                                    map.put(pic + id, key);
                                    mUploadIndexFromSave++;
                                    uploadQiniu();
                                }
                            } else {
                                dismissDialog();
                                CustomToask.showToast(getString(R.string.save_fail));
                            }
                        }
                    }, null);
        }
    }

    /**
     * 将保存信息传送到服务器
     */
    private void uploadTemplate(final String url, final String localUrl) {

        // Without a special set, setid and ispublic are sent as empty strings.
        RetrofitHelper.getPPSServiceApi().uploadTemplate("",
                url, mRate, getContent().toString(),
                "", mSpecialBean==null?"":mSpecialBean.setid, mSpecialBean == null ? "" : mSpecialBean.ispublic).
                        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(entity -> {
                    // Only busCode "0" counts as saved. Any other code, or an error in the stream,
                    // ends with the failure toast.
                    if ("0".equals(entity.busCode)) {
                        //保存在本地模板
                        TemplateTable table = new TemplateTable("",mRate, url ,localUrl, "", getContent().toString());
                        DatabaseBusiness.updateOrCreateDiaryBgItem(table);
                        dismissDialog();
                        CustomToask.showToast(getString(R.string.save_success));
                        RxBus.getInstance().post(new CreateTemplateEvent());
                        // The MD5 of the puzzle data is recorded only after a successful save, so
                        // later content can be compared against the saved state.
                        mLastSign = MD5Utils.encode(getPuzzleData().toString());
                        //发送模板已保存事件
                        RxBus.getInstance().post(new SaveTemplateEvent(table));

                        //保存成功
                        switch (mType) {
                            case 0:
                                Intent intent = new Intent(mContext, SharePuzzle2Activity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("localUrl", localUrl);
                                intent.putExtra("rate", mRate);
                                intent.putExtra("special", mSpecialBean);
                                startActivityForResult(intent, 3);
                                break;
                            case 1:
                                Intent intent2 = new Intent(mContext, SharePuzzle2Activity.class);
                                intent2.putExtra("url", url);
                                intent2.putExtra("localUrl", localUrl);
                                intent2.putExtra("rate", mRate);
                                intent2.putExtra("campid", mCampid);
                                intent2.putExtra("type", mType);
                                intent2.putExtra("special", mSpecialBean);
                                intent2.putExtra("mid", entity.mid);
                                startActivityForResult(intent2, 4);
                                break;
                            case 2:
                                Intent checkIntent = new Intent(mContext, SharePuzzle2Activity.class);
                                checkIntent.putExtra("url", url);
                                checkIntent.putExtra("localUrl", localUrl);
                                checkIntent.putExtra("rate", mRate);
                                checkIntent.putExtra("special", mSpecialBean);
                                checkIntent.putExtra("mid", entity.mid);
                                checkIntent.putExtra("type", mType);
                                startActivityForResult(checkIntent, 5);
                                break;
                            case 4:
                                Intent processPosterIntent = new Intent(mContext, SharePuzzle2Activity.class);
                                processPosterIntent.putExtra("url", url);
                                processPosterIntent.putExtra("localUrl", localUrl);
                                processPosterIntent.putExtra("rate", mRate);
                                processPosterIntent.putExtra("type", mType);
                                processPosterIntent.putExtra("special", mSpecialBean);
                                startActivity(processPosterIntent);
                                break;
                            default:
                                Intent defaultIntent = new Intent(mContext, SharePuzzle2Activity.class);
                                defaultIntent.putExtra("url", url);
                                defaultIntent.putExtra("localUrl", localUrl);
                                defaultIntent.putExtra("rate", mRate);
                                defaultIntent.putExtra("special", mSpecialBean);
                                startActivityForResult(defaultIntent, 3);
                                break;
                        }

                    } else {
                        dismissDialog();
                        CustomToask.showToast(getString(R.string.save_fail));
                    }
                }, e -> {
                    dismissDialog();
                    CustomToask.showToast(getString(R.string.save_fail));
                    e.printStackTrace();
                });
    }

    private String mToken;

    /**
     * 获取token
     */
    private void getQiniuToken(final String pic, final int id) {
        QiniuUtils.getToken(new QiniuUtils.TokenListener() {
            @Override
            public void onSuccess(String token) {
                mToken = token;
                // pic_name is set from the prefix only once a token arrives, so keys built after
                // this point share that prefix.
                pic_name = mUploadPicNamePrefix;
                uploadQiniu(pic, id);
            }

            @Override
            public void onFail() {

            }
        });
    }

    private void uploadQiniu(String pic, final int id) {
        if (!TextUtils.isEmpty(pic)) {
            String suffix;
            if (pic.endsWith(".png")) {
                suffix = ".png";
            } else if (pic.endsWith(".jpg")) {
                suffix = ".jpg";
            } else if (pic.endsWith(".gif")) {
                suffix = ".gif";
            } else if (pic.endsWith(".mp4")) {
                suffix = ".mp4";
            } else {
                suffix = ".jpg";
            }
            File file = new File(pic);
            // Here the key uses mCurrentUploadPic, which only grows after a successful upload, so
            // a failed file leaves its index free for the next one.
            mUploadManager.put(file, MD5Utils.encode(pic_name + mCurrentUploadPic) + suffix, mToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        // The map is keyed by the path followed directly by the view id. For
                        // example, "/a.jpg" with id 12 gives "/a.jpg12", so the same file on two
                        // views gets two entries.
                        map.put(pic + id, key);
                        mCurrentUploadPic++;
                    } else {
                        // A failed upload still gets an entry, holding an empty string instead of
                        // a key.
                        map.put(pic + id, "");
                    }
                }
            }, null);
        }
    }

    @Override
    public void onDragDelViewListener(View v) {
        //删除控件恢复界面成没有点击状态
        mRootView.removeView(v);
        if (v instanceof CustomDragTextView) {
            mBottomTextLayout.setVisibility(View.GONE);
            hideEditText();
        }
        mBottomLayout.setVisibility(View.VISIBLE);
        mCutoutLayout.setVisibility(View.GONE);
        mCurrentView = null;
    }

    @Override
    public void onDragItemViewDoubleClicked(View v) {
        if (v instanceof CustomDragImageView) {
            // The index is remembered so that request result 2 can find this view again.
            mImageIndex = mRootView.indexOfChild(v);
            selectPic(2);
        } else if (v instanceof CustomDragTextView) {
            showEditText(true);
        }
    }

    private int mImageIndex;

    @Override
    public void onDragViewListener(View v) {
        mCurrentView = v;
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View view = mRootView.getChildAt(i);
            if (view instanceof DragItemInterface) {
                DragItemInterface cpi = (DragItemInterface) view;
                //设置是否显示编辑框
                cpi.setEditable(view == v);
                if (view == v) {
                    hideEditText();
                    Log.d("TAG", "setEditable :true");
                    //判断是文字还是插图
                    if (view instanceof CustomDragTextView) {
                        Log.d("TAG", "setEditable :CustomDragTextViewtrue");
                        hideBottomPanel();

                        showEditText(false);
                        //文字
                        setEditText(((CustomDragTextView) v).getContent());
                        changeFontState(((CustomDragTextView) view).getFontType());
                        mTextEditLayout.setVisibility(View.GONE);
                        mTextPropertyBoard.setVisibility(View.VISIBLE);
                        //将编辑按钮组弹出
                        ObjectAnimator animatorTranslate = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight, mBottomTextLayoutHeight);
                        ObjectAnimator animatorTranslateDiary = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight, mBottomTextLayoutHeight);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(150);
                        animatorSet.play(animatorTranslate).with(animatorTranslateDiary);
                        animatorSet.start();
                    } else if (view instanceof CustomDragImageView) {
                        Log.d("TAG", "setEditable :CustomDragImageViewtrue");
                        //图片
                        //设置图片控件按钮显示
                        if (mDiaryTextBottomLayout.getVisibility() == View.VISIBLE || mTextPropertyBoard.getVisibility() == View.VISIBLE) {
                            mBottomTextLayout.setVisibility(View.GONE);

                            mTextPropertyBoard.setVisibility(View.GONE);
                            mBottomTextLayout.setVisibility(View.GONE);
                            mColorLayout.setVisibility(View.GONE);
                            mFontGridView.setVisibility(View.GONE);
                            mBottomLayout.setVisibility(View.VISIBLE);
                            mCutoutLayout.setVisibility(View.GONE);
                            //拼图控件置空
                            mCurrentView = null;
                        }
                        mCurrentView = view;
                        // The alpha bar listener is removed while the bar is switched to the newly
                        // selected item.
                        mAlphaSeekBar.setOnSeekBarChangeListener(null);

                        // Photos that are not stickers get the cutout panel with the alpha
                        // controls, while stickers keep the plain bottom layout.
                        if (!((CustomDragImageView) mCurrentView).getSticker()) {
                            mBottomLayout.setVisibility(View.GONE);
                            mCutoutLayout.setVisibility(View.VISIBLE);
                            setUI(2);
                            setImageAlpha();
                        } else {
                            mBottomLayout.setVisibility(View.VISIBLE);
                            mCutoutLayout.setVisibility(View.GONE);
                        }
                    }

                }
            }
        }
    }

    private void setEditText(String textContent) {
        // The placeholder text is shown as an empty box, and the cursor is placed at the end of
        // whatever text is set.
        if ("请输入文字".equals(textContent)) {
            textContent = "";
        }
        mTextEdit.setText(textContent);
        mTextEdit.setSelection(textContent.length());
    }

    private void changeFontState(String fontType) {
        mCurrentFont = fontType;
        for (int i = 0; i < mFontList.size(); i++) {
            // At most one font is marked used, the one whose ttf matches. If none matches, no font
            // is marked.
            if (mFontList.get(i).ttf.equals(fontType)) {
                mFontList.get(i).isUsed = true;
            } else {
                mFontList.get(i).isUsed = false;
            }
        }
        mDiaryFontAdapter.notifyDataSetChanged();
    }



    @Override
    public void onDiaryViewListener(View v) {
        mAlphaSeekBar.setOnSeekBarChangeListener(null);
        mCurrentView = v;
        hideEditText();
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View view = mRootView.getChildAt(i);
            if (view instanceof DragItemInterface) {
                DragItemInterface cpi = (DragItemInterface) view;
                //设置是否显示编辑框
                if (view == v && view instanceof LaceLayout) {
                    cpi.setEditable(true);
                    setImageAlpha();
                } else {
                    cpi.setEditable(false);
                }
            }
        }
    }

    @Override
    public void onDiaryDelViewListener(View v) {
        mRootView.removeView(v);
    }


}
