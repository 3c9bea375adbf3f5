/*
 * Pairs a timestamp with a confusion matrix. Builds arrays of such pairs covering the last n days
 * or hours, oldest first. Each slot gets its own empty matrix over the given class names, so
 * filling one slot leaves the others untouched.
 */
package com.solrevex.extension.mdm.tools;

import com.solrevex.tools.Tools;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class DateConfusionMatrix {

	private Date date;
	
	private ConfusionMatrix confusionMatrix;

	public DateConfusionMatrix(Date date, ConfusionMatrix confusionMatrix) {
		this.date = date;
		this.confusionMatrix = confusionMatrix;
	}
	
	public Date getDate() {
		return this.date;
	}
	
	public ConfusionMatrix getConfusionMatrix() {
		return this.confusionMatrix;
	}
	
	public void setConfusionMatrix(ConfusionMatrix confusionMatrix) {
		this.confusionMatrix = confusionMatrix;
	}
	
	public String toString() {
		// Prints the date in the default locale's date style, then the matrix on the following
		// lines.
		return DateFormat.getDateInstance().format(this.date) + Tools.getLineSeparator() + this.confusionMatrix;
	}
	
	public static DateConfusionMatrix[] createEmptyArrayForPastNDays(int n, List<String> classNames) {
		LocalDate today = LocalDate.now();	
		DateConfusionMatrix[] result = new DateConfusionMatrix[n];
		
		for (int i=0; i<result.length; i++) {
			// Slot i lies n-1-i days back, so n=3 gives today-2, today-1 and today, each at local
			// midnight in the system default zone.
			int offset = result.length - i - 1;
			LocalDate targetDate = today.minusDays(offset);
			Date date = Date.from(targetDate.atStartOfDay().atZone( ZoneId.systemDefault() ).toInstant());
			DateConfusionMatrix scoreDateValue = new DateConfusionMatrix(date, new ConfusionMatrix(classNames));
			result[i] = scoreDateValue;			
		}
		return result;	
	}
	
	public static DateConfusionMatrix[] createEmptyArrayForPastNHours(int n, List<String> classNames) {
		Calendar calendar = GregorianCalendar.getInstance(TimeZone.getDefault());	
		calendar.setTime(new Date());
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		DateConfusionMatrix[] result = new DateConfusionMatrix[n];
		
		// The calendar is truncated to the start of the current hour and filled from the last slot
		// backwards, one hour earlier per step. At 14:37 with n=3 this gives 12:00, 13:00 and
		// 14:00.
		for (int i=result.length-1; i>=0; i--) {
			Date hour = calendar.getTime();
			DateConfusionMatrix scoreDateValue = new DateConfusionMatrix(hour, new ConfusionMatrix(classNames));
			result[i] = scoreDateValue;
			calendar.add(Calendar.HOUR, -1);
		}
		return result;	
	}
}
