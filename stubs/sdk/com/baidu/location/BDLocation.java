// Stand-in for the Baidu location SDK (no registry serves it): one location fix, its city only.
package com.baidu.location;

public class BDLocation {

    private final String city;

    public BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
