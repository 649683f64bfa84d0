package com.sc.netvisionpro.bean;

import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * State of an IR air conditioner: power 0 off / 1 on, the room temperature, the target temperature
 * and the remote's brand. Serializable because IPDevice, which carries it, goes into Intents.
 */
public class ACConfig extends XmlParser implements Serializable
{
    private static final long serialVersionUID = -2405716358846317035L;

    /**
     * -1 marks a field not yet read, and parse rejects a config that still holds it. A real value
     * of -1 is rejected the same way.
     */
    private int power = -1;
    private int current_temp = -1;
    private int temperature = -1;
    private Brand brand = null;

    public int getPower()
    {
        return power;
    }

    public void setPower(int power)
    {
        this.power = power;
    }

    public int getCurrentTemp()
    {
        return current_temp;
    }

    public int getTemperature()
    {
        return temperature;
    }

    public void setTemperature(int temperature)
    {
        this.temperature = temperature;
    }

    /**
     * Never null on a parsed config: parse drops a config without a complete brand.
     */
    public Brand getBrand()
    {
        return brand;
    }

    /**
     * Reads the first ac_config element. Only its own children are read, so the brand's name is
     * taken from ac_config/brand/name and no other name element. Returns null unless power,
     * current_temp, temperature and a complete brand are all present.
     */
    public static ACConfig parse(InputStream is)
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
                // This searches every descendant of the root, so ac_config may be nested. Only the
                // first one in document order is used.
                NodeList items = dom.getDocumentElement().getElementsByTagName("ac_config");
                if (items == null || items.getLength() < 1)
                {
                    return null;
                }
                ACConfig cfg = new ACConfig();
                // Child nodes include whitespace text nodes. Their name (#text) matches no field,
                // so they are skipped.
                NodeList properties = items.item(0).getChildNodes();
                for (int j = 0; j < properties.getLength(); j++)
                {
                    Node property = properties.item(j);
                    String name = property.getNodeName();
                    // Tag names are matched ignoring case. A repeated tag overwrites the earlier
                    // value.
                    if (name.equalsIgnoreCase("power"))
                    {
                        // A non-numeric value throws NumberFormatException, caught below, so the
                        // whole config becomes null.
                        cfg.setPower(Integer.parseInt(getFirstChildValue(property)));
                    }
                    else if (name.equalsIgnoreCase("current_temp"))
                    {
                        cfg.current_temp = Integer.parseInt(getFirstChildValue(property));
                    }
                    else if (name.equalsIgnoreCase("temperature"))
                    {
                        cfg.setTemperature(Integer.parseInt(getFirstChildValue(property)));
                    }
                    else if (name.equalsIgnoreCase("brand"))
                    {
                        // An incomplete brand comes back null here and then fails the completeness
                        // check below.
                        cfg.brand = Brand.parse(property);
                    }
                }
                if (cfg.getPower() == -1 || cfg.current_temp == -1 || cfg.getTemperature() == -1
                        || cfg.getBrand() == null)
                {
                    return null;
                }
                return cfg;
            }
            catch (Exception e)
            {
                // Any XML or number error is only logged, and the caller gets null.
                e.printStackTrace();
            }
        }
        return null;
    }
}
