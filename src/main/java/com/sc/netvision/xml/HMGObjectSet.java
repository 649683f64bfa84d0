/*
 * Turns an XML reply into a status code. The stream's BOM is skipped, external entities are
 * switched off, and the text of a status element is mapped by parseStatus. A null stream, a failed
 * BOM check or any parse exception yields 0.
 */
package com.sc.netvision.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HMGObjectSet extends XmlParser{
	/**
	 * Matching ignores case: "OK" gives 1, "error" 2 and "cancel" 3, while null, empty or any
	 * other text gives 0.
	 */
	static int parseStatus(String s) {
		
		if (s != null && s.length() > 0) {
			if (s.equalsIgnoreCase("ok")) {
				return 1;
			}
			if (s.equalsIgnoreCase("error")) {
				return 2;
			}
			if (s.equalsIgnoreCase("cancel")) {
				return 3;
			}
		}
		return 0;
	}
	
	public static int parse(InputStream is) {
		
		if (null == is) {
			return 0;
		}
		if (!ignoreBOM(is)) {
			return 0;
		}
		
		int ret = 0;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(is);

			Element root = dom.getDocumentElement();
			// Throws when the document element has no children, and the catch turns that into 0.
			root.getFirstChild().toString();
			// getElementsByTagName searches all descendants, so the first "root" element at any
			// depth is used. When there is none, the document element's own children are read.
			NodeList items = root.getElementsByTagName("root");
			NodeList properties;
			if (0 == items.getLength()) {
				properties = root.getChildNodes();
			} else {
				properties = items.item(0).getChildNodes(); 
			}
			properties.getLength();
			
			for (int j = 0; j < properties.getLength(); j++) {

				Node property = properties.item(j);
				String name = property.getNodeName();
				// Each top-level status child overwrites ret, so the last one wins; a status
				// without a text child yields 0.
				if (name.equalsIgnoreCase("status")) {
					
					String str = getFirstChildValue(property);
					ret = parseStatus(str);

				} else if (name.equalsIgnoreCase("set")) { // optional child
					
					NodeList setResponse = property.getChildNodes();
					for (int k = 0; k < setResponse.getLength(); k++) {

						Node responseNode = setResponse.item(k);
						name = responseNode.getNodeName();
						if (name.equalsIgnoreCase("status")) {
							
							String str = getFirstChildValue(responseNode);
							parseStatus(str);
						}
					}
				}
			}
		} catch (Exception e) {
			ret = 0;
			e.printStackTrace();
		}
		return ret; 
	}
}
