/*
 * A sorted map of match results whose values are String leaves or Map[] arrays of nested groups,
 * read through paths such as "a", "a[1]", "a.b" or "a[1].b". getNode resolves one path segment per
 * call and recurses into CLIMR elements of a group array. getNames, getCount, getValue and the
 * Pnuts property hooks all resolve through getNode. To Pnuts the map is read-only: both setters
 * throw. pathIterator hands traversal to CLIMRIterator.
 */
package pme;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CLIMR extends TreeMap implements pnuts.lang.Property, pnuts.lang.Indexed {


	/**
	 * Same lookup as get(String), but reports each name and its result on standard error.
	 */
	public Object dget(String name) {
		Object r = get(name);
		if (r==null) {
			System.err.println("CLIMR.get: "+name);
		} else {
			System.err.println("CLIMR.get: "+name+" <"+r+">");
		}
		return r;
	}


	public Object get(String name) {
		return getNode(name);
	}


	/**
	 * A group array of exactly one element is unwrapped, so Pnuts can step into the single group
	 * directly. An unknown "length" answers 1, matching get(int), so the node also looks like a
	 * one-element array.
	 */
	public Object get(String name, pnuts.lang.Context cx) {
		Object v = getNode(name);

		if (v instanceof Map[] && ((Map[]) v).length == 1) {
			return ((Map[]) v)[0];
		}
		else {
			if (v == null && name.equals("length")) {
				return new Integer(1);
			}
			return v;
		}
	}


	public void set(String name, Object value, pnuts.lang.Context cx) {
		throw new UnsupportedOperationException("Device properties are not settable");
	}


	/**
	 * Any index of 0 or less returns this map itself.
	 */
	public Object get(int i) {
		if (i > 0) {
			throw new IndexOutOfBoundsException(Integer.toString(i));
		}
		return this;
	}


	public void set(int i, Object value) {
		throw new UnsupportedOperationException("Device properties are not settable");
	}


	/**
	 *  Path syntax: xyz, xyz[index] or xyz[index].rest with a 0-based index;
	 *  xyz.rest implies index 0.
	 */
	private Object getNode(String name) {

		// check if we are here for name ""
		if (name.equals("")) {
			return this;
		}

		// decode the name into a node name and an optional index value

		String aname;
		int index, nameEnd;

		int period = name.indexOf('.');
		int index0 = name.indexOf('[');

		// With no separator, index -1 tells the code below to return a group array whole rather
		// than one element.
		if (period < 0 && index0 < 0) {
			aname = name;
			nameEnd = name.length();
			index = -1;
		}
		else {
			// A bracket counts only when it comes before any period.
			if (index0 >= 0 && (period < 0 || period > index0)) {
				/* xyz[index] */
				aname = name.substring(0, index0);
				int indexEnd = name.indexOf(']');
				// Empty brackets, as in "a[]", give null.
				if (indexEnd <= index0 + 1) {
					return null;
				}
				// After ']' only the end of the path or ".rest" may follow. For "a[2].b":
				// index0=1, indexEnd=3, period=4, so nameEnd=5, index=2 and the rest is "b".
				// "a[2]x" gives null.
				if (indexEnd + 1 == name.length()) {
					nameEnd = indexEnd + 1;
				}
				else if (indexEnd + 1 == period) {
					nameEnd = indexEnd + 2; // xyz[index].name
				}
				else {
					return null;
				}

				String value = name.substring(index0 + 1, indexEnd);
				try {
					index = Integer.parseInt(value);
				}
				catch (NumberFormatException e) {
					return null;
				}
				if (index < 0) {
					return null;
				}
			}
			else {
				/* xyz.name */
				aname = name.substring(0, period);
				// "a.b" is read as "a[0].b", and the rest starts after the period.
				nameEnd = period + 1;
				index = 0;
			}
		}

		// find the named object
		Object value = super.get(aname);
		if (value == null) {
			return null;
		}

		// A leaf matches only when nothing follows it and the index is at most 0. "a[0]" on a
		// string returns the string, while "a[1]" gives null.
		if (value instanceof String) {
			// leaf node
			if (index > 0) {
				return null;
			}
			if (nameEnd != name.length()) {
				return null;
			}
			return value;
		}

		if (!(value instanceof Map[])) {
			return null;
		}

		// A bare name returns the whole array, which getCount and getNames rely on.
		if (index == -1) {
			return value;
		}

		if (((Map[]) value).length <= index) {
			return null;
		}

		value = ((Map[]) value)[index];
		if (value == null) {
			return null;
		}
		if (!(value instanceof CLIMR)) {
			return null;
		}

		// For "a[2]" the rest is "", so the recursive call returns the element itself through the
		// empty-name check.
		return ((CLIMR) value).getNode(name.substring(nameEnd));
	}


	/**
	 *  Return the sorted child names at the given path.
	 *  @param name  May be "" for this node
	 */
	public String[] getNames(String name) {

		Set names = new TreeSet();

		Object value = getNode(name);
		// For a group array, the key sets of all elements are merged. The TreeSet sorts them and
		// drops duplicates.
		if (value instanceof Map) {
			names.addAll(((Map) value).keySet());
		}
		else if (value instanceof Map[]) {
			for (int i=0; i<((Map[]) value).length; i++) {
				Object v = ((Map[]) value)[i];
				if (v instanceof Map) {
					names.addAll(((Map) v).keySet());
				}
			}
		}
		else {
			return new String[0];
		}

		return (String[]) names.toArray(new String[0]);
	}


	/**
	 *  Find the number of groups of the same name.
	 */
	public int getCount(String name) {
		// Only group arrays are counted; leaves and unresolved paths give 0.
		Object value = getNode(name);
		if (value != null && value instanceof Map[]) {
			return ((Map[]) value).length;
		}
		else {
			return 0;
		}
	}


	/**
	 *  Parsing errors return null.
	 */
	public String getValue(String name) {
		// Groups and unparsable paths both give null here.
		Object value = getNode(name);
		if (value != null && value instanceof String) {
			return (String) value;
		}
		else {
			return null;
		}
	}


	/**
	 *  Equals if there is a one-to-one mapping on both sides.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof CLIMR)) {
			return false;
		}

		// Sizes are compared first, so the loop walks only this map's keys.
		if (size() != ((CLIMR) o).size()) {
			return false;
		}

		for (Iterator i=this.keySet().iterator(); i.hasNext(); ) {
			Object key = i.next();
			Object v0 = this.get(key);
			Object v1 = ((CLIMR) o).get(key);
			if (v0 == v1) {
				continue;
			}
			if (v0 == null || o == null) {
				return false;
			}
			if (v0 instanceof Map[]) {
				if (!(v1 instanceof Map[])) {
					return false;
				}
				// Group arrays are compared element by element with each group's equals.
				if (!Arrays.equals((Map[]) v0, (Map[]) v1)) {
					return false;
				}
			}
			else {
				if (!v0.equals(v1)) {
					return false;
				}
			}
		}

		return true;
	}


	/**
	 *  Agrees with equals: group arrays hash by their elements.
	 */
	public int hashCode() {
		int h = 0;
		for (Iterator i=this.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry) i.next();
			Object v = entry.getValue();
			if (v instanceof Map[]) {
				// Arrays are wrapped as lists so their hash depends on their elements, consistent
				// with the Arrays.equals check in equals.
				v = Arrays.asList((Map[]) v);
			}
			h += entry.getKey().hashCode() ^ (v == null ? 0 : v.hashCode());
		}
		return h;
	}


	public Iterator pathIterator() {
		return new CLIMRIterator(this);
	}


	private static String arrayToString(Map[] v) {
		StringBuffer sb = new StringBuffer();

		for (int i=0; i<v.length; i++) {
			sb.append("[" + i + "]=");
			sb.append("{" + v[i].toString() + "}");
			sb.append(",");
		}
		// Drops the trailing comma; an empty array gives "".
		if (sb.length() == 0) {
			return "";
		}
		else {
			return sb.substring(0, sb.length() - 1);
		}
	}


	/**
	 *  Return as "name=value,name=value,...", with strings quoted and
	 *  arrays in braces.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// With a="x" and g holding one group {b="y"}, the result is a="x",g={[0]={b="y"}}.
		for (Iterator i=super.keySet().iterator(); i.hasNext(); ) {
			Object key = i.next();
			Object v = super.get(key);
			sb.append(key.toString() + "=");

			if (v == null) {
				sb.append("null");
			}
			else if (v instanceof String) {
				sb.append("\"" + v + "\"");
			}
			else if (v instanceof Map[]) {
				sb.append("{" + arrayToString((Map[]) v) + "}");
			}
			else {
				sb.append("<" + v.toString() + ">");
			}
			sb.append(",");
		}
		if (sb.length() == 0) {
			return "";
		}
		else {
			return sb.substring(0, sb.length() - 1);
		}
	}

}
