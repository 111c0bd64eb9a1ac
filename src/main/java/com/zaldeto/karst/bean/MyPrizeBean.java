/*
 * Models a prize a user holds and builds lists of them from JSON array text. parse reads each
 * element with the lenient opt getters, so a missing key becomes an empty string or zero rather
 * than an error. It also works out overdue by comparing validTo with today's date. Malformed text,
 * or an element that is not an object, stops parsing, and the prizes read before it are returned.
 */
package com.zaldeto.karst.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPrizeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String _id;
    private String prizeId;
    private String prizeTypeId;
    private String name;
    private String description;
    private String icon;
    private String validFrom;
    private String validTo;
    private int exchangeCost;
    /**
     * Not read from JSON; parse sets it true only when validTo is non-empty and sorts before
     * today's date formatted as yyyy-MM-dd.
     */
    private boolean overdue;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(String prizeId) {
        this.prizeId = prizeId;
    }

    public String getPrizeTypeId() {
        return prizeTypeId;
    }

    public void setPrizeTypeId(String prizeTypeId) {
        this.prizeTypeId = prizeTypeId;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public int getExchangeCost() {
        return exchangeCost;
    }

    public void setExchangeCost(int exchangeCost) {
        this.exchangeCost = exchangeCost;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    public static List<MyPrizeBean> parse(String result) {
        List<MyPrizeBean> list = new ArrayList<MyPrizeBean>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Throws JSONException when element i is not an object, which ends the loop; the
                // prizes added before it stay in the list.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MyPrizeBean prizeBean = new MyPrizeBean();
                prizeBean.set_id(jsonObject.optString("_id"));
                prizeBean.setPrizeId(jsonObject.optString("prizeId"));
                prizeBean.setPrizeTypeId(jsonObject.optString("prizeTypeId"));
                prizeBean.setName(jsonObject.optString("name"));
                prizeBean.setDescription(jsonObject.optString("description"));
                prizeBean.setIcon(jsonObject.optString("icon"));
                prizeBean.setValidFrom(jsonObject.optString("validFrom"));
                prizeBean.setValidTo(jsonObject.optString("validTo"));
                prizeBean.setExchangeCost(jsonObject.optInt("exchangeCost"));
                // This is a plain string comparison, so it follows date order only when validTo
                // begins with a yyyy-MM-dd date. For example, if validTo has month 01 and today
                // has month 02 in the same year, validTo sorts first and overdue is true. A
                // validTo that matches today's date but has extra trailing text sorts after today,
                // so it is not overdue. An empty validTo, which is what a missing key gives, is
                // never overdue. Today is formatted in the device's default time zone.
                prizeBean.setOverdue(!prizeBean.getValidTo().isEmpty()
                        && prizeBean.getValidTo().compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0);
                list.add(prizeBean);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, so the list may be empty or partial but is never
        // null.
        return list;
    }
}
