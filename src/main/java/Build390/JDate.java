/*
 * Supplies parts of the date and time at which the object is created: epoch milliseconds, day of
 * the year as three digits, and the year's last digit. Every value is fixed at construction, not
 * at the time of the call.
 */
package Build390;

import java.util.Date;
import java.util.GregorianCalendar;

class JDate
{
	Date currDate = new Date();
	GregorianCalendar currCal = new GregorianCalendar();

	private static final int[] startDay =
		{ 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

	public JDate()
	{
		currCal.setTime(currDate);
	}

	public long getTime()
	{
		return currDate.getTime();
	}

	public String julianDay()
	{
		// MONTH is zero-based, so March is 2 and gets the leap day: March 1 in a leap year gives
		// 59 + 1 + 1 = 61, returned as "061".
		int jday = startDay[currCal.get(GregorianCalendar.MONTH)] + currCal.get(GregorianCalendar.DAY_OF_MONTH);
		// If current year is a leap year and we are past February, add one to the julian date
		if (currCal.isLeapYear(currCal.get(GregorianCalendar.YEAR)) & currCal.get(GregorianCalendar.MONTH) > 1)
		{
			jday++;
		}
		String temp = "000" + new String(String.valueOf(jday));
		temp = temp.substring(temp.length() - 3, temp.length());
		return temp;
	}

	public String lastDigitYear()
	{
		String temp = new String(String.valueOf(currCal.get(GregorianCalendar.YEAR)));
		char [] tempAry = temp.toCharArray();
		return String.valueOf(tempAry[tempAry.length-1]);
	}

}
