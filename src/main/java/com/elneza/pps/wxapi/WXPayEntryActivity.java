/*
 * Receives WeChat's reply after a payment, shows a toast and forwards the error code to
 * Utils.onWXPayResult, then closes itself in every case.
 */
package com.elneza.pps.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.pps.utils.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * @Description 微信支付结果：微信在支付后启动本页，结果经 Utils.onWXPayResult 交给 VIP 页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No app id is given; the instance here is used only to parse the intent WeChat sends.
        mApi = WXAPIFactory.createWXAPI(this, null);
        // handleIntent returns false for an intent it cannot read, and then there is no reply to
        // wait for.
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it rather than the one from launch.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are not handled; only responses are.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only payment responses are reported; any other response type just closes the page.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            CustomToask.showToast(baseResp.errCode == BaseResp.ErrCode.ERR_OK ? "支付成功" : "支付失败");
            // The code goes on as decimal text, e.g. String.valueOf(-2) gives "-2".
            Utils.onWXPayResult(String.valueOf(baseResp.errCode));
        }
        finish();
    }
}
