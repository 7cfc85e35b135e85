/*
 * Receives each new android.location.Location whenever the position changes.
 */
package jp.belnonex.finplex.interfaces;

import android.location.Location;

public interface GPSChangeNotifyListener {
    void locationChanged(Location location);
}
