/*
 * Immutable holder for one currency's curve settings, set in full by the constructor and read
 * through getters.
 */
package com.db.reflex.messages.fwdmessages;

/**
 * The forward curve configuration of one currency, with its configured points and reference
 * rates.
 */
public class CurveConfig {
	private final String ccy;
	private final int basis;
	private final String source;
	private final double spreadMult;
	private final double limitDiv;
	/**
	 * Same field name as on ForwardConfig, kept per currency here rather than per pair.
	 */
	private final double moveTolerance;
	/**
	 * Both arrays are stored and returned as passed, with no copy and no null check, and nothing
	 * here ties a configured point to the reference point of the same tenor.
	 */
	private final ConfigPoint[] points;
	private final CurvePoint[] reference;

	public CurveConfig(String ccy, int basis, String source, double spreadMult, double limitDiv,
			double moveTolerance, ConfigPoint[] points, CurvePoint[] reference) {
		this.ccy = ccy;
		this.basis = basis;
		this.source = source;
		this.spreadMult = spreadMult;
		this.limitDiv = limitDiv;
		this.moveTolerance = moveTolerance;
		this.points = points;
		this.reference = reference;
	}

	public String getCcy() {
		return ccy;
	}

	public int getBasis() {
		return basis;
	}

	public String getSource() {
		return source;
	}

	public double getSpreadMult() {
		return spreadMult;
	}

	public double getLimitDiv() {
		return limitDiv;
	}

	public double getMoveTolerance() {
		return moveTolerance;
	}

	public ConfigPoint[] getPoints() {
		return points;
	}

	public CurvePoint[] getReference() {
		return reference;
	}
}
