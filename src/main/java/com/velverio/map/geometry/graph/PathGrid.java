/*
 * Stores nodes in a sparse grid keyed row-major by cell, then builds a directed graph over them
 * for reachability and path searches. All nodes must be added first. addNodeEnd then fixes the
 * vertex count, and connect, isConnect, adjPoints and the searches map keys to SparseArray
 * indices, which act as vertex numbers. Adding nodes after addNodeEnd would shift those indices.
 */
package com.velverio.map.geometry.graph;

import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public class PathGrid<Node>
{
	private SparseArray<Node>				_array;
	private Digraph							_graph;
	private int								_width;
	private int								_height;
	private int								_size;
	
	public PathGrid(int width, int height) {
		_array = new SparseArray<Node>();
		_graph = null;
		
		_width = width;
		_height = height;
	}
	
	public int getKey(int x, int y) {
		// Row-major key: with width 10, cell (3,2) gives 23, and getX(23)=3, getY(23)=2; x must
		// lie in 0..width-1 for keys to stay unique.
		return _width * y + x;
	}

	public int getKey(int index) {
		// Takes a position in the SparseArray, which orders entries by ascending key, not a cell
		// key.
		return _array.keyAt(index);
	}
	
	public int getX(int key) {
		return key % _width;
	}
	
	public int getY(int key) {
		return key / _width;
	}

	public Node get(int x, int y) {
		return _array.get(getKey(x, y));
	}
	
	public Node get(int key) {
		return _array.get(key);
	}
	
	public void put(int x, int y, Node node) {
		_array.put(getKey(x, y), node);
	}
	
	public void put(int key, Node node) {
		_array.put(key, node);
	}
	
	public void addNode(int x, int y, Node node) {
		put(x, y, node);
	}

	public void addNodeEnd() {
		_size = _array.size();
		// 构建图
		_graph = new Graph(_size);
	}
	
	public void connect(int x1, int y1, int x2, int y2) {
		int key1 = getKey(x1, y1);
		int key2 = getKey(x2, y2);
		
		int index1 = _array.indexOfKey(key1);
		int index2 = _array.indexOfKey(key2);
		// Both cells must hold nodes; SparseArray.indexOfKey returns a negative value for a
		// missing key.
		_graph.addEdge(index1, index2);
	}
	
	public boolean isConnect(int x1, int y1, int x2, int y2) {
		int key1 = getKey(x1, y1);
		int key2 = getKey(x2, y2);
		
		int index1 = _array.indexOfKey(key1);
		int index2 = _array.indexOfKey(key2);
		return _graph.isConnect(index1, index2);
	}
	
	public int findNearPoint(float x, float y, float range, INodeCompare<Node> inc) {
		int key = -1;
		int size = _array.size();
		// Scans in ascending key order and returns the key of the first node the callback accepts,
		// which is not necessarily the closest one.
		for (int index = 0; index < size; index++ ) {
			key = _array.keyAt(index);
			Node node = _array.get(key);
			if (inc.inRange(node, x, y, range)) {
				return key;
			}
		}
		return -1;
	}
	
	public SearchResult<Node> adjPoints(int key) {
		SearchResult<Node> ret = new SearchResult<Node>();
		
		int index = _array.indexOfKey(key);
		
	    // Graph vertices are indices, so each neighbour is mapped back through keyAt before its
	    // node is looked up.
	    for (int i : _graph.adj(index)) {
	    	int	adjKey = _array.keyAt(i);
	    	ret.addNode(_array.get(adjKey));
	    }
		
		return ret;	
	}
	
	public SearchResult<Node> searchPathBF(int startKey, int endKey) {
		Queue<Integer> queue = new ArrayDeque<Integer>();
		boolean[] marked = new boolean[_size];
		int[] edgeTo = new int[_size];
		int start = _array.indexOfKey(startKey);
		int end = _array.indexOfKey(endKey);
		
		marked[start] = true;
		queue.add(start);
		
		// Breadth-first search marks every vertex reachable from start, and edgeTo keeps the
		// parent through which each vertex was first reached, which gives a path with the fewest
		// edges.
		while (!queue.isEmpty()) {
			int v = queue.remove();
			for (int w: _graph.adj(v)) {
				if (!marked[w]) {
					edgeTo[w] = v;
					marked[w] = true;
					queue.add(w);
				}
			}
		}
		
		boolean hasPath = marked[end];
	    SearchResult<Node> ret = new SearchResult<Node>();
	    ret.setHasPath(hasPath);
		
		if(hasPath) {
			// Walks parents back from end, so the result lists end first and start last; when
			// start equals end, only the start node is added.
			for (int x = end; x != start; x = edgeTo[x]) {
		    	int	key = _array.keyAt(x);
		    	ret.addNode(_array.get(key));
			}
			int	key = _array.keyAt(start);
	    	ret.addNode(_array.get(key));
	    	
	    	return ret;
		} else {
			return ret;
		}
	}

	public SearchResult<Node> searchPathDF(int startKey, int endKey) {
		boolean[] marked = new boolean[_size];
		int[] edgeTo = new int[_size];
		int start = _array.indexOfKey(startKey);
		int end = _array.indexOfKey(endKey);
		
		// Recursive depth-first search; the path it finds is not necessarily the shortest, and
		// recursion depth can reach the vertex count.
		_dfs(start, marked, edgeTo);
		
		boolean hasPath = marked[end];
	    SearchResult<Node> ret = new SearchResult<Node>();
	    ret.setHasPath(hasPath);
		
		if(hasPath) {
			for (int x = end; x != start; x = edgeTo[x]) {
		    	int	key = _array.keyAt(x);
		    	ret.addNode(_array.get(key));
			}
			int	key = _array.keyAt(start);
	    	ret.addNode(_array.get(key));
	    	
	    	return ret;
		} else {
			return ret;
		}
	}
	
	private void _dfs(int v, boolean[] marked, int[] edgeTo) {
		marked[v] = true;
		for (int w: _graph.adj(v)) {
			if (!marked[w]) {
				edgeTo[w] = v;
				_dfs(w, marked, edgeTo);
			}
		}
	}
	
	public static class SearchResult<Item> implements Iterable<Item>
	{
		private List<Item> _nodeList = new ArrayList<Item>();
		private boolean _hasPath;
		
	    public SearchResult() {
	    	_hasPath = false;
	    }

	    public boolean hasPath() {
			return _hasPath;
		}
		
		/**
		 * Null nodes are skipped, so the list can be shorter than the path.
		 */
		void addNode(Item node) {
			if (node != null) {
				_nodeList.add(node);
			}
		}
		
		void setHasPath(boolean hasPath) {
			_hasPath = hasPath;
		}
		
		public Iterator<Item> iterator() {
			return _nodeList.iterator();
		}
	}
	
	public static interface INodeCompare<Node> {
		/**
		 * Callback that decides whether a node lies within range of a test position; findNearPoint
		 * returns the first match.
		 */
		public boolean inRange(Node testNode, float testX, float testY, float range);
	}
}
