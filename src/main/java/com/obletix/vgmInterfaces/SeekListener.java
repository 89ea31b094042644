/*
 * Declares a single no-argument callback, seekFinished, for implementers.
 */
package com.obletix.vgmInterfaces;

public interface SeekListener {
	public void seekFinished();
}
