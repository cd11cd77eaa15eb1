package com.bribetor.achartengine.tools;

/** Told when a chart has been panned. */
public interface PanListener {
    void panApplied();
}
