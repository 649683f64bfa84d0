/*
 * Holds a thermostat's readings and limits decoded from the feature attributes of an HMGObject,
 * plus a Celsius/Fahrenheit conversion helper. parse fills a caller-supplied instance in place: it
 * scans the attributes by feature name, then orders each min/max pair and clamps the cool and heat
 * set points into them. Fields are not reset between calls, so a value absent from a later object
 * keeps what an earlier parse stored.
 */
package com.sc.netvision.homectrl.list;

import com.sc.lib.ScLibs;
import com.sc.netvisionpro.bean.HMGOAttribute;
import com.sc.netvisionpro.bean.HMGObject;

public class ThermostatStatus {
	
	public static final int TEMPSACLE = 1;
	
	public float curTemp = 0.0f;
	public float setCoolTemp = 0.0f;
	public float setHeatTemp = 0.0f;
	/**
	 * A range of 0 to 0 means no allowed range was parsed; parse skips clamping while the max is
	 * not above 0.
	 */
	public int coolRgeMax = 0;
	public int coolRgeMin = 0;
	public int heatRgeMax = 0;
	public int heatRgeMin = 0;	
	public String mode = null;
	public String fan = null;

	/**
	 * Returns without changes when hmg is null or has no attributes, and status must be non-null
	 * otherwise. Feature names match case-insensitively, and when a name repeats, the last
	 * matching attribute wins.
	 */
	public static void parse(HMGObject hmg, ThermostatStatus status) {
		if (hmg == null)
			return;

		if ((hmg.attributes == null) || (hmg.getAttributes().size() <= 0))
			return;

		for (int i = 0; i < hmg.getAttributes().size(); i++) {
			if (hmg.getAttributes().get(i).getFeature_name()
					.equalsIgnoreCase("mode"))
				status.mode = hmg.getAttributes().get(i).getValue();
			else if (hmg.getAttributes().get(i).getFeature_name()
					.equalsIgnoreCase("current_t")) {
				try {
					// The markers invalid and unknown read as 0.0. Any other text that fails to
					// parse is caught and its stack trace printed, and curTemp keeps its earlier
					// value.
					if ((hmg.getAttributes().get(i).getValue()
							.equalsIgnoreCase("invalid"))
							|| (hmg.getAttributes().get(i).getValue()
									.equalsIgnoreCase("unknown"))) {
						status.curTemp = 0.0f;
					} else {
						status.curTemp = Float.valueOf((hmg.getAttributes()
								.get(i).getValue().trim()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (hmg.getAttributes().get(i).getFeature_name()
					.equalsIgnoreCase("cool_set_t"))
				try {
					if ((hmg.getAttributes().get(i).getValue()
							.equalsIgnoreCase("invalid"))
							|| (hmg.getAttributes().get(i).getValue()
									.equalsIgnoreCase("unknown"))) {
						status.setCoolTemp = 0.0f;
					} else {
						// If this parse throws, control jumps to the outer catch, so the allowed
						// range is not read either.
						status.setCoolTemp = Float.parseFloat(hmg
								.getAttributes().get(i).getValue().trim());
					
						// allowed range comes as "min-max"
						String allow_values = hmg.getAttributes().get(i).getAllow_value();
						if (allow_values != null) {
							// Only the first two pieces are used, and a failed integer parse is
							// ignored for that piece alone; e.g. "16-30" sets min 16 and max 30,
							// while "16-abc" sets only the min.
							String[] value = allow_values.split("-");
							boolean flag = (value != null)? true : false;
							flag = flag & ((value.length >= 0)? true : false);
							if (flag) {
								for (int j = 0; j < value.length; j++) {
									if (0 == j) {
										try {
											status.coolRgeMin = Integer.parseInt(value[j]);
										} catch(Exception e) {									
										}
									} else if (1 == j) {
										try {
											status.coolRgeMax = Integer.parseInt(value[j]);
										} catch(Exception e) {
										
										}
									}
								}
							}		
						}						
					}				
				} catch (Exception e) {
					e.printStackTrace();
				}
			else if (hmg.getAttributes().get(i).getFeature_name()
					.equalsIgnoreCase("heat_set_t"))
				try {
					if ((hmg.getAttributes().get(i).getValue()
							.equalsIgnoreCase("invalid"))
							|| (hmg.getAttributes().get(i).getValue()
									.equalsIgnoreCase("unknown"))) {
						status.setHeatTemp = 0.0f;
					} else {
						status.setHeatTemp = Float.parseFloat(hmg
								.getAttributes().get(i).getValue().trim());
					
						// Same range format and handling as for the cool set point above.
						String allow_values = hmg.getAttributes().get(i).getAllow_value();
						if (allow_values != null) {
							String[] value = allow_values.split("-");
							boolean flag = (value != null)? true : false;
							flag = flag & ((value.length >= 0)? true : false);
							if (flag) {
								for (int j = 0; j < value.length; j++) {
									if (0 == j) {
										try {
											status.heatRgeMin = Integer.parseInt(value[j]);
										} catch(Exception e) {									
										}
									} else if (1 == j) {
										try {
											status.heatRgeMax = Integer.parseInt(value[j]);
										} catch(Exception e) {
										
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			else if (hmg.getAttributes().get(i).getFeature_name()
					.equalsIgnoreCase("fan"))
				status.fan = hmg.getAttributes().get(i).getValue();
		}		
			// Reversed bounds are swapped, so "30-16" ends as min 16 and max 30.
			if (status.coolRgeMax < status.coolRgeMin) {
				int temp = status.coolRgeMax;
				status.coolRgeMax = status.coolRgeMin;
				status.coolRgeMin = temp;
			}
			if (status.heatRgeMax < status.heatRgeMin) {
				int temp = status.heatRgeMax;
				status.heatRgeMax = status.heatRgeMin;
				status.heatRgeMin = temp;
			}
			
			// Clamps the set point into the range; with both bounds still 0 (no range given) the
			// set point is kept.
			if (status.coolRgeMax > 0 && status.setCoolTemp > status.coolRgeMax) {
				status.setCoolTemp = status.coolRgeMax;
			}
			if (status.coolRgeMax > 0 && status.setCoolTemp < status.coolRgeMin) {
				status.setCoolTemp = status.coolRgeMin;
			}
			if (status.heatRgeMax > 0 && status.setHeatTemp > status.heatRgeMax) {
				status.setHeatTemp = status.heatRgeMax;
			}
			if (status.heatRgeMax > 0 && status.setHeatTemp < status.heatRgeMin) {
				status.setHeatTemp = status.heatRgeMin;
			}
	}

	/**
	 * cToF true converts Celsius to Fahrenheit (25 gives 77.0), false converts back; the result
	 * has one decimal place.
	 */
	public static String transTemp(float degrees, boolean cToF) {
		String sTemp;
		if (cToF) {
			sTemp = ScLibs.getStrN((float) (degrees * 1.8D + 32.0D), 1);
		} else {
			// Inverse formula; e.g. 77 gives (77 - 32) / 1.8 = 25.0.
			sTemp = ScLibs.getStrN(((float) ((degrees - 32.0F) / 1.8D)), 1);
		}

		return sTemp;
	}
}
