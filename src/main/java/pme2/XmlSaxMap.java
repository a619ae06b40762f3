package pme2;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An extension of the SAX DefaultHandler that builds a map of the
 * content of the node elements.  The keys into the map are strings of
 * the form:<PRE>
 *
 *   /tag-1(i-1)/tag-2(i-2)/.../tag-n(i-n)</PRE>
 *
 * where <TT>tag-j</TT> is the element tag of the <I>jth</I> element
 * in the path and <TT>i-j</TT> its ordering relative to any similar
 * elements in the same or virtual parent.  The first ordinal is zero.
 */
public class XmlSaxMap extends DefaultHandler {

	/**
	 * A non-validating parser:
	 */
	private XMLReader parser;
	/**
	 * The top of the path stack (-1 if empty):
	 */
	private int         pathIndex = -1;
	/**
	 * The ordinals arrays by tree level:
	 */
	private int[]      pathCounts = new int[30];
	private int[]      pathEnds = new int[30];
	/**
	 * The current path expression:
	 */
	private char[]     pathBuffer = new char[500];
	/**
	 * The current text data:
	 */
	private StringBuffer text = new StringBuffer(10000);
	/**
	 * The previous tag;
	 */
	private String previous;
	/**
	 * Map to store the text value of the nodes:
	 */
	private Map map = new HashMap(5000);
	/**
	 * Map to store the type extension of the nodes:
	 */
	private Map classMap = new HashMap(5000);
	/**
	 * Map type name to class:
	 */
	private Map classForName = new HashMap(30);
	/**
	 * Largest text string:
	 */
	private int maxText = 0;

	/**
	 * Simple driver for testing:
	 */
	public static void main(String[] argv) throws Exception {
		if (argv.length < 1) {
			System.err.println("usage: XmlSaxMap file.xml path");
			System.exit(1);
		}
		String uri = argv[0];
		// debug
		Assert.debugPrintln("XmlSaxMap.main create and parse");
		XmlSaxMap r = new XmlSaxMap();
		r.parse(uri);
		// debug
		Assert.debugPrintln("XmlSaxMap.main parsing done");
		// Each argument after the file is a path key; unknown keys print null.
		for (int i = 1; i < argv.length; i++) {
			System.out.println(argv[i]);
			System.out.println("  Text: " + r.getText(argv[i]));
			System.out.println("  Type: " + r.getType(argv[i]));
		}
	}

	/**
	 * Read and parse the XML file.
	 */
	public void parse(String uri) throws Exception {
		// debug
		Assert.debugPrintln("XmlSaxMap.parse initialization");
		if (parser instanceof EntityResolver) {
		}
		// Prepare this class for re-use:
		pathIndex = -1;
		text.setLength(0);
		previous = null;
		// Earlier results are dropped; the per-level arrays need no reset because each level is
		// written on its start before it is read.
		map.clear();
		classMap.clear();
		// debug
		Assert.debugPrintln("XmlSaxMap.parse invoke QND parse");
		new XMLQNDParser(this).parse(
			new BufferedInputStream(new FileInputStream(uri)));
	}

	/**
	 * Get the data value.
	 */
	public String getText(String path) {
		return ((String)map.get(path));
	}

	/**
	 * Get the type associated with the path.
	 */
	public Class getType(String path) {
		return ((Class)classMap.get(path));
	}

	// ContentHandler methods:

	public void characters(char[] ch, int start,  int length)
		throws SAXException {
		// Append these characters to the text stream:
		text.append(ch, start, length);
	}

	public void skippedEntity(String name) throws SAXException {
		// Skipping anything is no good:
		Assert.that(false, "XmlSaxMap not expecting any skipped entities");
	}

	public void endElement(String uri, String lname, String qname)
		throws SAXException {
		// Stores only the text gathered since the last start or end tag, so an element with
		// children keeps just the text after its last child.
		map.put(new String(pathBuffer, 0, pathEnds[pathIndex]),
			    text.substring(0));
		// Reset the data:
		text.setLength(0);
		// Save the previous tag:
		previous = lname;
		// Pop the path:
		pathIndex--;
	}

	public void startElement(String uri, String lname, String qname,
							 Attributes attributes)
		throws SAXException {
		// Increment the path stack:
		pathIndex++;
		// Both per-level arrays double together so they stay the same length.
		if (pathIndex >= pathCounts.length) {
			// Expand the "stack":
			int[] newArray = new int[2 * pathCounts.length];
			System.arraycopy(pathCounts, 0, newArray, 0, pathCounts.length);
			pathCounts = newArray;
			// Expand the "stack":
			newArray = new int[2 * pathEnds.length];
			System.arraycopy(pathEnds, 0, newArray, 0, pathEnds.length);
			pathEnds = newArray;
		}
		// Initialize the stack element:
		if (lname.equals(previous)) {
			// An ordinal grows only when this tag directly follows the end of a same-named
			// sibling; <a><b/><b/><c/><b/></a> gives b(0), b(1), c(0), b(0).
			pathCounts[pathIndex]++;
		} else {
			pathCounts[pathIndex] = 0;
		}
		// Cleared so the first child of this element starts at ordinal zero.
		previous = null;
		// Find the location of where to insert the new path element:
		int pathEnd = 0;
		if (pathIndex > 0) {
			// A child's segment is written right after its parent's path; for "/doc(0)/item(1)"
			// the ends are 7 and 15.
			pathEnd = pathEnds[pathIndex - 1];
		}
		// Create a string of the new path element:
		char[] node =
			("/" + lname + "(" + pathCounts[pathIndex] + ")").toCharArray();
		if (pathBuffer.length < pathEnd + node.length) {
			// Expand the buffer:
			char[] newPathBuffer = new char[2 * pathBuffer.length + node.length];
			System.arraycopy(pathBuffer, 0, newPathBuffer, 0, pathEnd);
			pathBuffer = newPathBuffer;
		}
		System.arraycopy(node, 0, pathBuffer, pathEnd, node.length);
		// Record the end of the new path element:
		pathEnds[pathIndex] = pathEnd + node.length;
		// Grab the "class" attribute:
		String className = attributes.getValue("class");
		// Extract the class if there is one, otherwise default to String:
		Class type;
		// A missing class attribute makes forName throw NullPointerException and an unknown name
		// ClassNotFoundException; both fall back to String.
		try {
			type = Class.forName(className);
		} catch (Exception e) {
			type = String.class;
		}
		classMap.put(new String(pathBuffer, 0, pathEnds[pathIndex]), type);
		// Initialize the data buffer:
		text.setLength(0);
	}

}
