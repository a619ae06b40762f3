package pme;

import java.util.Iterator;
import java.util.Map;

/**
 * Yields every path accepted by getValue. Nested nodes appear as key.sub, and array elements as
 * key[i].sub only when the array has more than one element, because "key.sub" already implies
 * index 0.
 */
class CLIMRIterator implements Iterator {


	/**
	 * Iterator over the entries of the outer map
	 */
	private Iterator iterator;

	/**
	 * Saved outer member while processing arrays.
	 */
	private String name;

	/**
	 * Saved array member during processing.
	 */
	private Map[] list = null;

	/**
	 * Saved array index during processing.
	 */
	private int index;

	/**
	 * Path iterator of the nested CLIMR being processed.
	 */
	private Iterator subIterator = null;

	/**
	 * Next name to return.
	 */
	private String next;


	CLIMRIterator(Map matchValues) {
		iterator = matchValues.entrySet().iterator();
		// The next path is computed ahead, and null marks the end.
		next = prepareNext();
	}


	private String prepareNext() {

		while (true) {
			if (subIterator != null && subIterator.hasNext()) {
				/*
				 * First check to see if more remains at current depth.
				 */
				if (list != null && index > 0 && list.length > 1) {
					// index has already moved past the element being walked, so index-1 is its
					// position.
					return name + "[" + (index-1) + "]." + subIterator.next();
				}
				else {
					return name + "." + subIterator.next();
				}
			}
			else {
				if (list != null && index < list.length) {
					/*
					 * Check for any remaining list elements.
					 */
					Object value = list[index++];
					if (value instanceof CLIMR) {
						subIterator = ((CLIMR) value).pathIterator();
					}
					else if (value instanceof Map[]) {
						// An array directly inside an array has no path form here and is skipped.
						continue;
					}
					else {
						// Reached for elements that are neither CLIMR nor Map[], such as null;
						// only the array path is returned.
						if (index > 0 && list.length > 1) {
							return name + "[" + (index-1) + "]";
						}
						else {
							return name;
						}
					}
				}
				else {
					if (iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						String key = (String) entry.getKey();
						Object value = entry.getValue();
						if (value instanceof CLIMR) {
							list = null;
							name = key;
							subIterator = ((CLIMR) value).pathIterator();
						}
						else if (value instanceof Map[]) {
							subIterator = null;
							list = (Map[]) value;
							index = 0;
							name = key;
						}
						else {
							name = key;
							return name;
						}
					}
					else {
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
