/*
 * Holds a serializable start and end date pair. Equality and hash compare the two ends by their
 * millisecond values through time(), so two periods are equal when both ends hold the same
 * instants or are both null.
 */
package com.galtefen.vdoc.sdk.structs;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class Period implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Date startDate;

	private final Date endDate;

	public Period(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Period && Objects.equals(time(startDate), time(((Period) other).startDate))
				&& Objects.equals(time(endDate), time(((Period) other).endDate));
	}

	@Override
	public int hashCode() {
		return Objects.hash(time(startDate), time(endDate));
	}

	/**
	 * Keeps null as null, so Objects.equals and Objects.hash treat a missing end as a value of its
	 * own.
	 */
	private static Long time(Date date) {
		return date == null ? null : date.getTime();
	}
}
