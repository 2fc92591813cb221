/*
 * A thread-safe FIFO linked list. put appends until count reaches maxLimit and then silently drops
 * new items; get removes from the head and returns null when the list is empty.
 */
package com.dorrobex.battlestandard;

public class TextQueue {
	
	private class Node {
		Object item;
		Node next;
		Node(Object item) {
			this.item = item;
			this.next = null;
		}
	}

	
	private Node head;
	private Node tail;
	private long count;
	private long maxLimit = 200;

	/**
	 * A limit of 200 or less keeps the default of 200; only a larger limit raises it.
	 */
	TextQueue(long limit) {
		if(limit > 200){
			maxLimit = limit;
		}
		count = 0;
		head = null;
		tail = null;
	}
	
	synchronized boolean isEmpty() {
		return (head == null);
	}
	
	synchronized long getCount() {
		return count;
	}

	synchronized void clear() {
		count = 0;
		head = null;
		tail = null;
	}
	
	// 队列已满时丢弃新元素
	synchronized void put(Object obj) {
		if(count < maxLimit){
			Node t = tail;
			tail = new Node(obj);
			if (isEmpty())
				head = tail;
			else
				t.next = tail;
			count += 1;
		}
	}
	
	synchronized Object get() {
		Object v = null;
		if (count > 0) {
			v = head.item;
			head = head.next;
			count -= 1;
		}
		return v;
	}	
}
