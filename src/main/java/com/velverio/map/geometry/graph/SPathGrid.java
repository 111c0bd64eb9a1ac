/*
 * A sparse row-major grid of nodes over a weighted directed graph, used for Dijkstra shortest
 * paths. All nodes are added before addNodeEnd sizes the graph, and graph vertices are SparseArray
 * indices. Some methods take cell coordinates or keys and translate them, while
 * connect(from,to,weight), getByIndex, findNearPoint and dijkstraSP work with indices directly.
 */
package com.velverio.map.geometry.graph;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class SPathGrid<Node>
{
	private SparseArray<Node>				_array;
	private WeightedEdgeDigraph				_graph;
	private int								_width;
	private int								_height;
	private int								_size;
	
	public SPathGrid(int width, int height) {
		_array = new SparseArray<Node>();
		_graph = null;
		
		_width = width;
		_height = height;
	}
	
	public SparseArray<Node> getPoints() {
		return _array;
	}
	
	public Iterable<DirectedWeightedEdge> edges() {
		return _graph.edges();
	}
	
	public int getKey(int x, int y) {
		return _width * y + x;
	}

	public int getKey(int index) {
		return (int) _array.keyAt(index);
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
	
	public Node getByIndex(int index) {
        int key = _array.keyAt(index);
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

	public void addNode(int key, Node node) {
		put(key, node);
	}

	public void addNodeEnd() {
		_size = _array.size();
		// 构建图
		_graph = new WeightedEdgeDigraph(_size);
	}
	
	public void connect(int x1, int y1, int x2, int y2, double weight) {
		int key1 = getKey(x1, y1);
		int key2 = getKey(x2, y2);
		
		int index1 = _array.indexOfKey(key1);
		int index2 = _array.indexOfKey(key2);
		// Edge ends are the SparseArray indices of the two cells, so both cells must already hold
		// nodes, because indexOfKey gives a negative value for a missing key.
		DirectedWeightedEdge e = new DirectedWeightedEdge(index1, index2, weight);
		_graph.addEdge(e);
	}
	
	public void connect(int from, int to, double weight) {
		DirectedWeightedEdge e = new DirectedWeightedEdge(from, to, weight);
		_graph.addEdge(e);
	}
	
	public boolean isConnect(int x1, int y1, int x2, int y2) {
		int key1 = getKey(x1, y1);
		int key2 = getKey(x2, y2);
		
		int index1 = _array.indexOfKey(key1);
		int index2 = _array.indexOfKey(key2);
		return _graph.isConnected(index1, index2);
	}
	
	public int findNearPoint(double x, double y, double range, INodeCompare<Node> inc) {
		int index = -1;
        int key = -1;
		int size = _array.size();
		for (index = 0; index < size; index++ ) {
            key = _array.keyAt(index);
			Node node = _array.get(key);
			if (inc.inRange(node, x, y, range)) {
				// Returns the position in the SparseArray, not the key, so the result can go
				// straight to dijkstraSP or getByIndex; returns -1 when nothing matches.
				return index;
			}
		}
		return -1;
	}
	
	public Iterable<Node> adjPoints(int key) {
		List<Node> nodeList = new ArrayList<Node>();
		
		int index = _array.indexOfKey(key);
		
	    for (DirectedWeightedEdge e : _graph.adj(index)) {
	    	// e.to() is an index, so it is mapped back to a key before the node is fetched.
	    	int	adjKey = _array.keyAt(e.to());
            nodeList.add(_array.get(adjKey));
	    }
		
		return nodeList;	
	}
	
	/**
     *  Compute a shortest-paths tree from the source vertex to every other
     *  vertex in the edge-weighted digraph.
     *  
     *  @param  start the source vertex index
     */
	
	public  SPathGrid.SearchResult<Node> dijkstraSP(int start) {
        // 存储到达每个顶点的边
        DirectedWeightedEdge[] edgeTo = new DirectedWeightedEdge[_size];
        // 存储起点到其他各个点的最短距离
        double[] distTo       = new double[_size];
        // pq 里的 key 就是顶点，val 就是起点到该顶点的距离
        IndexMinPQ<Double> pq = new IndexMinPQ<Double>(_size);

        // Infinity marks vertices not yet reached, and hasPath relies on it.
        for (int v = 0; v < _size; v++)
            distTo[v] = Double.POSITIVE_INFINITY;

        // base case，dist[start] 就是 0
        distTo[start] = 0.0;
        pq.insert(start, 0.0);

        // Each removed vertex has the smallest tentative distance left; with non-negative weights
        // that distance is final, so relaxing its outgoing edges is enough.
        while (!pq.isEmpty()) {
            _relax(edgeTo, distTo, pq, pq.delMin());
        }

        // The result keeps these arrays by reference and answers queries for any end index from
        // this one run.
        SPathGrid.SearchResult<Node> ret = new SPathGrid.SearchResult<Node>(edgeTo, distTo, start);
        
        return ret;
    }

    // 松弛节点 v
    private void _relax(DirectedWeightedEdge[] edgeTo, double[] distTo, IndexMinPQ<Double> pq, int v) {
        for (DirectedWeightedEdge e : _graph.adj(v)) {
            // 每个相邻近的节点
            int w = e.to();
            // Example: distTo[v]=3, weight 2, distTo[w]=7; since 7 > 5, w drops to 5 and records
            // e. A tie keeps the edge already recorded.
            if (distTo[w] > distTo[v] + e.weight()) {
                // 更新 dist[to]
                distTo[w] = distTo[v] + e.weight();
                // 记录从起点到达顶点 to 的边
                edgeTo[w] = e;
                
                // A vertex still queued gets its priority lowered; otherwise it is inserted.
                if (pq.contains(w)) {
                    pq.change(w, distTo[w]);
                } else {
                    pq.insert(w, distTo[w]);
                }
            }
        }
    }
	
	public static class SearchResult<Item>
	{
		private DirectedWeightedEdge[] _edgeTo;
		private double[]        _distTo;
		private int             _start;
		
	    private SearchResult(DirectedWeightedEdge[] edgeTo, double[] distTo, int start) {
	        _edgeTo = edgeTo;
	        _distTo = distTo;
	        _start = start;
	    }

	    public int start() {
	    	return _start;
	    }

	    // 是否存在从 start 到 end 的路径
	    public boolean hasPath(int end) {
	        // Unreached vertices keep infinity, so any finite distance means a path exists.
	        return _distTo[end] < Double.POSITIVE_INFINITY;
	    }

	    // 返回从 start 到 end 的最短路径权重和，
	    public double distTo(int end) {
	        return _distTo[end];
	    }

	    // 返回从 start 到 end 的具体路径
	    public Iterable<DirectedWeightedEdge> pathTo(int end) {
	        Stack<DirectedWeightedEdge> path = null;

	        if (!hasPath(end)) {
	        } else {
	            path = new Stack<DirectedWeightedEdge>();
	            
	            // 倒着加入 path，反转有序（正序）
	            for (DirectedWeightedEdge e = _edgeTo[end]; e != null; e = _edgeTo[e.from()]) {
	                path.push(e);
	            }

	        }
	        // Null when end is unreachable, so callers must check hasPath or null first.
	        return path;
	    }
	}
	
	public static interface INodeCompare<Node> {
		/**
		 * Callback that tests whether a node lies within range of a test position, using double
		 * coordinates.
		 */
		public boolean inRange(Node testNode, double testX, double testY, double range);
	}
}
