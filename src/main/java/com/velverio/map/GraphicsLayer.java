/*
 * Map layer that keeps its graphics in a quadtree built over a fixed extent, and shares one symbol
 * and one field set among all of them. Adds, lookups, removals, hit tests and searches are each
 * passed straight to the quadtree, so the layer keeps no list of its own. Drawing is skipped while
 * the inherited visibility flag is off. Otherwise the quadtree gets the view extent and the
 * inherited annotation flag.
 */
package com.velverio.map;

import android.graphics.Canvas;

import com.velverio.map.core.Graphic;
import com.velverio.map.core.attribute.Fields;
import com.velverio.map.core.symbol.Symbol;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Point;
import com.velverio.map.geometry.quadtree.QuadTree;

import java.util.List;

public class GraphicsLayer extends MapLayer {
    private Symbol _symbol;
    private QuadTree _quadTree;
    private Fields _fields;

    public GraphicsLayer(Symbol symbol, Fields fields, Envelop extent) {
        _symbol = symbol;
        _fields = fields;
        _quadTree = new QuadTree(extent);
    }

    public Symbol getSymbol() {
        return _symbol;
    }

    public Fields getFields() {
        return _fields;
    }

    public int addGraphic(int id, Graphic graphic) {
        return _quadTree.insert(id, graphic);
    }

    public Graphic getGraphic(int id) {
        return _quadTree.get(id);
    }

    public boolean fastContainsCheck(double x, double y) {
        return _quadTree.fastContainsCheck(x, y);
    }

    public boolean fastIntersectCheck(Envelop box) {
        return _quadTree.fastIntersectCheck(box);
    }

    /**
     * Tests the segment's axis-aligned bounding box, not the segment itself. The ends are sorted
     * so that x1<=x2 and y1<=y2, and a side of zero width or height is widened by one unit. For
     * example, (5,3)-(2,3) becomes the box 2,3,5,4.
     */
    public boolean fastIntersectLineCheck(double x1, double y1, double x2, double y2) {
        if(x1 > x2) {
            double tmp = x1;
            x1 = x2;
            x2 = tmp;
        }

        if(y1 > y2){
            double tmp = y1;
            y1 = y2;
            y2 = tmp;
        }

        if(x1 == x2){
            x2++;
        }

        if(y1 == y2){
            y2++;
        }

        Envelop box = new Envelop(x1, y1, x2, y2);
        return _quadTree.fastIntersectCheck(box);
    }

    public List<Graphic> search(Envelop searchBox, double maxDistance, int maxCount) {
        return _quadTree.search(searchBox, maxDistance, maxCount);
    }

    public List<Graphic> nearest(Point point, double maxDistance, int maxCount) {
        return _quadTree.nearest(point, maxDistance, maxCount);
    }

    public Graphic removeGraphic(int id) {
        return _quadTree.remove(id);
    }

    public void removeGraphic(Graphic g) {
        _quadTree.remove(g);
    }

    @Override
    public void draw(Canvas canvas, Envelop extent) {
        if(!_visible) return;
        _quadTree.draw(canvas, extent, _annotation);
    }
}
