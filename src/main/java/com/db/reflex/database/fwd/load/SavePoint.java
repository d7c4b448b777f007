/*
 * Holds one saved tenor with its optional override and adjustment values, which SavedCurve reads
 * directly through package access.
 */
package com.db.reflex.database.fwd.load;

import com.db.reflex.messages.fwdmessages.Tenor;

public class SavePoint
{
	Tenor t;
	Double override;
	Double adjustment;

	public SavePoint(Tenor t, Double override, Double adjustment)
	{
		this.t = t;
		this.override = override;
		this.adjustment = adjustment;
	}
}
