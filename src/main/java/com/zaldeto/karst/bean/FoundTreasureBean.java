/*
 * Turns a JSON array text into a list of found treasures, keeping only each entry's amount.
 */
package com.zaldeto.karst.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 找到的宝藏(花瓣)：amount 为花瓣个数
 */
public class FoundTreasureBean {
    private int amount;

    public int getAmount() {
        return amount;
    }

    //jsonarray：_id amount treasureGameId treasureType createdAt
    public static List<FoundTreasureBean> parse(String result) {
        List<FoundTreasureBean> list = new ArrayList<FoundTreasureBean>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                FoundTreasureBean bean = new FoundTreasureBean();
                // optInt yields 0 when amount is missing or not a number.
                bean.amount = jsonArray.getJSONObject(i).optInt("amount");
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
