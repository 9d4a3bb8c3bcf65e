/*
 * Stand-in for Google Places' com.google.android.libraries.places.api.model.Place (Google Play
 * services and the Places service are not available to this build): a place's name and position.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps only name and position, and Field only NAME and LAT_LNG; the library's Place also has id,
 * address and more.
 */
public abstract class Place {

    public enum Field {
        NAME,
        LAT_LNG
    }

    public abstract String getName();

    public abstract LatLng getLatLng();

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String name;

        private LatLng latLng;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Place build() {
            final String builtName = name;
            final LatLng builtLatLng = latLng;
            return new Place() {
                @Override
                public String getName() {
                    return builtName;
                }

                @Override
                public LatLng getLatLng() {
                    return builtLatLng;
                }
            };
        }
    }
}
