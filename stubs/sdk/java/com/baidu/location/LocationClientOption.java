/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption, which can't be
 * had here: the options of a LocationClient (use the satellite receiver; look up the address).
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    boolean isNeedAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
