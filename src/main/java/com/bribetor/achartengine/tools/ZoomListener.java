package com.bribetor.achartengine.tools;

/** Told when a chart has been zoomed or its zoom reset. */
public interface ZoomListener {
    void zoomApplied();

    void zoomReset();
}
