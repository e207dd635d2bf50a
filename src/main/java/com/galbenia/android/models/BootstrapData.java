/*
 * Holds world and regional map marker lists plus a cache of marker icon drawables, and relays the
 * outcome of a bootstrap request to observers. fillMarkerData appends both lists and loads an icon
 * for each marker title not yet cached, while ping starts an asynchronous XML post whose callbacks
 * land in onComplete or onException. Both callbacks call setChanged and then notifyObservers,
 * passing either the result or the exception, so observers must tell the two apart by type.
 * lastUpdateTime stays 0 until a fill or a successful ping.
 */
package com.galbenia.android.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.galbenia.android.CarlsonApplication;
import com.galbenia.android.net.XmlPostAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * Bootstrap data.
 *
 */
public class BootstrapData extends Observable implements XmlPostAsyncTask.OnCompleteListener {

    private Context context = null;
    /**
     * Keyed by marker title, or by the caller's key in cache; the first drawable stored under a
     * key is kept and later ones for that key are skipped.
     */
    private HashMap<String, Drawable> drawableCache = null;
    private ArrayList<AggregateMarkerData> worldMarkers;
    private ArrayList<AggregateMarkerData> regionalMarkers;
    private long lastUpdateTime = 0;

    public BootstrapData(final Context context) {
        this.context = context;
        worldMarkers = new ArrayList<AggregateMarkerData>();
        regionalMarkers = new ArrayList<AggregateMarkerData>();
        drawableCache = new HashMap<String, Drawable>();
    }

    public void fillMarkerData(final ArrayList<AggregateMarkerData> worldMarkers, final ArrayList<AggregateMarkerData> regionalMarkers) {
        lastUpdateTime = System.currentTimeMillis();
        // Markers are appended to the existing lists rather than swapped in, so passing the same
        // lists again without clear() lists each marker twice.
        importWorldMarkers(worldMarkers);
        importRegionalMarkers(regionalMarkers);
    }

    public void cache(final String key, final int resId) {
        if (drawableCache.get(key) == null) {
            Drawable d = null;

            try {
                // A missing resource is swallowed, so an unknown resId leaves the key uncached and
                // a later call tries again.
                d = context.getResources().getDrawable(resId);
            } catch (Resources.NotFoundException ignored) {

            }
            if (d != null) {
                drawableCache.put(key, d);
            }
        }
    }

    /**
     * Import all Regional Markers within the given markerList.
     *
     * @param markerList the list of markers to import.
     */
    private void importRegionalMarkers(final ArrayList<AggregateMarkerData> markerList) {
        for (AggregateMarkerData amd : markerList) {
            addRegionalMarker(amd);
        }
    }

    /**
     * Import all World Markers within the given markerList.
     *
     * @param markerList the list of markers to import.
     */
    private void importWorldMarkers(final ArrayList<AggregateMarkerData> markerList) {
        for (AggregateMarkerData amd : markerList) {
            addWorldMarker(amd);
        }
    }

    /**
     * Add the given marker as a WorldMarker type. NOTE! There is no check for null or isEmpty() on input marker.
     *
     * @param marker the marker to add.
     */
    private void addWorldMarker(final AggregateMarkerData marker) {
        worldMarkers.add(marker);

        // World and regional markers share title keys, so a regional marker with the same title as
        // a world marker reuses that icon.
        if (drawableCache.get(marker.getTitle()) == null) {
            drawableCache.put(marker.getTitle(), context.getResources().getDrawable(marker.getMarkerIconResource()));
        }
    }

    /**
     * Add the given marker as a RegionalMarker type. NOTE! There is no check for null or isEmpty() on the input marker.
     *
     * @param marker the marker to add.
     */
    private void addRegionalMarker(final AggregateMarkerData marker) {
        regionalMarkers.add(marker);

        if (drawableCache.get(marker.getTitle()) == null) {
            drawableCache.put(marker.getTitle(), context.getResources().getDrawable(marker.getMarkerIconResource()));
        }
    }

    public HashMap<String, Drawable> getDrawableCache() {
        return drawableCache;
    }

    public void setDrawableCache(HashMap<String, Drawable> drawableCache) {
        this.drawableCache = drawableCache;
    }

    public ArrayList<AggregateMarkerData> getWorldMarkers() {
        return worldMarkers;
    }

    public void setWorldMarkers(ArrayList<AggregateMarkerData> worldMarkers) {
        this.worldMarkers = worldMarkers;
    }

    public ArrayList<AggregateMarkerData> getRegionalMarkers() {
        return regionalMarkers;
    }

    public void setRegionalMarkers(ArrayList<AggregateMarkerData> regionalMarkers) {
        this.regionalMarkers = regionalMarkers;
    }

    public void ping() {
        final CarlsonApplication app = (CarlsonApplication) context.getApplicationContext();
        String endPoint = "/mapp/bootstrap.do";
        // Posts to the application's domain plus the bootstrap path with one empty parameter list;
        // the answer arrives on onComplete or onException.
        new XmlPostAsyncTask(app.getDomain() + endPoint)
                .setOnCompleteListener(this)
                .execute(new ArrayList[]{new ArrayList()});
    }

    @Override
    public void onComplete(Object result) {
        lastUpdateTime = System.currentTimeMillis();
        // Observable only notifies after setChanged, so without this line observers never hear the
        // result.
        setChanged();
        notifyObservers(result);
    }

    @Override
    public void onException(Exception e) {
        // Unlike onComplete, a failure leaves lastUpdateTime unchanged, so getLastBootstrapTime
        // still reports the last success or fill.
        setChanged();
        notifyObservers(e);
    }

    public void clear() {
        regionalMarkers.clear();
        worldMarkers.clear();
        // Each drawable's callback is detached before the map is emptied, so cached drawables no
        // longer point back at whatever view held them.
        for (String c : drawableCache.keySet()) {
            drawableCache.get(c).setCallback(null);
        }
        drawableCache.clear();
    }

    public long getLastBootstrapTime() {
        return lastUpdateTime;
    }
}
