/*
 * Contract for an object that handles touch events on a chart and lets zoom and pan listeners be
 * added and removed.
 */
package com.bribetor.achartengine;

import android.view.MotionEvent;

import com.bribetor.achartengine.tools.PanListener;
import com.bribetor.achartengine.tools.ZoomListener;

public interface ITouchHandler {

	public void addZoomListener(ZoomListener listener);
	public void removeZoomListener(ZoomListener listener);
	public void addPanListener(PanListener listener);
	public void removePanListener(PanListener listener);
	public boolean handleTouch(MotionEvent event);
}
