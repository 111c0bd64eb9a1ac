/*
 * Holds one state name as a bean with a getter and a setter.
 */
package com.zaldeto.karst.bean;

/**
 * 省份（city.json中的State）
 */
public class WholeCityEntity {
    private String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
