package com.db.reflex.messages.fwdmessages;

/**
 * The configuration of one tenor of a currency's forward curve: whether it is enabled, its spread
 * and its trade limit.
 */
public class ConfigPoint {
	private final Tenor tenor;
	private final boolean enabled;
	private final double spread;
	private final double limit;

	/**
	 * Nothing is checked: the tenor is kept as given, and spread and limit may be any double.
	 */
	public ConfigPoint(Tenor tenor, boolean enabled, double spread, double limit) {
		this.tenor = tenor;
		this.enabled = enabled;
		this.spread = spread;
		this.limit = limit;
	}

	public Tenor getTenor() {
		return tenor;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public double getSpread() {
		return spread;
	}

	public double getLimit() {
		return limit;
	}
}
