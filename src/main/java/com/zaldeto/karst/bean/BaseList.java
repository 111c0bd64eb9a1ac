package com.zaldeto.karst.bean;

import java.io.Serializable;

/**
 * One entry of a LunTanList / LunTanDetailList reply; nothing reads its fields.
 */
public class BaseList implements Serializable {

    /**
     * Has no fields; only the serialVersionUID keeps its serialized form stable.
     */
    private static final long serialVersionUID = 1L;

}
