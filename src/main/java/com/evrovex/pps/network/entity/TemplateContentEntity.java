/*
 * Reply holding template content text and its rate, plus status.
 */
package com.evrovex.pps.network.entity;

/**
 * 载入APP内附带模板内容
 */

public class TemplateContentEntity {

    public String content;
    public String rate;
    public String busCode;
    public String busMsg;
}
