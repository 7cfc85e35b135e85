package jp.belnonex.finplex.xml;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Description : Handling the specific contents of config.xml file.
 */

public class XMLContentHandler extends DefaultHandler {

	/**
	 * Opening this root resets the map; its own text is never stored.
	 */
	private final String OUTSIDE_TAG_NAME = "properties"; 
	
	/**
	 * Null until a properties element starts; text in another tag before that would throw.
	 */
	private HashMap<String, String> currentMode;
	
	private String tagName = null;
	
	public XMLContentHandler() {
		super();
	}
	
	/**
	 * @return current obtained config file mode
	 */
	public HashMap<String, String> getConfigFileMode() {
		return currentMode;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		String name = (localName == null || localName.length() == 0) ? qName : localName;
		if (name.equals(OUTSIDE_TAG_NAME)) {
			currentMode = new HashMap<String, String>();
		}
		tagName = name;
		if (currentMode != null) {
			currentMode.remove(tagName);
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if ((tagName != null) && (!OUTSIDE_TAG_NAME.equals(tagName))) {
			String value = new String(ch, start, length);
			// Each call appends its chunk, so the whole text delivered for a tag is kept.
			String previous = currentMode.get(tagName);
			currentMode.put(tagName, previous == null ? value : previous + value);
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing the tag keeps whitespace between elements out of the map.
		tagName = null;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
	}

}
