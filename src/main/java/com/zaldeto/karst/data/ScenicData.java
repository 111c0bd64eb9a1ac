/*
 * Loads the scenic spots once from an XML asset into a lazily created singleton and keeps them as
 * PoiWraps. On each location update it recomputes their distances, sorts them nearest first and
 * tells a listener whether the nearest one is within 20 meters. It also loads detail images from
 * the asset img folder and falls back to a shared default image, which cleanDrawable never
 * recycles. isLoadSuc reports whether the XML was read without an exception.
 */
package com.zaldeto.karst.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.velverio.map.utils.DomTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ScenicData {
    
    private static final String DATA_FILE = "scenic.xml";
    
    private static final String FOLDER_IMG = "img";
    private static final String IMG_DEFAULT = "img_scenic_default.png";
    
    private static final String ITEM_SCENIC = "scenic";
    private static final String ITEM_NAME = "name";
    private static final String ITEM_DES = "des";
    private static final String ITEM_IMAGE = "img";
    private static final String ITEM_LAT = "lat";
    private static final String ITEM_LNG = "lng";
    
    private static ScenicData _oneData = null;
    
    /**
     * Only the Context from the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static ScenicData getInstance(Context context) {
        if (_oneData == null) {
            _oneData = new ScenicData(context);
        }
        return _oneData;
    }
    
    public static interface OnProximityListener {
        void onApproachSomething(PoiWrap pw);
        void onApproachNothing();
    }
    
    /**
     * Meters, because the distances come from AMapUtils.calculateLineDistance.
     */
    private final static double threshold = 20;

    private OnProximityListener _proxListener;
    public void setOnProximityListener(OnProximityListener proxListener) {
        _proxListener = proxListener;
    }
    
    /**
     * Sorts the shared list in place, so getPoiWraps is ordered nearest first afterwards. An empty
     * list triggers no callback; otherwise exactly one callback fires per update. Example: a
     * nearest spot at 15 m calls onApproachSomething, one at 25 m calls onApproachNothing.
     */
    public void updateLocation(LatLng loc) {
        if (_poiWraps.size() > 0) {
            for (PoiWrap p : _poiWraps) {
                LatLng targetLoc = new LatLng(p.lat, p.lng);
                p.distance = AMapUtils.calculateLineDistance(targetLoc, loc);
            }
            Collections.sort(_poiWraps, _distanceComparator);
            if (_poiWraps.get(0).distance < threshold) {
                if (_proxListener != null) {
                    _proxListener.onApproachSomething(_poiWraps.get(0));
                }
            }
            else {
                if (_proxListener != null) {
                    _proxListener.onApproachNothing();
                }
            }
        }
    }
    
    private boolean _loadSuc = false;
    public boolean isLoadSuc() {
        return _loadSuc;
    }
    
    private List<PoiWrap> _poiWraps = new ArrayList<PoiWrap>();
    
    public List<PoiWrap> getPoiWraps() {
        return _poiWraps;
    }
    public void setPoiWraps(List<PoiWrap> pws) {
        // Replaces the list that later location updates sort and measure.
        _poiWraps = pws;
    }
    
    private BitmapDrawable _bdDefaultDetail;
    
    /**
     * Falls back to the shared default whenever the named image can't be read; the default itself
     * is null if its own asset failed to load.
     */
    public BitmapDrawable getDetail(PoiWrap pw) {
        BitmapDrawable bd;
        bd = _getDrawable(FOLDER_IMG, pw.img);
        if (bd == null) {
            bd = _bdDefaultDetail;
        }
        return bd;
    }
    
    public void cleanDrawable(BitmapDrawable bd) {
        // The shared default is kept alive for later getDetail calls, and a bitmap already
        // recycled is not recycled again.
        if (bd != _bdDefaultDetail && !bd.getBitmap().isRecycled()) {
            bd.getBitmap().recycle();
        }
    }
    
    private Comparator<PoiWrap> _distanceComparator = new Comparator<PoiWrap>() {
        @Override
        public int compare(PoiWrap p1, PoiWrap p2) {
            int ret = 0;
            if (p1.distance < p2.distance) {
                ret = -1;
            }
            else if (p1.distance == p2.distance) {
                ret = 0;
            }
            else if (p1.distance > p2.distance) {
                ret = 1;
            }
            return ret;
        }
    };
    
    private ScenicData(Context context) {
        _res = context.getResources();
        _asset = context.getAssets();
        _loadInitData();
    }
    
    private Resources _res;
    private AssetManager _asset;
    
    private void _loadInitData() {
        _readDataFile(DATA_FILE);
        _bdDefaultDetail = _getDrawable(FOLDER_IMG, IMG_DEFAULT);
    }
    
    /**
     * Any exception during opening, parsing or closing leaves _loadSuc false. Spots added before a
     * failure stay in _poiWraps.
     */
    private void _readDataFile(String configFile) {
        InputStream isConfig = null;
        try {
            isConfig = _asset.open(configFile);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(isConfig);
            NodeList scenics = DomTool.getNodeList(doc.getDocumentElement(), ITEM_SCENIC);
            _loadScenics(scenics);
            _loadSuc = true;
        } 
        catch (Exception e) {
            e.printStackTrace();
            _loadSuc = false;
        } 
        finally {
            try {
                if (isConfig != null) {
                    isConfig.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                _loadSuc = false;
            }
        }
    }
    
    private void _loadScenics(NodeList scenics) throws JSONException {
        int length = scenics.getLength();
        for (int i = 0; i < length; ++i) {
            Element scenicNode = (Element)scenics.item(i);
            PoiWrap pw = _makePoi(scenicNode);
            _poiWraps.add(pw);
        }
    }
    
    /**
     * Builds a PoiWrap from the name, des, img, lat and lng child elements of one scenic element.
     */
    private PoiWrap _makePoi(Element scenic) {
        String name = DomTool.getFirstElementValue(scenic, ITEM_NAME);
        String des = DomTool.getFirstElementValue(scenic, ITEM_DES);
        String img = DomTool.getFirstElementValue(scenic, ITEM_IMAGE);
        double lat = DomTool.getFirstElementDouble(scenic, ITEM_LAT, 0);
        double lng = DomTool.getFirstElementDouble(scenic, ITEM_LNG, 0);
        
        PoiWrap ret = new PoiWrap(name, lat, lng);
        ret.description = des;
        ret.img = img;
        
        return ret;
    }
    
    /**
     * An IOException while opening or closing the asset returns null. Any other Throwable closes
     * the stream and is rethrown to the caller.
     */
    private BitmapDrawable _getDrawable(String folder, String filename) {
        BitmapDrawable ret;
        InputStream is = null;
        try {
            is = _asset.open(folder + "/" + filename);
            ret = new BitmapDrawable(_res, is);
        }
        catch (Throwable t) {
            try {
                if (is != null) {
                    is.close();
                }
                throw t;
            }
            catch (IOException ioe) {
                return null;
            }
        }
        if (is == null) {
            return ret;
        }
        try {
            is.close();
            return ret;
        }
        catch (IOException ioe) {
        }
        return null;
    }
}
