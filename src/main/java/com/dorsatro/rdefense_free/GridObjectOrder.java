package com.dorsatro.rdefense_free;

/**
 * Draw order of the grid objects: one list linked by next_y, ordered by getSortY() so objects
 * further down the screen are drawn later. Keys change as enemies move and objects are inserted
 * before their position is set, so insertObject only links the object in and ensureSorted puts
 * the list back in order (an insertion sort, cheap on a nearly sorted list).
 */
public final class GridObjectOrder {
	private GridObject head;

	public GridObjectOrder() {
		head = null;
	}

	public void clear() {
		head = null;
	}

	public void insertObject(GridObject o) {
		o.next_y = head;
		head = o;
	}

	public void deleteObject(GridObject o) {
		GridObject last = null;
		GridObject cur = head;
		while(cur != null && cur != o) {
			last = cur;
			cur = cur.next_y;
		}
		// an object that is not in the list is left alone
		if(cur != null) {
			if(last == null) {
				head = cur.next_y;
			} else {
				last.next_y = cur.next_y;
			}
			cur.next_y = null;
		}
	}

	public void ensureSorted() {
		GridObject sorted = null;
		GridObject sorted_tail = null;
		GridObject o = head;
		while(o != null) {
			GridObject next_o = o.next_y;
			int key = o.getSortY();
			if(sorted_tail == null || sorted_tail.getSortY() <= key) {
				// in order already: append (keeps equal keys in their old order)
				o.next_y = null;
				if(sorted_tail == null) {
					sorted = o;
				} else {
					sorted_tail.next_y = o;
				}
				sorted_tail = o;
			} else if(sorted.getSortY() > key) {
				o.next_y = sorted;
				sorted = o;
			} else {
				GridObject p = sorted;
				while(p.next_y.getSortY() <= key) {
					p = p.next_y;
				}
				o.next_y = p.next_y;
				p.next_y = o;
			}
			o = next_o;
		}
		head = sorted;
	}

	public GridObject getSortedList() {
		return head;
	}
}
