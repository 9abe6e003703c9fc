package com.aldelin.sgcp.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.aldelin.sgcp.R;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The map is a renderer that draws nothing here: a tap on it is handed to the click listener the
 * screen set on its AMap (kept by the AMap 8.0.0 delegate's listener manager).
 */
class MapScreens {
    static void click(Activity activity, double lat, double lon) throws Exception {
        AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        Field delegate = AMap.class.getDeclaredField("mapDelegate");
        delegate.setAccessible(true);
        Object mapDelegate = delegate.get(map);
        Field listeners = mapDelegate.getClass().getDeclaredField("v");
        listeners.setAccessible(true);
        Object manager = listeners.get(mapDelegate);
        List<?> clicks = (List<?>) manager.getClass().getMethod("a", int.class)
                .invoke(manager, AMap.OnMapClickListener.class.hashCode());
        ((AMap.OnMapClickListener) clicks.get(0)).onMapClick(new LatLng(lat, lon));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
