/*
 * Holds a saved curve for one currency with its author, save date and comment, and looks up
 * per-tenor values among its SavePoint entries.
 */
package com.db.reflex.database.fwd.load;

import com.db.reflex.messages.fwdmessages.Tenor;

import java.util.Date;

public class SavedCurve
{
	protected long id;
	protected String ccy;
	protected String username;
	protected Date savedDate;
	protected String comment;
	protected SavePoint[] points;

	public String getCcy()
	{
		return ccy;
	}

	public String getUsername()
	{
		return username;
	}

	public Date getSavedDate()
	{
		return savedDate;
	}

	public String getComment()
	{
		return comment;
	}

	/**
	 * Returns the value from the first point whose non-null name equals the tenor's name, or whose
	 * date equals its date, because && binds tighter than ||. The result is null when nothing
	 * matches or when the matching point stores null.
	 */
	public Double getOverride(Tenor t)
	{
		for(int i=0;i<points.length;i++)
		{
			if(	points[i].t.getName()!=null && points[i].t.getName().equals(t.getName()) ||
				points[i].t.getDate().equals(t.getDate()))
			{
				return points[i].override;
			}
		}
		return null;
	}

	/**
	 * Uses the same matching rule as getOverride but returns the adjustment.
	 */
	public Double getAdjustment(Tenor t)
	{
		for(int i=0;i<points.length;i++)
		{
			if(	points[i].t.getName()!=null && points[i].t.getName().equals(t.getName()) ||
				points[i].t.getDate().equals(t.getDate()))
			{
				return points[i].adjustment;
			}
		}
		return null;
	}
}
