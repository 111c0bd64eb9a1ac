/*
 * Directed graph over vertices 0..V-1 that keeps one bag of outgoing weighted edges per vertex,
 * filed under each edge's from() vertex; edges are only ever added, and edges() and isConnected
 * read those bags.
 */
package com.velverio.map.geometry.graph;

public class WeightedEdgeDigraph {

    private final int _V;
    private int _E;
    private Bag<DirectedWeightedEdge>[] _adj;

    public WeightedEdgeDigraph(int V)
    {
        _V = V;
        _E = 0;

        _adj = new Bag[_V];
        for (int v = 0;v<_V;v++){
            _adj[v] = new Bag<DirectedWeightedEdge>();
        }
    }

    public int V()
    {
        return  _V;
    }

    public int E()
    {
        return _E;
    }

    public void addEdge(DirectedWeightedEdge e)
    {
        _adj[e.from()].add(e);
        // Counts every call, so a repeated or parallel edge adds one each time.
        _E++;
    }

    public Iterable<DirectedWeightedEdge> adj(int v)
    {
        return _adj[v];
    }

    public Iterable<DirectedWeightedEdge> edges()
    {
        // Copies every vertex's bag into a new bag, so callers see all edges without getting the
        // adjacency lists themselves.
        Bag<DirectedWeightedEdge> bag = new Bag<DirectedWeightedEdge>();
        for (int v=0; v<_V;v++)
        {
            for (DirectedWeightedEdge e : _adj[v])
                bag.add(e);
        }
        return  bag;
    }

    public boolean isConnected(int a,int b)
    {
        // Scans only a's outgoing edges, so it reports a direct edge from a to b, not a longer
        // path.
        for (DirectedWeightedEdge e : _adj[a])
        {
            if (e.to() == b)
                return true;
        }
        return false;
    }
}
