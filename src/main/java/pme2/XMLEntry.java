package pme2;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pme.PMEException;

public class XMLEntry {
	
	/**
	 * 
	 * @param name
	 * @param index
	 * @param parent
	 * @return
	 * @exception Exception like Error.
	 */
	static private Object readValueByNameAndIndex(XmlSaxMap xml, String path, String name, int index, TEntry parent) throws Exception {
		String entryPath = path + "/" + name + "(" + index + ")";
		String value = xml.getText(entryPath);
		if (value == null)
			return null;

		Class typeClass = xml.getType(entryPath);

		if (typeClass == null)
			typeClass = String.class;
		if (TEntry.class.isAssignableFrom(typeClass)) {
			return readEntry(xml, entryPath, typeClass, parent);
		} else {
			return createObjectByTypeAndValue(typeClass, value);
		}
	}

	static private Object createObjectByTypeAndValue(Class typeClass, String value) throws Exception {
		if (typeClass == String.class)
			return value.intern();

		// Unfortunately primitive types do not offer a string constructor.
		// Then the wrapper type is used for getting a string constructor.
		if (typeClass.isPrimitive())
			typeClass = wrapperClass(typeClass);
		// Character has no string constructor either: its value is the text's first character.
		if (typeClass == Character.class)
			return Character.valueOf(value.charAt(0));
		Constructor constructor = typeClass.getConstructor(
				String.class);
		return constructor.newInstance(value);
	}
	
	/**
	 *
	 * @param type Class
	 * @return The wrapper Class if the Class argument is a primitive Class.
	 */
	static private Class wrapperClass(Class type) {
		if (type == Boolean.TYPE)
			return Boolean.class;
		if (type == Byte.TYPE)
			return Byte.class;
		if (type == Short.TYPE)
			return Short.class;
		if (type == Integer.TYPE)
			return Integer.class;
		if (type == Long.TYPE)
			return Long.class;
		if (type == Character.TYPE)
			return Character.class;
		if (type == Float.TYPE)
			return Float.class;
		if (type == Double.TYPE)
			return Double.class;
		return type;
	}

	/**
	 * Read an entry from the XML Stream for List or returned for a member.
	 * @param xml XmlSaxMap
	 * @param path Path in the document so far.
	 * @param typeClass Class
	 * @param parentEntry
	 * @return
	 * @exception Exception like Error.
	 */
	static private TEntry readEntry(XmlSaxMap xml, String path, Class typeClass, TEntry parentEntry) throws Exception {
		TEntry entry;
		XMLEntryProperty[] propertyInfo;
		
		try {
			 propertyInfo = XMLEntryProperty.getPropertyInfo(typeClass);
			 entry = createRaw(parentEntry, typeClass);
		} catch (Exception e) {
			throw new Exception(path + ", " + typeClass.getName() + ": " + e.toString());
		}

		for (int i = 0; i < propertyInfo.length; i++) {
			Object[] args = new Object[1];
			if (propertyInfo[i].type.isAssignableFrom(List.class)) {
				List list = new java.util.ArrayList();
				args[0] = list;
				if (args[0] != null) {
					try {
						propertyInfo[i].setter.invoke(entry, args);
					} catch (InvocationTargetException ite) {
						throw new Exception("List Can't invoke setter:" + propertyInfo[i].name + " " +
							ite.toString() +
							": " + ite.getTargetException());
					}
				}
				for (int index = 0;; ++index) {
					Object value = readValueByNameAndIndex(xml, path, propertyInfo[i].name, index, entry);
					if (value == null)
						break;
					list.add(value);
				}
			} else {
				Class encodedType = xml.getType(path + "/" + propertyInfo[i].name + "(0)");
				if (encodedType != null && !wrapperClass(propertyInfo[i].type).isAssignableFrom(wrapperClass(encodedType)))
					throw new ClassCastException(path + "/" + propertyInfo[i].name + ": " + encodedType.getName() +
						" is not a " + propertyInfo[i].type.getName());
				args[0] = readValueByNameAndIndex(xml, path, propertyInfo[i].name, 0, entry);
				if (args[0] != null) {
					try {
						propertyInfo[i].setter.invoke(entry, args);
					} catch (Exception ex) {
						throw new Exception("Can't invoke setter:" + propertyInfo[i].name + " " +
							ex.toString() +
							": " + ex + 
							" expected type:" + propertyInfo[i].setter.getParameterTypes()[0].getName() + " arg:" + args[0].getClass().getName() +
							" parent:" + entry.getClass().getName());
					}
				}
			}
		}
		try {
			entry.completeInitialization();
		} catch (Exception e) {
			throw new Exception("cannot complete initialization for " + path + ", " + typeClass.getName() + ": " + e.toString());
		}
		return entry;
	}

	/**
	 * Construct the new instance using the static method createRaw of the Class argument.
	 * @param parent TEntry
	 * @param typeClass Class
	 * @return
	 * @exception Exception like Error saves typing "throws Exception".
	 */
	static private TEntry createRaw(TEntry parent, Class typeClass) throws Exception {
		Method createMethod = typeClass.getMethod(
				"createRaw",
				new Class[] { TEntry.class });
		return (TEntry)createMethod.invoke(null, new Object[] { parent });
	}

	/**
	 * Read an entry from the XML file.
	 * @param xmlFile The file name of the file to read.
	 * @param top The top level tag name.
	 * @param topClass If null, then use the class in the class="..." attribute of the top tag,
	 * else the class argument overrides the encoded class if the encoded class is derived from
	 * the class argument or else throws a ClassCastException.
	 * @param version The expected version, which is from the version tag. If the version tag is
	 * less than the expected version, then throw a PMEException.
	 * @return The top entry.
	 * @exception Exception
	 */
	static public Object readXml(String xmlFile, String top, Class topClass, int version) throws Exception {
		XmlSaxMap xml = new XmlSaxMap();
		xml.parse(xmlFile);
		
		// Get the version from the file.
		String versionString = xml.getText("/" + top + "(0)/version(0)/name(0)");
		if (versionString == null)
			throw new PMEException("Missing file version");
		if (Integer.parseInt(versionString) < version)
			throw new PMEException("Incompatable file version: " + versionString);

		Class encodedClass = xml.getType("/" + top + "(0)");

		if (topClass == null) {
			if (encodedClass == null)
				encodedClass = Object.class;
			else if (!TEntry.class.isAssignableFrom(encodedClass))
				throw new ClassCastException(xmlFile + ": does not encode " + TEntry.class.getName());
			return readEntry(xml, "/" + top + "(0)", encodedClass, null);
		}

		// Here, topClass is not null. Override the encoded class.
		if (encodedClass == null)
			throw new ClassCastException(xmlFile + ": missing type");
		if (!topClass.isAssignableFrom(encodedClass))
			throw new ClassCastException(xmlFile + ": does not encode " + topClass.getName());
		return readEntry(xml, "/" + top + "(0)", topClass, null);
	}


	/**
	 * If out is null, copy the entry and return the copy.
	 * Otherwise write the properties of the entry as XML to out, using indent, and return null.
	 * @param entry
	 * @param out
	 * @param indent
	 * @return
	 * @exception Exception
	 */
	static private Object copyEntry(TEntry entry, PrintStream out, String indent) throws Exception {
		TEntry newEntry = null;
		Object[] args = null;
	
		if (out == null) {		
			newEntry = createRaw(null, entry.getClass());
			args = new Object[1];
		}
	
		XMLEntryProperty[] propertyInfo;
		try {
			propertyInfo = XMLEntryProperty.getPropertyInfo(entry.getClass());
		} catch (Exception e) {
	    	throw new Exception("saveXML can't list setters:" + e.toString());
		}
	
		for (int i = 0; i < propertyInfo.length; i++) {
			if (propertyInfo[i].type.isAssignableFrom(List.class)) {
				// getter for list.
				if (out == null) {
					// args[0] not initialized if out != null.
					args[0] = new ArrayList();
					// Execute to initialize, even if the list is empty.
					propertyInfo[i].setter.invoke(newEntry, args);
				}
	
				List list;
		        try {
		            list = (List)propertyInfo[i].getter.invoke(entry, null);
		        } catch (Exception e) {
		            throw new Exception("getter failed for list: " + e.toString());
				}
	
				if (list != null) {
				    for (int j = 0; j < list.size(); ++j) {
						Object child = list.get(j);
						if (out == null)
							((List)args[0]).add(j, cloneObject(newEntry, child));
						else
							saveXml(propertyInfo[i].name, child, out, indent);
					}
				}
			}
			else {
				// Not a list, but a regular getter.
				Object child;
				try {
				    child = propertyInfo[i].getter.invoke(entry, null);
				} catch (Exception e) {
				    throw new Exception("getter failed for " + propertyInfo[i].name + ": " + e.toString());
				}
	
				if (child != null) {
					if (out == null) {
						args[0] = cloneObject(newEntry, child);
						propertyInfo[i].setter.invoke(newEntry, args);
					}
					else
						saveXml(propertyInfo[i].name, child, out, indent);
				}
			}
		}
		return newEntry;		
	}

	/**
	 * Clone an object, including its children if it is an instance of TEntry. 
	 * @param parent
	 * @param orig
	 * @return
	 * @exception Exception
	 */
	static public Object cloneObject(TEntry parent, Object orig) throws Exception {
		if (orig instanceof TEntry) {
			// Clone the TEntry children.
			TEntry entry = (TEntry)copyEntry((TEntry)orig, null, null);
			entry.setParent(parent);
			entry.completeInitialization();
			return entry;
		}
		else
			// Just clone using the new instance of this class.
			return createObjectByTypeAndValue(orig.getClass(), orig.toString());
	}

	/**
	 * Write XML to represent the object in the document.
	 * @param propertyName The name of the tag for the object in the XML document.
	 * @param parent The object to write.
	 * @param out The PrintStream to which we write the XML.
	 * @param indent The indentation prefix written before the XML tags.
	 * @exception Exception like Error, saves typing "throws Exception".
	 */
	static public void saveXml(String propertyName, Object parent, PrintStream out, String indent) throws Exception {
		out.print(indent + "<" + propertyName);
		if (parent.getClass() != String.class)
			out.print(" class=\"" + parent.getClass().getName() + "\"");
		out.print(">");
		if (parent instanceof TEntry) {
			out.println();
			copyEntry((TEntry)parent, out, indent + "  ");
			out.print(indent);
		} else
			out.print(stringToXml(parent.toString()));
		out.println("</" + propertyName + ">");
	}

	/**
	 * Read the file given by args[0] and write it out again as XML.
	 * @param args
	 * @exception Exception
	 */
	static public void main(String[] args) throws Exception {
		Object t = readXml(args[0], PMEUI.XML_TOP, TDevice.class, -1);
		saveXml(PMEUI.XML_TOP, t, System.out, "");
	}
	
	/**
	 * Look for XML special characters and return a string with them converted to entities (like &amp;lt).
	 * @param s
	 * @return
	 */
	static public String stringToXml(Object s) {
		if (s == null)
			return "";

	    String text = s.toString();
	    
		StringBuffer buf = new StringBuffer(text.length() + 100);
	    
		char[] source = text.toCharArray();
		for (int i = 0; i < source.length; ++i) {
			switch(source[i]) {
			case '<' : buf.append("&lt;"); break;
			case '>' : buf.append("&gt;"); break;
			case '&' : buf.append("&amp;"); break;
			case '\r' : buf.append("&#xD;"); break;
			default: buf.append(source[i]); break;
			}
		}
		return buf.toString();
	}

	/**
	 * Convert the string to a legal XML tag name. Change bad characters to '_'.
	 * @param s
	 * @return
	 */
	static public String nameToXml(Object s) {
		if (s == null)
			return "_";

		char[] buf = s.toString().toCharArray();
		if (buf.length == 0)
			// Empty name.
			return "_";

		// Convert bad characters to '_''
		for (int i = 0; i < buf.length; ++i) {
			if (!Character.isLetterOrDigit(buf[i]) &&
			   buf[i] != '.' && buf[i] != '-' && buf[i] != '_' && buf[i] != ':')
				buf[i] = '_';
		}
	
		// The name must not start with a digit, '.' or '-'.
		if (!Character.isLetter(buf[0]) && buf[0] != '_' && buf[0] != ':') {
			return "_" + new String(buf);
		}
		else
			return new String(buf);
	}
}
