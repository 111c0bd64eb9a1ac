/*
 * Models a treasure tied to a set of beacons and builds one from JSON object text. parse fills the
 * scalar fields with opt getters. It then converts each element of the beacons array into a
 * BeaconsBean and installs the finished list in one assignment. When the beacons array is missing
 * or an element is malformed, the scalar fields already read are kept and the beacon list is left
 * as it started.
 */
package com.zaldeto.karst.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreasureBean {
    private String _id;
    private String name;
    private String description;
    private String prizeTypeId;
    /**
     * Stored as text; optString turns a numeric JSON value into its decimal string, so 5 becomes
     * "5".
     */
    private String prizeAmount;
    private String lucky;
    /**
     * optBoolean yields false when offswitch is missing or cannot be read as a boolean.
     */
    private boolean offswitch;
    /**
     * Starts empty, so a treasure whose beacons fail to parse still holds a non-null list; the
     * setter can replace it with any list, including null.
     */
    private List<BeaconsBean> beaconsBeans = new ArrayList<BeaconsBean>();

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrizeTypeId() {
        return prizeTypeId;
    }

    public void setPrizeTypeId(String prizeTypeId) {
        this.prizeTypeId = prizeTypeId;
    }

    public String getPrizeAmount() {
        return prizeAmount;
    }

    public void setPrizeAmount(String prizeAmount) {
        this.prizeAmount = prizeAmount;
    }

    public String getLucky() {
        return lucky;
    }

    public void setLucky(String lucky) {
        this.lucky = lucky;
    }

    public boolean isOffswitch() {
        return offswitch;
    }

    public void setOffswitch(boolean offswitch) {
        this.offswitch = offswitch;
    }

    public List<BeaconsBean> getBeaconsBeans() {
        return beaconsBeans;
    }

    public void setBeaconsBeans(List<BeaconsBean> beaconsBeans) {
        this.beaconsBeans = beaconsBeans;
    }

    public static TreasureBean parse(String result) {
        TreasureBean treasureBean = null;
        //jsonobject：_id  beacons  name description prizeTypeId  prizeAmount  lucky  offswitch
        try {
            // Although declared null above, the bean is built first inside the try and nothing
            // before this line can throw, so parse never returns null.
            treasureBean = new TreasureBean();
            JSONObject jsonObject = new JSONObject(result);
            treasureBean.set_id(jsonObject.optString("_id"));
            treasureBean.setName(jsonObject.optString("name"));
            treasureBean.setDescription(jsonObject.optString("description"));
            treasureBean.setPrizeTypeId(jsonObject.optString("prizeTypeId"));
            treasureBean.setPrizeAmount(jsonObject.optString("prizeAmount"));
            treasureBean.setLucky(jsonObject.optString("lucky"));
            treasureBean.setOffswitch(jsonObject.optBoolean("offswitch"));

            // Throws JSONException when beacons is missing or not an array, which the catch
            // handles.
            JSONArray jsonArrayBeacon = jsonObject.getJSONArray("beacons");

            List<BeaconsBean> listBeans = new ArrayList<BeaconsBean>();// 接收返回的list

            for (int i = 0; i < jsonArrayBeacon.length(); i++) {
                // Each array element wraps the beacon under a "beacon" key; an element without it
                // throws JSONException.
                JSONObject jsonObjectBeacon = jsonArrayBeacon.getJSONObject(i).getJSONObject("beacon");
                BeaconsBean beaconsBean = new BeaconsBean();
                beaconsBean.set_id(jsonObjectBeacon.optString("_id"));
                beaconsBean.setName(jsonObjectBeacon.optString("name"));
                beaconsBean.setUuid(jsonObjectBeacon.optString("uuid"));
                // major, minor and rssi default to 0 when absent.
                beaconsBean.setMajor(jsonObjectBeacon.optInt("major"));
                beaconsBean.setMinor(jsonObjectBeacon.optInt("minor"));
                // optDouble returns NaN, not 0, for a missing longitude or latitude, so a check
                // against 0 does not detect absence.
                beaconsBean.setLongitude(jsonObjectBeacon.optDouble("longitude"));
                beaconsBean.setLatitude(jsonObjectBeacon.optDouble("latitude"));
                beaconsBean.setRadius(jsonObjectBeacon.optString("radius"));
                beaconsBean.setRssi(jsonObjectBeacon.optInt("rssi"));
                listBeans.add(beaconsBean);
            }
            // Runs only after every element has parsed. If element 2 of 3 fails, the first beacon
            // is discarded and the initial empty list remains.
            treasureBean.setBeaconsBeans(listBeans);
            return treasureBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, returning the bean with the scalars read so far.
        return treasureBean;
    }
}
