/*
 * Pairs an area with a portfolio and compares two pairs by value. It has no setters, so a pair
 * keeps the values it was built with.
 */
package com.db.reflex.database.load;

public class AreaPortfolio {
	private String area;
	private String portfolio;

	public AreaPortfolio(String area, String portfolio) {
		this.area = area;
		this.portfolio = portfolio;
	}

	public String getArea() {
		return this.area;
	}

	public String getPortfolio() {
		return this.portfolio;
	}

	public boolean equals(Object other) {
		if (! (other instanceof AreaPortfolio)) {
			return false;
		}
		
		return equals((AreaPortfolio) other);
	}
	
	/**
	 * Both fields of this object must be non-null or the comparison throws. A null argument gets
	 * false only through equals(Object).
	 */
	public boolean equals(AreaPortfolio other) {
		return area.equals(other.area) && portfolio.equals(other.portfolio);
	}
}
