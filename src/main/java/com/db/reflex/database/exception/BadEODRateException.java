/*
 * Exception that carries a currency pair and a reason; its message joins them as pair, colon,
 * reason, and both parts can also be read separately.
 */
package com.db.reflex.database.exception;

import com.db.reflex.common.exception.ReflexException;

public class BadEODRateException extends ReflexException {
	private String reason;
	private String ccyPair;

	public BadEODRateException(String reason, String ccyPair) {
		super(ccyPair+": "+reason);
		this.reason = reason;
		this.ccyPair = ccyPair;
	}

	public String getReason() {
		return reason;
	}

	public String getCcyPair() {
		return ccyPair;
	}
}
