package com.brasavel.capsule.ui.map;

import android.os.Bundle;
import android.util.Pair;

import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.SecurityZoneBean;

import java.util.List;

/**
 * Map abstraction. The onMap* methods mirror the host's lifecycle callbacks and take the same
 * Bundle arguments for create and save.
 */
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

    void getAddressAsync(double mLatitude, double mLongitude, AddressCallback callback);

    void setAddressCallback(AddressCallback callback);

    void setOnMapReadyListener(OnMapReadyListener listener);

    boolean isSatelliteMap();

    void setMapClickAble(boolean isMove);

    void requestLocation();

    void showMainPosition(HolderBean currentHolder, PushMessageData messageData, Boolean isSports);

    void setHistoryPositions(HolderBean mCurrentHolder, List<HolderPositionDto> pposList, boolean isSports, HistoryInterface listener);

    void setHistoryPositionsLine(List<HolderPositionDto> pposList, boolean isSports);

    void setHistoryIndex(HolderBean holder, int index);

    void clear();

    void setShowIconListener(ShowCallIconListener listener);

    public interface ShowCallIconListener {
        void showIcon(Boolean isShow, long holderId);
    }

    /**
     * Both callbacks carry the coordinates, so a reply can be matched to the request it answers.
     */
    public interface AddressCallback {
        void onGetAddressStart(double lat,double lon);
        void onGetAddress(double lat,double lon,boolean isSuc, String address);
    }

    public interface OnMapReadyListener {
        void onMapReady();
    }

    void showAllSafeZone(List<SecurityZoneBean> sdlist);

    /**
     * Despite the get prefix, these receive a pair and return nothing.
     */
    void getMinValue(Pair<Double, Double> minvalue);

    void getMaxValue(Pair<Double, Double> maxvalue);

    public interface HistoryInterface {
        void onClickPos(HolderPositionDto pos);
    }

    public void showSecurityZone(HolderBean holderBean, double Latitude, double longitude, double radius, boolean mshowCircle);
}
