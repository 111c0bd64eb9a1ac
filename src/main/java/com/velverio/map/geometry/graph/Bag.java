package com.velverio.map.geometry.graph;

import java.util.Iterator;

/**
 *  The {@code Bag} class represents a bag (or multiset) of 
 *  generic items. It supports insertion and iterating over the 
 *  items in arbitrary order.
 *  <p>
 *  This implementation uses a singly-linked list with an inner class Node.
 *  The <em>add</em> operation takes constant time.
 *  Iteration takes time proportional to the number of items.
 *
 *  @param <Item> the generic type of an item in this bag
 */
public class Bag<Item> implements Iterable<Item> {
	/**
	 * Null while the bag is empty.
	 */
	private Node<Item>					_first;		// beginning of bag

    // helper linked list class
	private class Node<Item> {
		Item							item;
		Node<Item>						next;
    }

    /**
     * Initializes an empty bag.
     */
    public Bag() {
    }

    /**
     * Adds the item to this bag.
     * @param  item the item to add to this bag
     */
    public void add(Item item) {
    	// Adds at the head, so iteration returns items newest first.
    	Node<Item> oldfirst = _first;
        _first = new Node<Item>();
        _first.item = item;
        _first.next = oldfirst;
    }

    /**
     * Returns an iterator that iterates over the items in this bag in arbitrary order.
     * @return an iterator that iterates over the items in this bag in arbitrary order
     */
    public Iterator<Item> iterator() {
        return new ListIterator<Item>(_first);
    }

    // an iterator, doesn't implement remove() since it's optional
    private class ListIterator<Item> implements Iterator<Item> {
    	private Node<Item> _current;

        public ListIterator(Node<Item> first) {
        	_current = first;
        }

        public boolean hasNext()  { return _current != null;                     }
        /**
         * Does nothing; items can't be removed.
         */
        public void remove()      { }

        public Item next() {
            // Throws NullPointerException if called when hasNext is false.
            Item item = _current.item;
            _current = _current.next; 
            return item;
        }
    }
}
