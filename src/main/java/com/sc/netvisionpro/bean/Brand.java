package com.sc.netvisionpro.bean;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An IR remote brand: a name and the code number of its remote. Serializable because an ACConfig,
 * and so its IPDevice, carries one.
 */
public class Brand extends XmlParser implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized brands readable across builds while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 3158218829370216411L;

    private String name;
    private String codenum;
    /**
     * Only marks the row picked in the brand list; it is not part of the XML.
     */
    private boolean select = false;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getCodenum()
    {
        return codenum;
    }

    public void setCodenum(String codenum)
    {
        this.codenum = codenum;
    }

    public boolean isSelect()
    {
        return select;
    }

    public void setSelect(boolean select)
    {
        this.select = select;
    }

    /**
     * The label text "name/codenum"; ControlDeviceControlView splits it back on "/".
     */
    @Override
    public String toString()
    {
        // A name or codenum containing "/" cannot be split back correctly. A null field prints as
        // "null".
        return name + "/" + codenum;
    }

    /**
     * Same name and codenum; the select mark is not compared.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Brand))
        {
            return false;
        }
        Brand b = (Brand) o;
        // Both fields are compared null-safely, since the setters accept null.
        return (name == null ? b.name == null : name.equals(b.name))
                && (codenum == null ? b.codenum == null : codenum.equals(b.codenum));
    }

    @Override
    public int hashCode()
    {
        // This is consistent with equals: equal name and codenum give the same string, and select
        // is left out of both.
        return toString().hashCode();
    }

    /**
     * Reads one brand element (children name and codenum); null when either is missing.
     */
    static Brand parse(Node item)
    {
        Brand brand = new Brand();
        NodeList properties = item.getChildNodes();
        for (int j = 0; j < properties.getLength(); j++)
        {
            Node property = properties.item(j);
            String name = property.getNodeName();
            // Only direct children are read. Case is ignored, and a repeated tag keeps its last
            // value.
            if (name.equalsIgnoreCase("name"))
            {
                brand.setName(getFirstChildValue(property));
            }
            else if (name.equalsIgnoreCase("codenum"))
            {
                brand.setCodenum(getFirstChildValue(property));
            }
        }
        // Both fields are required, so a parsed brand always has a non-null name and codenum.
        if (brand.getName() == null || brand.getCodenum() == null)
        {
            return null;
        }
        return brand;
    }

    /**
     * Reads every complete brand of a brand_list; returns null rather than an empty list when none
     * qualify or parsing fails.
     */
    public static ArrayList<Brand> parse(InputStream is)
    {
        if (ignoreBOM(is))
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            try
            {
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document dom = builder.parse(is);
                Element root = dom.getDocumentElement();
                // This finds brand elements anywhere under the root, including ones nested inside
                // other elements such as ac_config.
                NodeList items = root.getElementsByTagName("brand");
                ArrayList<Brand> brands = new ArrayList<Brand>();
                for (int i = 0; i < items.getLength(); i++)
                {
                    // This calls the Node overload, which returns null for an incomplete brand.
                    Brand brand = parse(items.item(i));
                    // Incomplete brands are skipped instead of failing the parse.
                    if (brand != null)
                    {
                        brands.add(brand);
                    }
                }
                if (brands.size() < 1)
                {
                    return null;
                }
                return brands;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }
}
