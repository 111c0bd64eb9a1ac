/*
 * Undirected graph that reuses Digraph's adjacency lists and records each edge from both ends.
 */
package com.velverio.map.geometry.graph;

// 无向图，继承有向图
public class Graph extends Digraph {
    public Graph(int v) {
        super(v);
    }

    @Override
    public void addEdge(int a, int b) {
        _adj[a].add(b);
        _adj[b].add(a);
        // Counted once even though it has two list entries.
        ++_e;
    }
}
