/*
 * Builds attribute records, each holding a feature name, an allowed value and a current value,
 * from a list of XML nodes; HMGObject.parse passes the children of a device's feature_list. The
 * child elements of each node are matched by case-insensitive name, and only nodes that supply all
 * three values are kept.
 */
package com.sc.netvisionpro.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HMGOAttribute extends XmlParser implements Serializable{
		
	private String feature_name;
	private String allow_value;
	private String value;
	
	public HMGOAttribute(){
		feature_name = null;
		allow_value = null;
		value = null;
	}

	public String getFeature_name() {
		return feature_name;
	}

	public void setFeature_name(String feature_name) {
		this.feature_name = feature_name;
	}

	public String getAllow_value() {
		return allow_value;
	}

	public void setAllow_value(String allow_value) {
		this.allow_value = allow_value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	
	public static ArrayList<HMGOAttribute> parse(NodeList items){
		if(items != null){
			ArrayList<HMGOAttribute> vect = new ArrayList<HMGOAttribute>();
			
			// Whitespace text nodes in the list have no children, so they yield an attribute with
			// every field null and are dropped by the check below.
			for(int i = 0; i < items.getLength(); i++){
				HMGOAttribute attr = new HMGOAttribute();
				
				Node item_n = items.item(i);
				NodeList props = item_n.getChildNodes();
				
				for(int j = 0; j < props.getLength(); j++){
					Node prop = props.item(j);
					String name = prop.getNodeName();
					
					if(name.equalsIgnoreCase("feature_name")){
						
						attr.setFeature_name(getFirstChildValue(prop));						
						
					}else if(name.equalsIgnoreCase("allow_value")){
						
						attr.setAllow_value(getFirstChildValue(prop));
						
					}else if(name.equalsIgnoreCase("value")){
						
						attr.setValue(getFirstChildValue(prop));
						
					}
				}
				if(attr.getFeature_name() != null && attr.getAllow_value() != null &&
						attr.getValue() != null){
					vect.add(attr);
				}
			}	
			
			// A null input and a list with no complete attribute both return null, which makes
			// HMGObject.parse leave out the owning device.
			if(vect.size() <= 0){
				vect = null;
			}
			
			return vect;
		}else{
			return null;
		}
	}
}
