/*
 * A JSON object whose permitted keys and their types come from a Fields schema that maps each
 * field name to a TYPE name. loadData fills it from a JSON object or a database cursor, converting
 * each field by its type. The cursor form also builds a display annotation by substituting field
 * values into a format. getCV turns the stored values back into ContentValues for a database
 * write. BLOB fields and unrecognised type names are skipped by all three conversions.
 */
package com.velverio.map.core.attribute;

import android.content.ContentValues;
import android.database.Cursor;

import com.velverio.map.core.attribute.Fields.TYPE;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Attributes extends JSONObject {
	private Fields _fields;
	private String _annotation;
	private String _annotationFormat;

	public Attributes(Fields fields) {
		this(fields, null);
	}

	public Attributes(Fields fields, String annotationFormat) {
		this._fields = fields;
		this._annotationFormat = annotationFormat;
	}

	public Fields getFields() {
		return _fields;
	}

	/**
	 * Rejects keys absent from the schema, but does not check the value against the field's type.
	 */
	public void addValue(String key, Object val) throws JSONException {
		if (!_fields.has(key)) {
			throw new JSONException("attr has not that field");
		}
		put(key, val);
	}

	public String getAnnotationFormat() {
		return _annotationFormat;
	}

	public String getAnnotation() {
		return _annotation;
	}

	public Object getValue(String key) throws JSONException {
		if (!_fields.has(key)) {
			throw new JSONException("attr has not that field");
		}
		// JSONObject.get throws JSONException when a schema field has no value yet.
		return get(key);
	}
	
	/**
	 * A schema field that is missing from data, or not convertible to its type, makes the JSON
	 * getters throw, leaving earlier fields already stored.
	 */
	public void loadData(JSONObject data) throws JSONException{
			Iterator<?> keys=_fields.keys();
			String name=null;
			String typeString=null;
			while (keys.hasNext()) {
				name=keys.next().toString();
				typeString=_fields.getString(name);
				if (typeString.equals(TYPE.TEXT.toString())) {
					String val = data.getString(name);
					put(name, val);
				} else if (typeString.equals(TYPE.INTEGER.toString())) {
					int val = data.getInt(name);
					put(name, val);
				} else if (typeString.equals(TYPE.LONG.toString())) {
					long val = data.getLong(name);
					put(name, val);
				} else if (typeString.equals(TYPE.DOUBLE.toString())) {
					double val = data.getDouble(name);
					put(name, val);
				}
			}
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException for a schema field with no matching
	 * column.
	 */
	public void loadData(Cursor data) throws JSONException {
		boolean annoExpect = false;
		String[] annoSeg = null;
		if (_annotationFormat != null) {
			// Split on single spaces, and the segments are later joined with no separator, so
			// spaces vanish: format "$floor - $room" with floor "3" and room "Lobby" yields
			// "3-Lobby".
			annoSeg = _annotationFormat.split(" ");
			annoExpect = true;
		}

		Iterator<?> keys = _fields.keys();
		String name = null;
		String typeString = null;

		while (keys.hasNext()) {
			name = keys.next().toString();
			typeString = _fields.getString(name);
			if (annoExpect) {
				// replace "$field" placeholders in the annotation format with the column value
				for (int i = 0, len = annoSeg.length; i < len; i++) {
					String tag = annoSeg[i];
					// Only segments equal to the whole "$name" are replaced; "$name," stays
					// literal, as do segments naming no field.
					if (tag.equals("$" + name)) {
						int idx = data.getColumnIndexOrThrow(name);
						String val = data.getString(idx);
						annoSeg[i] = val;
					}
				}
			}

			if (typeString.equals(TYPE.TEXT.toString())) {
				String val = data.getString(data.getColumnIndexOrThrow(name));
				put(name, val);
			} else if (typeString.equals(TYPE.INTEGER.toString())) {
				int val = data.getInt(data.getColumnIndexOrThrow(name));
				put(name, val);
			} else if (typeString.equals(TYPE.LONG.toString())) {
				long val = data.getLong(data.getColumnIndexOrThrow(name));
				put(name, val);
			} else if (typeString.equals(TYPE.DOUBLE.toString())) {
				double val = data.getDouble(data.getColumnIndexOrThrow(name));
				put(name, val);
			}
		}
		if (annoExpect) {
			StringBuilder sb = new StringBuilder();
			for (String anno : annoSeg) {
				sb.append(anno);
			}
			// _annotation stays null when no format was given.
			_annotation = sb.toString();
		}
	}

	public ContentValues getCV() throws JSONException {
		ContentValues cv = new ContentValues();
		Iterator<?> keys = _fields.keys();
		String name = null;
		String typeString = null;
		while (keys.hasNext()) {
			name = keys.next().toString();
			typeString = _fields.getString(name);
			// A field with no stored value, or one not convertible to its type, throws here and is
			// left out of the result rather than failing the whole conversion.
			try {
				if (typeString.equals(TYPE.TEXT.toString())) {
					String val = getString(name);
					cv.put(name, val);
				} else if (typeString.equals(TYPE.INTEGER.toString())) {
					int val = getInt(name);
					cv.put(name, val);
				} else if (typeString.equals(TYPE.LONG.toString())) {
					long val = getLong(name);
					cv.put(name, val);
				} else if (typeString.equals(TYPE.DOUBLE.toString())) {
					double val = getDouble(name);
					cv.put(name, val);
				}
			} catch (JSONException e) {
			}
		}
		return cv;
	}
}
