package com.valbevik.framework.ui.base;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valbevik.framework.ui.FxActivity;

/**
 * A screen that can locate the device once, with its address, through the Baidu location client.
 * startLocation() shows the progress dialog; subclasses override onReceiveLocation, call super
 * first and then read isLocation.
 */
public abstract class LocationActivity extends FxActivity implements BDLocationListener {
    public LocationClient mLocationClient;
    /**
     * True when the last location request found a position.
     */
    protected boolean isLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(this);
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        showfxDialog();
        mLocationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        mLocationClient.stop();
        dismissfxDialog();
        isLocation = bdLocation.getLocType() == BDLocation.TypeGpsLocation
                || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation;
    }

    @Override
    protected void onDestroy() {
        mLocationClient.stop();
        super.onDestroy();
    }
}
