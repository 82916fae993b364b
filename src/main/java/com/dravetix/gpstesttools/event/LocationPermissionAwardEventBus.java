package com.dravetix.gpstesttools.event;

/**
 * Posted once location has started after the location permission was granted.
 */
public class LocationPermissionAwardEventBus {
}
