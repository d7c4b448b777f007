package com.db.reflex.messages.fwdmessages;

/**
 * A mid rate at one tenor of a curve.
 */
public class CurvePoint {
	private final Tenor tenor;
	private final double mid;

	/**
	 * The tenor is kept as given, and mid is not checked.
	 */
	public CurvePoint(Tenor tenor, double mid) {
		this.tenor = tenor;
		this.mid = mid;
	}

	public Tenor getTenor() {
		return tenor;
	}

	public double getMid() {
		return mid;
	}
}
