/*
 * Immutable directed edge between two integer vertex indices, carrying a double weight that is
 * read through accessors.
 */
package com.velverio.map.geometry.graph;

// 有向图的加权边
public class DirectedWeightedEdge {
    private final int _from, _to;
    private final double _weight;

    public DirectedWeightedEdge(int from, int to, double weight) {
        _from = from;
        _to = to;
        _weight = weight;
    }

    public double weight() {
        return _weight;
    }

    public int from() {
        return _from;
    }

    public int to() {
        return _to;
    }

    @Override
    public String toString() {
        // For example, an edge from 3 to 5 with weight 1.5 prints as 3->5 1.50.
        return String.format("%d->%d %.2f", _from, _to, _weight);
    }
}
