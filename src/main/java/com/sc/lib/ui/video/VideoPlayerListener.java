/*
 * Callback taking a sender, a command string and a ptzOn flag.
 */
package com.sc.lib.ui.video;

public interface VideoPlayerListener
{
	abstract public void ctrlPT(Object sender, String cmd, boolean ptzOn);
}
