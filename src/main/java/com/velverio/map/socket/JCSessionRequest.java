package com.velverio.map.socket;

import com.velverio.map.utils.JSONTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JC Session Protocol - base on Json format
 *
 */
public class JCSessionRequest {
    // MARK: - Instance
    /**
     * Get target json value.
     *
     * @param req   JCSessionRequest*.
     *
     * @return notation string.
     */
    public static String getRequest(JSONTool.JSONObjectImp req) {
        // Serializes the request's public fields into one JSON object string; every request class
        // below implements JSONTool.JSONObjectImp so it can be passed here.
        return JSONTool.convertSingleObjectToJson(req);
    }

    /// MARK: - Enum
    /* Users */
    public static enum JCUSER {
        DBase,      // database manage
        Map,        // map info
        Location,   // location utility
    }

    /* Operations */
    public static enum JCOPERATE {
        Token,      // verify
        Add,        // add new data
        Delete,     // delete data
        Modify,     // modify data
        Query,      // query data
        RSSI,       // request beacon RSSI location
        Acceleration,   // request acceleration location
        Close,      // close socket request
    }
    
    /* Object */
    public static enum JCOBJECT {
        Cursor,     // cursor operate
        Label,      // label operate
        MapCursor,  // map cursor operate
        MapLabel,   // map label operate
        MapParents, // map parents object
    }

    /* Tables */
    public static enum JCTABLE {
        Profile,
        Image,
        Layers,
        LayerClass,
        Feature,
        PathPoints,
        PathEdges,
    }

    /// MARK: - Request
    /**
     * Socket 請求
     * {
     *      JCOperate,  // JCOPERATE
     *      JCUser,     // JCUSER
     *      ...
     * }
     *
     */
    private static String _str(Object obj) {
        // Enum values go on the wire by their constant name, so renaming any JCUSER, JCOPERATE,
        // JCOBJECT or JCTABLE constant changes the protocol text.
        return obj.toString();
    }

    /* Verify */
    public static class JCSessionRequestToken implements JSONTool.JSONObjectImp {
        public String JCOperate;    // String -> JCOPERATE.Token
        public String JCUser;       // String -> JCUSER.*
        public String JCToken;

        /**
         * The token request sends the verify operation for the given user; the reply is read by
         * JCSessionResult.JCSessionResultToken.
         */
        public JCSessionRequestToken(JCUSER user, String token) {
            this.JCOperate = _str(JCOPERATE.Token);
            this.JCUser = _str(user);
            this.JCToken = token;
        }
    }

    /* Query */
    /**
     * 表格操作請求
     * {
     *      JCUser,     // String -> JCUSER
     *      JCOperate,  // String -> JCOPERATE
     *      JCTable,    // String -> JCTABLE
     *      JCObjMask,  // long
     *      JCObjId,    // long
     *      JCArray,    // JSONArray -> JCParameter JSONObject
     *      JCSelectSet,    // JSONArray -> String
     * }
     */
    public static class JCSessionRequestQueryTable implements JSONTool.JSONObjectImp {
        public String JCUser;           // String -> JCUSER
        public String JCOperate;        // String -> JCOPERATE
        public String JCTable;          // String -> JCTABLE
        public long JCObjMask = 0;      // long
        public long JCObjId = 0;        // long
        public JSONArray JCArray;       // JSONArray -> JCParameter JSONObject
        public JSONArray JCSelectSet;   // JSONArray -> String

        /**
         * Always a DBase query. A null parameters or fields array yields an empty JSON array, not
         * a missing key.
         */
        public JCSessionRequestQueryTable(long mask, long objId, JCTABLE table, String[] fields, JCParameters[] parameters) {
            this.JCUser = _str(JCUSER.DBase);
            this.JCOperate = _str(JCOPERATE.Query);
            this.JCTable = _str(table);
            this.JCObjMask = mask;
            this.JCObjId = objId;
            this.JCArray = new JSONArray();
            if (parameters != null) {
                for (JCParameters parameter : parameters) {
                    try {
                        // A parameter whose getJson throws JSONException is dropped silently, so
                        // the sent filter list can be shorter than the input array.
                        this.JCArray.put(parameter.getJson());
                    } catch (JSONException e) { }
                }
            }
            // JCSelectSet lists the column names to return, in the given order.
            this.JCSelectSet = new JSONArray();
            if (fields != null) {
                for (String field : fields) {
                    this.JCSelectSet.put(field);
                }
            }
        }
    }

    /* Insert */
    /**
     * @brief 表格新增請求
     * {
     *      JCUser,     // String -> JCUSER
     *      JCOperate,  // String -> JCOPERATE
     *      JCTable,    // String -> JCTABLE
     *      JCObjMask,  // long
     *      JCObjId,    // long
     *      JCArray,    // JSONArray -> JCParameter JSONObject
     * }
     * 
     * Note: JCObject* only for JCTABLE.Feature!
     */
    public static class JCSessionRequestInsertTable implements JSONTool.JSONObjectImp {
        public String JCUser;           // String -> JCUSER
        public String JCOperate;        // String -> JCOPERATE
        public String JCTable;          // String -> JCTABLE
        public long JCObjMask = 0;      // long
        public long JCObjId = 0;        // long
        public JSONArray JCArray;       // JSONArray -> JCParameter JSONObject

        public JCSessionRequestInsertTable(long mask, long objId, JCTABLE table, JSONArray pairs) {
            this.JCUser = _str(JCUSER.DBase);
            this.JCOperate = _str(JCOPERATE.Add);
            this.JCTable = _str(table);
            // Object mask and id are only sent for the Feature table; every other table always
            // sends 0 for both, whatever the caller passed.
            if (JCTABLE.Feature == table) {
                this.JCObjMask = mask;
                this.JCObjId = objId;
            }
            else {
                this.JCObjMask = 0;
                this.JCObjId = 0;
            }
            // The caller's array is stored by reference, so changing it before serialization
            // changes what is sent.
            this.JCArray = pairs;
        }
    }

    /* Delete */
    /**
     * @brief 表格刪除請求
     * {
     *      JCUser,     // String -> JCUSER
     *      JCOperate,  // String -> JCOPERATE
     *      JCTable,    // String -> JCTABLE
     *      JCObjMask,  // long
     *      JCObjId,    // long
     *      JCArray,    // JSONArray -> JCParameter JSONObject
     * }
     * 
     * Note: JCObject* only for JCTABLE.Feature!
     */
    public static class JCSessionRequestDeleteTable implements JSONTool.JSONObjectImp {
        public String JCUser;           // String -> JCUSER
        public String JCOperate;        // String -> JCOPERATE
        public String JCTable;          // String -> JCTABLE
        public long JCObjMask = 0;      // long
        public long JCObjId = 0;        // long
        public JSONArray JCArray;       // JSONArray -> JCParameter JSONObject

        /**
         * Object mask and id follow the same Feature-only rule as insert.
         */
        public JCSessionRequestDeleteTable(long mask, long objId, JCTABLE table, JSONObject parameter) {
            this.JCUser = _str(JCUSER.DBase);
            this.JCOperate = _str(JCOPERATE.Delete);
            this.JCTable = _str(table);
            if (JCTABLE.Feature == table) {
                this.JCObjMask = mask;
                this.JCObjId = objId;
            }
            else {
                this.JCObjMask = 0;
                this.JCObjId = 0;
            }
            this.JCArray = new JSONArray();
            // The single delete condition is wrapped in a one-element JCArray so the request keeps
            // the same shape as query.
            this.JCArray.put(parameter);
        }
    }

    /* Modify */
    /**
     * @brief 表格修改請求
     * {
     *      JCUser,         // String -> JCUSER
     *      JCOperate,      // String -> JCOPERATE
     *      JCTable,        // String -> JCTABLE
     *      JCObjMask,      // long
     *      JCObjId,        // long
     *      JCArray,        // JSONArray -> JCParameter JSONObject
     *      JCUpdateSet,    // JSONObject
     * }
     * 
     * Note: JCObject* only for JCTABLE.Feature!
     */
    public static class JCSessionRequestUpdateTable implements JSONTool.JSONObjectImp {
        public String JCUser;           // String -> JCUSER
        public String JCOperate;        // String -> JCOPERATE
        public String JCTable;          // String -> JCTABLE
        public long JCObjMask = 0;      // long
        public long JCObjId = 0;        // long
        public JSONArray JCArray;       // JSONArray -> JCParameter JSONObject
        public JSONObject JCUpdateSet;  // JSONObject

        /**
         * Object mask and id follow the same Feature-only rule as insert.
         */
        public JCSessionRequestUpdateTable(long mask, long objId, JCTABLE table, JSONObject parameter, JSONObject updateSet) {
            this.JCUser = _str(JCUSER.DBase);
            this.JCOperate = _str(JCOPERATE.Modify);
            this.JCTable = _str(table);
            if (JCTABLE.Feature == table) {
                this.JCObjMask = mask;
                this.JCObjId = objId;
            }
            else {
                this.JCObjMask = 0;
                this.JCObjId = 0;
            }
            this.JCArray = new JSONArray();
            // JCArray holds the single match condition and JCUpdateSet holds the new column
            // values.
            this.JCArray.put(parameter);
            this.JCUpdateSet = updateSet;
        }
    }

    /* Profile */
    /**
     * @brief 離線專案之基本資訊請求
     * {
     *      JCOperate,  // String -> JCOPERATE
     *      JCUser,     // String -> JCUSER
     *      JCTable,    // String -> JCTABLE
     *      JCObjMask,  // long
     *      JCObjId,    // long
     *      JCArray,    // PIDS -> JCObjMask, JCObjId
     * }
     */
    public static class JCSessionRequestProfile implements JSONTool.JSONObjectImp {
        public String JCOperate;        // String -> JCOPERATE
        public String JCUser;           // String -> JCUSER
        public String JCTable;          // String -> JCTABLE
        public long JCObjMask = 0;      // long
        public long JCObjId = 0;        // long
        public List<JSONTool.JSONObjectImp> JCArray;  // PIDS -> JCObjMask, JCObjId

        /**
         * This form leaves the top-level JCObjMask and JCObjId at 0 and puts the ids inside
         * JCArray as one PIDS entry.
         */
        public JCSessionRequestProfile(long mask, long objId) {
            this.JCUser = _str(JCUSER.DBase);
            this.JCOperate = _str(JCOPERATE.Query);
            this.JCTable = _str(JCTABLE.Profile);
            this.JCArray = new ArrayList<JSONTool.JSONObjectImp>();
            this.JCArray.add(new PIDS(mask, objId));
        }

        /**
         * The sub flag is never read; only the parameter list picks this form. It sets the
         * top-level ids and sends an empty JCArray, and the reply is parsed by
         * JCSessionResultProfile.getSubProfiles.
         */
        public JCSessionRequestProfile(boolean sub, long mask, long objId) {
            this.JCObjMask = mask;
            this.JCObjId = objId;
            this.JCUser = _str(JCUSER.DBase);
            this.JCOperate = _str(JCOPERATE.Query);
            this.JCTable = _str(JCTABLE.Profile);
            this.JCArray = new ArrayList<JSONTool.JSONObjectImp>();
        }

        /**
         * Inner, non-static class, so a PIDS can only be created through a JCSessionRequestProfile
         * instance.
         */
        public class PIDS implements JSONTool.JSONObjectImp {
            public long JCObjMask;   // long
            public long JCObjId;     // long

            public PIDS(long mask, long objId) {
                this.JCObjMask = mask;
                this.JCObjId = objId;
            }
        }
    }

    /* Parents */
    /**
     * @brief 取得 Feature 對應 Layer
     * {
     *      JCOperate,  // String -> JCOPERATE
     *      JCUser,     // String -> JCUSER
     *      JCObject,   // String -> JCOBJECT
     *      JCObjMask,  // long
     *      JCObjId,    // long
     * }
     */
    public static class JCSessionRequestMapParents implements JSONTool.JSONObjectImp {
        public String JCOperate;    // String -> JCOPERATE
        public String JCUser;       // String -> JCUSER
        public String JCObject;     // String -> JCOBJECT
        public long JCObjMask;      // long
        public long JCObjId;        // long

        /**
         * Asks the Map user for the parent of the given object; the reply is read by
         * JCSessionResultMapParents.
         */
        public JCSessionRequestMapParents(long mask, long objId) {
            this.JCOperate = _str(JCOPERATE.Query);
            this.JCUser = _str(JCUSER.Map);
            this.JCObject = _str(JCOBJECT.MapParents);
            this.JCObjMask = mask;
            this.JCObjId = objId;
        }
    }

    /* Target */
    public static class JCSessionRequestTarget implements JSONTool.JSONObjectImp {
        public long JCObjMask;      // long
        public long JCObjId;        // long
        public String JCUser;       // String -> JCUSER
        public String JCOperate;    // String -> JCOPERATE
        public String JCObject;     // String -> JCOBJECT

        /**
         * Queries map cursor targets for the given object; the reply is read by
         * JCSessionResultTarget.
         */
        public JCSessionRequestTarget(long mask, long objId) {
            this.JCUser = _str(JCUSER.Map);
            this.JCOperate = _str(JCOPERATE.Query);
            this.JCObject = _str(JCOBJECT.MapCursor);
            this.JCObjMask = mask;
            this.JCObjId = objId;
        }
    }

    /* Map Location - RSSI */
    public static class IRA implements JSONTool.JSONObjectImp {
        public long JCObjId;   // long -> major << 16 | minor
        public int JCRSSI;
        public double JCAccuracy;

        public IRA(long major, long minor, int RSSI, double Accuracy) {
            // Packs two ids into one long: major 3, minor 5 gives (3 << 16) | 5 = 196613. A minor
            // of 65536 or more overlaps major's bits.
            this.JCObjId = major << 16 | minor;
            this.JCRSSI = RSSI;
            this.JCAccuracy = Accuracy;
        }
    }

    /**
     * Used for the first RSSI location request, when no earlier fix exists, so only the UUID and
     * beacon readings are sent.
     */
    public static class JCSessionRequestLocationFirst implements JSONTool.JSONObjectImp {
        public String JCUser;    // String -> JCUSER.Location
        public String JCOperate; // String -> JCOPERATE.RSSI
        public String JCUUID;
        public List<IRA> JCArray;   // array for IRA JSONObject

        public JCSessionRequestLocationFirst(String uuid, List<IRA> iras) {
            this.JCUser = _str(JCUSER.Location);
            this.JCOperate = _str(JCOPERATE.RSSI);
            this.JCUUID = uuid;
            this.JCArray = iras;
        }
    }

    public static class JCSessionRequestLocation implements JSONTool.JSONObjectImp {
        public String JCUser;    // String -> JCUSER.Location
        public String JCOperate; // String -> JCOPERATE.RSSI
        public long JCMapMask;
        public long JCObjMask;
        public long JCObjId;
        public String JCUUID;
        public double JCX;
        public double JCY;
        public double JCZ;
        public List<IRA> JCArray;   // array for IRA JSONObject

        /**
         * Later RSSI requests send back the previous result's map, object and coordinates.
         * lastResult must not be null, or a NullPointerException is thrown.
         */
        public JCSessionRequestLocation(String uuid, List<IRA> iras, JCSessionResult.JCSessionResultLocation lastResult) {
            this.JCUser = _str(JCUSER.Location);
            this.JCOperate = _str(JCOPERATE.RSSI);
            this.JCMapMask = lastResult.JCMapMask;
            this.JCObjMask = lastResult.JCObjMask;
            this.JCObjId = lastResult.JCObjId;
            this.JCUUID = uuid;
            this.JCX = lastResult.JCX;
            this.JCY = lastResult.JCY;
            this.JCZ = lastResult.JCZ;
            this.JCArray = iras;
        }
    }

    /* Out */
    /**
     * @brief 關閉 Socket
     * 
     * {
     *      JCOperate,  // String -> JCOPERATE
     *      JCUser,     // String -> JCUSER
     * }
     *
     */
    public static class JCSessionRequestClose implements JSONTool.JSONObjectImp {
        public String JCOperate;    // String -> JCOPERATE.Close
        public String JCUser;       // String -> JCUSER.DBase

        /**
         * The close request always uses the DBase user.
         */
        public JCSessionRequestClose() {
            this.JCOperate = _str(JCOPERATE.Close);
            this.JCUser = _str(JCUSER.DBase);
        }
    }
}
