/*
 * Keeps up to 20 recent search strings, newest first, and saves the whole list to the preferences
 * as a JSON array of strings after each change. A record that matches an existing one, ignoring
 * case, is moved to the front instead of being added again.
 */
package com.zaldeto.karst.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchRecordData {

    public static class SearchRecordItem {
        SearchRecordItem(String content) {
            this.content = content;
        }
        public final String content;
    }
    private static final int MAX_COUNT = 20;
    private final Context _context;
    
    private List<SearchRecordItem> _searchRecordItems = new ArrayList<SearchRecordItem>();
    
    public void addRecord(String record) {
        SearchRecordItem sameRecord = null;
        for (SearchRecordItem sri: _searchRecordItems) {
            // A moved record keeps its original casing. Example: with "Park" stored, adding "park"
            // moves "Park" to the front.
            if (sri.content.equalsIgnoreCase(record)) {
                sameRecord = sri;
            }
        }
        if (sameRecord != null) {
            _searchRecordItems.remove(sameRecord);
            _searchRecordItems.add(0, sameRecord);
        }
        else {
            SearchRecordItem sr = new SearchRecordItem(record);
            int size = _searchRecordItems.size();
            // At 20 items the oldest, at the end of the list, is dropped before the new record is
            // inserted at index 0.
            if (size >= MAX_COUNT) {
                _searchRecordItems.remove(size - 1);
            }
            _searchRecordItems.add(0, sr);
         }
        try {
            _persistent();
        } catch (JSONException e) {}
    }
    
    public void cleanAllRecord() {
        _searchRecordItems.clear();
        try {
            _persistent();
        } catch (JSONException e) {}
    }
    
    public void cleanOneRecord(int pos) {
        int size = _searchRecordItems.size();
        // An out-of-range position changes nothing and writes nothing.
        if (pos >= 0 && pos < size) {
            _searchRecordItems.remove(pos);
            try {
                _persistent();
            } catch (JSONException e) {}
        }
    }
    
    public int getRecordCount() {
        return _searchRecordItems.size();
    }

    public SearchRecordItem getRecordItem(int pos) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside
        // 0..getRecordCount()-1.
        return _searchRecordItems.get(pos);
    }
    

    public SearchRecordData(Context context) {
        _context = context;
        String searchRecordData = AppPreference.getSearchRecord(_context);
        // Null means nothing has been saved yet. Malformed JSON leaves only the items read before
        // the error.
        if (searchRecordData != null) {
            try {
                _loadPersistedData(searchRecordData);
            } catch (JSONException e) {}
        }
    }
    
    private void _loadPersistedData(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        
        int len = array.length();
        for (int i = 0; i < len; ++i) {
            String content = array.getString(i);
            SearchRecordItem sri = new SearchRecordItem(content);
            _searchRecordItems.add(sri);
        }
    }
    
    public void _persistent() throws JSONException {
        String data = _persistentList();
        AppPreference.setSearchRecord(_context, data);
    }
    
    /**
     * Keeps the list order, so index 0 of the stored array is the newest record.
     */
    private String _persistentList() throws JSONException {
        JSONArray array = new JSONArray();
        for (SearchRecordItem sri : _searchRecordItems) {
            array.put(sri.content);
        }
        return array.toString();
    }
}
