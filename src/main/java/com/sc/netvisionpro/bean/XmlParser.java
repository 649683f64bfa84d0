/*
 * Gives the bean classes shared steps for reading XML response streams. These are skipping a
 * leading marker before parsing, turning off external entity and DTD loading on a
 * DocumentBuilderFactory, and reading an element's first child value. Each parse method calls
 * ignoreBOM first and only builds a parser when it returns true.
 */
package com.sc.netvisionpro.bean;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * Package-private; its static helpers are reached through the bean subclasses.
 */
class XmlParser
{

    /**
     * Returns true for any non-null stream whose reads and reset succeed. The three bytes stay
     * consumed only when they are the UTF-8 BOM. Otherwise reset must return to the start, which
     * depends on the stream's mark support. If reset throws, false is returned and callers skip
     * parsing.
     */
    static boolean ignoreBOM(InputStream is)
    {
        // ef bb bf
        try
        {
            if (is != null)
            {
                int a = is.read();
                int b = is.read();
                int c = is.read();
                if (0xef != a || 0xbb != b || 0xbf != c)
                {
                    is.reset();
                }
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    static boolean delete29b8(InputStream is)
    {
        // skips six bytes when the stream starts with "29b8", otherwise rewinds
        try
        {
            if (is != null)
            {
                int a = is.read();
                int b = is.read();
                int c = is.read();
                int d = is.read();
                // The fifth and sixth bytes are read and discarded whatever they are. A stream
                // shorter than four bytes gets -1 reads, fails the check and is reset.
                is.read();
                is.read();
                if (0x32 != a || 0x39 != b || 0x62 != c || 0x38 != d)
                {
                    is.reset();
                }
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    // keeps the parser from loading external entities and DTDs where supported
    static void disableExternalEntities(DocumentBuilderFactory factory)
    {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd" };
        for (String feature : features)
        {
            try
            {
                // Each feature is set on its own, so an unsupported one does not stop the rest
                // from being applied.
                factory.setFeature(feature, false);
            }
            catch (Exception e)
            {
                // feature not supported by this parser
            }
        }
    }

    /**
     * Returns the node value of the first child only. That is the text for an element that starts
     * with text, but null when the element is empty or its first child is an element.
     */
    static String getFirstChildValue(Node node)
    {
        String value = null;
        Node cld = null;
        if (node != null && (cld = node.getFirstChild()) != null)
        {
            value = cld.getNodeValue();
        }
        return value;
    }
}
