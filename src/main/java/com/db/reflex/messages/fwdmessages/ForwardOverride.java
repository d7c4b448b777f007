package com.db.reflex.messages.fwdmessages;

/**
 * The overrides of one tenor of a currency pair's forward points; a null value means that value is
 * not overridden.
 */
public class ForwardOverride {
	private final Tenor tenor;
	private final Double limit;
	private final Double spread;
	private final Boolean tradeable;

	/**
	 * Pass null, not 0 or false, for a value that is not overridden. Null-check each getter's
	 * result before unboxing it.
	 */
	public ForwardOverride(Tenor tenor, Double limit, Double spread, Boolean tradeable) {
		this.tenor = tenor;
		this.limit = limit;
		this.spread = spread;
		this.tradeable = tradeable;
	}

	public Tenor getTenor() {
		return tenor;
	}

	public Double getLimit() {
		return limit;
	}

	public Double getSpread() {
		return spread;
	}

	public Boolean getTradeable() {
		return tradeable;
	}
}
