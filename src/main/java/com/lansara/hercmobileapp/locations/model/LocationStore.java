/*
 * Holds one process-wide set of location data: the user's position, branch lists for all, nearby
 * and open branches and for search results, the last query, a load flag and timestamps. Every
 * field starts as null, false or zero and changes only through its setter; nothing here fetches or
 * derives data. Screens share it by calling getInstance, and the branch list adapter reads the
 * position from it when binding rows.
 */
package com.lansara.hercmobileapp.locations.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

public class LocationStore {
    private static LocationStore instance;
    private Date fetchedAt, updatedAt;
    private long timestamp;
    private LatLng location = null;
    private ArrayList<BranchInfo> allLocations = null;
    private ArrayList<BranchInfo> nearbyLocations = null;
    private ArrayList<BranchInfo> openLocations = null;
    private ArrayList<BranchInfo> searchResults = null;
    private boolean loaded = false;
    private String query = null;

    /**
     * The context is accepted but not kept.
     */
    private LocationStore(final Context context) {
    }

    /**
     * Creates the single instance on the first call, checking again inside the class lock so that
     * two threads racing past the first null test still create only one; later calls ignore their
     * context argument.
     */
    public static LocationStore getInstance(final Context context) {
        if (instance == null) {
            synchronized (LocationStore.class) {
                if (instance == null) {
                    instance = new LocationStore(context);
                }
            }
        }
        return instance;
    }

    public LatLng getLocation() { return this.location; }
    public Date getFetchedAt() { return this.fetchedAt; }
    public Date getUpdatedAt() { return this.updatedAt; }
    public String getQuery() { return this.query; }
    public long getTimestamp() { return this.timestamp; }
    public ArrayList<BranchInfo> getSearchResults() {
        return this.searchResults;
    }
    /**
     * Getters hand out the stored list itself, so a caller's changes to it are seen by every other
     * reader.
     */
    public ArrayList<BranchInfo> getAllLocations() {
        return this.allLocations;
    }
    public ArrayList<BranchInfo> getOpenLocations() {
        return this.openLocations;
    }
    public ArrayList<BranchInfo> getNearbyLocations() {
        return this.nearbyLocations;
    }
    public boolean isLoaded() { return this.loaded; }

    public void setLocation(final LatLng location) { this.location = location; }
    public void setFetchedAt(final Date fetchedAt) { this.fetchedAt = fetchedAt; }
    public void setUpdatedAt(final Date updatedAt) { this.updatedAt = updatedAt; }
    public void setLoaded(final boolean loaded) { this.loaded = loaded; }
    public void setQuery(final String query) { this.query = query; }
    public void setTimestamp(final long timestamp) { this.timestamp = timestamp; }

    /**
     * Setters keep the caller's list reference rather than a copy.
     */
    public void setSearchResults(final ArrayList<BranchInfo> searchResults) {
        this.searchResults = searchResults;
    }
    public void setAllLocations(final ArrayList<BranchInfo> allLocations) {
        this.allLocations = allLocations;
    }
    public void setOpenLocations(final ArrayList<BranchInfo> openLocations) {
        this.openLocations = openLocations;
    }
    public void setNearbyLocations(final ArrayList<BranchInfo> nearbyLocations) {
        this.nearbyLocations = nearbyLocations;
    }
}
