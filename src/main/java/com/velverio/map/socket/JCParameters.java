/*
 * Gathers string and numeric values by key in a HashMap and copies them into a new JSONObject on
 * request; adding an existing key replaces its earlier value.
 */
package com.velverio.map.socket;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JCParameters {

    private Map<String,Object> _dic = new HashMap<String,Object>();

    public JCParameters()
    {

    }

    public void add(String key,String value)
    {
        _dic.put(key,value);
    }

    public void add(String key,int value)
    {
        _dic.put(key,value);
    }

    public void add(String key,long value)
    {
        _dic.put(key,value);
    }

    public void add(String key,double value)
    {
        _dic.put(key,value);
    }

    public void remove(String key)
    {
        _dic.remove(key);
    }

    public JSONObject getJson() throws JSONException {
        // Each call builds a fresh object, so later add or remove calls don't change one already
        // returned; key order follows the HashMap, not insertion.
        JSONObject ret = new JSONObject();

        for (String key : _dic.keySet()){
            Object obj = _dic.get(key);
            ret.put(key,obj);
        }

        return ret;
    }

    public boolean isEmpty()
    {
        return _dic.size()==0;
    }

}
