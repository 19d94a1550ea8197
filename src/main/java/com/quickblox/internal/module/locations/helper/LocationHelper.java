package com.quickblox.internal.module.locations.helper;

public class LocationHelper {

    public static double getTwoCoordinatesDistance(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6366000.0; //meters
        // Degrees to radians; 57.294003 is near 180/π.
        double rLat1 = lat1 / 57.294003f;
        double rLng1 = lng1 / 57.294003f;
        double rLat2 = lat2 / 57.294003f;
        double rLng2 = lng2 / 57.294003f;

        // Spherical law of cosines: angle between the two points seen from Earth's centre. Rounding
        // can take the cosine just above 1 for the same point, so it is capped at 1.
        double angle = Math.acos(Math.min(1.0, Math.cos(rLat1) * Math.cos(rLng1)
                * Math.cos(rLat2) * Math.cos(rLng2) +
                Math.cos(rLat1) * Math.sin(rLng1) * Math.cos(rLat2) * Math.sin(rLng2) +
                Math.sin(rLat1) * Math.sin(rLat2)));

        return angle * earthRadius;
    }
}
