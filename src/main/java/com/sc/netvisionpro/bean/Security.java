/*
 * Reads the arm state from an XML response as an integer, taking the text of the first arm element
 * found anywhere under the root. It uses the shared BOM and external entity helpers before
 * parsing.
 */
package com.sc.netvisionpro.bean;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Security extends XmlParser
{
 
    public static int parse(InputStream is)
    {
        // value of the first <arm> element, -1 when missing or unreadable
        int armStatus = -1;
        if (ignoreBOM(is))
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            try
            {
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document dom = builder.parse(is);
                NodeList properties = dom.getDocumentElement().getElementsByTagName("arm"); 
                if (properties != null && properties.getLength() > 0)
                {
                    Node property = properties.item(0);
                    // If the text is missing or not numeric, parseInt throws, the exception is
                    // caught, and -1 is returned. An arm value of -1 in the XML therefore looks
                    // the same as a failure.
                    armStatus = Integer.parseInt(getFirstChildValue(property)); 
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return armStatus;
    }
}
