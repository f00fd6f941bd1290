/*
 * Groups the storm tracks for one timestamp, which WTZRadarData uses to order, deduplicate and
 * look up these lists.
 */
package com.cysarix.www;

import java.util.ArrayList;

public class WTZStormTrackList extends ArrayList<WTZStormTrack>
{
	private static final long serialVersionUID = 1L;
	
	private WTZTimeStamp timeStamp;

	public WTZStormTrackList(WTZTimeStamp ts)
	{
		super();
		
		this.timeStamp = ts;
	}

	public WTZTimeStamp getTimeStamp()
	{
		return timeStamp;
	}
}
