/*
 * Pairs an IPDevice with the RF objects parsed from a stream. parse attaches the given device,
 * delegates to HMGObject.parse, and returns null when that yields no objects, so a non-null result
 * always holds a non-empty list.
 */
package com.sc.netvisionpro.bean;

import java.io.InputStream;
import java.util.ArrayList;

public class HmgDevice extends XmlParser{
	
	private IPDevice dev;
	private ArrayList<HMGObject> hmgobjects;
	
	public HmgDevice(){
		dev = null;
		hmgobjects = null;
	}

	public IPDevice getDev() {
		return dev;
	}

	public void setDev(IPDevice dev) {
		this.dev = dev;
	}

	public ArrayList<HMGObject> getHmgobjects() {
		return hmgobjects;
	}

	public void setHmgobjects(ArrayList<HMGObject> hmgobjects) {
		this.hmgobjects = hmgobjects;
	}
	
	public static HmgDevice parse(InputStream is, IPDevice dev){
		HmgDevice hd = new HmgDevice();
		hd.setDev(dev);
		ArrayList<HMGObject> hmgobjs = HMGObject.parse(is);
		if(hmgobjs != null && hmgobjs.size() > 0){
			hd.setHmgobjects(hmgobjs);
		}else{
			hd = null;
		}
		return hd;
	}
	
}
