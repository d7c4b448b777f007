package com.db.reflex.messages.fwdmessages;

/**
 * Bid and ask forward points at one tenor, and whether the point holds a valid price.
 */
public class ForwardPoint {
	private final Tenor tenor;
	private final double bid;
	private final double ask;
	private final boolean valid;

	/**
	 * Nothing ties bid to ask or to valid; a point marked invalid still returns its bid and ask.
	 */
	public ForwardPoint(Tenor tenor, double bid, double ask, boolean valid) {
		this.tenor = tenor;
		this.bid = bid;
		this.ask = ask;
		this.valid = valid;
	}

	public Tenor getTenor() {
		return tenor;
	}

	public double getBid() {
		return bid;
	}

	public double getAsk() {
		return ask;
	}

	public boolean isValid() {
		return valid;
	}
}
