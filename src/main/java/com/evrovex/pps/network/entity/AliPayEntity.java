/*
 * Payment reply that adds a param string to BaseEntity's busCode/busMsg status.
 */
package com.evrovex.pps.network.entity;

/**
 * 支付宝支付
 */
public class AliPayEntity extends BaseEntity {

    public String param;
}
