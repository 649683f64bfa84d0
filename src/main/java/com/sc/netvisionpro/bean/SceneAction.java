/*
 * Builds the actions of a scene from the child nodes of an action_list element. Each child becomes
 * a SceneAction, filled from its rf_id, feature_name and value children. Only actions with all
 * three are kept.
 */
package com.sc.netvisionpro.bean;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SceneAction extends XmlParser
{
    private int rf_id = -1;
    private String feature_name;
    private String value;

    public int getRf_id()
    {
        return rf_id;
    }

    public void setRf_id(int rf_id)
    {
        this.rf_id = rf_id;
    }

    public String getFeature_name()
    {
        return feature_name;
    }

    public void setFeature_name(String feature_name)
    {
        this.feature_name = feature_name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Whitespace text nodes between action elements become empty SceneActions, which the check
     * below drops. A non-numeric rf_id throws out of this method, and Scene.parse catches it.
     */
    public static ArrayList<SceneAction> parse(NodeList items)
    {
        if (items != null)
        {
            ArrayList<SceneAction> vect = new ArrayList<SceneAction>();
            SceneAction attribute = null;
            for (int i = 0; i < items.getLength(); i++)
            {
                attribute = new SceneAction();
                Node item = items.item(i);
                NodeList properties = item.getChildNodes();
                for (int j = 0; j < properties.getLength(); j++)
                {
                    Node property = properties.item(j);
                    String name = property.getNodeName();
                    if (name.equalsIgnoreCase("rf_id"))
                    {
                        attribute.setRf_id(Integer.parseInt(getFirstChildValue(property)));
                    }
                    else if (name.equalsIgnoreCase("feature_name"))
                    {
                        attribute.setFeature_name(getFirstChildValue(property));
                    }
                    else if (name.equalsIgnoreCase("value"))
                    {
                        attribute.setValue(getFirstChildValue(property));
                    }
                }
                // An rf_id of -1 in the XML cannot be told apart from a missing one, so such an
                // action is dropped.
                if (attribute.getFeature_name() == null || attribute.getRf_id() == -1 || attribute.getValue() == null)
                {
                    continue;
                }
                vect.add(attribute);
            }
            // A list where every action was dropped is returned as null, not as an empty list.
            if (vect.size() > 0)
            {
                return vect;
            }
            else
            {
                return null;
            }
        }
        return null;
    }
}
