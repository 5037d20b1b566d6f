/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener, which can't be had
 * here: the listener a LocationClient hands each location result to, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
