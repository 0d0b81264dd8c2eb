package com.welrevik.ciphercore.utility;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

public interface DateUtil {

	/**
	 * RFC 1123 in GMT, as the HTTP Date header has it, e.g. "Tue, 3 Jun 2008 11:05:30 GMT".
	 */
	static String formatHttpDate(Instant instant) {
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(instant.atZone(ZoneOffset.UTC));
	}

	/**
	 * ISO-8601 date and time; one without an offset or zone is taken as UTC.
	 */
	static Instant parseIsoDate(String isoDate) {
		TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(isoDate, ZonedDateTime::from,
				LocalDateTime::from);
		if (parsed instanceof ZonedDateTime) {
			return ((ZonedDateTime) parsed).toInstant();
		}
		return ((LocalDateTime) parsed).toInstant(ZoneOffset.UTC);
	}
}
