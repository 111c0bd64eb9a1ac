/*
 * Turns JSON response strings from the session socket into plain result objects that callers read
 * field by field. Each constructor that takes a string parses it, stores the JCResult status code,
 * and only when that code is 0 fills its data from the top-level object or from the JCArray array.
 * Those string constructors report parse problems through JCResult as ERROR_JSON rather than
 * throwing, so callers check the status instead of catching exceptions. Profile parsing fills its
 * public fields by reflection, matching each field name to the JSON key of the same name. A
 * location result's map and position values are what a later location request copies back to the
 * server.
 */
package com.velverio.map.socket;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JC Session Result - Based on JC Session Protocol
 *
 */
public class JCSessionResult {
    // MARK: - UI Error
    public static final int ERROR_JSON = 0x0400;
    /**
     * Together with ERROR_JSON, these are local codes written into JCResult beside the server's
     * own codes: ERROR_JSON for text that fails to parse or lacks a required key, ERROR_NULL for a
     * success status whose JCArray is empty.
     */
    public static final int ERROR_NULL = 0x0401;

    // MARK: - Define
    public static final String FIELD_JCUUID = "JCUUID";
    /**
     * JCResult serves both as the status key and as the name skipped during reflective profile
     * filling, so it must equal the field name exactly.
     */
    public static final String FIELD_JCResult = "JCResult";
    public static final String FIELD_JCARRAY = "JCArray";
    public static final String FIELD_JCMapMask = "JCMapMask";
    public static final String FIELD_JCObjMask = "JCObjMask";
    public static final String FIELD_JCObjId = "JCObjId";
    public static final String FIELD_JCX = "JCX";
    public static final String FIELD_JCY = "JCY";
    public static final String FIELD_JCZ = "JCZ";
    public static final String FIELD_JCImage = "JCImage";

    // MARK: - Result
    /* Verify */
    public static class JCSessionResultToken {
        public int JCResult;    // int case for success

        /**
         * Any JSON error, including a missing JCResult key, leaves ERROR_JSON; otherwise the
         * server's code is kept unchanged.
         */
        public JCSessionResultToken(String responseJsonString) {
            try {
                JSONObject json = new JSONObject(responseJsonString);
                int result = json.getInt(JCSessionResult.FIELD_JCResult);
                this.JCResult = result;
            }
            catch (JSONException exception) {
                this.JCResult = ERROR_JSON;
            }
        }
    }

    /* Profile */
    public static class JCSessionResultProfile {
        /**
         * Field names double as JSON keys for the reflective constructors, so renaming a field
         * changes which key it reads, and adding a public field makes that key required.
         */
        public int JCVer;
        public String JCAuthor;
        public String JCProjectName;
        public String JCDescription;
        public long JCCreateTime;
        public double JCLatitude;
        public double JCLongitude;
        public double JCAltitude;
        public double JCBearing;
        public double JCPitch;
        public double JCRoll;
        public double JCTop;
        public double JCBottom;
        public double JCLeft;
        public double JCRight;
        public double JCFront;
        public double JCBack;
        public double JCScaleX;
        public double JCScaleY;
        public double JCOffsetX;
        public double JCOffsetY;
        public double JCPathGrid;
        public long JCMapMask;
        public long JCObjMask;
        public long JCObjId;
        public int JCResult;
        
        /**
         * Map coordinates are world coordinates divided by the scale: xWorld 50 with JCScaleX 2.5
         * gives 20; a scale of 0 yields infinity or NaN rather than an exception.
         */
        public double getMapX(double xWorld) {
            return xWorld / this.JCScaleX;
        }

        public double getMapY(double yWorld) {
            return yWorld / this.JCScaleY;
        }

        /**
         * Inverse of getMapX: 20 times JCScaleX 2.5 gives back 50.
         */
        public double getWorldX(double xMap) {
            return xMap * this.JCScaleX;
        }

        public double getWorldY(double yMap) {
            return yMap * this.JCScaleY;
        }

        /**
         * Holds only identifiers; every other field keeps its default of 0 or null, and JCResult
         * stays 0.
         */
        public JCSessionResultProfile(long mapMask, long objMask, long objId) {
            this.JCMapMask = mapMask;
            this.JCObjMask = objMask;
            this.JCObjId = objId;
        }

        /**
         * Builds one profile per JCArray element when the status is 0; a non-zero status gives an
         * empty list, and an error partway stops the loop but keeps profiles already added, so
         * failure and an empty reply look the same to the caller.
         */
        public static List<JCSessionResultProfile> getSubProfiles(String jsonString) {
            List<JCSessionResultProfile> profiles = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(jsonString);
                int result = json.getInt(JCSessionResult.FIELD_JCResult);
                if (result == 0) {
                    JSONArray array = json.getJSONArray(JCSessionResult.FIELD_JCARRAY);
                    int count = array.length();
                    for (int c = 0; c < count; c++) {
                        JSONObject item = array.getJSONObject(c);
                        // Each element must carry every profile key, or the whole remaining array
                        // is skipped.
                        JCSessionResultProfile profile = new JCSessionResultProfile(item);
                        profiles.add(profile);
                    }
                }
            }
            catch (Exception exception) {
                // nothing
            }
            return profiles;
        }

        /**
         * For each public field except JCResult, the same-named key is read and converted through
         * its string form, so both 3 and "3" fill an int, while 12.5 for JCVer fails
         * Integer.valueOf. A missing key makes obj.get throw, and JCResult is left at 0.
         */
        public JCSessionResultProfile(JSONObject obj) throws Exception {
            Field[] fields = this.getClass().getFields();
            for(Field field : fields) {
                try {
                    String key = field.getName();
                    if (key.equals(JCSessionResult.FIELD_JCResult)) {
                        continue;
                    }
                    Object value = obj.get(key);
                    if (field.getType() == String.class) {
                        field.set(this, String.valueOf(value));
                    }
                    else if (field.getType() == double.class) {
                        field.set(this, Double.valueOf(String.valueOf(value)));
                    }
                    else if (field.getType() == long.class) {
                        field.set(this, Long.valueOf(String.valueOf(value)));
                    }
                    else if (field.getType() == int.class) {
                        field.set(this, Integer.valueOf(String.valueOf(value)));
                    }
                } catch (Exception e) {
                    // Rethrowing means one bad field aborts the whole object instead of skipping
                    // that field.
                    throw e;
                }
            }
        }

        /**
         * Reads only the first JCArray element with the same per-field conversion as the
         * JSONObject constructor. A status of 0 with an empty array sets ERROR_NULL, a non-zero
         * status is copied, and any failure sets ERROR_JSON while leaving fields filled before the
         * failure in place.
         */
        public JCSessionResultProfile(String jsonString) {
            try {
                JSONObject json = new JSONObject(jsonString);
                int result = json.getInt(JCSessionResult.FIELD_JCResult);
                if (result == 0) {
                    JSONArray array = json.getJSONArray(JCSessionResult.FIELD_JCARRAY);
                    int count = array.length();
                    if (count > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        Field[] fields = this.getClass().getFields();
                        for(Field field : fields) {
                            try {
                                String key = field.getName();
                                if (key.equals(JCSessionResult.FIELD_JCResult)) {
                                    continue;
                                }
                                Object value = obj.get(key);
                                if (field.getType() == String.class) {
                                    field.set(this, String.valueOf(value));
                                }
                                else if (field.getType() == double.class) {
                                    field.set(this, Double.valueOf(String.valueOf(value)));
                                }
                                else if (field.getType() == long.class) {
                                    field.set(this, Long.valueOf(String.valueOf(value)));
                                }
                                else if (field.getType() == int.class) {
                                    field.set(this, Integer.valueOf(String.valueOf(value)));
                                }
                            } catch (Exception e) {
                                // The rethrown exception reaches the outer catch, which turns it
                                // into ERROR_JSON.
                                throw e;
                            }
                        }
                    }
                    else {
                        this.JCResult = ERROR_NULL;
                    }
                }
                else {
                    this.JCResult = result;
                }
            }
            catch (Exception exception) {
                this.JCResult = ERROR_JSON;
            }
        }
    }

    /* Map Images */
    public static class JCSessionResultBaseImg {
        public String JCImage;
        public int JCResult;    // int case for success

        /**
         * Unlike the profile, the image is taken from the last array element: with three entries
         * it reads index 2. A missing JCImage key ends in ERROR_JSON.
         */
        public JCSessionResultBaseImg(String jsonString) {
            try {
                JSONObject json = new JSONObject(jsonString);
                int result = json.getInt(JCSessionResult.FIELD_JCResult);
                if (result == 0) {
                    JSONArray array = json.getJSONArray(JCSessionResult.FIELD_JCARRAY);
                    int count = array.length();
                    if (count > 0) {
                        JSONObject imgInfo = array.getJSONObject(count - 1);
                        this.JCImage = imgInfo.getString(JCSessionResult.FIELD_JCImage);
                    }
                    else {
                        this.JCResult = ERROR_NULL;
                    }
                }
                else {
                    this.JCResult = result;
                }
            }
            catch (JSONException exception) {
                this.JCResult = ERROR_JSON;
            }
        }
    }

    /* Map Location - RSSI */
    public static class JCSessionResultLocation {
        public int JCResult;
        public long JCMapMask;
        public long JCObjMask;
        public long JCObjId;
        public double JCX;
        public double JCY;
        public double JCZ;
        public long[] idArray;
        public int[] rssiArray;

        /**
         * Position fields are stored before JCArray is read, so a missing or malformed array sends
         * control to the catch, which overwrites JCResult with ERROR_JSON even though the position
         * is already filled. A non-zero status returns at once, leaving position values at 0 and
         * both arrays null.
         */
        public JCSessionResultLocation(String  jsonString) {
            try {
                JSONObject json = new JSONObject(jsonString);
                this.JCResult = json.getInt("JCResult");

                if (this.JCResult == 0) {
                    this.JCMapMask = json.getLong(FIELD_JCMapMask);
                    this.JCObjMask = json.getLong(FIELD_JCObjMask);
                    this.JCObjId = json.getLong(FIELD_JCObjId);
                    this.JCX = json.getDouble(FIELD_JCX);
                    this.JCY = json.getDouble(FIELD_JCY);
                    this.JCZ = json.getDouble(FIELD_JCZ);
                }
                else {
                    return;
                }

                JSONArray Arr = json.getJSONArray("JCArray");

                if (Arr != null) {
                    int Len = Arr.length();
                    // The two arrays are parallel: index i in each describes the same JCArray
                    // entry, and both have the array's length.
                    idArray = new long[Len];
                    rssiArray = new int[Len];
                    for (int i = 0; i < Len; i++) {
                        JSONObject t = Arr.getJSONObject(i);
                        idArray[i] = t.getLong("JCObjId");
                        rssiArray[i] = t.getInt("JCRSSI");
                    }
                } else {
                    return;
                }
            } catch (JSONException e) {
                this.JCResult = JCSessionResult.ERROR_JSON;
            }
        }
    }

    /* Parents */
    public static class JCSessionResultMapParents {
        public int JCResult;
        public long JCObjMask;
        public long JCObjId;

        /**
         * On success the parent's mask and id are read; a non-zero status leaves both at 0, and a
         * missing key sets ERROR_JSON.
         */
        public JCSessionResultMapParents(String  jsonString) {
            try {
                JSONObject json = new JSONObject(jsonString);
                this.JCResult = json.getInt("JCResult");

                if (this.JCResult == 0) {
                    this.JCObjMask = json.getLong(FIELD_JCObjMask);
                    this.JCObjId = json.getLong(FIELD_JCObjId);
                } else {
                    return;
                }
            } catch (JSONException e) {
                this.JCResult = JCSessionResult.ERROR_JSON;
            }
        }
    }

    /* Map Target */
    public static class Target {
        public String JCUUID;
        public double JCX;
        public double JCY;
        public double JCZ;

        /**
         * All four keys are required; the catch rethrows unchanged so the failure reaches
         * JCSessionResultTarget, which records ERROR_JSON.
         */
        public Target(JSONObject json) throws JSONException {
            try {
                this.JCUUID = json.getString(FIELD_JCUUID);
                this.JCX = json.getDouble(FIELD_JCX);
                this.JCY = json.getDouble(FIELD_JCY);
                this.JCZ = json.getDouble(FIELD_JCZ);
            }
            catch (JSONException exception) {
                throw exception;
            }
        }
    }

    /* Result for targets. */
    public static class JCSessionResultTarget {
        public int JCResult;
        public Target[] JCArray;

        /**
         * A success status with an empty JCArray leaves JCArray null rather than setting
         * ERROR_NULL, so callers must check for null. A bad element sets ERROR_JSON and leaves
         * later slots of the array null.
         */
        public JCSessionResultTarget(String jsonString) {
            try {
                JSONObject json = new JSONObject(jsonString);
                this.JCResult = json.getInt(JCSessionResult.FIELD_JCResult);
                if (this.JCResult == 0) {
                    JSONArray array = json.getJSONArray(JCSessionResult.FIELD_JCARRAY);
                    int count = array.length();
                    if (count > 0) {
                        this.JCArray = new Target[count];
                        for (int c = 0; c < count; c++) {
                            JSONObject item = array.getJSONObject(c);
                            JCArray[c] = new Target(item);
                        }
                    }
                }
            }
            catch (JSONException exception) {
                this.JCResult = JCSessionResult.ERROR_JSON;
            }
        }
    }
}
