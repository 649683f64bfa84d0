/*
 * Turns an XML reply into Contact objects. The static parse fills the private fields of each new
 * instance directly, and callers only read them back through the getters. Only the contacts that
 * have both an index and a name reach the returned list.
 */
package com.sc.netvisionpro.bean;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One entry of the account's contact list; the server keys it by index.
 */
public class Contact extends XmlParser
{
    /**
     * -1 means no index element was read. parse uses this value to drop the contact.
     */
    private int index = -1;
    private String name;
    private String email;
    private String cellphone;

    public int getIndex()
    {
        return index;
    }

    public String getName()
    {
        return name;
    }

    public String getEmail()
    {
        return email;
    }

    /**
     * The cellphone number.
     */
    public String getPhone()
    {
        return cellphone;
    }

    /**
     * Reads every contact that has an index and a name; email and cellphone may be empty (null).
     * Returns null rather than an empty list when none qualify or parsing fails.
     */
    public static ArrayList<Contact> parse(InputStream is)
    {
        // parse continues only when ignoreBOM returns true; otherwise it returns null at the end.
        if (ignoreBOM(is))
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            try
            {
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document dom = builder.parse(is);
                Element root = dom.getDocumentElement();
                // Matches contact elements at any depth below the root, in document order.
                NodeList items = root.getElementsByTagName("contact");
                ArrayList<Contact> contacts = new ArrayList<Contact>();
                for (int i = 0; i < items.getLength(); i++)
                {
                    Contact contact = new Contact();
                    NodeList properties = items.item(i).getChildNodes();
                    // Only the direct children of the contact are read. An unknown child is
                    // ignored, and a repeated child overwrites the value read before it.
                    for (int j = 0; j < properties.getLength(); j++)
                    {
                        Node property = properties.item(j);
                        String name = property.getNodeName();
                        if (name.equalsIgnoreCase("index"))
                        {
                            // A non-numeric index makes parseInt throw. The exception leaves the
                            // whole parse through the catch below, so the call returns null rather
                            // than skipping just that contact.
                            contact.index = Integer.parseInt(getFirstChildValue(property));
                        }
                        else if (name.equalsIgnoreCase("name"))
                        {
                            contact.name = getFirstChildValue(property);
                        }
                        else if (name.equalsIgnoreCase("email"))
                        {
                            contact.email = getFirstChildValue(property);
                        }
                        else if (name.equalsIgnoreCase("cellphone"))
                        {
                            contact.cellphone = getFirstChildValue(property);
                        }
                    }
                    // Incomplete contacts are skipped instead of failing the parse.
                    if (contact.index == -1 || contact.name == null)
                    {
                        continue;
                    }
                    contacts.add(contact);
                }
                // For example, a reply holding two contact elements that each lack a name leaves
                // the list empty, and the call returns null.
                if (contacts.size() < 1)
                {
                    return null;
                }
                return contacts;
            }
            catch (Exception e)
            {
                // After the stack trace is printed, control falls through to the final return
                // null.
                e.printStackTrace();
            }
        }
        return null;
    }
}
