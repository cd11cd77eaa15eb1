package com.bribetor.view;

/**
 * ReImageView only places RIGHT and CENTRY itself. LEFT draws at the view's x 0.
 */
public enum TGravity {
	//左对齐
	LEFT,
	//右对齐
	RIGHT,
	//居中对齐
	CENTRY
}
