/*
 * Extends BaseEntity with a list of BaseList items in data; the getter returns the stored list
 * itself, not a copy.
 */
package com.zaldeto.karst.bean;

import java.util.List;

public class LunTanList extends BaseEntity {

    private static final long serialVersionUID = 1L;
    private List<BaseList> data;

    public List<BaseList> getData() {
        return data;
    }

    public void setData(List<BaseList> data) {
        this.data = data;
    }

}
