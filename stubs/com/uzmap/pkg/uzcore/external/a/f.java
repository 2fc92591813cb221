/*
 * Stand-in for the app engine (a host program that no registry serves): told when the device is shaken.
 */
package com.uzmap.pkg.uzcore.external.a;

public interface f {
	void a();
}
