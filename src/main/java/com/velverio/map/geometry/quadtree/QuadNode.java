/*
 * Spatial index that files graphics by extent so drawing and hit tests visit only regions touching
 * the query. insert fills a node's list until MAX_GRAPHICS, then splits it once, pushing each
 * graphic into the first quadrant that holds its whole extent and creating children lazily;
 * graphics that straddle quadrants stay on the node. draw, fastIntersectCheck, fastContainsCheck
 * and search scan the node's own list first, then recurse into existing children whose sub-space
 * meets the query, and delete retraces insert's quadrant choice.
 */
package com.velverio.map.geometry.quadtree;

import android.graphics.Canvas;

import com.velverio.map.core.Graphic;
import com.velverio.map.geometry.Envelop;

import java.util.ArrayList;
import java.util.List;

/**
 * Quadtree node holding up to MAX_GRAPHICS graphics before it splits; slot 0 of the child and sub-space
 * arrays is the node itself, and slots 1..4 are the quadrants.
 */
public class QuadNode {

    private static final int NODE_SELF = 0;
    private static final int NODE_I = 3;
    private static final int NODE_II = 1;
    private static final int NODE_III = 2;
    private static final int NODE_IV = 4;

    /**
     * Bounds only the unsplit state; after a split, graphics that straddle quadrants keep landing
     * on this node's list with no limit.
     */
    private static final int MAX_GRAPHICS = 8;

    private Envelop _box;
    private List<Graphic> _graphicList;
    private QuadNode [] _children;
    private Envelop [] _subSpace;

    /**
     * Set once by _spliteNode and never cleared, so after the first overflow every insert goes
     * through _contains.
     */
    private boolean _splite;

    public QuadNode(Envelop box) {
        this(box.getLeft(), box.getTop(), box.getRight(), box.getBottom());
    }

    public QuadNode(double l, double t, double r, double b) {

        // Quad node 最多存储MAX_GRAPHICS 个几何图形
        _box = new Envelop(l, t, r, b);
        _graphicList = new ArrayList<Graphic>();

        _children = new QuadNode[5];
        // Keeping the node itself in slot 0 aligns indexes with _contains results; every loop
        // starts at 1, so slot 0 is never recursed into.
        _children[NODE_SELF] = this;

        _subSpace = new Envelop[5];
        _subSpace[NODE_SELF] = _box;
        // Quadrants cut the box at its midpoints: for a box (0,0,10,10) this slot is (5,0,10,5),
        // slot 1 is (0,0,5,5), slot 2 is (0,5,5,10) and slot 4 is (5,5,10,10).
        _subSpace[NODE_I] = new Envelop((_box.getRight() + _box.getLeft()) / 2, _box.getTop(), _box.getRight(), (_box.getTop() + _box.getBottom()) / 2);
        _subSpace[NODE_II] = new Envelop(_box.getLeft(), _box.getTop(), (_box.getRight() + _box.getLeft()) / 2, (_box.getTop() + _box.getBottom()) / 2);
        _subSpace[NODE_III] = new Envelop(_box.getLeft(), (_box.getTop() + _box.getBottom()) / 2, (_box.getRight() + _box.getLeft()) / 2, _box.getBottom());
        _subSpace[NODE_IV] = new Envelop((_box.getLeft() + _box.getRight()) / 2, (_box.getTop() + _box.getBottom()) / 2, _box.getRight(), _box.getBottom());
        _splite = false;

    }

    public void draw(Canvas canvas, Envelop extent, boolean annotation) {
        for (Graphic g : _graphicList) {
            _draw(canvas, g, extent, annotation);
        }
        for (int i = 1; i < 5; i++) {
            if (_subSpace[i].intersect(extent) && _children[i] != null) {
                _children[i].draw(canvas, extent,annotation);
            }
        }
    }

    public void insert(Graphic graphic) {
        // The ninth insert into a full unsplit node splits it, redistributes the eight stored
        // graphics, then places the new one by the same rule.
        if (_splite || _graphicList.size() >= MAX_GRAPHICS) {
            if (!_splite) {
                _spliteNode();
            }
            int node = _contains(graphic.getExtent());
            if (node == NODE_SELF) {
                _graphicList.add(graphic);
            } else {
                _insertChild(node, graphic);
            }
        } else {
            _graphicList.add(graphic);
        }
    }

    public void delete(Graphic graphic) {
        // Removal looks in this node's list, then only in the quadrant chosen from the current
        // extent, so it finds the graphic only if that extent maps where it did at insertion.
        int node = _contains(graphic.getExtent());
        if (_graphicList.contains(graphic)) {
            _graphicList.remove(graphic);
        }
        else if (node != NODE_SELF && _children[node] != null) {
            _children[node].delete(graphic);
        }
    }

    public boolean fastIntersectCheck(Envelop checkBox) {

        for (Graphic g : _graphicList) {
            if (g.getExtent().intersect(checkBox))
                return true;
        }
        for (int i = 1; i < 5; i++) {
            if (_subSpace[i].intersect(checkBox) && _children[i] != null) {
                if (_children[i].fastIntersectCheck(checkBox))
                    return true;
            }
        }
        return false;
    }

    public boolean fastContainsCheck(double x, double y) {

        for (Graphic g : _graphicList) {
            if (g.contains(x, y))
                return true;
        }
        for (int i = 1; i < 5; i++) {
            if (_subSpace[i].contains(x,y) && _children[i] != null) {
                if (_children[i].fastContainsCheck(x, y))
                    return true;
            }
        }
        return false;
    }

    /** 查找接近searchBox maxCount个距离小于等于maxDistance的矢量图形
     *
     * @param searchBox : 以该矩形为中心查找矢量图形
     * @param maxDistance ：最大距离
     * @param maxCount 结果列表的最大个数
     * @param retVal 结果列表
     * @return 结果列表已满时返回false，否则返回true
     */
    public boolean search(Envelop searchBox, double maxDistance, int maxCount, List<Graphic> retVal) {
        // count is the room left in the shared result list: with maxCount 5 and 3 results already,
        // count is 2, the second match returns false, and each caller passes that up so remaining
        // quadrants are skipped.
        int count = maxCount - retVal.size();
        if (count > 0) {
            for (Graphic g : _graphicList) {
                Envelop envelop = g.getExtent();
                double dist = envelop.distance(searchBox);
                if (dist <= maxDistance && count > 0) {
                    retVal.add(g);
                    count--;
                    if (count <= 0) {
                        return false;
                    }
                }
            }
            for (int i = 1; i < 5; i++) {
                // A child is entered only when its sub-space intersects searchBox itself, not the
                // box widened by maxDistance.
                if (_subSpace[i].intersect(searchBox) && _children[i] != null) {
                    boolean ret = _children[i].search(searchBox, maxDistance, maxCount, retVal);
                    if (!ret)
                        return false;
                }
            }
        }
        else {
            return false;
        }
        return  true;
    }

    private void _spliteNode() {
        _splite = true;
        // Building a new list avoids removing from _graphicList while iterating it; _insertChild
        // may in turn split a child that fills up.
        List<Graphic> tmpList = new ArrayList<Graphic>();
        for (Graphic g : _graphicList) {
            int node = _contains(g.getExtent());
            if (node == NODE_SELF) {
                tmpList.add(g);
            } else {
                _insertChild(node, g);
            }
        }
        _graphicList = tmpList;

    }

    /**
     * The first quadrant that fully contains the box wins; 0 means it spans more than one
     * quadrant, or the only quadrant holding it is no smaller than this node.
     */
    private int _contains(Envelop box) {
        for (int i = 1; i < 5; i++) {
            if (_subSpace[i].contains(box) && !_subSpace[i].contains(_box)) {
                return i;
            }
        }
        return NODE_SELF;
    }

    private void _insertChild(int node, Graphic g) {

        QuadNode child = _children[node];
        if (child == null) {
            // A quadrant gets a child only when a graphic first goes there; the others stay null,
            // which every traversal checks.
            child = new QuadNode(_subSpace[node]);
            _children[node] = child;
        }
        child.insert(g);
    }

    private void _draw(Canvas canvas, Graphic g, Envelop extent, boolean annotation) {
        Envelop envelop = g.getExtent();
        // Even inside a visible sub-space, each graphic is drawn only if its own extent meets the
        // view.
        if (envelop.intersect(extent)) {
            g.draw(canvas, extent, annotation);
        }
    }
}
