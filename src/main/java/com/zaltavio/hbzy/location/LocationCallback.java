/*
 * Receives each location fix that LocationHelper passes on, already wrapped in a LocationResult.
 */
package com.zaltavio.hbzy.location;

public interface LocationCallback {

    void onLocated(LocationResult result);
}
