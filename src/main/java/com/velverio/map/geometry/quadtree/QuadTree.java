/*
 * Keeps graphics in two structures that must stay in step: a spatial QuadNode tree rooted at the
 * given extent, and a SparseArray mapping caller-chosen integer ids to the same graphics. Insert
 * and both remove methods update the two together. Id lookup uses only the array, while
 * intersection, containment, search and drawing delegate to the root node.
 */
package com.velverio.map.geometry.quadtree;

import android.graphics.Canvas;
import android.util.SparseArray;

import com.velverio.map.core.Graphic;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class QuadTree {
    private QuadNode _root;

    private SparseArray<Graphic> _graphicList;

    public QuadTree(Envelop extent){
        _root = new QuadNode(extent);
        _graphicList = new SparseArray<Graphic>();
    }

    /**
     * 插入
     * @param id
     * @param graphic
     */
    public int insert(int id,Graphic graphic){
        _root.insert(graphic);
        _graphicList.put(id, graphic);
        return id;
    }

    /**
     * 删除四叉树中的要素
     * @param graphic
     */
    public int remove(Graphic graphic){
        // SparseArray.indexOfValue matches by reference, so the same Graphic instance given to
        // insert must be passed here.
        int index = _graphicList.indexOfValue(graphic);
        int id = _graphicList.keyAt(index);
        _graphicList.remove(id);
        _root.delete(graphic);
        return id;
    }

    public Graphic remove(int id){
        // An unknown id returns null and leaves the tree untouched.
        Graphic g = _graphicList.get(id,null);
        if(g != null){
            _graphicList.remove(id);
            _root.delete(g);
        }

        return g;
    }

    public Graphic get(int id){
        Graphic g = _graphicList.get(id,null);
        return g;
    }


    /**
     * 判断是否与该包络线相交
     * @param box
     * @return
     */
    public boolean fastIntersectCheck(Envelop box){
        return _root.fastIntersectCheck(box);
    }

    /**
     * 判断点击位置要素是否存在
     * @param x
     * @param y
     * @return
     */
    public boolean fastContainsCheck(double x,double y){
        return _root.fastContainsCheck(x,y);
    }

    /**
     * 搜索临近的K个结点
     */
    public List<Graphic> search(Envelop searchBox,double maxDistance,int maxCount){
        List<Graphic> ret = new ArrayList<Graphic>();
        _root.search(searchBox,maxDistance,maxCount,ret);
        return ret;
    }

    public List<Graphic> nearest(Point point,double maxDistance,int maxCount){
        // The point's extent is cloned into a separate envelope, which then serves as the search
        // box.
        Envelop box = new Envelop();
        box.clone(point.extent());
        return search(box,maxDistance,maxCount);
    }

    /**
     * 绘制四叉树范围内的要素
     * @param canvas 画布
     */
    public void draw(Canvas canvas,Envelop extent,boolean annotation){
        // Drawing is delegated entirely to the root, with extent and annotation passed through
        // unchanged.
        _root.draw(canvas,extent,annotation);
    }
}
