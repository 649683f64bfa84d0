/*
 * Declares one method returning an int index id for implementers.
 */
package com.sc.netvision.Impl;

public interface ActionId {
	public int getIndexId();
}
