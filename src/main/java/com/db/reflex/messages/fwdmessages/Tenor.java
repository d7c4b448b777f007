package com.db.reflex.messages.fwdmessages;

import java.util.Date;

/**
 * One point of a forward curve: its value date, its day count and its name (such as "1M"); the
 * name may be empty where only the date is known.
 */
public class Tenor {
	private final Date date;
	private final int dayCount;
	private final String name;

	/**
	 * The Date is kept, not copied, and getDate returns that same object, so changing it changes
	 * this tenor.
	 */
	public Tenor(Date date, int dayCount, String name) {
		this.date = date;
		this.dayCount = dayCount;
		this.name = name;
	}

	public Date getDate() {
		return date;
	}

	public int getDayCount() {
		return dayCount;
	}

	public String getName() {
		return name;
	}
}
