/*
 * Turns an XML event-list response into Event objects. parse first runs ignoreBOM and then
 * delete29b8 on the same stream, and continues only when both return true. It builds a DOM with
 * external entities, external DTD loading and XInclude switched off, then maps each child element
 * of every "event" element onto the matching setter by case-insensitive name. Events that lack an
 * event_id or an origin are dropped. Kept events have their time rewritten through
 * Utils.convTimeZone. An empty list, a false check or any exception gives null.
 */
package com.sc.netvisionpro.bean;

import com.sc.netvisionpro.compact.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Event extends XmlParser{
	
	public static int EVENT_ORIGIN_SERVER = 0;
	public static int EVENT_ORIGIN_GATEWAY = 1;
	public static int EVENT_ORIGIN_CAMERA = 2;
	
	public static int EVENT_MODULE_RF = 0;
	public static int EVENT_MODULE_HMG_SYS = 1;
	public static int EVENT_MODULE_HMG_CGI = 2;
	public static int EVENT_MODULE_HMG_CONFIG = 3;
	public static int EVENT_MODULE_HMG_NETWORK = 4;
	
	/**
	 * Each int field starts at -1 in the constructor, and parse treats -1 as "not present"; the
	 * String fields start as null.
	 */
	private int event_id;
	private int event_code;
	private int sub_code;
	private int origin;//0:EVENT_ORIGIN_SERVER,1:EVENT_ORIGIN_GATEWAY,2:EVENT_ORIGIN_CAMERA
	private int module;//0:EVENT_MODULE_RF,1:EVENT_MODULE_HMG_SYS,2:EVENT_MODULE_HMG_CGI,3:EVENT_MODULE_HMG_CONFIG,4:EVENT_MODULE_HMG_NETWORK
	private int u_type; 
	private String u_name;
	private int severity;
	private int category;
	private String time_zone;
	private String time;
	private String status;
	private int locked;
	private String media_uri;
	
	public Event(){
		event_id = -1;
		event_code = -1;
		sub_code = -1;
		origin = -1;
		module = -1;
		u_type = -1;
		severity = -1;
		category = -1;
		locked = -1;
	}

	public int getEvent_id() {
		return event_id;
	}

	public void setEvent_id(int event_id) {
		this.event_id = event_id;
	}

	public int getEvent_code() {
		return event_code;
	}

	public void setEvent_code(int event_code) {
		this.event_code = event_code;
	}

	public int getSub_code() {
		return sub_code;
	}

	public void setSub_code(int sub_code) {
		this.sub_code = sub_code;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public int getU_type() {
		return u_type;
	}

	public void setU_type(int u_type) {
		this.u_type = u_type;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getTime_zone() {
		return time_zone;
	}

	public void setTime_zone(String time_zone) {
		this.time_zone = time_zone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getLocked() {
		return locked;
	}

	public void setLocked(int locked) {
		this.locked = locked;
	}

	public String getMedia_uri() {
		return media_uri;
	}

	public void setMedia_uri(String media_uri) {
		this.media_uri = media_uri;
	}
	
	
	private static DocumentBuilderFactory newFactory(){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		String[] off = {
			"http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd"};
		for(String f : off){
			try{
				// A feature the parser does not support throws here; that one setting is skipped
				// and the rest of the factory setup continues.
				dbf.setFeature(f, false);
			}catch(Exception ex){
			}
		}
		dbf.setXIncludeAware(false);
		return dbf;
	}
	
	public static ArrayList<Event> parse(InputStream is){
		boolean ignored = ignoreBOM(is);
		
		ArrayList<Event> vect = null;
		
		if(ignored == true){
			// delete29b8 runs only after ignoreBOM succeeded and reuses the same flag; a false
			// result leads to a null return without any parsing.
			ignored = delete29b8(is);
			if(ignored){
				DocumentBuilderFactory dbf = newFactory();		
				try{
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document dom = db.parse(is);
					Element docEle = dom.getDocumentElement();				
					
					NodeList events = docEle.getElementsByTagName("event");
					
					// The list is created only after the document parsed, so any earlier failure
					// leaves it null.
					vect = new ArrayList<Event>();
				
					for( int i = 0; i < events.getLength(); i++){
						Event event = new Event();
					
						Node event_n = events.item(i);
						
						NodeList props = event_n.getChildNodes();
						
						// Child nodes include whitespace text and comments, whose names such as
						// "#text" match no branch, so they are skipped.
						for(int j = 0; j < props.getLength(); j++){
							Node prop = props.item(j);
							String name = prop.getNodeName();
							
							if(name.equalsIgnoreCase("event_id")){
								
								// Non-numeric text in this or any other integer element throws
								// NumberFormatException. It is caught below, so one bad event
								// makes the whole result null instead of skipping just that event.
								event.setEvent_id(Integer.parseInt(getFirstChildValue(prop)));								
							}else if(name.equalsIgnoreCase("event_code")){
								
								event.setEvent_code(Integer.parseInt(getFirstChildValue(prop)));								

							}else if(name.equalsIgnoreCase("sub_code")){
								
								event.setSub_code(Integer.parseInt(getFirstChildValue(prop)));								

							}else if(name.equalsIgnoreCase("origin")){
								
								event.setOrigin(Integer.parseInt(getFirstChildValue(prop)));								

							}else if(name.equalsIgnoreCase("module")){
								
								event.setModule(Integer.parseInt(getFirstChildValue(prop)));								

							}else if(name.equalsIgnoreCase("u_type")){
								
								event.setU_type(Integer.parseInt(getFirstChildValue(prop)));								

							}else if(name.equalsIgnoreCase("u_name")){
								
								event.setU_name(getFirstChildValue(prop));								

							}else if(name.equalsIgnoreCase("severity")){
								
								event.setSeverity(Integer.parseInt(getFirstChildValue(prop)));								

							}else if(name.equalsIgnoreCase("category")){
								
								event.setCategory(Integer.parseInt(getFirstChildValue(prop)));								

							}else if(name.equalsIgnoreCase("time_zone")){
								
								event.setTime_zone(getFirstChildValue(prop));								

							}else if(name.equalsIgnoreCase("time")){
								
								event.setTime(getFirstChildValue(prop));								

							}else if(name.equalsIgnoreCase("status")){								
								
								event.setStatus(getFirstChildValue(prop));								

							}else if(name.equalsIgnoreCase("locked")){
								
								event.setLocked(Integer.parseInt(getFirstChildValue(prop)));								

							}else if(name.equalsIgnoreCase("media_uri")){
								
								String begin = "<![CDATA[";
								String end = "]]>";
								
								String value = getFirstChildValue(prop);
								
								if(value != null){
									
									if(value.contains(begin) && value.contains(end)){
										
										// When both markers appear, the first 9 characters (the
										// length of begin) and the last 3 (the length of end) are
										// cut by position. For example, "<![CDATA[abc]]>" becomes
										// "abc]]>" and then "abc". A null value leaves media_uri
										// unset.
										value = value.substring(begin.length(), value.length());
										value = value.substring(0, value.length() - end.length());
										event.setMedia_uri(value);
									}else{
										event.setMedia_uri(value);
									}
									
								}
								
							}
						}
						
						
						// The time is converted only after all child elements are read, so the
						// order of time and time_zone in the XML does not matter; null is passed
						// as the third argument.
						if(event.getEvent_id() != -1 && event.getOrigin() != -1){
							event.setTime(Utils.convTimeZone(event.getTime(), event.getTime_zone(), null));
							vect.add(event);
						}
						
					}
					
					// Callers receive null and never an empty list.
					if(vect.size() < 1)
						vect = null;
					
					
				}catch(Exception ex){
					// Any exception, including a number format error in a single event, discards
					// the whole list.
					System.out.println("exception = " + ex.getMessage());
					ex.printStackTrace();
					vect = null;
				}
			}else{
				vect = null;
			}
			
		}
		
		return vect;
	}

}
