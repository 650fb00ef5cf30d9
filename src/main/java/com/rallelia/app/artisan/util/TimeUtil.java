/*
 * Static date helpers: parsing strings into Date or Calendar, formatting calendars as Chinese
 * month-day or weekday labels or yyyyMMdd text, converting between patterns, rendering epoch
 * seconds locally, and turning seconds into hour-minute text. Each call builds its own
 * SimpleDateFormat. Parse failures are printed and swallowed, yielding null, the current time or
 * the input unchanged.
 */
package com.rallelia.app.artisan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	
	/**
	 * Returns null when the text doesn't match the pattern.
	 */
	public static Date dateFromString(String dateString, String formatString){
		SimpleDateFormat format = new SimpleDateFormat(formatString);
		Date date = null;
		try {
			date = format.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Builds a two-digit month and day, a line break, then 星期 and one weekday character.
	 */
	public static String getWeek(Calendar c){
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
		String Week = format.format(c.getTime())+"\n星期";
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){Week +="日";}
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY){Week +="一";}
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY){Week +="二";}
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY){Week +="三";}
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY){Week +="四";}
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY){Week +="五";}
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY){Week +="六";}
		return Week;
	}
	
	public static String getWeekNew(Calendar c){
		String Week = "周";       
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){Week +="日";}
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY){Week +="一";}
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY){Week +="二";}
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY){Week +="三";}
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY){Week +="四";}
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY){Week +="五";}
		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY){Week +="六";}
		return Week;
	}
	
	public static String canlendarToString(Calendar c){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String Week = format.format(c.getTime());
		return Week;
	}
	
	/**
	 * A hyphen selects yyyy-MM-dd, otherwise yyyyMMdd; if parsing fails, the Calendar keeps the
	 * current time from getInstance.
	 */
	public static Calendar stringToCalendar(String date){
		Calendar cal = Calendar.getInstance();
		
		SimpleDateFormat format;
		if (date.contains("-")){
			format = new SimpleDateFormat("yyyy-MM-dd");
		}else{
			format = new SimpleDateFormat("yyyyMMdd");
		}
		
		try {
			cal.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return cal;
	}
	
	/**
	 * Any parse exception returns the input string unchanged.
	 */
	public static String convertDateFormat(String dateString, String format, String toFormat){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
	    Date testDate = null;
	    try {
	      testDate = sdf.parse(dateString);
	    } catch(Exception ex) {
	    	ex.printStackTrace();
	    	return dateString;
	    }
	    SimpleDateFormat formatter = new SimpleDateFormat(toFormat);
	    String newFormat = formatter.format(testDate);
	    return newFormat;
	}
	
	/**
	 * Input is epoch seconds, scaled by 1000 to milliseconds and formatted in the default time
	 * zone.
	 */
	public static String getLocalTimeFromUTC(String UTCTime, String formatPlattern){
		SimpleDateFormat formatter = new SimpleDateFormat(formatPlattern);
			long time = Long.parseLong(UTCTime)*1000;
			Date date=new Date(time);
		
			String localTime = formatter.format(date);
		return localTime;
	}
	
	/**
	 * Under a minute returns the seconds with 秒; otherwise returns hours and leftover minutes,
	 * dropping seconds: 3725 gives min 62, hour 1, min 2, so "1小时2分钟".
	 */
	public static String caculateSec2Time(String sec){
		int secNum = Integer.parseInt(sec);
		int min = secNum/60;
		int hour = min/60;

		min= min%60;
		if (min == 0){
			if (hour == 0)
				return sec+"秒";
		}
			
		return hour+"小时"+min+"分钟";
	}
	
	/**
	 * Same arithmetic for an int; 3600 gives "1小时0分钟".
	 */
	public static String caculateSec2Time(int sec){
		int secNum = sec;
		int min = secNum/60;
		int hour = min/60;

		min= min%60;
		if (min == 0){
			if (hour == 0)
				return sec+"秒";
		}
			
		return hour+"小时"+min+"分钟";
	}
}
