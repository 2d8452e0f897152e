/*
 * Names a tab and tags it with an int type.
 */
package com.evrovex.pps.bean;

public class PaintTabEntity {
    public String name;
    public int type;

    public PaintTabEntity(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
