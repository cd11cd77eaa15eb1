/*
 * Shows a short text tip in a PopupWindow laid over an anchor view, then dismisses it after one
 * second.
 */
package com.bribetor.utils;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.lecare.hute.R;

public class PopTipMsg {
	private Context context;
	public PopTipMsg(Context context) {
		this.context = context;
	}
	
	@SuppressWarnings("deprecation")
	public void showPopUp(View v,String msg,int v_xoff,int v_yoff,int v_width,int v_hight) {
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(Color.GRAY);
		TextView tv = new TextView(context);
		tv.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		tv.setText(msg);
		tv.setPadding(0,0,0,0);
		
		Color color = new Color();
		tv.setTextColor(color.rgb(249,148,93));
		tv.setGravity(Gravity.CENTER);
		layout.addView(tv);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(color.rgb(255,221,131));
		int[] location = new int[2];
		v.getLocationOnScreen(location); 
		// The popup is the anchor's size minus v_width and v_hight, so positive values shrink it.
		// For example, a 300x100 anchor with 20 and 10 gives a 280x90 popup.
		final PopupWindow popupWindow = new PopupWindow(layout, v.getWidth()-v_width, v.getHeight()-v_hight);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());	
		popupWindow.setAnimationStyle(R.style.poptip_anim_style);    //渐变动画
		// A vertical offset of -v.getHeight() lifts the drop-down from below the anchor to its top
		// edge, and v_yoff then shifts it from there.
		popupWindow.showAsDropDown(v, v_xoff+0, -v.getHeight()+v_yoff);
		
		popupWindow.update();
		// new Handler() binds to the calling thread's Looper, so showPopUp must run on a thread
		// that has one, normally the UI thread.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				popupWindow.dismiss();
			}
		}, 1000);
	}

}
