/*
 * Value object for one book-setting row: currency, name, currency pair and book. Equality and
 * hashing compare all four fields, so equal rows match as map keys.
 */
package com.db.reflex.database.fwd.load;

public class BookSetting {
	String ccy;
	String name;
	String ccyPair;
	String book;

	public BookSetting(String ccy, String name, String ccyPair, String book) {
		this.ccy = ccy;
		this.name = name;
		this.ccyPair = ccyPair;
		this.book = book;
	}

	public String getCcy() {
		return ccy;
	}

	public String getName() {
		return name;
	}

	public String getCcyPair() {
		return ccyPair;
	}

	public String getBook() {
		return book;
	}

	/**
	 * XOR of the four field hashes, which agrees with equals; all four fields must be non-null.
	 */
	public int hashCode() {
		return ccy.hashCode() ^ name.hashCode() ^ ccyPair.hashCode() ^ book.hashCode();
	}

	/**
	 * The argument must be a non-null BookSetting, because it is cast without an instanceof check.
	 */
	public boolean equals(Object o) {
		BookSetting b = (BookSetting) o;
		return this.ccy.equals(b.ccy) && this.name.equals(b.name) && this.ccyPair.equals(b.ccyPair)
				&& this.book.equals(b.book);
	}
}
