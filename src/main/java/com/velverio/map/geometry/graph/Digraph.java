package com.velverio.map.geometry.graph;

/**
 * Directed graph over vertices 0 to V-1, stored as adjacency bags.
 */
public class Digraph
{
    protected final int					_v; // number of vertices in this digraph
    protected int						_e; // number of edges in this digraph
    protected Bag<Integer>[]			_adj; // adjacency lists
    
	public Digraph(int v)
	{
		this._v = v;
		this._e = 0;
		
		@SuppressWarnings("unchecked")
		Bag<Integer>[] tmp = (Bag<Integer>[]) new Bag[this._v];
		this._adj = tmp;
		for (int i = 0; i < this._v; i++) {
			this._adj[i] = new Bag<Integer>();
		}
	}

    /**
     * Returns the number of vertices in this digraph.
     *
     * @return the number of vertices in this digraph
     */
	public int V()
	{
		return this._v;
	}

    /**
     * Returns the number of edges in this digraph.
     *
     * @return the number of edges in this digraph
     */
    public int E() {
        return this._e;
    }

	/**
	 * Vertices must be in range or the array access throws. Repeated edges are kept, and each one
	 * is counted in E.
	 */
	public void addEdge(int a, int b)
	{
		this._adj[a].add(b);
		this._e++;
	}

    /**
     * Returns the vertices adjacent from vertex {@code p} in this digraph.
     *
     * @param  p the vertex
	 * @return Iterable
     */
	public Iterable<Integer> adj(int p)
	{
		return this._adj[p];
	}

	/**
	 * check is 'a' connect to 'b' ?
	 * @param a point A
	 * @param b point B
	 * @return boolean
	 */
	public boolean isConnect(int a, int b)
	{
		boolean flag = false;
		
		for (Integer ap : this.adj(a)) {
			// Compares by value, since ap is unboxed to an int.
			if (ap == b) {
				flag = true;
				break;
			}
		}
		
		return flag;
	}
	
	/**
	 * reverse digraph
	 * @return Digraph
	 */
	public Digraph reverse()
	{
		// Flips every edge, so a to b becomes b to a.
		Digraph R = new Digraph(this._v);

		for (int a = 0; a < this._v; a++) {
			for (int b : this.adj(a))
				R.addEdge(b, a);
		}

		return R;
	}
}
