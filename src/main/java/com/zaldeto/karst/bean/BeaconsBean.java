/*
 * Holds one treasure point of a hunt: an id and name, the beacon identity (uuid, major, minor), a
 * location, a radius kept as text and an rssi threshold. `name`, `longitude` and `latitude` are
 * public. Longitude, latitude and radius have setters but no getters.
 */
package com.zaldeto.karst.bean;

/**
 * 寻宝活动的藏宝点(iBeacon)；rssi 是能领取宝藏的最低信号强度
 */
public class BeaconsBean {
    private String _id;
    public String name;
    /**
     * Together with major and minor this forms the iBeacon identifier; a matching beacon must
     * agree on all three.
     */
    private String uuid;
    private int major;
    private int minor;
    public double longitude;
    public double latitude;
    private String radius;
    private int rssi;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
