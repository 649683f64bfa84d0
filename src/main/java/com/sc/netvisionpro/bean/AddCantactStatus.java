package com.sc.netvisionpro.bean;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reply to adding a contact: the status code and the index the server gave the new contact.
 */
public class AddCantactStatus extends XmlParser
{
    private String status;
    /** -1 when the reply carried no index, e.g. with an error status. */
    private int index = -1;

    /**
     * Returns null for a null stream, a parse failure or a reply without status.
     */
    public static AddCantactStatus parse(InputStream is)
    {
        // Parsing goes on only when ignoreBOM returns true; otherwise the result is null.
        if (ignoreBOM(is))
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            try
            {
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document dom = builder.parse(is);
                Element root = dom.getDocumentElement();
                // The whole document is searched, and the first status element in document order
                // wins, however deeply nested.
                NodeList statuses = root.getElementsByTagName("status");
                if (statuses == null || statuses.getLength() < 1)
                {
                    return null;
                }
                AddCantactStatus result = new AddCantactStatus();
                result.status = getFirstChildValue(statuses.item(0));
                // A status element without a usable value counts the same as no status.
                if (result.status == null)
                {
                    return null;
                }
                NodeList indexes = root.getElementsByTagName("index");
                if (indexes != null && indexes.getLength() > 0)
                {
                    // A present but non-numeric index throws, so the whole reply becomes null,
                    // status included.
                    result.index = Integer.parseInt(getFirstChildValue(indexes.item(0)));
                }
                return result;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }
}
