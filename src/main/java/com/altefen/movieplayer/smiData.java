package com.altefen.movieplayer;

/**
 * One SMI subtitle block: its start time in milliseconds and its HTML text.
 */
public class smiData
{
	/**
	 * Milliseconds from the start of playback at which this block shows.
	 */
	private long _time;
	private String _text;

	public smiData(long time, String text)
	{
		_time = time;
		_text = text;
	}

	public long gettime()
	{
		return _time;
	}

	public String gettext()
	{
		return _text;
	}
}
