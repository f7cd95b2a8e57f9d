// Stand-in for the location SDK's geofence client (the real SDK cannot be had).
package com.baidu.location;

/**
 * Geofences; the app only keeps a field of this type.
 */
public class GeofenceClient {
}
