/*
 * Receives the pause, resume and stop events that VirtualDisplayFactory relays from a virtual
 * display.
 */
package com.altefen.mediaprojection;

public interface IVirtualDisplay {
	void onPaused();
	void onResumed();
	void onStopped();
}
