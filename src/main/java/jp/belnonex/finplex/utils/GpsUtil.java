/*
 * Tracks the device location through Android's LocationManager. startGetGPS keeps the application
 * context, clears the cached fix and asks each enabled provider, GPS and network, for one update,
 * delivered to a shared listener that overwrites lastLocation. getLocation returns that cached
 * fix, or else the providers' last known locations. startGetGPS must run before getLocation can
 * query anything, because appContext stays null until then. isOpen and checkGpsAuth check the
 * provider state and the permission before a start.
 */
package jp.belnonex.finplex.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import jp.belnonex.finplex.interfaces.PermissionListener;

/**
 * 端末位置情報
 */
public class GpsUtil {

	/** 位置情報パーミッション要求コード（BaseActivity.onRequestPermissionsResult で受ける） */
	public static final int REQUEST_CODE_GPS = 200;

	/**
	 * Set only by startGetGPS; while null, getLocation returns lastLocation without asking any
	 * provider.
	 */
	private static Context appContext;

	private static Location lastLocation;

	private static final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Each provider's reply replaces the previous one, so whichever of GPS or network
			// answers last is kept.
			lastLocation = location;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * GPSまたはネットワークの位置情報が有効か
	 */
	public static boolean isOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Checks only the provider switches; it is true even when the location permission is
		// missing.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 位置情報パーミッションがあれば granted を呼ぶ。なければ要求する（結果は requestCode 200）
	 */
	public static void checkGpsAuth(Activity activity, PermissionListener listener) {
		if (hasPermission(activity)) {
			listener.granted();
		} else {
			// When permission is missing the listener is not called here; the user's answer
			// arrives in the activity's permission result under code 200.
			ActivityCompat.requestPermissions(activity, new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_GPS);
		}
	}

	/**
	 * 位置情報の取得を開始する（各プロバイダ1回のみ。前回の位置は捨て、端末の最後の既知位置を使う）
	 */
	@SuppressLint("MissingPermission")
	public static void startGetGPS(Context context) {
		appContext = context.getApplicationContext();
		if (!hasPermission(appContext)) {
			return;
		}
		// Cleared so that getLocation falls back to last known positions until a fresh fix
		// arrives.
		lastLocation = null;
		LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (lm.isProviderEnabled(provider)) {
				// The main looper lets a caller on any thread start the request, and the listener
				// always runs on the main thread.
				lm.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
			}
		}
	}

	/**
	 * 最新の位置情報（未取得の場合は最後の既知位置、なければnull）
	 */
	@SuppressLint("MissingPermission")
	public static Location getLocation() {
		// A fix from the listener takes precedence; without a stored context or permission, no
		// provider is queried.
		if (lastLocation != null || appContext == null || !hasPermission(appContext)) {
			return lastLocation;
		}
		LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried first, and the network position is used only when GPS has none.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	private static boolean hasPermission(Context context) {
		// Either fine or coarse permission is enough.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
}
