/*
 * Builds and caches, for each class, the list of properties that have both a public getter and a
 * matching public setter, so XMLEntry can read, copy and save objects by reflection.
 * getPropertyInfo looks in a map keyed by class and calls getInfo only on a miss. getInfo pairs
 * each public instance getX method that takes no parameters with a setX method taking exactly the
 * getter's return type, skipping getParent and getRoot.
 */
package pme2;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Getter/setter property info of a class; results are cached per class.
 */
class XMLEntryProperty {
	/**
	 * Maps a Class to its XMLEntryProperty array; entries are never removed, so a class is scanned
	 * again only if its entry is absent.
	 */
	static private Map cache = new HashMap();
  public String name;
  public Class type;
  public Method getter;
  public Method setter;

  public XMLEntryProperty(String name, Class type, Method getter, Method setter) {
    this.name = name;
    this.type = type;
    this.getter = getter;
    this.setter = setter;
  }

  /**
   * Return the array of XMLEntryProperty for the class.
   * Use cached data, if available.
   */
	static public XMLEntryProperty[] getPropertyInfo(Class type) throws IntrospectionException {
		XMLEntryProperty[] info = (XMLEntryProperty[])cache.get(type);
		if (info == null) {
			info = getInfo(type);
			cache.put(type, info);
		}
		return info;
	}
  
  private static XMLEntryProperty[] getInfo(Class typeClass) {
  	// One-element parameter list reused for every setter lookup; its slot is overwritten with each
  	// getter's return type.
  	Class[] parameters = { null };
  	
    List infoList = new LinkedList();
    Method[] methods = typeClass.getMethods();
    for (int i = 0; i < methods.length; ++i) {
    	// Ignore static methods;
    	if (Modifier.isStatic(methods[i].getModifiers()))
    		continue;
    	
    	String methodName = methods[i].getName();
    	// The length check leaves out a method named just "get", which would give an empty
    	// property name.
    	if (methodName.startsWith("get") && methodName.length() > 3) {
    		if (methodName.equals("getParent"))
    			continue;
    		if (methodName.equals("getRoot"))
    			continue;
    		if (methods[i].getParameterTypes().length != 0)
    			continue;
    		if (Modifier.isStatic(methods[i].getModifiers()))
    			continue;
    		
	    	Class type = methods[i].getReturnType();
	    	if (type == null)
	    		continue;

	    	Method setter;
	    	parameters[0] = type;
	    	try {
	    		// The setter must take exactly the getter's return type: getCount returning int
	    		// matches setCount(int) but not setCount(Integer). getClass is dropped here
	    		// because no setClass exists.
	    		setter = typeClass.getMethod("set" + methodName.substring(3), parameters);
	    	} catch (NoSuchMethodException nsme) {
	    		continue;
	    	}
	    	
    		if (Modifier.isStatic(setter.getModifiers()))
    			continue;
  	
		    // For example, getVoltageLevel gives voltageLevel, the tag name used in the XML.
		    String name = Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
			infoList.add(new XMLEntryProperty(
			    name, type, methods[i], setter));
    	}
    }
    return (XMLEntryProperty[])infoList.toArray(new XMLEntryProperty[0]);
  }

  // Another way to list properties, using the Introspector.
  private static XMLEntryProperty[] ogetInfo(Class typeClass) throws IntrospectionException {
    List infoList = new LinkedList();
    BeanInfo beanInfo = Introspector.getBeanInfo(typeClass);
    PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
    for (int i = 0; i < propertyDescriptors.length; ++i) {
      Method getter = propertyDescriptors[i].getReadMethod();
      if (getter == null)
        continue;
      Method setter = propertyDescriptors[i].getWriteMethod();
      if (setter == null)
        continue;
      String name = propertyDescriptors[i].getName();
      // Skipped here for the same reason getInfo skips getParent.
      if (name.equals("parent"))
      	continue;
      Class propertyType = propertyDescriptors[i].getPropertyType();
      if (propertyType == null)
        continue;
      
      infoList.add(new XMLEntryProperty(
          name, propertyType, getter, setter));      
    }
    return (XMLEntryProperty[])infoList.toArray(new XMLEntryProperty[0]);
  }
}
