// Stand-in for the Baidu location SDK (see LocationClient): the options the app sets.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
