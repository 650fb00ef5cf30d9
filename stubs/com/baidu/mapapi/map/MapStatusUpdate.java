// Stand-in for the Baidu map SDK (a native map renderer; none here): a change of the map's centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final LatLng mTarget;
	private final Float mZoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	/** The status after this change; what the change leaves out stays as it was. */
	MapStatus applyTo(MapStatus old) {
		LatLng target = (mTarget != null) ? mTarget : old.target;
		float zoom = (mZoom != null) ? mZoom : old.zoom;
		return new MapStatus(target, zoom);
	}
}
