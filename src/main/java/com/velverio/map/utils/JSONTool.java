/*
 * Maps JSON text onto the public fields of plain objects by reflection, and writes such objects
 * back to JSON text. Reading handles String, double, long, int and boolean fields, and recurses
 * into field types that implement JSONObjectImp. convert parses an array, optionally taken from a
 * named property, into one new instance per element. The writers build text by string
 * concatenation and call each other for List fields and nested JSONObjectImp values. Errors on
 * single fields are swallowed, so callers get partial results rather than exceptions.
 */
package com.velverio.map.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON变量属性自动填充工具
 */
public class JSONTool {

	/**
	 * Marker type: only field values implementing it are read recursively and written as nested
	 * objects.
	 */
	public interface JSONObjectImp {
	}

	/**
	 * 转换单个JSON对象
	 * @param obj 对象
	 * @param json json
	 * @return 转换后的对象
	 */
	public static Object convertSingleObject(Object obj, String json) {
		if (obj == null || json == null) {
			return obj;
		}
		try {
			Field[] fields = obj.getClass().getFields();
			if (fields == null) {
				return obj;
			}
			JSONObject jsonObject = new JSONObject(json);
			for (Field field : fields) {
				try {
					// get throws for a missing key; the inner catch then skips just this field,
					// leaving its current value.
					Object objValue = jsonObject.get(field.getName());
					if (field.getType() == String.class) {
						field.set(obj, String.valueOf(objValue));
					} else if (field.getType() == double.class) {
						// Values pass through their string form, so JSON 3 becomes 3.0, while
						// "abc" throws and the field is skipped.
						field.set(obj, Double.valueOf(String.valueOf(objValue)));
					} else if (field.getType() == long.class) {
						field.set(obj, Long.valueOf(String.valueOf(objValue)));
					} else if (field.getType() == int.class) {
						field.set(obj, Integer.valueOf(String.valueOf(objValue)));
					} else if (field.getType() == boolean.class) {
						// Boolean.valueOf yields false for any text other than "true" in any
						// letter case.
						field.set(obj, Boolean.valueOf(String.valueOf(objValue)));
					} else {
						// The instance is created before the marker check, so a field type without
						// an accessible no-argument constructor throws and is skipped.
						Object fieldObject = field.getType().newInstance();
						if (fieldObject instanceof JSONObjectImp) {
							// String.valueOf of a nested JSONObject gives its JSON text, which the
							// recursive call parses again.
							convertSingleObject(fieldObject, String.valueOf(objValue));
							field.set(obj, fieldObject);
						}
					}
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
			return obj;
		}
		return obj;
	}

	/**
	 * 将JSON字符串转换为相应对象列表
	 * @param c 对象Class
	 * @param json 字符串
	 * @param propertyName 对象在字符串中的属性名，如：[{"com":"qwerty"}]，将对象和属性名代入后搜索"com"属性
	 * @return 转换后的对象列表
	 */
	@SuppressWarnings("unchecked")
	public static <V> List<V> convert(Class<V> c, String json, String propertyName) {
		// Stays null when c or json is null, or when parsing fails before the list is created.
		List<V> objs = null;
		if (c == null || json == null) {
			return objs;
		}
		try {
			String jsonStr;
			JSONArray jsonArray;
			Field[] fields = c.getFields();
			if (fields == null) {
				return objs;
			}
			jsonStr = json;
			if (propertyName != null) {
				JSONObject jsonObject = new JSONObject(json);
				// Selects an array nested in an object, e.g. "com" picks the array out of
				// {"com":[...]}.
				jsonStr = jsonObject.get(propertyName).toString();
			}
			jsonArray = new JSONArray(jsonStr);
			objs = new ArrayList<V>();
			for (int i = 0; i < jsonArray.length(); i++) {
				V obj = c.newInstance();
				// Each element is added before it is filled.
				objs.add(obj);
				convertSingleObject(obj, jsonArray.getString(i));
			}
		} catch (Exception ex) {
		}
		return objs;
	}

	/**
	 * 将对象转为JSON字符串
	 * @param obj 对象
	 * @return 字符串
	 */
	public static String convertSingleObjectToJson(Object obj) {
		String json = null;
		if (obj == null) {
			return json;
		}
		Field[] fields = obj.getClass().getFields();
		json = "{";
		for (int i = 0; i < fields.length; i++) {
			try {
				Field field = fields[i];
				if (field.getType() == String.class) {
					// A null String is written as an empty string, not as JSON null.
					String temp = field.get(obj) == null ? "" : String.valueOf(field.get(obj));
					// Quotes, backslashes and control characters are escaped.
					temp = JSONObject.quote(temp);
					json += ("\"" + field.getName() + "\":" + temp);
				} else if (field.getType() == double.class) {
					json += ("\"" + field.getName() + "\":" + field.getDouble(obj));
				} else if (field.getType() == long.class) {
					json += ("\"" + field.getName() + "\":" + field.getLong(obj));
				} else if (field.getType() == int.class) {
					json += ("\"" + field.getName() + "\":" + field.getInt(obj));
				} else if (field.getType() == boolean.class) {
					json += ("\"" + field.getName() + "\":" + field.getBoolean(obj));
				} else if (field.getType() == List.class) {
					@SuppressWarnings("unchecked")
					List<Object> listObj = (List<Object>) field.get(obj);
					// A null List makes convertObjectToJson return null, which concatenation
					// writes as the literal null.
					json += ("\"" + field.getName() + "\":" + convertObjectToJson(listObj, null));
				} else {
					Object fieldObject = field.get(obj);
					if (fieldObject instanceof JSONObject) {
						String temp = field.get(obj).toString();
						json += ("\"" + field.getName() + "\":" + temp);
					} else if (fieldObject instanceof JSONArray) {
						String temp = field.get(obj).toString();
						json += ("\"" + field.getName() + "\":" + temp);
					} else if (fieldObject instanceof JSONObjectImp) {
						json += ("\"" + field.getName() + "\":" + convertSingleObjectToJson(fieldObject));
					} else {
						// A skipped field adds nothing; a comma it leaves trailing is dropped at the end.
						continue;
					}
				}
				// The comma depends only on the field index, so a skipped last field leaves a
				// trailing comma.
				if (i < fields.length - 1) {
					json += ",";
				}
			} catch (Exception ex) {
			}
		}
		// Example: int a=1 followed by an unmatched field gives {"a":1, which is trimmed and
		// closed to {"a":1}.
		json = (json.endsWith(",") ? json.substring(0, json.length() - 1) : json) + "}";
		return json;
	}

	/**
	 * 将对象集合转为JSON字符串
	 * @param list 集合
	 * @param propertyName 对象在字符串中的属性名，如：[{"com":"qwerty"}]，将对象和属性名代入后找到"com"属性值并添加进字符串
	 * @return 字符串
	 */
	public static <E> String convertObjectToJson(List<E> list, String propertyName) {
		if (list == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		if (propertyName != null) {
			// With propertyName "com", two elements give {"com":[x,y]}.
			sb.append(new StringBuilder("{\"").append(propertyName).append("\":[").toString());
		} else {
			sb.append("[");
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			E e = list.get(i);
			if (e instanceof JSONObject) {
				sb.append(e.toString());
			} else if (e instanceof JSONObjectImp) {
				sb.append(JSONTool.convertSingleObjectToJson(e));
			} else {
				// Any other element becomes a quoted, escaped toString(), so numbers come out as
				// strings; a null element is written as null.
				sb.append(e == null ? "null" : JSONObject.quote(e.toString()));
			}
			if (i < size - 1) {
				sb.append(",");
			}
		}
		if (propertyName != null) {
			sb.append("]}");
		} else {
			sb.append("]");
		}
		return sb.toString();
	}
}
