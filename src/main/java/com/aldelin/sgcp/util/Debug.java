/*
 * Log accepts any object and drops it, since its body is empty.
 */
package com.aldelin.sgcp.util;

public class Debug {
	
	public static void Log(Object log){
	}
}
