/*
 * Turns an XML list of scenes into Scene objects tied to the device they came from. parse walks
 * each scene element's direct children and fills the matching fields. It hands the action_list
 * children to SceneAction.parse. The sentinel field defaults show which required values never
 * appeared, and scenes missing any of them are dropped.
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

public class Scene extends XmlParser
{
    private String name;
    /**
     * The defaults -1, -1 and -2 mean "not present in the XML", and parse checks them. A scene
     * whose XML really holds one of these values is treated as incomplete and skipped.
     */
    private int scene_id = -1;
    private int enable = -1;
    private int predefined_type = -2;
    /**
     * Stays null when there is no action_list, or when none of its actions were complete. Actions
     * are not required for a scene to be kept.
     */
    private ArrayList<SceneAction> actions = null;
    private IPDevice dev = null;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getScene_id()
    {
        return scene_id;
    }

    public void setScene_id(int scene_id)
    {
        this.scene_id = scene_id;
    }

    public int getEnable()
    {
        return enable;
    }

    public void setEnable(int enable)
    {
        this.enable = enable;
    }

    public int getPredefined_type()
    {
        return predefined_type;
    }

    public void setPredefined_type(int predefined_type)
    {
        this.predefined_type = predefined_type;
    }

    public ArrayList<SceneAction> getActions()
    {
        return actions;
    }

    public void setActions(ArrayList<SceneAction> actions)
    {
        this.actions = actions;
    }

    public IPDevice getDev()
    {
        return dev;
    }

    public void setDev(IPDevice dev)
    {
        this.dev = dev;
    }

    /**
     * Returns null, never an empty list, when no complete scene is found or when any error occurs
     * during parsing.
     */
    public static ArrayList<Scene> parse(InputStream is, IPDevice dev)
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
                // This matches scene elements at any depth below the root, not only direct
                // children.
                NodeList items = root.getElementsByTagName("scene"); 
                Scene scene = null;
                ArrayList<Scene> scenes = new ArrayList<Scene>();
                for (int i = 0; i < items.getLength(); i++)
                {
                    scene = new Scene();
                    Node item = items.item(i);
                    // Child nodes include whitespace text nodes named "#text". Those match no
                    // branch and are ignored.
                    NodeList properties = item.getChildNodes();
                    for (int j = 0; j < properties.getLength(); j++)
                    {
                        Node property = properties.item(j);
                        String name = property.getNodeName();
                        if (name.equalsIgnoreCase("scene_id"))
                        {
                            // Integer.parseInt throws NumberFormatException on empty or
                            // non-numeric text. That exception leaves the loop, and the whole call
                            // returns null, not just this scene.
                            scene.setScene_id(Integer.parseInt(getFirstChildValue(property)));
                        }
                        else if (name.equalsIgnoreCase("name"))
                        {
                            scene.setName(getFirstChildValue(property));
                        }
                        else if (name.equalsIgnoreCase("enable"))
                        {
                            scene.setEnable(Integer.parseInt(getFirstChildValue(property)));
                        }
                        else if (name.equalsIgnoreCase("predefined_type"))
                        {
                            scene.setPredefined_type(Integer.parseInt(getFirstChildValue(property)));
                        }
                        else if (name.equalsIgnoreCase("action_list"))
                        {
                            NodeList itemsA = property.getChildNodes();
                            scene.setActions(SceneAction.parse(itemsA));
                        }
                    }
                    // Example: a scene with scene_id 3, a name and enable 1, but no
                    // predefined_type element, keeps -2 and is skipped.
                    if (scene.getScene_id() == -1 || scene.getEnable() == -1 || scene.getPredefined_type() == -2
                            || scene.getName() == null)
                    {
                        continue;
                    }
                    scene.setDev(dev);
                    scenes.add(scene);
                }
                if (scenes.size() < 1)
                {
                    return null;
                }
                return scenes;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }
}
