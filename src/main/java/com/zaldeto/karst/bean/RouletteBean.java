/*
 * Models a roulette with an entry cost and three prize tiers, and builds one from JSON object
 * text. Each tier is a prize type id, a type name and an amount. parse copies the top-level
 * scalars first, then reads the nested tier objects from first to third. Any JSONException is
 * caught, so callers always get a bean and must inspect its fields to tell a complete parse from a
 * partial one.
 */
package com.zaldeto.karst.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each tier is stored flat as three fields prefixed by its position (frist, second, third), not as
 * a nested object.
 */
public class RouletteBean {
    private String _id;
    private String name;
    private String description;
    private int cost;
    // 一等奖
    private String fristPrizeTypeId;
    private String fristPrizeTypeName;
    private int fristPrizeAmount;
    // 二等奖
    private String secondPrizeTypeId;
    private String secondPrizeTypeName;
    private int secondPrizeAmount;
    // 三等奖
    private String thirdPrizeTypeId;
    private String thirdPrizeTypeName;
    private int thirdPrizeAmount;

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

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getFristPrizeTypeId() {
        return fristPrizeTypeId;
    }

    public void setFristPrizeTypeId(String fristPrizeTypeId) {
        this.fristPrizeTypeId = fristPrizeTypeId;
    }

    public String getFristPrizeTypeName() {
        return fristPrizeTypeName;
    }

    public void setFristPrizeTypeName(String fristPrizeTypeName) {
        this.fristPrizeTypeName = fristPrizeTypeName;
    }

    public int getFristPrizeAmount() {
        return fristPrizeAmount;
    }

    public void setFristPrizeAmount(int fristPrizeAmount) {
        this.fristPrizeAmount = fristPrizeAmount;
    }

    public String getSecondPrizeTypeId() {
        return secondPrizeTypeId;
    }

    public void setSecondPrizeTypeId(String secondPrizeTypeId) {
        this.secondPrizeTypeId = secondPrizeTypeId;
    }

    public String getSecondPrizeTypeName() {
        return secondPrizeTypeName;
    }

    public void setSecondPrizeTypeName(String secondPrizeTypeName) {
        this.secondPrizeTypeName = secondPrizeTypeName;
    }

    public int getSecondPrizeAmount() {
        return secondPrizeAmount;
    }

    public void setSecondPrizeAmount(int secondPrizeAmount) {
        this.secondPrizeAmount = secondPrizeAmount;
    }

    public String getThirdPrizeTypeId() {
        return thirdPrizeTypeId;
    }

    public void setThirdPrizeTypeId(String thirdPrizeTypeId) {
        this.thirdPrizeTypeId = thirdPrizeTypeId;
    }

    public String getThirdPrizeTypeName() {
        return thirdPrizeTypeName;
    }

    public void setThirdPrizeTypeName(String thirdPrizeTypeName) {
        this.thirdPrizeTypeName = thirdPrizeTypeName;
    }

    public int getThirdPrizeAmount() {
        return thirdPrizeAmount;
    }

    public void setThirdPrizeAmount(int thirdPrizeAmount) {
        this.thirdPrizeAmount = thirdPrizeAmount;
    }

    //jsonobject：_id、name、description、cost、firstClass、secondClass、thirdClass
    public static RouletteBean parse(String result) {
        // Created before the try, so the method never returns null; if result is not valid JSON,
        // every field keeps its Java default.
        RouletteBean bean = new RouletteBean();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optString yields an empty string for a missing key, while a field the parse never
            // reaches stays null. So an empty _id means the key was absent, and a null tier id
            // means parsing stopped earlier.
            bean.set_id(jsonObject.optString("_id"));
            bean.setName(jsonObject.optString("name"));
            bean.setDescription(jsonObject.optString("description"));
            // A missing or non-numeric cost becomes 0.
            bean.setCost(jsonObject.optInt("cost"));

            // getJSONObject throws JSONException when firstClass is absent, which the catch below
            // handles, so the bean is returned with the fields set so far.
            JSONObject firstClass = jsonObject.getJSONObject("firstClass");
            bean.setFristPrizeTypeId(firstClass.optString("prizeTypeId"));
            bean.setFristPrizeTypeName(firstClass.optString("prizeTypeName"));
            bean.setFristPrizeAmount(firstClass.optInt("prizeAmount"));

            // Tiers are filled in order, so a missing secondClass leaves the first tier set and
            // the later tiers at their defaults.
            JSONObject secondClass = jsonObject.getJSONObject("secondClass");
            bean.setSecondPrizeTypeId(secondClass.optString("prizeTypeId"));
            bean.setSecondPrizeTypeName(secondClass.optString("prizeTypeName"));
            bean.setSecondPrizeAmount(secondClass.optInt("prizeAmount"));

            // Example: input with firstClass and secondClass but no thirdClass stops here.
            // thirdPrizeTypeId and thirdPrizeTypeName stay null and thirdPrizeAmount stays 0,
            // while the first two tiers are filled.
            JSONObject thirdClass = jsonObject.getJSONObject("thirdClass");
            bean.setThirdPrizeTypeId(thirdClass.optString("prizeTypeId"));
            bean.setThirdPrizeTypeName(thirdClass.optString("prizeTypeName"));
            bean.setThirdPrizeAmount(thirdClass.optInt("prizeAmount"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The bean itself carries no error flag; the printed stack trace is the only record that
        // parsing failed.
        return bean;
    }

}
