/*
 * Keeps the current display metrics in static fields, exposes them as a map keyed by metric name,
 * and holds a per-model registry of supported pixel sizes. getMetrics needs an Activity and must
 * run first. Until it does, getMetricsMap returns null, and hasSupportedDimensions and describe
 * have no values to read. Each getMetrics call refreshes both the metrics object and the map.
 */
package com.galbenia.android.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashMap;

public class DisplayUtil {
    private static DisplayMetrics metrics;
    private static HashMap<String, Double> metricsMap;
    private static HashMap<String, ArrayList<HashMap<String, Integer>>> supportedDimensions = new HashMap<String, ArrayList<HashMap<String, Integer>>>();

    public static int getDensityGroup(Activity activity) {
        // Refreshes the cached metrics as a side effect. The value returned is the constant
        // DisplayMetrics.DENSITY_DEFAULT.
        DisplayUtil.getMetrics(activity);
        return DisplayMetrics.DENSITY_DEFAULT;
    }

    public static DisplayMetrics getMetrics(Activity activity) {
        // A single DisplayMetrics instance is reused, and only its contents are refreshed from the
        // default display.
        if(metrics == null) {
            metrics = new DisplayMetrics();
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metricsMap = getMetricsMap();
        return metrics;
    }

    public static boolean hasSupportedDimensions(String deviceModelName) {
        // Models with no registered sizes return false right away, without reading the metrics.
        ArrayList<HashMap<String, Integer>> list = DisplayUtil.supportedDimensions.get(deviceModelName);
        if(list == null) {
            return false;
        }
        metricsMap = DisplayUtil.getMetricsMap();
        Double realWidth = metricsMap.get("widthPixels");
        Double realHeight = metricsMap.get("heightPixels");
        for(HashMap<String, Integer> dimension : list) {
            // A screen matches when its floored pixel width and height both equal a registered
            // size. For example, 720 by 1280 matches a registered (720, 1280), but not (1280,
            // 720).
            if(Math.floor(realWidth) == dimension.get("width") && Math.floor(realHeight) == dimension.get("height")) {
                return true;
            }
        }
        return false;
    }
    
    public static HashMap<String, Double> getMetricsMap() {
        if(metrics == null) {
            return null;
        }
        // A new map is built on every call from the current metrics object. Callers therefore see
        // a snapshot taken at the time of the call.
        DisplayUtil.metricsMap = new HashMap<String, Double>();
        DisplayUtil.metricsMap.put("heightPixels", (double)metrics.heightPixels);
        DisplayUtil.metricsMap.put("widthPixels", (double)metrics.widthPixels);
        DisplayUtil.metricsMap.put("densityDpi", (double)metrics.densityDpi);
        DisplayUtil.metricsMap.put("density", (double)metrics.density);
        DisplayUtil.metricsMap.put("scaledDensity", (double)metrics.scaledDensity);
        DisplayUtil.metricsMap.put("xdpi", (double)metrics.xdpi);
        DisplayUtil.metricsMap.put("ydpi", (double)metrics.ydpi);
        
        return DisplayUtil.metricsMap;
    }
    
    public static void addSupportedDimensions(String key, int width, int height) {
        ArrayList<HashMap<String, Integer>> list = DisplayUtil.supportedDimensions.get(key);
        if(list == null) {
            list = new ArrayList<HashMap<String, Integer>>();
        }
        HashMap<String, Integer> dimension = new HashMap<String, Integer>();
        dimension.put("width", width);
        dimension.put("height", height);
        // HashMap equality compares entries, so registering the same width and height twice for a
        // model keeps one entry.
        if(!list.contains(dimension)) {
            list.add(dimension);
        }
        DisplayUtil.supportedDimensions.put(key, list);
    }
    
    public static HashMap<String, ArrayList<HashMap<String, Integer>>> getSupportedDimensions() {
        return DisplayUtil.supportedDimensions;
    }
    
    public static ArrayList<HashMap<String, Integer>> getSupportedDimensions(String key) {
        return DisplayUtil.supportedDimensions.get(key);
    }
    
    /**
     * Formats one tab-separated "name value" line for each metric in the cached map. It uses
     * whatever map the last getMetrics or getMetricsMap call built.
     */
    public static String describe() {
        return "heightPixels\t" + metricsMap.get("heightPixels") + 
            "\nwidthPixels\t" + metricsMap.get("widthPixels") + 
            "\ndensityDpi\t" + metricsMap.get("densityDpi") + 
            "\ndensity\t" + metricsMap.get("density") + 
            "\nscaledDensity\t" + metricsMap.get("scaledDensity") + 
            "\nxdpi\t" + metricsMap.get("xdpi") + 
            "\nydpi\t" + metricsMap.get("ydpi");
    }

}
