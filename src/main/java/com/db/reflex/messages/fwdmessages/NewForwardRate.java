package com.db.reflex.messages.fwdmessages;

/**
 * A named set of forward points for a currency pair, such as its "Reference" curve.
 */
public class NewForwardRate {
	private final String ccyPair;
	private final String name;
	private final ForwardPoint[] points;

	/**
	 * The points array is kept and returned as given; its order and length are not checked.
	 */
	public NewForwardRate(String ccyPair, String name, ForwardPoint[] points) {
		this.ccyPair = ccyPair;
		this.name = name;
		this.points = points;
	}

	public String getCcyPair() {
		return ccyPair;
	}

	public String getName() {
		return name;
	}

	public ForwardPoint[] getPoints() {
		return points;
	}
}
