/*
 * Looks up, in a device's object list, the first object whose getFr_id() equals nodeID. It returns
 * null when none matches, the list is null or an exception is thrown.
 */
package com.sc.netvision.xml;

import com.sc.netvisionpro.bean.HMGObject;
import com.sc.netvisionpro.bean.HmgDevice;

import java.util.ArrayList;

public class ThermoViewItems  extends XmlParser {
	public static ArrayList<HMGObject> hmgobject=null;
	
	public static HMGObject parse (HmgDevice hmgd,int nodeID) {
		
		HMGObject object = null;
		try {
			
			    // The list is also kept in the static field, so that field holds the last device's
			    // list searched.
			    hmgobject = hmgd.getHmgobjects();
			    if(hmgobject!=null){
			    	
			    	for(int i=0;i<hmgobject.size();i++){
			    		if(hmgobject.get(i).getFr_id() == nodeID){
			    			  object = hmgobject.get(i);
			    			  break;
			    		}
			    	}
			    }	
			    
			    
		} catch (Exception e) {
			object = null;
			e.printStackTrace();
		}
		return object; 
	}

}
