/*
 * Shows a goods item's name and price, lets the user choose WeChat or Alipay, and starts the
 * chosen payment. setContent stores the goods data, the two rows switch mChosePayState, and the
 * confirm button sends the goods to the server and passes the returned signed parameters to the
 * matching payment SDK. Network calls run on the io scheduler and their results come back on the
 * main thread under a pending dialog. Goods code, pay type and order id are written into static
 * fields of PayDataReportManager, and the Alipay outcome is also posted on RxBus.
 */
package com.evrovex.pps.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.alipay.sdk.app.PayTask;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.ClickManager;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.ThreadPoolUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RequestBodyUtils;
import com.evrovex.pps.network.RetrofitHelperTools;
import com.evrovex.pps.network.entity.WXPayEntity;
import com.evrovex.pps.utils.PayDataReportManager;
import com.evrovex.pps.utils.rx.PayEvent;
import com.evrovex.pps.widget.DialogShower;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayChoseDialog extends Dialog {

    /**
     * Host activity, used for the WeChat install check, the pending dialog, the Alipay PayTask and
     * for getting back onto the UI thread.
     */
    private Activity mActivity;

    TextView tvName;
    TextView tvPrice;

    RelativeLayout rlChoseWX;
    ImageView ivChoseWX;

    RelativeLayout rlChoseAli;
    ImageView ivChoseAli;

    /**
     * Filled only by setContent and sent as-is in both payment requests; the price is a whole
     * number that the display divides by 100.
     */
    private String mGoodsName;
    private int mGoodsPrice;
    private String mGoodsCode;

    /**
     * 0 selects WeChat and any other value selects Alipay; because an int field starts at 0,
     * WeChat is the choice until the Alipay row is tapped.
     */
    private int mChosePayState;

    public PayChoseDialog(Activity activity) {
        super(activity, R.style.myDialog);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_chose);
        initUI();
        // A touch outside the dialog does not close it, so the close button or back are the ways
        // out.
        setCanceledOnTouchOutside(false);
    }

    private void initUI() {
        tvName = findViewById(R.id.tv_name);
        tvPrice = findViewById(R.id.tv_price);
        rlChoseWX = findViewById(R.id.rl_chose_wx);
        ivChoseWX = findViewById(R.id.iv_chose_wx);
        rlChoseAli = findViewById(R.id.rl_chose_ali);
        ivChoseAli = findViewById(R.id.iv_chose_ali);

        // Row taps only change the selection; no payment starts until the confirm button is
        // pressed.
        findViewById(R.id.rl_close).setOnClickListener(view -> dismiss());
        findViewById(R.id.ll_wx).setOnClickListener(view -> setChosePayUI(0));
        findViewById(R.id.ll_ali).setOnClickListener(view -> setChosePayUI(1));
        findViewById(R.id.tv_confirm_pay).setOnClickListener(view -> onClickPay(view.getId()));
    }

    /**
     * The text views are bound in onCreate, which a Dialog runs on its first show, so call this
     * after show() or tvName and tvPrice are still null.
     */
    public void setContent(String title,int price, String goodsCode) {
        this.mGoodsName = title;
        this.mGoodsCode = goodsCode;
        this.mGoodsPrice = price;

        tvName.setText(title);
        // Integer division drops the remainder, so a price of 1999 is shown as 19.
        String priceShow = "\uffe5" + (price / 100) + "元";
        tvPrice.setText(priceShow);

        // Static field, so the goods code stays there for reporting after this dialog is gone.
        PayDataReportManager.mGoodsCode = goodsCode;
    }

    private void onClickPay(int viewId) {
        if(ClickManager.isClicked(viewId)){
            if (mChosePayState == 0) {
                // Only the WeChat path checks that the app is installed; the Alipay path goes
                // straight to the server.
                if (UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
                    //微信支付
                    wxPay();
                } else {
                    //未安装微信
                    CustomToask.showToast(R.string.app_non_install);
                }
            } else {
                //支付宝支付
                aliPay();
            }
        }
    }

    private void aliPay() {
        // The server returns a signed order string for this goods item; the client never signs
        // anything itself.
        Map<String, Object> params = new HashMap<>();
        params.put("goodsCode", mGoodsCode);
        params.put("goodsName", mGoodsName);
        params.put("goodsType", mGoodsCode);
        params.put("payPrice", mGoodsPrice);

        // The pending dialog is dismissed in both the success and the error callback, so it never
        // outlives the request.
        final Dialog dialog = DialogShower.showPending(mActivity,false);
        RetrofitHelperTools.getVipApi().aliPay(RequestBodyUtils.getRequestBodyByTools(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        aliPayEntity -> {
                            dialog.dismiss();
                            // A busCode of "0" means the order was created; any other code shows
                            // busMsg, and shows nothing when busMsg is empty.
                            if (TextUtils.equals("0", aliPayEntity.busCode)) {
                                if (!TextUtils.isEmpty(aliPayEntity.param)) {
                                    gotoAliPay(aliPayEntity.param);
                                } else {
                                    CustomToask.showToast("ali param is empty");
                                }
                            } else {
                                if (!TextUtils.isEmpty(aliPayEntity.busMsg)) {
                                    CustomToask.showToast(aliPayEntity.busMsg);
                                }
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            dialog.dismiss();
                            CustomToask.showNoNetworkToast();
                            LogUtil.e("aliPay error:" + throwable);
                        }
                );
    }

    private void gotoAliPay(String alipay) {
        // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a pool thread and
        // only the result handling moves back to the UI thread.
        ThreadPoolUtils.execute(() -> {
            PayTask alipayTask = new PayTask(mActivity);
            final Map<String, String> result = alipayTask.payV2(alipay, true);
            mActivity.runOnUiThread(() -> {
                String resultInfo = result.get("result");
                String resultStatus = result.get("resultStatus");

                LogUtil.e("aliPay resultStatus=" + resultStatus + ",info=" + resultInfo);

                // The pay type is recorded before the order id is parsed, so it is set even when
                // parsing fails.
                PayDataReportManager.mPayType = "ali";
                getOrderId(resultInfo);

                // Only "9000" is treated as success; any other status, null included, shows the
                // failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    CustomToask.showToast("支付成功");
                } else {
                    CustomToask.showToast("支付失败");
                }

                // The raw status is posted for any listener, whether the payment succeeded or not.
                RxBus.getInstance().post(new PayEvent(2, resultStatus));
            });
        });
    }

    //解析支付宝返回的订单号
    private void getOrderId(String resultInfo) {
        // Null or empty input is skipped; a missing key or malformed JSON is logged and leaves the
        // previous mOrderId in place.
        if (!TextUtils.isEmpty(resultInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(resultInfo);
                JSONObject response = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                PayDataReportManager.mOrderId = response.getString("trade_no");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("getOrderId error: " + e);
            }
        }
    }

    private void wxPay() {
        Map<String, Object> params = new HashMap<>();
        params.put("goodsCode", mGoodsCode);
        params.put("goodsName", mGoodsName);
        params.put("goodsType", mGoodsCode);
        params.put("payPrice", mGoodsPrice);

        final Dialog dialog = DialogShower.showPending(mActivity,false);
        RetrofitHelperTools.getVipApi().wxPay(RequestBodyUtils.getRequestBodyByTools(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        wxPayEntity -> {
                            dialog.dismiss();
                            // Success needs busCode "0" and a non-empty param holding the JSON of
                            // WeChat request fields.
                            if (wxPayEntity != null && TextUtils.equals("0", wxPayEntity.busCode)) {
                                if (!TextUtils.isEmpty(wxPayEntity.param)) {
                                    // Every one of the seven keys is required; if one is missing
                                    // getString throws, the catch only prints it, and no payment
                                    // request is sent or toast shown.
                                    try {
                                        JSONObject jsonObject = new JSONObject(wxPayEntity.param);
                                        wxPayEntity.app = jsonObject.getString("app");
                                        wxPayEntity.partner = jsonObject.getString("partner");
                                        wxPayEntity.prepay = jsonObject.getString("prepay");
                                        wxPayEntity.pkg = jsonObject.getString("pkg");
                                        wxPayEntity.nonce = jsonObject.getString("nonce");
                                        wxPayEntity.timestamp = jsonObject.getString("timestamp");
                                        wxPayEntity.sign = jsonObject.getString("sign");

                                        gotoWeiXinPay(wxPayEntity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(wxPayEntity.busMsg)) {
                                        CustomToask.showToast(wxPayEntity.busMsg);
                                    }
                                }
                            } else if (!TextUtils.isEmpty(wxPayEntity.busMsg)) {
                                CustomToask.showToast(wxPayEntity.busMsg);
                            } else if (wxPayEntity != null) {
                                if (!TextUtils.isEmpty(wxPayEntity.busMsg)) {
                                    CustomToask.showToast(wxPayEntity.busMsg);
                                }
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            dialog.dismiss();
                            CustomToask.showNoNetworkToast();
                            LogUtil.e("wxPay error:" + throwable);
                        }
                );
    }

    private void gotoWeiXinPay(WXPayEntity wxPayEntity) {
        // A fresh IWXAPI is created and registered on every payment before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), null);
        api.registerApp("YOUR_WX_APP_ID");

        PayReq payReq = new PayReq();
        //应用ID
        payReq.appId = wxPayEntity.app;
        //合作商号
        payReq.partnerId = wxPayEntity.partner;
        //预支付订单
        payReq.prepayId = wxPayEntity.prepay;
        //扩展字段
        payReq.packageValue = wxPayEntity.pkg;
        //随机字符串
        payReq.nonceStr = wxPayEntity.nonce;
        //时间戳
        payReq.timeStamp = wxPayEntity.timestamp;
        //签名
        payReq.sign = wxPayEntity.sign;

        // The return value of sendReq is not checked, so this method cannot tell whether WeChat
        // opened or whether the payment went through.
        api.sendReq(payReq);

        // The prepay id is recorded as the order id as soon as the request is sent, before any
        // payment outcome is known.
        PayDataReportManager.mOrderId = payReq.prepayId;
        PayDataReportManager.mPayType = "wx";

        LogUtil.e("wx_sendReq");
    }

    private void setChosePayUI(int index) {
        // Tapping the row that is already selected returns here without touching any view.
        if (mChosePayState == index) return;
        mChosePayState = index;

        // Both rows are always restyled together, so exactly one check icon stays visible.
        if (index == 0) {
            rlChoseWX.setBackgroundResource(R.drawable.shape_chose_pay_enable_bg);
            ivChoseWX.setVisibility(View.VISIBLE);

            rlChoseAli.setBackgroundResource(R.drawable.shape_chose_pay_unable_bg);
            ivChoseAli.setVisibility(View.GONE);
        } else {
            rlChoseWX.setBackgroundResource(R.drawable.shape_chose_pay_unable_bg);
            ivChoseWX.setVisibility(View.GONE);

            rlChoseAli.setBackgroundResource(R.drawable.shape_chose_pay_enable_bg);
            ivChoseAli.setVisibility(View.VISIBLE);
        }
    }

}
