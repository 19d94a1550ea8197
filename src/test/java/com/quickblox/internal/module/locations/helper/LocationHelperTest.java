package com.quickblox.internal.module.locations.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The distance in metres between two coordinates. */
public class LocationHelperTest {

    @Test
    public void distanceBetweenTwoCoordinatesInMetres() {
        // One degree of latitude along a meridian: 6,366 km * pi / 180.
        assertEquals(111108, LocationHelper.getTwoCoordinatesDistance(0, 106.8, 1, 106.8), 50);
        // Jakarta (Monas) to Bandung (Gedung Sate), about 117 km.
        assertEquals(117000, LocationHelper.getTwoCoordinatesDistance(-6.1754, 106.8272, -6.9025, 107.6186), 2000);
        // The same point is no distance, though rounding takes the cosine just above 1.
        assertEquals(0, LocationHelper.getTwoCoordinatesDistance(-3.2889, 16.0397, -3.2889, 16.0397), 1);
    }
}
