/*
 * Holds one event list row as plain strings: device name and type, a short and a full event time,
 * a time zone, and a clips value. Each field is read and written through its own getter and setter
 * pair, with no parsing or checks, so any field stays null until it is set.
 */
package com.sc.netvisionpro.compact.dao;

public class EventListItemData
{
	private String sDevName;
	private String sDevType;
	private String sEvttime;
	private String sEvtType;
	private String sFullTime;
	private String sTimeZone;
	private String sOLClips;
	
	public String getsDevName() {
		return sDevName;
	}
	public void setsDevName(String sDevName) {
		this.sDevName = sDevName;
	}
	public String getsDevType() {
		return sDevType;
	}
	public void setsDevType(String sDevType) {
		this.sDevType = sDevType;
	}
	public String getsEvttime() {
		return sEvttime;
	}
	public void setsEvttime(String sEvttime) {
		this.sEvttime = sEvttime;
	}
	public String getsEvtType() {
		return sEvtType;
	}
	public void setsEvtType(String sEvtType) {
		this.sEvtType = sEvtType;
	}
	public String getsFullTime() {
		return sFullTime;
	}
	public void setsFullTime(String sFullTime) {
		this.sFullTime = sFullTime;
	}
	public String getsTimeZone() {
		return sTimeZone;
	}
	public void setsTimeZone(String sTimeZone) {
		this.sTimeZone = sTimeZone;
	}
	public String getsOLClips() {
		return sOLClips;
	}
	public void setsOLClips(String olClips) {
		this.sOLClips = olClips;
	}
	@Override
	public String toString() {
		return "EventListItemData [sDevName=" + sDevName + ", sDevType="
				+ sDevType + ", sEvttime=" + sEvttime + ", sEvtType="
				+ sEvtType + ", sFullTime=" + sFullTime + ", sTimeZone="
				+ sTimeZone + ", sOLClips=" + sOLClips + ", reportList="
				+ "]";
	}	
	
}
