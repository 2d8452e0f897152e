/*
 * Upload reply returning a mid alongside busCode and busMsg.
 */
package com.evrovex.pps.network.entity;

/**
 * 上传模板
 */
public class UploadTemplateEntity {

    public String busCode;
    public String mid;
    public String busMsg;
}
