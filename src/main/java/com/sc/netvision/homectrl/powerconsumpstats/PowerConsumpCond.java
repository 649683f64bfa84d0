/*
 * Plain holder for one statistics query: begin and end date strings, a comparison flag, the
 * sampling frequency, the sample count and the sample type.
 */
package com.sc.netvision.homectrl.powerconsumpstats;

public class PowerConsumpCond {
	/**
	 * Package-private, so ChartGenerator.updateData reads these fields directly instead of through
	 * the getters.
	 */
	String begDT;
	String endDT;
	boolean bCompModeEnabled;
	/**
	 * frequency and simpleType hold the SAMPLE_FREQ_* and SAMPLE_BASE_* codes that ChartGenerator
	 * checks.
	 */
	int frequency;
	int total;
	int simpleType;
	
	public String getBegDT() {
		return begDT;
	}
	public void setBegDT(String begDT) {
		this.begDT = begDT;
	}
	public int getFrequency() {
		return frequency;
	}
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getSimpleType() {
		return simpleType;
	}
	public void setSimpleType(int simpleType) {
		this.simpleType = simpleType;
	}
	public boolean isbCompModeEnabled() {
		return bCompModeEnabled;
	}
	public void setbCompModeEnabled(boolean bCompModeEnabled) {
		this.bCompModeEnabled = bCompModeEnabled;
	}
	public String getEndDT() {
		return endDT;
	}
	public void setEndDT(String endDT) {
		this.endDT = endDT;
	}
	
}
