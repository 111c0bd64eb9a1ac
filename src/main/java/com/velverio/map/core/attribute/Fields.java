/*
 * Schema kept as a JSON object mapping each field name to its TYPE name, which Attributes reads to
 * convert values; adding a name twice overwrites its type.
 */
package com.velverio.map.core.attribute;

import org.json.JSONException;
import org.json.JSONObject;

public class Fields extends JSONObject {
	public static enum TYPE{TEXT,INTEGER,LONG,DOUBLE,BLOB};
	public static final String KEY_NAME="name";
	public static final String KEY_TYPE="type";

	public Fields(){
		super();
	}
	
	public Fields(String json) throws JSONException{
		super(json);
	}
	
	public void addField(String name,TYPE type) throws JSONException{
		put(name, type.toString());
	}
}
