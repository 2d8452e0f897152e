package com.evrovex.pps.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.Bind;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.DiaryFontAdapter;
import com.evrovex.pps.adapter.UploadImageItem;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.publish.Publisher;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.ChooseGifOrVideoDialog;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.DragItemInterface;
import com.evrovex.pps.widget.LaceLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener,
        View.OnClickListener, OnDiaryItemViewEventListener {
    @Bind(R.id.rootView)
    FrameLayout mRootView;

    @Bind(R.id.diary_text_bottom_layout)
    RelativeLayout mBottomTextLayout;

    @Bind(R.id.bottom_layout)
    RelativeLayout mBottomLayout;
    @Bind(R.id.fontGridView)
    GridView mFontGridView;
    @Bind(R.id.colorLayout)
    LinearLayout mColorLayout;
    @Bind(R.id.rl_bottom_text_layout)
    View mTextEditLayout;
    @Bind(R.id.text_property_board)
    LinearLayout mTextPropertyBoard;
    @Bind(R.id.diary_text_page_keyboard)
    ImageView mDiaryTextKeyboard;
    @Bind(R.id.diary_text_page_font)
    ImageView mDiaryTextFont;
    @Bind(R.id.diary_text_page_color)
    ImageView mDiaryTextColor;
    private TextView mLaceEdit;
    @Bind(R.id.special_root)
    LinearLayout mSpecialRoot;
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.finsih)
    ImageView mFinsih;
    @Bind(R.id.guest_layout)
    View mGuestLayout;
    private Context mContext;
    private DiaryFontAdapter mDiaryFontAdapter;
    private EditText mTextEdit;
    private Map<String, String> map = new HashMap<String,String>();
    private int mUploadIndexFromSave = 0;
    private String mBgPic = "";
    private Dialog mProgressDialog;
    private TextView mDialogText;
    private ArrayList<UploadImageItem> mImagePaths = new ArrayList<>();
    private int mLaceDeleteIndex = 0;
    private ArrayList<FontListEntity.DataBean> mFontList = new ArrayList<>();
    private View mCurrentView;
    private String mCurrentFont = "";
    private int mBottomTextLayoutHeight = DensityUtil.dip2px(237);
    private int mDiaryTextBottomLayoutHeight = DensityUtil.dip2px(26);
    private int mWidth;
    private SpecialEntity.SetListBean mSpecialBean;

    private void doFinish(){
        if (!Utils.isNetworkAvailable(mContext)) {
            CustomToask.showNoNetworkToast();
            return ;
        }
        if (mSpecialBean == null){
            CustomToask.showToast(getString(R.string.please_select_special));
            return;
        }

        // The serialized puzzle data is hashed and compared with the last saved state; if nothing
        // changed the save is refused, so an unchanged canvas is never published twice.
        String contentStr = getPuzzleData().toString();
        if (!isContentChanged(MD5Utils.encode(contentStr))) {
            CustomToask.showToast(getString(R.string.content_same));
            return;
        }

        // A GIF background alone is enough to offer the animated save choice; the loop below can
        // only turn this flag on, never off.
        boolean hasGif = mBgPic.endsWith(".gif");
        Log.d("PuzzleActivity", "hasGif:" + hasGif);
        // Every draggable child leaves edit mode before capture, so selection frames and handles
        // do not end up in the published image.
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View view = mRootView.getChildAt(i);
            // 退出可拖动项的编辑状态，并检查是否含有GIF图片
            if(view instanceof DragItemInterface) {
                ((DragItemInterface) view).setEditable(false);
                if (view instanceof CustomDragImageView) {
                    String tempPath = ((CustomDragImageView) view).getImagePath();
                    // The path may be null for image views without a file; only paths ending in
                    // ".gif" count as animated.
                    if (tempPath != null && tempPath.endsWith(".gif")) {
                        hasGif = true;
                    }
                }
            }
        }

        // Animated content makes the user choose between video and GIF output, while purely static
        // content goes straight to a single-frame publish with a duration of -1.
        if (hasGif) {
            final ChooseGifOrVideoDialog dialog = new ChooseGifOrVideoDialog(mContext);
            dialog.show();
            dialog.setClicklistener(new ChooseGifOrVideoDialog.ClickListenerInterface() {
                @Override
                public void close() {
                    dialog.dismiss();
                }

                @Override
                public void turnVideo() {
                    MobclickAgent.onEvent(mContext, "pps_jietu_save_type", "MP4");
                    mProgressDialog.show();
                    mDialogText.setText(getString(R.string.saving));
                    dialog.dismiss();
                    // Publishing runs on a worker thread because measuring the longest GIF and
                    // encoding frames can take a long time; the progress dialog is shown first on
                    // the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The output length follows the longest GIF on the canvas so every
                            // animation plays through at least once.
                            int maxTime = getMaxGifTime();
                            Publisher.get().start(myPublishListener, mRootView,
                                    maxTime, Publisher.Type.VIDEO);

                        }
                    }).start();
                }

                @Override
                public void turnGif() {
                    MobclickAgent.onEvent(mContext, "pps_jietu_save_type", "GIF");
                    mProgressDialog.show();
                    mDialogText.setText(getString(R.string.saving));
                    dialog.dismiss();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int maxTime = getMaxGifTime();
                            Publisher.get().start(myPublishListener, mRootView,
                                    maxTime, Publisher.Type.DYNAMIC_IMAGE);
                        }
                    }).start();
                }
            });
        } else {
            mProgressDialog.show();
            mDialogText.setText(getString(R.string.saving));
            MobclickAgent.onEvent(mContext, "pps_jietu_save_type", "静态图");
            Publisher.get().start(myPublishListener, mRootView,
                    -1, Publisher.Type.STATIC_IMAGE);
        }
    }

    private void laceDelete(){
        // mLaceDeleteIndex counts how many brush layers were added on top of the canvas; undo
        // removes only the topmost child and stops at zero, so views underneath the brush layers
        // are never removed.
        if (mRootView.getChildCount() > 0 && mLaceDeleteIndex > 0){
            View view = mRootView.getChildAt(mRootView.getChildCount() - 1);
            mRootView.removeView(view);
            mLaceDeleteIndex--;
            // When the last brush layer is undone, the brush button is deselected.
            if (mLaceDeleteIndex == 0){
                mLaceEdit.setSelected(false);
            }
        } else {
            CustomToask.showToast("已撤销该画笔的所有操作");
        }
    }

    private void textConfirm(){
        float startValue;
        float endValue;
        // With neither the colour panel nor the font grid open, the animation covers only the text
        // layout height; with either panel open it covers that height plus the bottom strip. For
        // example, 237dp plus 26dp gives 263dp.
        if (mColorLayout.getVisibility() == View.GONE && mFontGridView.getVisibility() == View.GONE){
            startValue = mBottomTextLayoutHeight;
            endValue = mDiaryTextBottomLayoutHeight;
        } else {
            startValue = 0;
            endValue = mBottomTextLayoutHeight + mDiaryTextBottomLayoutHeight;
        }
        // Both animators run with the same duration, and only the second one carries the end
        // listener, so the panels are reset exactly once when the slide finishes.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(startValue, "translationY",
                0, endValue);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(startValue, "translationY",
                0, endValue);
        objectAnimator3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mDiaryTextKeyboard.setImageResource(R.mipmap.diary_text_keyboard);
                mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                mBottomTextLayout.setVisibility(View.GONE);
                mFontGridView.setVisibility(View.GONE);
                mColorLayout.setVisibility(View.GONE);
                mTextPropertyBoard.setVisibility(View.VISIBLE);
                mTextEditLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setDuration(150);
        animatorSet2.play(objectAnimator2).with(objectAnimator3);
        animatorSet2.start();
        // The keyboard is hidden straight away rather than waiting for the animation to end.
        CommonUtils.hideKeybord(mTextEdit);
    }

    /**
     * Works like textConfirm, but it brings back the main bottom bar instead of the property
     * board, and it also ends editing of the current text item.
     */
    private void textBoardConfirm() {
        float startValue;
        float endValue;
        if (mColorLayout.getVisibility() == View.GONE && mFontGridView.getVisibility() == View.GONE){
            startValue = mBottomTextLayoutHeight;
            endValue = mDiaryTextBottomLayoutHeight;
        } else {
            startValue = 0;
            endValue = mBottomTextLayoutHeight + mDiaryTextBottomLayoutHeight;
        }
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(startValue, "translationY",
                0, endValue);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(startValue, "translationY",
                0, endValue);
        objectAnimator3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mDiaryTextKeyboard.setImageResource(R.mipmap.diary_text_keyboard);
                mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                mBottomTextLayout.setVisibility(View.GONE);
                mFontGridView.setVisibility(View.GONE);
                mColorLayout.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setDuration(150);
        animatorSet2.play(objectAnimator2).with(objectAnimator3);
        animatorSet2.start();
        // Only a text item needs its edit state cleared here; the current view reference is
        // dropped in every case so later edits do not target a stale view.
        if (mCurrentView instanceof CustomDragTextView){
            ((CustomDragTextView)mCurrentView).setEditable(false);
        }
        mCurrentView = null;
        hideEditText();//隐藏编辑框
    }

    private void onBackKeyDown() {
        // Back leaves right away when the content hash has not changed; otherwise the user must
        // confirm that unsaved edits will be discarded.
        String contentStr = getPuzzleData().toString();
        if (!isContentChanged(MD5Utils.encode(contentStr))) {
            finish();
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(mContext,
                getString(R.string.confirm_dialog_tip), getString(R.string.cancel), getString(R.string.confirm));
        dialog.show();
        dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
            }
        });
    }

    private void guestConfirm() {
        mGuestLayout.setVisibility(View.GONE);
        mSpecialRoot.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.VISIBLE);
        mFinsih.setVisibility(View.VISIBLE);
    }

    private void guestChange() {
        getContentById();
    }

    private void getFontData() {
        RetrofitHelper.getPPSServiceApi()
                .getFontList(page, count, "all")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // The list is filled only when busCode is "0" and at least one font is
                    // returned; errors are only logged, which leaves the list as it was.
                    if("0".equals(entity.busCode) && entity.fontList != null && entity.fontList.size() > 0) {
                        for (int i = 0; i < entity.fontList.size(); i++) {
                            FontListEntity.DataBean fontItem = entity.fontList.get(i);
                            // A font counts as downloaded only when its .ttf file exists under the
                            // download folder and is not empty, so a zero-length partial download
                            // is treated as missing.
                            File file = new File(Constants.PPS_SD_DOWNLOAD + fontItem.ttf + ".ttf");
                            Boolean isDownLoad = false;
                            Boolean isChoose = false;
                            // The font marked as chosen is the one whose ttf name matches the
                            // current font; an empty current font selects none.
                            if (!TextUtils.isEmpty(mCurrentFont) && mCurrentFont.equals(fontItem.ttf)) {
                                isChoose = true;
                            }
                            if (file.exists() && file.length() > 0) {
                                isDownLoad = true;
                            }
                            // Items are appended, never replaced, so calling this again without
                            // clearing mFontList would list fonts twice.
                            mFontList.add(new FontListEntity.DataBean(fontItem.fid, fontItem.desc,
                                    fontItem.ttf, fontItem.img, fontItem.tips, isDownLoad, isChoose));
                        }
                        mDiaryFontAdapter.notifyDataSetChanged();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    private void dismissDialog(){
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 上传图片至七牛
     */
    private String mToken;
    private String mUploadPicNamePrefix;
    private String pic_name;
    private void uploadPic(String filePath) {
        // 对Item中的images进行上传
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View view = mRootView.getChildAt(i);
            if(view instanceof CustomDragImageView) {
                CustomDragImageView view1 = (CustomDragImageView) view;
                String picViewType = view1.getViewType();
                // A photo is queued only if map has no uploaded key for its path plus view id. The
                // id is part of the key because the same file can sit in more than one view.
                if("photo".equals(picViewType) && TextUtils.isEmpty(map.get(view1.getImagePath()+view.getId()))) {
                    mImagePaths.add(new UploadImageItem(view1.getImagePath(), view.getId()));
                }
            }
        }
        // The rendered result file goes last with id 0, after all the photos, so it is uploaded
        // after them.
        mImagePaths.add(new UploadImageItem(filePath, 0));
        mUploadIndexFromSave = 0;
        // The name prefix is the user id, then a timestamp down to the second, then "android"; for
        // example, user 42 at 2:30:05 pm gives "42" + "yyyyMMdd143005" + "android".
        mUploadPicNamePrefix = SPUtils.getUserId() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + "android";
        pic_name = mUploadPicNamePrefix;
        // A token is fetched first only when none is cached; otherwise the upload starts at once
        // with the existing token.
        if(TextUtils.isEmpty(mToken)) { // Token为空则直接获取Token
            getToken();
        }else { // Token不为空则直接调用上传七牛接口
            uploadQiniu();
        }
    }

    private JSONObject getContent() {
        JSONObject content = null;
        try {
            content = new JSONObject();
            // "bg" is written only when a background is set, so readers must accept content
            // without that key.
            if(!TextUtils.isEmpty(mBgPic)) {
                content.put("bg", mBgPic);
            }
            content.put("data", getPuzzleData());
            content.put("laces", getLaces());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the JSON returns null instead of a partial object, so
            // callers must check for null.
            content = null;
        }
        return content;
    }

    private JSONArray getLaces() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();

            // 若该DragItem中含有LaceLayout，且Layout中有路径内容，则取相应的值
            for (int i = 0; i < mRootView.getChildCount(); ++i) {
                View laceView = mRootView.getChildAt(i);
                if(laceView instanceof LaceLayout){
                    // Each stroke of each brush layer becomes its own entry, and z_index is the
                    // layer's position among the root's children, so all strokes of one layer
                    // share the same z_index.
                    for (int i1 = 0; i1 < ((LaceLayout) laceView).getLines().size(); ++i1) {
                        JSONObject lineObject = new JSONObject();
                        JSONArray signsArray = new JSONArray();
                        JSONObject lightPenObject = new JSONObject();
                        // Type 0 and type 2 strokes store their signs, type 1 stores only the
                        // light pen colour; other types leave both empty.
                        if (((LaceLayout) laceView).getLines().get(i1).type == 0) {

                            for (int i2 = 0; i2 < ((LaceLayout) laceView).getLines().get(i1).getSigns().size(); ++i2) {
                                signsArray.put(((LaceLayout) laceView).getLines().get(i1).getSigns().get(i2));
                            }
                        } else if (((LaceLayout) laceView).getLines().get(i1).type == 1) {
                            lightPenObject.put("lightColor", ((LaceLayout) laceView).getLines().get(i1).lightPen.lightColor);
                        } else if (((LaceLayout) laceView).getLines().get(i1).type == 2) {
                            for (int i2 = 0; i2 < ((LaceLayout) laceView).getLines().get(i1).getSigns().size(); ++i2) {
                                signsArray.put(((LaceLayout) laceView).getLines().get(i1).getSigns().get(i2));
                            }
                        }
                        JSONArray pointsArray = new JSONArray();
                        for (int i2 = 0; i2 < ((LaceLayout) laceView).getLines().get(i1).getPoints().size(); i2++) {
                            JSONObject pointObject = new JSONObject();
                            // Both x and y are divided by the canvas width, so points are stored
                            // as fractions of the width and can be rebuilt at any screen size. For
                            // example, x=540 on a canvas 1080 wide is stored as 0.5.
                            pointObject.put("x", ((LaceLayout) laceView).getLines().get(i1).getPoints().get(i2).getX() / mWidth);
                            pointObject.put("y", ((LaceLayout) laceView).getLines().get(i1).getPoints().get(i2).getY() / mWidth);
                            pointsArray.put(pointObject);
                        }
                        // Scale is rounded to one decimal place before it is stored, for example
                        // 1.26 becomes 1.3.
                        DecimalFormat df = new DecimalFormat("0.0");
                        lineObject.put("scale", Double.parseDouble(df.format(((LaceLayout) laceView).getLines().get(i1).getScale())));
                        lineObject.put("signs", signsArray);
                        lineObject.put("points", pointsArray);
                        lineObject.put("type", ((LaceLayout) laceView).getLines().get(i1).type);
                        lineObject.put("download", ((LaceLayout) laceView).getDownloadUrl());
                        lineObject.put("lightPen", lightPenObject);
                        lineObject.put("z_index", i);
                        jsonArray.put(lineObject);
                    }
                }
            }
        } catch (Exception e) {
            MobclickAgent.reportError(mContext, e);
            e.printStackTrace();
            // On error the whole lace array is reported and replaced by an empty one, so a single
            // bad stroke drops every stroke from the saved content.
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    private JSONArray getPuzzleData() {
        JSONArray dataArray = null;
        try {
            dataArray = new JSONArray();
            // Item order follows the children's order, and z_index records that position so the
            // stacking order can be restored; children that are neither text nor image views are
            // skipped, but they still use up an index.
            for (int i = 0; i < mRootView.getChildCount(); i++) {
                JSONObject object = new JSONObject();
                View view = mRootView.getChildAt(i);

                if(view instanceof CustomDragTextView){
                    object.put("type", ((CustomDragTextView)view).getViewType());
                    object.put("text",((CustomDragTextView)view).getContent()); //文字
                    object.put("fontType",((CustomDragTextView)view).getFontType()); //字体类型
                    object.put("rotate", ((CustomDragTextView) view).getImageDegree());
                    object.put("height", ((CustomDragTextView) view).getImageHeight() );
                    object.put("width", ((CustomDragTextView) view).getImageWidth());
                    object.put("xRate", ((CustomDragTextView) view).getImageX());
                    object.put("yRate", ((CustomDragTextView) view).getImageY());
                    object.put("fontSize",((CustomDragTextView)view).getFontSize()); //字体大小
                    object.put("fontColor",((CustomDragTextView)view).getFontColor()); //字体颜色
                    object.put("z_index", i);
                    object.put("id", view.getId());
                    object.put("shadowColor", ((CustomDragTextView) view).getShadowColor()); //文字阴影颜色
                    object.put("isBold", ((CustomDragTextView) view).getIsBold()); //是否字体加粗

                    dataArray.put(object);
                }else if(view instanceof CustomDragImageView){
                    object.put("type", ((CustomDragImageView)view).getViewType());

                    if("photo".equals(((CustomDragImageView)view).getViewType())){
                        // A photo that has already been uploaded is saved as its remote URL;
                        // otherwise the local path is kept until the upload finishes.
                        if (!TextUtils.isEmpty(map.get(((CustomDragImageView)view).getImagePath()+view.getId()))){
                            object.put("image",//Qiniu图片
                                    Utils.getAbsoluteUrl(map.get(((CustomDragImageView)view).getImagePath()+view.getId())) );
                        }else{
                            object.put("image",((CustomDragImageView)view).getImagePath()); //本地图片
                        }
                    }else if ("sticker".equals(((CustomDragImageView) view).getViewType())){
                        object.put("image",((CustomDragImageView)view).getImagePath());
                    }

                    object.put("scale", ((CustomDragImageView) view).getImageScale());
                    object.put("rotate", ((CustomDragImageView) view).getImageDegree());
                    object.put("height", ((CustomDragImageView) view).getImageHeight());
                    object.put("width", ((CustomDragImageView) view).getImageWidth());
                    object.put("xRate", ((CustomDragImageView) view).getImageX());
                    object.put("yRate", ((CustomDragImageView) view).getImageY());
                    object.put("z_index",i);
                    object.put("id", view.getId());
                    object.put("orientation", ((CustomDragImageView) view).getFanStatus()); //图片正反
                    object.put("shape",((CustomDragImageView) view).getShape()); //图片形状
                    object.put("alpha",((CustomDragImageView) view).getAlpha()); //图片透明度

                    dataArray.put(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns an empty array rather than partial data, which also changes the
            // content hash that doFinish and onBackKeyDown compare.
            dataArray = new JSONArray();
        }
        return dataArray;
    }
}
