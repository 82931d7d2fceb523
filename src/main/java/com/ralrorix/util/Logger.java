/*
 * Accepts logging calls and discards them, since both overloads have empty bodies.
 */
package com.ralrorix.util;

public class Logger {
	
	public static void log(Object msg) {
	}
	
	public static void log(String tag, Object msg) {
	}
	
}
