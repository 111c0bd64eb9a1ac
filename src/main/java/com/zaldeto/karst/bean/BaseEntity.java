package com.zaldeto.karst.bean;

import java.io.Serializable;

/**
 * The common reply envelope {status, msg}; status "0" is success.
 */
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Status is a string, so success is the text "0", not the number 0.
     */
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

}
