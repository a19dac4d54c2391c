/*
 * Plain holder for one message's text, byte chunks, payload and status flags.
 */
package com.quasaza;

import java.util.ArrayList;

public class MessageBuffer {
	boolean complete = false;
	boolean failed = false;
	String text = "";	
	ArrayList<byte[]> chunks = null;
	byte[] payload = null;
}
