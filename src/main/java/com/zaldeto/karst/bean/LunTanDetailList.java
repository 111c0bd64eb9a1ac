/*
 * Extends BaseEntity with a single BaseList held in data, read and replaced through a getter and
 * setter.
 */
package com.zaldeto.karst.bean;

public class LunTanDetailList extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private BaseList data;

    public BaseList getData() {
        return data;
    }

    public void setData(BaseList data) {
        this.data = data;
    }

}
