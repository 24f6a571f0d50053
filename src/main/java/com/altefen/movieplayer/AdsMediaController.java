package com.altefen.movieplayer;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

/**
 * MediaController with a bar above the standard controls that shows the title and a close
 * button. Title and listener must be set before the controller is anchored.
 */
public class AdsMediaController extends MediaController
{
	/**
	 * Starts empty, so a controller whose title was never set shows blank text.
	 */
	private String _title = "";
	private View.OnClickListener _closeListener;

	public AdsMediaController(Context context)
	{
		super(context);
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	public void setCloseListener(View.OnClickListener listener)
	{
		_closeListener = listener;
	}

	/**
	 * Runs when the controller is anchored. The title and listener are read only here, so setter
	 * calls made after anchoring do not reach a view that is already built.
	 */
	@Override
	protected View makeControllerView()
	{
		Resources resources = getContext().getResources();
		String pkgName = getContext().getPackageName();

		// The layout and ids are looked up by name at run time, so they must exist in the app's
		// resources under exactly these names.
		LinearLayout layout = (LinearLayout)LayoutInflater.from(getContext())
				.inflate(resources.getIdentifier("ads_media_controller", "layout", pkgName), null);
		((TextView)layout.findViewById(resources.getIdentifier("mediaTitle", "id", pkgName))).setText(_title);
		layout.findViewById(resources.getIdentifier("closeButton", "id", pkgName)).setOnClickListener(_closeListener);
		// The standard controls are added after the title bar.
		layout.addView(super.makeControllerView());
		return layout;
	}
}
