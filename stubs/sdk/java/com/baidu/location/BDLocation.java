/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation, which can't be had here:
 * one location result with its type code (satellite fix, network fix, or no fix could be made)
 * and, when an address was asked for, the street and street number.
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 1;
    public static final int TypeCriteriaException = 0;
    public static final int TypeNetWorkLocation = 2;

    private final int locType;
    private String street;
    private String streetNumber;

    BDLocation(int locType) {
        this.locType = locType;
    }

    void setAddress(String street, String streetNumber) {
        this.street = street;
        this.streetNumber = streetNumber;
    }

    public int getLocType() {
        return locType;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
