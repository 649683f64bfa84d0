/*
 * Static helpers the XML parsers call in order: skip a BOM on the stream, switch off external
 * entities on the factory, then read element text from the DOM.
 */
package com.sc.netvision.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;

class XmlParser {
	/**
	 * If the first three bytes are the UTF-8 byte-order mark they stay consumed; otherwise reset()
	 * is called. Both paths return true, while a null stream or any exception gives false.
	 */
	static boolean ignoreBOM(InputStream is) {
		
		if (is != null) {
			try {
				int[] byteTag = new int[3];
				byteTag[0] = is.read();
				byteTag[1] = is.read();
				byteTag[2] = is.read();
				
				if (0xEF != byteTag[0] || 0xBB != byteTag[1] || 0xBF != byteTag[2]) {
					is.reset();
					return true;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	/**
	 * Returns the first child's node value. That is the text for an element holding text, and null
	 * when that child is an element or either node is missing.
	 */
	static String getFirstChildValue(Node node) {
		
		String str = null;
		if (node != null) {
			Node child = node.getFirstChild();
			if (child != null) {
				str = child.getNodeValue();
			}
		}
		return str;
	} 

	// 禁止解析外部实体
	static void disableExternalEntities(DocumentBuilderFactory factory) {
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 部分解析器不支持这些特性
		}
	}
}
