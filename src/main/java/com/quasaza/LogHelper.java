package com.quasaza;

// Logging is disabled: these methods do nothing.
public class LogHelper {
	
	public static void logDebug(String tag, String message){
	}
	
	public static void logInfo(String tag, String message){
	}
	
	public static void logError(String tag, String message){
	}
	
}
