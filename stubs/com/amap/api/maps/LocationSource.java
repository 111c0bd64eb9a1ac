// Stand-in for AMap's 3D map SDK interface LocationSource: the map activates it while its
// location layer is on and hands it a listener for new fixes.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
