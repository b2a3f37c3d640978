package com.pelvazo.cache;

import java.util.Vector;

public final class Sorter {
	/**
	 * Sorts v[left..right] in place with the last element as pivot. keyOf must return exactly -1,
	 * 0 or 1.
	 */
	private static void quickSort(final Vector v, int left, int right) {
			if(right>left){
				// Partition the array into two parts

				// using last element as partitioning element
				int lower= left - 1, upper = right;
				Indexer pivot = (Indexer)v.elementAt(right);
				while (true) {
					// The scan halts at right, where the pivot sits, so it stays in range.
					while( (compareElements(pivot,(Indexer)v.elementAt(++lower))
								== 1) && (lower != right)
						   );
					// The scan halts at left so it stays in range.
					while( (compareElements(pivot,(Indexer)v.elementAt(--upper))
								== -1) && (upper != left)
						   );
					if (lower >= upper) {
						break;
					}
					else swap(v, lower, upper);
				}
				// if (lower < upper), swap elements at lower & upper
				// else (lower >= upper), swap elements at lower & right
				swap(v, lower, right);
				quickSort(v, left, lower-1);
				quickSort(v, lower+1, right);
			}
	}

	private static int compareElements(final Indexer e1, final Indexer e2){
		return e1.keyOf(e2);
	}
	
	private static void swap(Vector v, int n1, int n2){
		Object tmp = v.elementAt(n1);
		v.setElementAt(v.elementAt(n2), n1);
		v.setElementAt(tmp, n2);
	}
	
	// All entry func 
	public static void sort(Vector v) {
		// An empty vector gives right = -1, so nothing happens.
		quickSort( v, 0, v.size() - 1 );
	}
}
