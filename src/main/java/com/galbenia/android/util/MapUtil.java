package com.galbenia.android.util;

public class MapUtil {
	
	private static String apiKey = "";
	
	public static void setApiKey(String key){
		apiKey = key;
	}
	
	public static String getApiKey(){
		return apiKey;
	}
	
	/**
	 *  @param level Accepts a google maps api Zoom level.
	 *  @return the AMP friendly zoom level.
	 */
	public static int getZoomRange(int level){
		if(level <= 6){
			return 1;
		}else if (level <= 9){
			return 2;
		}else if (level <=14){
			return 3;
		}else{
			return 4;
		}
	}

}
