/*
 * Stand-in for the app engine (a host program that no registry serves): the web client for Honeycomb and
 * later, which r serves as it is.
 */
package com.uzmap.pkg.uzcore;

public class s extends r {
}
