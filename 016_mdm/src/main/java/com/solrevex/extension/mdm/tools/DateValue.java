/*
 * Holds a numeric value for a timestamp and builds arrays of such values covering the last n days
 * or hours, oldest first, each starting from the same default. A negative size or a null default
 * is rejected before any slot is filled.
 */
package com.solrevex.extension.mdm.tools;

import com.solrevex.tools.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateValue {

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance. The pattern
	 * prints down to the hour, which is the resolution of the hourly buckets.
	 */
	private static final ThreadLocal<DateFormat> DATE_FORMAT = ThreadLocal.withInitial(()->
		new SimpleDateFormat("yyyy-MM-dd-HH"));
	
	private Date date;
	
	private double value;

	public DateValue(Date date, double value) {
		this.date = date;
		this.value = value;
	}

	public Date getDate() {
		return date;
	}

	public double getValue() {
		return value;
	}
	
	public void setValue(double value) {
		this.value = value;
	}
	
	public String toString() {
		return DATE_FORMAT.get().format(this.date) + ": " + Tools.formatIntegerIfPossible(this.value);
	}
	
	public static DateValue[] createEmptyArrayForPastNDays(int n, Double defaultValue) {
		if (n < 0) {
			throw new IllegalArgumentException("Negative array size is not allowed.");
		}
		// This check keeps the Double from failing when it is unboxed into the double field.
		if (defaultValue == null) {
			throw new IllegalArgumentException("Null is not allowed as default value.");
		}
		LocalDate today = LocalDate.now();	
		DateValue[] result = new DateValue[n];
		
		for (int i=0; i<result.length; i++) {
			// Slot i is n-1-i days before today, at local midnight in the system default zone, so
			// the last slot is today.
			int offset = result.length - i - 1;
			LocalDate targetDate = today.minusDays(offset);
			Date date = Date.from(targetDate.atStartOfDay().atZone( ZoneId.systemDefault() ).toInstant());
			DateValue scoreDateValue = new DateValue(date, defaultValue);
			result[i] = scoreDateValue;			
		}
		return result;		
	}
	
	
	public static DateValue[] createEmptyArrayForPastNHours(int n, Double defaultValue) {
		if (n < 0) {
			throw new IllegalArgumentException("Negative array size is not allowed.");
		}
		if (defaultValue == null) {
			throw new IllegalArgumentException("Null is not allowed as default value.");
		}
		// Truncating to the hour and stepping back one hour per slot gives, at 09:20 with n=2, the
		// times 08:00 and 09:00.
		Calendar calendar = GregorianCalendar.getInstance(TimeZone.getDefault());	
		calendar.setTime(new Date());
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		DateValue[] result = new DateValue[n];
		
		for (int i=result.length-1; i>=0; i--) {
			Date hour = calendar.getTime();
			DateValue scoreDateValue = new DateValue(hour, defaultValue);
			result[i] = scoreDateValue;
			calendar.add(Calendar.HOUR, -1);
		}
		return result;		
	}
}
