package jp.belnonex.finplex.xml;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Description: Parsing config.xml file and storing info into a map
 */

public class XMLUtil {

	/**
	 * private method - Read parameters from xml file and store into a hash map
	 * @param in the in Obtained InputStream
	 * @return the obtained parameters of xml file
	 * @throws Exception 
	 */
	private static HashMap<String, String> readFromXml(InputStream in) throws Exception {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			XMLContentHandler contentHandler = new XMLContentHandler();
			saxParser.parse(in, contentHandler);
			// readFromAccess also closes this stream in its finally block.
			in.close();
			// Null when the file has no properties element.
			return contentHandler.getConfigFileMode();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Description: parsing from asset config file
	 * @param context current application context
	 * @param configName asset config file name
	 * @return parsed result map
	 * @throws Exception
	 */
	public static HashMap<String, String> readFromAccess(Context context, String configName) throws Exception {

		// Replaced by the parsed map; on failure the exception is rethrown, so this empty map is
		// never returned.
		HashMap<String, String> map = new HashMap<String, String>();
		InputStream inputStream = null;
		try {
			// Reads from the app's assets; a missing file throws and is rethrown after logging.
			inputStream = context.getAssets().open(configName);
			map = readFromXml(inputStream);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			//read over inputStream
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
	}
	
}
