/*
 * A task with a name and a view, which can be started and stopped.
 */
package com.sc.netvision.lib;

import android.view.View;

public interface TaskIntf {
	public String getName();
	public View getView();
	public void startTask();
	public void stopTask();
}
