/*
 * A contract for a map component. The host calls the onMap lifecycle methods from its own
 * lifecycle. Callers can switch the map type and move the centre, and can ask for addresses, with
 * results sent back through AddressCallback. The map draws a holder's current position, history
 * points and lines, and safe zones. Listener interfaces report map readiness, taps on history
 * points and whether a call icon should show for a holder.
 */
package com.brasavel.capsule.ui.map;

import android.os.Bundle;
import android.util.Pair;

import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.SecurityZoneBean;

import java.util.List;

public interface MapInterface {

    void onMapCreate();

    void onMapCreate(Bundle savedInstanceState);

    void onMapResume();

    void onMapSaveInstanceState(Bundle outState);

    void onMapPause();

    void onMapDestroy();

    void setMapType(boolean isSatellite);

    void setDefaultCenter(double latitude, double longitude);

    void moveToCenter(double latitude, double longitude);

    /**
     * The address is not returned. It is reported later through the given callback.
     */
    void getAddressAsync(double latitude, double longitude, AddressCallback callback);

    void setAddressCallback(AddressCallback callback);

    void setOnMapReadyListener(OnMapReadyListener listener);

    boolean isSatelliteMap();

    void setMapClickAble(boolean clickAble);

    void requestLocation();

    /**
     * isSelectedAll is a boxed Boolean, so callers may pass null.
     */
    void showMainPosition(HolderBean currentHolder, PushMessageData messageData, Boolean isSelectedAll);

    /**
     * listener receives the position the user taps when history points are shown.
     */
    void setHistoryPositions(HolderBean currentHolder, List<HolderPositionDto> positionList, boolean isDraw, HistoryInterface listener);

    void setHistoryPositionsLine(List<HolderPositionDto> positionList, boolean isShow);

    void setHistoryIndex(HolderBean holder, int index);

    void clear();

    void setShowIconListener(ShowCallIconListener listener);

    public interface ShowCallIconListener {
        void showIcon(Boolean isShow, long holderId);
    }

    public interface AddressCallback {
        /**
         * The two methods tell a caller when a lookup begins for a coordinate and when it ends;
         * isSuc says whether it worked.
         */
        void onGetAddressStart(double lat,double lon);
        void onGetAddress(double lat,double lon,boolean isSuc, String address);
    }

    public interface OnMapReadyListener {
        void onMapReady();
    }

    void showAllSafeZone(List<SecurityZoneBean> securityZoneList);

    /**
     * Each pair holds a latitude first and a longitude second.
     */
    void setMinValue(Pair<Double, Double> minPosition);

    /**
     * The pair is ordered the same way as in setMinValue.
     */
    void setMaxValue(Pair<Double, Double> maxPosition);

    public interface HistoryInterface {
        void onClickPos(HolderPositionDto pos);
    }

    public void showSecurityZone(HolderBean holderBean, double latitude, double longitude, double radius, boolean isMove);
}
