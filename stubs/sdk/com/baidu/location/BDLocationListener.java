// Stand-in for the Baidu location SDK (see LocationClient): told of each location fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
