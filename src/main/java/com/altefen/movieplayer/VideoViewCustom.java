/*
 * A VideoView whose size comes from the caller instead of from measurement: onMeasure reports the
 * values stored by setDimensions.
 */
package com.altefen.movieplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewCustom extends VideoView
{    
	private int mForceHeight = 0;
	private int mForceWidth = 0;
	 
	public VideoViewCustom(Context context)
	{
		super(context);
	}
	 
	public VideoViewCustom(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	 
	public VideoViewCustom(Context context, AttributeSet attrs)
	{
	    this(context, attrs, 0);
	}
	 
	public void setDimensions(int w, int h)
	{
		this.mForceHeight = h;
		this.mForceWidth = w;
	}
	 
	@Override protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		util.i("onMeasure");
	    
	    // Parent specs are ignored, so the view is 0×0 until setDimensions is called;
	    // setDimensions requests no layout, so new values apply at the next measure pass.
	    setMeasuredDimension(mForceWidth, mForceHeight);
	}
}
