/*
 * Gives the current local time, to the second, as a fourteen-digit string.
 */
package calnovan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/**
	 * Today as yyyyMMddHHmmss.
	 */
	public static String getStrDay(){
		return new SimpleDateFormat("yyyyMMddHHmmss").format( new Date());
	}
}
