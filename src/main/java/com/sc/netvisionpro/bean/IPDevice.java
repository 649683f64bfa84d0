/*
 * Parses a device-list XML response into IPDevice records. parse runs ignoreBOM, passes a new
 * DocumentBuilderFactory to disableExternalEntities and builds the DOM. It then maps the child
 * elements of each "device" element onto setters by case-insensitive name. A device is listed only
 * if it has a name, mac, type, model and dev_status. For a type 3 device that is not in use, the
 * Android Context is used to look up a stored ACConfig by mac through Utils.getAcconfig, and that
 * config is attached to the device. An empty list or any exception gives null.
 */
package com.sc.netvisionpro.bean;

import android.content.Context;

import com.sc.netvisionpro.compact.utils.Utils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IPDevice extends XmlParser implements Cloneable,Serializable{
	

	/**
	 * Explicit serialVersionUID; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 7609639520296211715L;
	
	private String name;
	private int type;//IPDEV_WIFI:0,IPDEV_ETHERNET:1,IPDEV_GATEWAY:2,IPDEV_OTHERS:3
	private String model;
	private String mac;
	private String fw_version;
	private int dev_status; //-1:unknow, 0: idle, 1: in used
	private int quota_total;
	private int quota_used;
	private int has_w_led;
	private int has_pan_tilt;
	
	/**
	 * Holds the element's raw text; parse does not require it for a device to be listed.
	 */
	private String beacon;
		
	/**
	 * parse sets this only for type 3 devices whose dev_status is not 1. Otherwise it stays null
	 * unless a caller sets it.
	 */
	private ACConfig acconfig;
		
	/**
	 * -1 marks each integer field as not read. The keep rules in parse check type and dev_status
	 * against it, while the quota and capability fields may stay -1 in listed devices.
	 */
	public IPDevice(){
		type = -1;
		dev_status = -1;
		quota_total = -1;
		quota_used = -1;
		has_w_led = -1;
		has_pan_tilt = -1;
	}
	

	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public int getType() {
		return type;
	}

	public int getQuota_total() {
		return quota_total;
	}

	public void setQuota_total(int quota_total) {
		this.quota_total = quota_total;
	}

	public int getQuota_used() {
		return quota_used;
	}


	public void setQuota_used(int quota_used) {
		this.quota_used = quota_used;
	}


	public String getFw_version() {
		return fw_version;
	}


	public void setFw_version(String fw_version) {
		this.fw_version = fw_version;
	}


	public int getDev_status() {
		return dev_status;
	}


	public void setDev_status(int dev_status) {
		this.dev_status = dev_status;
	}


	public void setType(int type) {
		this.type = type;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
	
	public String getBeacon() {
		return beacon;
	}

	public void setBeacon(String beacon) {
		this.beacon = beacon;
	}
	
	public int getHas_w_led() {
		return has_w_led;
	}


	public void setHas_w_led(int has_w_led) {
		this.has_w_led = has_w_led;
	}


	public int getHas_pan_tilt() {
		return has_pan_tilt;
	}


	public void setHas_pan_tilt(int has_pan_tilt) {
		this.has_pan_tilt = has_pan_tilt;
	}

	
	public ACConfig getAcconfig() {
		return acconfig;
	}


	public void setAcconfig(ACConfig acconfig) {
		this.acconfig = acconfig;
	}
	
	
	public static ArrayList<IPDevice> parse(InputStream is, Context context){
		boolean ignored = ignoreBOM(is);
		
		ArrayList<IPDevice> vect = null;
		
		if(ignored == true){
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();		
			// This must happen before newDocumentBuilder, because a builder takes the factory's
			// settings when it is created.
			disableExternalEntities(dbf);
			try{
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document dom = db.parse(is);
				Element docEle = dom.getDocumentElement();
				
				NodeList devs = docEle.getElementsByTagName("device");
								
				vect = new ArrayList<IPDevice>();
				
				
				for( int i = 0; i < devs.getLength(); i++){
					IPDevice dev = new IPDevice();					
	
					Node dev_n = devs.item(i);
					
										
					NodeList props = dev_n.getChildNodes();
					
					for(int j = 0; j < props.getLength(); j++){
						Node prop = props.item(j);
						String name = prop.getNodeName();
						
												
						if(name.equalsIgnoreCase("mac")){
							
							dev.setMac(getFirstChildValue(prop));
							
						}else if(name.equalsIgnoreCase("name")){
							
							dev.setName(getFirstChildValue(prop));							
							
						}else if(name.equalsIgnoreCase("type")){
							
							// A non-numeric value in type or any other integer element throws
							// NumberFormatException, and the catch below then discards the whole
							// list.
							dev.setType(Integer.parseInt(getFirstChildValue(prop)));							
							
						}else if(name.equalsIgnoreCase("model")){
														
							dev.setModel(getFirstChildValue(prop));							
							
						}else if(name.equalsIgnoreCase("fw_version")){
							
							dev.setFw_version(getFirstChildValue(prop));							
							
						}else if(name.equalsIgnoreCase("dev_status")){
							
							dev.setDev_status(Integer.parseInt(getFirstChildValue(prop)));							
							
						}else if(name.equalsIgnoreCase("quota_total")){
							
							dev.setQuota_total(Integer.parseInt(getFirstChildValue(prop)));							
							
						}else if(name.equalsIgnoreCase("quota_used")){
							
							dev.setQuota_used(Integer.parseInt(getFirstChildValue(prop)));							
							
						}else if(name.equalsIgnoreCase("has_w_led")){
							
							dev.setHas_w_led(Integer.parseInt(getFirstChildValue(prop)));
													
						}else if(name.equalsIgnoreCase("has_pan_tilt")){
													
							dev.setHas_pan_tilt(Integer.parseInt(getFirstChildValue(prop)));
													
						}else if(name.equalsIgnoreCase("beacon")){
							
							dev.setBeacon(getFirstChildValue(prop));							
							
						}
						
					}
					
					// Name and mac are checked first; the mac is also the key for the ACConfig
					// lookup below.
					if((dev.getName() != null) && (dev.getMac() != null)){
						
						/*
						 * A device needs type, model and dev_status to be listed.
						 * A type 3 device not in use (dev_status != 1) is listed only
						 * when a stored acconfig exists for its mac.
						 */
						
						boolean con1 = (dev.getType() != -1) && (dev.getModel() != null);
						boolean con2 = (dev.getDev_status() != -1);
						
						if(con1 && con2){
							
							if(dev.getType() == 3){
								
								if(dev.getDev_status() == 1)
									vect.add(dev);
								else{
									// For example, a type 3 device with dev_status 0 is listed
									// only when Utils.getAcconfig returns a non-null config for
									// its mac; with dev_status 1 no lookup is made.
									ACConfig cfg = Utils.getAcconfig(dev.getMac(), context);
								
									if(cfg != null){
										dev.setAcconfig(cfg);										
										vect.add(dev);
									}
								}								
								
							}else{
								vect.add(dev);
							}
						}
						
					}
					
				}
				
				// Callers receive null and never an empty list, including when every device was
				// filtered out.
				if(vect.size() < 1)
					vect = null;
				
				
			}catch(Exception ex){
				ex.printStackTrace();
				vect = null;
			}
		}
		
		return vect;
	}

}
