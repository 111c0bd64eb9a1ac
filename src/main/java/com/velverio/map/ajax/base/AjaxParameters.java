/*
 * Holds request parameters as a string-to-string map, turning numbers into text with
 * String.valueOf, so a later add under the same key replaces the earlier value. getJSON builds a
 * flat JSON object whose values are all strings, and addAll copies another instance's entries over
 * this one's.
 */
package com.velverio.map.ajax.base;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AjaxParameters {
    private Map<String, String> _dic = new HashMap<String, String>();

    public void add(String key, String value) {
        _dic.put(key, value);
    }

    public void add(String key, int value) {
        _dic.put(key, String.valueOf(value));
    }

    public void add(String key, long value) {
        _dic.put(key, String.valueOf(value));
    }

    public void add(String key, double value) {
        // String.valueOf keeps the decimal part, so 3.0 is stored as "3.0", not "3".
        _dic.put(key, String.valueOf(value));
    }

    public void remove(String key) {
        _dic.remove(key);
    }

    /**
     * This is the map's live entry view, so removing through it changes these parameters.
     */
    public final Set<Map.Entry<String, String>> getEntries() {
        return _dic.entrySet();
    }

    public String getValue(String key) {
        return _dic.get(key);
    }

    public String getJSON() {
        JSONObject json = new JSONObject();

        for (Map.Entry<String, String> entry : _dic.entrySet()) {
            String key = entry.getKey();//key值
            String value = entry.getValue();//value值

            // A key that put rejects is printed and skipped; the remaining keys are still written.
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json.toString();
    }

    public int size() {
        return _dic.size();
    }

    public void addAll(AjaxParameters parameters) {
        Iterator<Map.Entry<String, String>> iter = parameters.getEntries().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();//key值
            String value = entry.getValue();//value值

            // Keys already present take the incoming value.
            _dic.put(key, value);
        }
    }

    public void clear() {
        _dic.clear();
    }
}
