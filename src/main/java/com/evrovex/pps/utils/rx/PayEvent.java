package com.evrovex.pps.utils.rx;

/**
 * 支付结果事件：payType 1微信（code为"0"成功），2支付宝（code为resultStatus，"9000"成功）
 */
public class PayEvent {
    public int payType;
    public String code;

    public PayEvent(int payType, String code) {
        this.payType = payType;
        this.code = code;
    }
}
