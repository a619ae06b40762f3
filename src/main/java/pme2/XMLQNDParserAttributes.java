/*
 * Minimal SAX Attributes that carries one value, the class name given to the constructor, returned
 * by getValue("class"). Every other method, and getValue with any other name, throws
 * UnsupportedOperationException. Code receiving it can therefore only ask for the class attribute
 * by qualified name.
 */
package pme2;

import org.xml.sax.Attributes;

class XMLQNDParserAttributes implements Attributes {
    private String className;
    public XMLQNDParserAttributes(String className){
	this.className = className;
    }

    // org.xml.sax.Attributes interface - used for constructing element of a pattern
    public int getLength(){
	throw new UnsupportedOperationException("Method getLength() not implemented.");
    }
    public String getURI(int index){
	throw new UnsupportedOperationException("Method getURI() not implemented.");
    }
    public String getLocalName(int index){
	throw new UnsupportedOperationException("Method getLocalName() not implemented.");
    }
    public String getQName(int index){
	throw new UnsupportedOperationException("Method getQName() not implemented.");
    }
    public String getType(int index){
	throw new UnsupportedOperationException("Method getType() not implemented.");
    }
    public String getValue(int index){
	throw new UnsupportedOperationException("Method getValue() not implemented.");
    }
    public int getIndex(String uri, String localPart){
	throw new UnsupportedOperationException("Method getIndex() not implemented.");
    }
    public int getIndex(String qName){
	throw new UnsupportedOperationException("Method getIndex() not implemented.");
    }
    public String getType(String uri, String localName){
	throw new UnsupportedOperationException("Method getType() not implemented.");
    }
    public String getType(String qName){
	throw new UnsupportedOperationException("Method getType() not implemented.");
    }
    public String getValue(String uri, String localName){
	throw new UnsupportedOperationException("Method getValue() not implemented.");
    }
    /**
     * Matching is exact and case-sensitive; a null qName throws NullPointerException from equals.
     */
    public String getValue(String qName){
	if(qName.equals("class"))
	    return className;
	throw new UnsupportedOperationException("Method getValue() not implemented.");
    }
    // end of org.xml.sax.Attributes interface
}
