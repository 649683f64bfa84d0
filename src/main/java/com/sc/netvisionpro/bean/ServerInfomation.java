/*
 * Reads server details from the first server_info element of an XML response: a version string and
 * three addresses. Each address child holds a URL-like string, which getAddress splits into host
 * and port. The resulting values are copied into the paired ip and port fields. Fields whose
 * elements are absent keep null or -1.
 */
package com.sc.netvisionpro.bean;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerInfomation extends XmlParser
{
    private String server_version;

    private String portal_ip;
    private int portal_port = -1;

    private String storage_ip;
    private int storage_port = -1;

    private String relay_ip;
    private int relay_port = -1;

    /**
     * An inner (non-static) class, so an instance needs an enclosing ServerInfomation; getAddress
     * supplies one. port starts at -1 until a value is parsed.
     */
    class Address
    {
        private String ip;
        private int port = -1;

        public Address()
        {

        }

        public String getIp()
        {
            return ip;
        }

        public void setIp(String ip)
        {
            this.ip = ip;
        }

        public int getPort()
        {
            return port;
        }

        public void setPort(int port)
        {
            this.port = port;
        }

    }

    public String getServer_version()
    {
        return server_version;
    }

    public void setServer_version(String server_version)
    {
        this.server_version = server_version;
    }

    public String getPortal_ip()
    {
        return portal_ip;
    }

    public void setPortal_ip(String portal_ip)
    {
        this.portal_ip = portal_ip;
    }

    public int getPortal_port()
    {
        return portal_port;
    }

    public void setPortal_port(int portal_port)
    {
        this.portal_port = portal_port;
    }

    public String getStorage_ip()
    {
        return storage_ip;
    }

    public void setStorage_ip(String storage_ip)
    {
        this.storage_ip = storage_ip;
    }

    public int getStorage_port()
    {
        return storage_port;
    }

    public void setStorage_port(int storage_port)
    {
        this.storage_port = storage_port;
    }

    public String getRelay_ip()
    {
        return relay_ip;
    }

    public void setRelay_ip(String relay_ip)
    {
        this.relay_ip = relay_ip;
    }

    public int getRelay_port()
    {
        return relay_port;
    }

    public void setRelay_port(int relay_port)
    {
        this.relay_port = relay_port;
    }

    public static ServerInfomation parse(InputStream is)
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
                NodeList items = root.getElementsByTagName("server_info"); 
                if (items == null)
                    return null;
                // item(0) is null when the document has no server_info element, and that case
                // returns null. Any later server_info elements are ignored.
                Node item = items.item(0);
                if (item == null)
                    return null;
                NodeList properties = item.getChildNodes();
                if (properties == null)
                    return null;
                ServerInfomation si = new ServerInfomation();
                for (int j = 0; j < properties.getLength(); j++)
                {
                    Node property = properties.item(j);
                    String name = property.getNodeName();
                    if (name.equalsIgnoreCase("server_version"))
                    {
                        si.setServer_version(getFirstChildValue(property));
                    }
                    else if (name.equalsIgnoreCase("portal_addr"))
                    {
                        String portal_addr = getFirstChildValue(property); 
                        // If getAddress returns null, or the element has no text, the next call
                        // throws NullPointerException. It is caught below, so the whole parse
                        // returns null.
                        Address add = si.getAddress(portal_addr);
                        si.setPortal_ip(add.getIp());
                        si.setPortal_port(add.getPort());
                    }
                    else if (name.equalsIgnoreCase("storage_addr"))
                    {
                        String storage_addr = getFirstChildValue(property); 
                        Address add = si.getAddress(storage_addr);
                        si.setStorage_ip(add.getIp());
                        si.setStorage_port(add.getPort());
                    }
                    else if (name.equalsIgnoreCase("relay_addr"))
                    {
                        String relay_addr = getFirstChildValue(property); 
                        Address add = si.getAddress(relay_addr);
                        si.setRelay_ip(add.getIp());
                        si.setRelay_port(add.getPort());
                    }
                }
                // The unknown children and whitespace text nodes are skipped. Only the three
                // address names and server_version change the result.
                return si;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    public Address getAddress(String address)
    {
        Address addr = new Address();
        String scheme = "http://"; 
        String[] parts = address.substring(scheme.length(), address.length() - 1).split(":");
        // Zero or several colons, such as a bare host or an IPv6 literal, give null instead of an
        // Address.
        if (parts != null && parts.length == 2)
        {
            addr.setIp(parts[0]);
            // A non-numeric port makes parseInt throw NumberFormatException out to the caller.
            addr.setPort(Integer.parseInt(parts[1]));
        }
        else
        {
            addr = null;
        }

        return addr;
    }
}
