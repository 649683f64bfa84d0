/*
 * Parses RF device lists from an XML response into HMGObject records, each with its attributes,
 * and classifies the parsed device types. parse runs ignoreBOM, builds a DOM with external
 * entities, external DTD loading and XInclude switched off, and maps the child elements of each
 * "rf_device" element onto setters by case-insensitive name. A feature_list child is handed to
 * HMGOAttribute.parse. A device is kept only when rf_id, rf_type, connectivity, rf_name and a
 * non-null attribute list are all present. An empty list or any exception returns null, and
 * isSensor then groups devices by rf_type.
 */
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

public class HMGObject extends XmlParser implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * These constants are compared against rf_type and follow the numbering in the rf_type field
	 * comment.
	 */
	public static final int HMG_TYPE_BINARY_SENSOR = 0;
	public static final int HMG_TYPE_DWS = 1;
	public static final int HMG_TYPE_PIR = 2;
	public static final int HMG_TYPE_KEY_FOB = 3;
	public static final int HMG_TYPE_SIREN = 4;
	public static final int HMG_TYPE_POWER_SWITCH = 5;
	public static final int HMG_TYPE_ENERGY_SWITCH = 6;
	public static final int HMG_TYPE_ELECTRIC_METER = 7;
	public static final int HMG_TYPE_LOCK = 8;
	public static final int HMG_TYPE_DIMMER = 9;
	public static final int HMG_TYPE_CURTAIN = 10;
	public static final int HMG_TYPE_THERMOSTAT = 11;
	public static final int HMG_TYPE_COD = 12;
	public static final int HMG_TYPE_SMOKE = 13;
	public static final int HMG_TYPE_WATRE_SENSOR = 14;
	public static final int HMG_TYPE_SMART_BATTERY = 15;
	
	
	/**
	 * Filled from the "rf_id" element; -1 means the element was absent.
	 */
	private int fr_id;
	private String rf_name;
	private int enable;
	private int rf_type;/*
						 * RF_BINARY_SENSOR(0), RF_DWS(1), RF_PIR(2), RF_KEYFOB(3),
						 * RF_SIREN(4), RF_SP(5), RF_ES(6), RF_EM(7), RF_LOCK(8),
						 * RF_DIMMER(9), RF_CURTAIN(10), RF_THERMOSTAT(11), RF_COD(12),
						 * RF_SMOKE_SENSOR(13), RF_WATER_LEAK_SENSOR(14), RF_SMART_BATTERY(15),
						 */
	private int zone;
	private int protocol;
	private int connectivity;
	/**
	 * Public, and also reachable through the getter and setter. It stays null until a feature_list
	 * is parsed, and also when that list holds no complete attribute.
	 */
	public ArrayList<HMGOAttribute> attributes = null;
	
	/**
	 * -1 marks each integer field as unset. parse's keep check relies on this for fr_id, rf_type
	 * and connectivity, while zone, enable and protocol may still be -1 in kept devices.
	 */
	public HMGObject(){
		fr_id = -1;
		enable = -1;
		rf_type = -1;
		zone = -1;
		protocol = -1;
		connectivity = -1;
	}
	

	public int getFr_id() {
		return fr_id;
	}

	public void setFr_id(int fr_id) {
		this.fr_id = fr_id;
	}

	public String getRf_name() {
		return rf_name;
	}

	public void setRf_name(String rf_name) {
		this.rf_name = rf_name;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public int getRf_type() {
		return rf_type;
	}

	public void setRf_type(int rf_type) {
		this.rf_type = rf_type;
	}

	public int getZone() {
		return zone;
	}

	public void setZone(int zone) {
		this.zone = zone;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public int getConnectivity() {
		return connectivity;
	}

	public void setConnectivity(int connectivity) {
		this.connectivity = connectivity;
	}

	public ArrayList<HMGOAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList<HMGOAttribute> attributes) {
		this.attributes = attributes;
	}

	private static DocumentBuilderFactory newFactory(){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		String[] off = {
			"http://xml.org/sax/features/external-general-entities",
			"http://xml.org/sax/features/external-parameter-entities",
			"http://apache.org/xml/features/nonvalidating/load-external-dtd"};
		for(String f : off){
			try{
				// A feature the parser rejects throws; it is ignored so the remaining settings and
				// XInclude still get applied.
				dbf.setFeature(f, false);
			}catch(Exception ex){
			}
		}
		dbf.setXIncludeAware(false);
		return dbf;
	}

	public static ArrayList<HMGObject> parse(InputStream is){
		boolean ignored = ignoreBOM(is);
		
		ArrayList<HMGObject> vect = null;
		
		if(ignored == true){
			DocumentBuilderFactory dbf = newFactory();		
			try{
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document dom = db.parse(is);
				Element docEle = dom.getDocumentElement();				
				
				NodeList devs = docEle.getElementsByTagName("rf_device");
				
				vect = new ArrayList<HMGObject>();
				
				for( int i = 0; i < devs.getLength(); i++){
					HMGObject dev = new HMGObject();
					
					Node dev_n = devs.item(i);
					
					NodeList props = dev_n.getChildNodes();
					
					for(int j = 0; j < props.getLength(); j++){
						Node prop = props.item(j);
						String name = prop.getNodeName();
						
						if(name.equalsIgnoreCase("rf_id")){
							
							// Integer.parseInt throws on non-numeric text; the catch below then
							// discards the whole list, not just this device.
							dev.setFr_id(Integer.parseInt(getFirstChildValue(prop)));
							
						}else if(name.equalsIgnoreCase("rf_name")){
							
							dev.setRf_name(getFirstChildValue(prop));
							
						}else if(name.equalsIgnoreCase("enable")){
							
							dev.setEnable(Integer.parseInt(getFirstChildValue(prop)));
							
						}else if(name.equalsIgnoreCase("rf_type")){
							
							dev.setRf_type(Integer.parseInt(getFirstChildValue(prop)));
							
						}else if(name.equalsIgnoreCase("zone")){
							
							dev.setZone(Integer.parseInt(getFirstChildValue(prop)));
							
						}else if(name.equalsIgnoreCase("protocol")){
							
							dev.setProtocol(Integer.parseInt(getFirstChildValue(prop)));
							
						}else if(name.equalsIgnoreCase("connectivity")){
							
							dev.setConnectivity(Integer.parseInt(getFirstChildValue(prop)));
							
						}else if(name.equalsIgnoreCase("feature_list")){
							
							// The raw child list, including whitespace text nodes, is passed on;
							// HMGOAttribute.parse drops the nodes that lack the three values.
							NodeList itemsA = prop.getChildNodes();
							
							dev.setAttributes(HMGOAttribute.parse(itemsA));
							
						}
					}
					
					// A device whose feature_list is missing or holds no complete feature has null
					// attributes and is left out here, even if every other field is set.
					if(dev.getFr_id() != -1 && dev.getRf_type() != -1 && dev.getConnectivity() != -1 &&
							dev.getRf_name() != null && dev.getAttributes() != null)
						vect.add(dev);
					
				}
				
				if(vect.size() < 1)
					vect = null;
				
				
			}catch(Exception ex){
				ex.printStackTrace();
				vect = null;
			}
		}
		
		return vect;
	}
	
	/**
	 * Returns true for rf_type 0, 1, 2, 3, 12 and 13 (HMG_TYPE_BINARY_SENSOR, HMG_TYPE_DWS,
	 * HMG_TYPE_PIR, HMG_TYPE_KEY_FOB, HMG_TYPE_COD and HMG_TYPE_SMOKE). Every other value,
	 * including the unset -1, returns false. obj must not be null, since getRf_type is called on
	 * it.
	 */
	public static boolean isSensor(HMGObject obj){
		switch (obj.getRf_type()) {
		case HMG_TYPE_BINARY_SENSOR:
			return true;
		case HMG_TYPE_DWS:
			return true;
		case HMG_TYPE_PIR:
			return true;
		case HMG_TYPE_KEY_FOB:
			return true;
		case HMG_TYPE_COD:
			return true;
		case HMG_TYPE_SMOKE:
			return true;
		default:
			return false;
		}
	}
	
}
