package pme;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Depth-first walk producing paths such as "a.b" and "a[1].b". Unlike CLIMRIterator, indexes are
 * always written. Paths are built with a leading '.', which substring(1) removes.
 */
class CLIMatchResultsIterator implements Iterator {

	/**
	 *  Previous stack entries
	 */
	private List stack = new LinkedList();

	/**
	 *  Array index stack entries (as Integers)
	 */
	private List indexStack = new LinkedList();

	/**
	 *  Path prefix stack entries
	 */
	private List pathStack = new LinkedList();

	/**
	 *  Current iterator
	 */
	private Iterator iterator;

	/**
	 *  current list, if processing an array
	 */
	private Map[] list = null;

	/**
	 *  Saved index during processing.
	 */
	private int index;


	/**
	 * prefix for current iterator
	 */
	private String path;

	/**
	 *  Next name to return
	 */
	private String next;


	CLIMatchResultsIterator(Map matchValues) {
		iterator = matchValues.entrySet().iterator();
		path = "";
		next = prepareNext();
	}


	/**
	 *  Preserve current context before traversing an element of a Map[] array.
	 */
	private void pushList() {
		// stack mixes saved Map[] and Iterator entries, and pop tells them apart by type.
		// indexStack is pushed only here, so it stays aligned with the Map[] entries.
		stack.add(0, list);
		list = null;

		// index+1 is saved so the walk resumes after the element being entered.
		indexStack.add(0, new Integer(index+1));
		pathStack.add(0, path);

		path = path + "[" + index++ + "]";
	}


	/**
	 *  Preserve current context before traversing a nested Map or Map[] entry.
	 */
	private void pushMap(String name) {

		// Only the map iterator needs saving; list is always null in the Map case.
		stack.add(0, iterator);

		pathStack.add(0, path);

		path = path + "." + name;
	}


	/**
	 *  Restore context after finishing traversing a nested Map/Map[] array.
	 */
	private boolean pop() {
		if (stack.isEmpty()) {
			return false;
		}

		Object value = stack.remove(0);

		// The type of the popped entry decides whether the walk resumes in an array or a map.
		if (value instanceof Map[]) {
			/*
			 * resume in Map[] case
			 */
			list = (Map[]) value;
			index = ((Integer) indexStack.remove(0)).intValue();
		}
		else {
			/*
			 * resume in Map case
			 */
			iterator = (Iterator) value;
			list = null;
		}

		path = (String) pathStack.remove(0);

		return true;
	}


	/**
	 *  Find the next path in the enumeration.
	 */
	private String prepareNext() {

		while (true) {

			if (list != null) {
				/*
				 * In the Map[] case.
				 */
				if (index < list.length) {

					Object value = list[index];

					if (value instanceof Map) {
						pushList();
						iterator = ((Map) value).entrySet().iterator();
					}
					else if (value instanceof Map[]) {
						pushList();
						list = (Map[]) value;
						index = 0;
					}
					else {
						// Non-Map elements, such as null or String, are reported as the indexed
						// path itself.
						return (path + "[" + index++ + "]").substring(1);
					}
				}
				else {
					if (!pop()) {
						return null;
					}
				}
			}
			else {
				/*
				 * In Map non-Map[] case.
				 */
				if (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					Object value = entry.getValue();

					if (value instanceof Map) {
						pushMap((String) entry.getKey());
						iterator = ((Map) value).entrySet().iterator();
					}
					else if (value instanceof Map[]) {
						pushMap((String) entry.getKey());
						list = (Map[]) value;
						index = 0;
					}
					else {
						// From the root, path is "", and substring(1) drops the leading '.'.
						return (path + "." + (String) entry.getKey()).substring(1);
					}
				}
				else {
					if (!pop()) {
						return null;
					}
				}
			}
		}
	}


	public boolean hasNext() {
		return next != null;
	}


	public Object next() {
		Object v = next;
		next = prepareNext();
		return v;
	}


	public void remove() {
		throw new UnsupportedOperationException("Method remove() not implemented.");
	}
}
