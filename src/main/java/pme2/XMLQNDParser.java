package pme2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;

import org.xml.sax.Attributes;

/**
 * Minimal SAX-like parser reading XML from an input stream and feeding the tags and text to an XmlSaxMap.
 * This implementation is very basic; attributes are not implemented apart from the class type string.
 * All non-tag data is returned as characters.
 * So no ability to preserve XML subtags and no support for attributes not related to class type.
 */

public class XMLQNDParser {

	private XmlSaxMap callBack;
	
	/**
	 * Create a parser.
	 * @param callBack Will be called for tags.
	 */
	public XMLQNDParser(XmlSaxMap callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * Parse all XML from the input stream.
	 * @param xmlStream XML input stream.
	 * @return whether the parse was successful.
	 * @throws Exception
	 */
	public boolean parse(InputStream xmlStream) throws Exception {
		Assert.debugPrintln("QNDXMLParser.parse starting");
		// Characters are decoded with the platform default charset, the one the specs are saved in.
		Reader xmlIn = new InputStreamReader(xmlStream);
		long timeCharacters = 0, timeStartElement = 0, timeEndElement = 0;
		int c, textNext;
		long timeNow;
		char[] text = new char[1000];

		textNext = 0;
		while ((c = xmlIn.read()) >= 0) {
			if (c == '<') {
				// Note: we assume the following will be a tag and not XML comments etc.
				//  Thus all text up until this point is now guaranteed to be a complete
				//  XML text block with no subtag.
				// We will chunk all blocks to less than text.length which will be fed
				//  in to the callback in chunks but this will be handled below this
				//  level since text blocks with subtags are not supported.
				timeNow = new java.util.Date().getTime();
				callBack.characters(text, 0, textNext);
				timeCharacters += new java.util.Date().getTime() - timeNow;
				
				textNext = 0;
				String tagName = parseTagName(xmlIn);
				// A document that ends right after '<' is cut short.
				if (tagName.length() == 0)
					return false;
				if (tagName.charAt(0) == '/') {
					timeNow = new java.util.Date().getTime();
					callBack.endElement(null, tagName.substring(1, tagName.length() - 1), null);
					timeEndElement += new java.util.Date().getTime() - timeNow;
				} else {
					Attributes attribute = null;
					if (tagName.charAt(tagName.length() - 1) == ' ' /*contains class attribute*/)
						attribute = parseClassAttribute(xmlIn);
					else
						// At the moment only class attribute supported.
						attribute = new XMLQNDParserAttributes(null);
					timeNow = new java.util.Date().getTime();
					callBack.startElement(null, tagName.substring(0, tagName.length() - 1), null, attribute);
					timeStartElement += new java.util.Date().getTime() - timeNow;
				}
			} else {
				if (c == '&') {
					c = parseCharacterEntity(xmlIn);
					if (c < 0)
						return false;
				} else if(c == '\r') /*skip \r*/
					continue;
				if (textNext >= text.length) {
					timeNow = new java.util.Date().getTime();
					callBack.characters(text, 0, text.length);
					timeCharacters += new java.util.Date().getTime() - timeNow;
					textNext = 0;
				}
				text[textNext++] = (char) c;
			}
		}
		
		Assert.debugPrintln("se:" + timeStartElement + " ee:" + timeEndElement + " ch:" + timeCharacters);
		return true;
	}

	/**
	 * Parse the class attribute only and return the class qualified name.
	 * If the attribute is not a class attribute, then return null.
	 * @params xmlIn XML reader.
	 * @return Attributes for class.
	 * @throws IOException
	 */
	private static Attributes parseClassAttribute(Reader xmlIn) throws IOException {
		if (xmlIn.read() != 'c')
			return null;
		if (xmlIn.read() != 'l')
			return null;
		if (xmlIn.read() != 'a')
			return null;
		if (xmlIn.read() != 's')
			return null;
		if (xmlIn.read() != 's')
			return null;
		if (xmlIn.read() != '=')
			return null;
		if (xmlIn.read() != '"')
			return null;
		
		StringBuffer className = new StringBuffer(50);
		int c;
		while(true) {
			if((c=xmlIn.read()) < 0)
				return null;
			if(c == '\"') {
				if(xmlIn.read() != '>')
					return null;
				break;
			}
			className.append((char)c);
		}
		
		return new XMLQNDParserAttributes(className.toString());
	}

	/**
	 * Return right after '<' and before tag name and ends when either '>' or ' ' encountered.
	 * If first character is '/' then this is an end tag.
	 * If last character is ' ' then a class attribute follows.
	 * @param xmlIn
	 * @return tag name with last character a ' ' if  followed by an attribute 
	 * @throws IOException
	 */
	private static String parseTagName(Reader xmlIn) throws IOException {
		StringBuffer buffer = new StringBuffer(50);
		int last;
		do {
			if((last = xmlIn.read()) < 0)
				return buffer.toString();
			buffer.append((char)last);
		} while((char)last != '>' && (char)last != ' ');
		
		return buffer.toString();
	}
	
	/**
	 * Called right after '&' of character entity encountered.
	 * Return one of supported character entities.
	 * @params xmlIn XML reader, 
	 * @return escaped character, -1 on error.
	 * @exception IOException ends parsing
	 */
	private static int parseCharacterEntity(Reader xmlIn) throws IOException {
		int c;
		StringBuffer charEntity = new StringBuffer(5);
		
		while ((c = xmlIn.read()) != ';') {
			if(c < 0)
				return -1;
			charEntity.append((char)c);
		}
		
		String charEntityString = charEntity.toString();
		if(charEntityString.equals("amp"))
			return '&';
		else if(charEntityString.equals("gt"))
			return '>';
		else if(charEntityString.equals("lt"))
			return '<';
		else if(charEntityString.equals("#xD"))
			return '\r';
		else
			return -1;
	}
}
