/*
 * Declares one method through which implementers report an int device index.
 */
package com.sc.netvision.Impl;

public interface DeviceIndex {
	public int getDeviceIndex();
}
