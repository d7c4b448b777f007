/*
 * Immutable holder for one pair's forward settings, fixed by its constructor; the reference curve
 * and the override array are held by reference, so the caller should not change them after
 * construction.
 */
package com.db.reflex.messages.fwdmessages;

/**
 * The forward point configuration of one currency pair, with its reference curve and overrides.
 */
public class ForwardConfig {
	private final String ccyPair;
	/**
	 * A NewForwardRate whose points give bid and ask per tenor; nothing here checks its pair
	 * against ccyPair.
	 */
	private final NewForwardRate reference;
	private final double moveTolerance;
	private final double tickSize;
	private final int displayDecimals;
	private final double spreadMult;
	private final double limitDiv;
	/**
	 * Pair-level flag; a ForwardOverride may carry its own tradeable value per tenor.
	 */
	private final boolean tradeable;
	private final String book;
	private final boolean published;
	/**
	 * One entry per overridden tenor, each with nullable values; the array may be null or empty,
	 * and this class treats both the same way.
	 */
	private final ForwardOverride[] overrides;

	public ForwardConfig(String ccyPair, NewForwardRate reference, double moveTolerance, double tickSize,
			int displayDecimals, double spreadMult, double limitDiv, boolean tradeable, String book,
			boolean published, ForwardOverride[] overrides) {
		this.ccyPair = ccyPair;
		this.reference = reference;
		this.moveTolerance = moveTolerance;
		this.tickSize = tickSize;
		this.displayDecimals = displayDecimals;
		this.spreadMult = spreadMult;
		this.limitDiv = limitDiv;
		this.tradeable = tradeable;
		this.book = book;
		this.published = published;
		this.overrides = overrides;
	}

	public String getCcyPair() {
		return ccyPair;
	}

	public NewForwardRate getReference() {
		return reference;
	}

	public double getMoveTolerance() {
		return moveTolerance;
	}

	public double getTickSize() {
		return tickSize;
	}

	public int getDisplayDecimals() {
		return displayDecimals;
	}

	public double getSpreadMult() {
		return spreadMult;
	}

	public double getLimitDiv() {
		return limitDiv;
	}

	public boolean isTradeable() {
		return tradeable;
	}

	public String getBook() {
		return book;
	}

	public boolean isPublished() {
		return published;
	}

	public ForwardOverride[] getOverrides() {
		return overrides;
	}
}
