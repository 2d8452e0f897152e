/*
 * Creates a new album, or edits the one passed as "special_bean". A trimmed name and a public or
 * private choice are sent as a map to the special API. In edit mode a cover can be picked from
 * SelectCoverActivity. On success the app posts an RxBus event and closes. The success handler
 * writes the new values back into the passed bean, so the edit event carries the updated object.
 */
package com.evrovex.pps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.rx.SpecialCreateEvent;
import com.evrovex.pps.utils.rx.SpecialEditEvent;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * 新建专辑；传入"special_bean"时为编辑该专辑（名称、是否公开、封面）。
 * 成功后发SpecialCreateEvent或SpecialEditEvent（带编辑后的专辑）
 */
public class AddSpecialActivity extends SwipeBaseActivity implements View.OnClickListener {

    private static final int REQUEST_COVER = 1;

    /**
     * Null means create mode; every edit-only path below depends on it being non-null.
     */
    private SpecialEntity.SetListBean mSpecialBean;
    /**
     * Stays null until a cover is picked, in which case no mouldid is sent and the cover is left
     * as it was.
     */
    private SpecialDetailEntity.MouldListBean mCoverBean;

    private EditText mNameET;
    private RadioButton mPublicRB;
    private RadioButton mPrivateRB;
    private ImageView mCoverIV;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_special;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusTextColorDark(true);
        // Read before initUI, because initUI chooses between create and edit layouts based on this
        // value.
        mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special_bean");
        initUI();
    }

    private void initUI() {
        mNameET = (EditText) findViewById(R.id.et_special_name);
        mPublicRB = (RadioButton) findViewById(R.id.rb_public);
        mPrivateRB = (RadioButton) findViewById(R.id.rb_private);
        mCoverIV = (ImageView) findViewById(R.id.iv_cover);
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        findViewById(R.id.tv_title_bar_right).setOnClickListener(this);
        TextView titleTV = (TextView) findViewById(R.id.tv_title_bar_name);

        if (mSpecialBean == null) {
            titleTV.setText(R.string.add_special);
            mPublicRB.setChecked(true);
        } else {
            // 编辑：带出原来的名称、公开状态和封面，封面可从专辑的模板里重选
            titleTV.setText(R.string.edit_special);
            mNameET.setText(mSpecialBean.setname);
            mNameET.setSelection(mNameET.getText().length());
            // ispublic "0" 为仅自己可见
            if (TextUtils.equals("0", mSpecialBean.ispublic)) {
                mPrivateRB.setChecked(true);
            } else {
                mPublicRB.setChecked(true);
            }
            View coverRL = findViewById(R.id.rl_cover);
            coverRL.setVisibility(View.VISIBLE);
            // The cover row is only made visible and clickable in edit mode, so the rl_cover
            // branch in onClick always runs with a non-null mSpecialBean.
            coverRL.setOnClickListener(this);
            ImageUtils.showSquare(this, mSpecialBean.coverimg, mCoverIV);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_bar_left) {
            finish();
        } else if (id == R.id.tv_title_bar_right) {
            save();
        } else if (id == R.id.rl_cover) {
            Intent intent = new Intent(this, SelectCoverActivity.class);
            // The album id lets the cover picker list that album's own templates.
            intent.putExtra("special_id", mSpecialBean.setid);
            startActivityForResult(intent, REQUEST_COVER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SelectCoverActivity返回结果码1，选中的模板在"mould_bean"
        if (requestCode == REQUEST_COVER && resultCode == 1 && data != null) {
            // A result without a bean keeps the previous cover choice.
            SpecialDetailEntity.MouldListBean bean = (SpecialDetailEntity.MouldListBean) data.getSerializableExtra("mould_bean");
            if (bean != null) {
                mCoverBean = bean;
                ImageUtils.showSquare(this, bean.img, mCoverIV);
            }
        }
    }

    private void save() {
        String name = mNameET.getText().toString().trim();
        // Whitespace-only names are rejected after trimming.
        if (TextUtils.isEmpty(name)) {
            CustomToask.showToast(R.string.special_name_hint);
            return;
        }
        // setattr: 1公开，0仅自己可见
        String attr = mPrivateRB.isChecked() ? "0" : "1";
        Map<String, String> map = new HashMap<>();
        // Both requests carry the current user id under "u".
        map.put("u", SPUtils.getUserId());
        map.put("setname", name);
        map.put("setattr", attr);
        if (mSpecialBean == null) {
            addRequest(map);
        } else {
            map.put("setid", mSpecialBean.setid);
            // mouldid is added only when a new cover was picked in this session.
            if (mCoverBean != null) {
                map.put("mouldid", mCoverBean.mid);
            }
            // name and attr are passed along so the success handler can copy exactly what was sent
            // into mSpecialBean.
            editRequest(map, name, attr);
        }
    }

    private void addRequest(Map<String, String> map) {
        Subscription subscription = RetrofitHelper.getSpecialApi().addSpecial(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // busCode "0" means success; any other code shows the server's busMsg and
                    // keeps the screen open so the user can retry.
                    if (TextUtils.equals("0", entity.busCode)) {
                        CustomToask.showToast("专辑创建成功");
                        RxBus.getInstance().post(new SpecialCreateEvent());
                        finish();
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    CustomToask.showNoNetworkToast();
                });
        // The subscription goes into the inherited mSubList.
        mSubList.add(subscription);
    }

    private void editRequest(Map<String, String> map, String name, String attr) {
        Subscription subscription = RetrofitHelper.getSpecialApi().editSpecial(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (TextUtils.equals("0", entity.busCode)) {
                        // 把修改写回专辑，随事件交给专辑详情页
                        mSpecialBean.setname = name;
                        mSpecialBean.ispublic = attr;
                        if (mCoverBean != null) {
                            mSpecialBean.coverimg = mCoverBean.img;
                        }
                        CustomToask.showToast("专辑修改成功");
                        // The event carries the same bean instance that was passed in, now holding
                        // the new name, visibility and, if changed, cover.
                        RxBus.getInstance().post(new SpecialEditEvent(mSpecialBean));
                        finish();
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    CustomToask.showNoNetworkToast();
                });
        mSubList.add(subscription);
    }
}
