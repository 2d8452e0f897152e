/*
 * Holds a name with two int values, cut and display, all fixed by the one constructor.
 */
package com.evrovex.pps.bean;

public class CutBean {
    public String name;
    public int cut;
    public int display;

    public CutBean(String name, int cut, int display) {
        this.name = name;
        this.cut = cut;
        this.display = display;
    }
}
