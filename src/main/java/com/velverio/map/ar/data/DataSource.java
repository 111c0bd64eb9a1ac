package com.velverio.map.ar.data;

import com.velverio.map.ar.ui.Marker;

import java.util.List;

/**
 * 數據源 抽象類
 */
public abstract class DataSource {
    /**
     * 取出數據源: 標誌組
     * @return 標誌清單
     */
    public abstract List<Marker> getMarkers();
}
