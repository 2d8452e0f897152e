/*
 * Serializable filter description. tags starts as an empty list rather than null.
 */
package com.evrovex.pps.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterBean implements Serializable {
    public List<String> tags = new ArrayList<>();
    public int reelId;
    public String reelModel;
    public String reelModelDesc;
    public String filterUri;
}
