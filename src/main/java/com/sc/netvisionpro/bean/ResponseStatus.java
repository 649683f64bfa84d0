/*
 * Holds the status code carried by a server XML response. The constants list the known codes, and
 * parse builds an instance from a response stream. parse first passes the stream through the
 * shared XmlParser helpers, which skip a byte-order mark and turn off external entity loading. It
 * then takes the text of the first status element and returns null whenever no usable code is
 * found.
 */
package com.sc.netvisionpro.bean;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResponseStatus extends XmlParser
{
    /**
     * Codes are compared as strings. Apart from "0", each is a five-digit string whose first two
     * digits give its group: 90 system, 92 user, 93 device, 94 media and 99 protocol.
     */
    public static final String STATUS_OK = "0";

    public static final String STATUS_SYSTEM_UNDEFINED_FATAL_ERROR = "90000"; 
    public static final String STATUS_SYSTEM_SERVER_NOT_IMPLEMENT = "90001"; 
    public static final String STATUS_SYSTEM_FATAL_ERROR = "90002"; 
    public static final String STATUS_SYSTEM_IILEGAL_REQUEST = "90003"; 

    public static final String STATUS_MEDIA__STORAGE_IO_FALIED = "94000";       
    public static final String STATUS_MEDIA_FILE_NOT_FOUND = "94001";   
    public static final String STATUS_MEDIA_NOT_RELATIVE_WITH_EVENT = "94002";  

    public static final String STATUS_DEVICE_IP_DEVICE_NOT_FOUND = "93000"; 
    public static final String STATUS_DEVICE_MODEL_NOT_FOUND = "93001"; 
    public static final String STATUS_DEVICE_RF_NOT_FOUND = "93002"; 
    public static final String STATUS_DEVICE_CONNECT_DEVICE_FAIL = "93003"; 
    public static final String STATUS_DEVICE_RECEIVING_DEVICE_DATA_FAIL = "93004"; 
    public static final String STATUS_DEVICE_INVALID_STATE = "93005"; 
    public static final String STATUS_DEVICE_TYPE_NOT_SUPPORT = "93006"; 
    public static final String STATUS_DEVICE_INVALID_ACTION = "93007"; 
    public static final String STATUS_DEVICE_OFFLINE = "93008"; 
    public static final String STATUS_DEVICE_DISABLED = "93009"; 
    public static final String STATUS_DEVICE_ALREADY_ADD = "93010"; 
    public static final String STATUS_DEVICE_NOT_BEEN_ADD = "93011"; 
    public static final String STATUS_DEVICE_FALIED_ANALYSIS_REPORT_DATA = "93012"; 
    public static final String STATUS_DEVICE_FALIED_ANALYSIS_RESPONSE_DATA = "93013"; 
    /**
     * 92000 opens the user group, even though it sits after the device constants.
     */
    public static final String STATUS_USER_NOT_FOUND = "92000"; 

    public static final String STATUS_USER_INVALID_STATE = "92001"; 
    public static final String STATUS_USER_ALREADY_EXIST = "92002"; 
    public static final String STATUS_USER_NOT_AUTHENTICATE = "92003"; 
    public static final String STATUS_USER_LOCKED = "92004"; 

    public static final String STATUS_USER_EXPIRED = "92005"; 

    public static final String STATUS_USER_CONTACT_LIST_FULL = "92006"; 

    /**
     * In the protocol group, the last three digits repeat the number in the constant's name, for
     * example 99401 for STATUS_PROTOCOL_401.
     */
    public static final String STATUS_PROTOCOL_400 = "99400";

    public static final String STATUS_PROTOCOL_401 = "99401";

    public static final String STATUS_PROTOCOL_500 = "99500";
    /**
     * Stays null on an instance built with the no-argument constructor until setStatus is called.
     */
    private String status;

    public ResponseStatus(String status)
    {
        super();
        this.status = status;
    }

    public ResponseStatus()
    {
        super();
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * Returns null if the stream is null or the BOM check fails, if the XML does not parse, if
     * there is no status element, or if its text is missing or empty.
     */
    public static ResponseStatus parse(InputStream is)
    {
        if (ignoreBOM(is))
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            try
            {
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document dom = builder.parse(is);
                // getElementsByTagName searches every descendant in document order, so a status
                // element nested at any depth counts. Only the first match is read.
                NodeList properties = dom.getDocumentElement().getElementsByTagName("status"); 
                ResponseStatus status = new ResponseStatus();
                if (properties != null && properties.getLength() > 0)
                {
                    Node property = properties.item(0);
                    status.setStatus(getFirstChildValue(property));
                    // An element like <status></status> has no text child and yields null here.
                    // Such a response gives null, not an instance with an empty code.
                    if (status.getStatus() != null && status.getStatus().length() >= 1)
                    {
                        return status;
                    }
                }
            }
            catch (Exception e)
            {
                // Parse and configuration errors are printed and then fall through to the null
                // return.
                e.printStackTrace();
            }
        }
        return null;
    }
}
