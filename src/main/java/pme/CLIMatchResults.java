package pme;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Support API for CLI match results.
 */
public class CLIMatchResults {


	/**
	 * Match values.
	 *
	 * <p> Strings are the leaf values, Map[] arrays hold nested groups.
	 * The top level is a Map.
	 */
	private Map matchValues;


	/**
	 * The map is kept as given, so later changes to it show through.
	 */
	CLIMatchResults(Map matchValues) {
		this.matchValues = matchValues;
	}


	/**
	 * Index: xyz[index...].name
	 */
	private Object getNode(String path) {

		Map root = matchValues;
		int i = 0;

		while (i < path.length()) {

			String name;
			int index, pathEnd;

			int period = path.indexOf('.', i);
			int index0 = path.indexOf('[', i);

			if (period < 0 && index0 < 0) {
				name = path.substring(i);
				pathEnd = path.length();
				index = -1;
			}
			else {
				if (index0 >= 0 && (period < 0 || period > index0)) {
					name = path.substring(i, index0);
					// Searching from index0 keeps an earlier ']' from ending this segment's index.
					int indexEnd = path.indexOf(']', index0);
					if (indexEnd <= index0 + 1) {
						return null;
					}
					if (indexEnd + 1 == path.length()) {
						pathEnd = indexEnd + 1;
					}
					else if (indexEnd + 1 == period) {
						pathEnd = indexEnd + 2; // xyz[index].name
					}
					else {
						return null;
					}

					String value = path.substring(index0 + 1, indexEnd);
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
					// index not present
					name = path.substring(i, period);
					pathEnd = period + 1;
					index = 0;
				}
			}


			Object value = root.get(name);
			if (value == null) {
				return null;
			}

			if (value instanceof String) {
				// leaf node
				if (index > 0) {
					return null;
				}
				if (pathEnd != path.length()) {
					return null;
				}
				return value;
			}
			if (!(value instanceof Map[])) {
				return null;
			}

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
			// Any Map is accepted here, not only CLIMR.
			if (!(value instanceof Map)) {
				return null;
			}

			root = (Map) value;
			i = pathEnd;
		}
		// Reached for an empty path, or one ending at a group element, as in "a[0]" or "a."; returns
		// the Map at that point.
		return root;
	}


	/**
	 * Return the sorted child names at the given path.
	 */
	public String[] getNames(String path) {

		Set names = new TreeSet();

		Object value = getNode(path);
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
	 * Find the number of groups with the given name.
	 */
	public int getCount(String path) {
		Object value = getNode(path);
		// A missing path, a leaf or a plain Map all give 0.
		if (value != null && value instanceof Map[]) {
			return ((Map[]) value).length;
		}
		else {
			return 0;
		}
	}


	/**
	 * Returns the leaf value at the path; null is returned if this path does
	 * not point to a leaf value.
	 */
	public String getValue(String path) {
		Object value = getNode(path);
		if (value != null && value instanceof String) {
			return (String) value;
		}
		else {
			return null;
		}
	}


	public Iterator pathIterator() {
		return new CLIMatchResultsIterator(matchValues);
	}
}
