/*
 * Formats dates for display through a lazily built singleton whose SimpleDateFormat fields are
 * static, use the default locale and are created in its constructor. Post dates are shown relative
 * to now as today, yesterday, this year or a full date. String inputs are parsed in the full
 * timestamp pattern; album dates also accept a date-only pattern, and text that cannot be parsed
 * is returned unchanged. The static year, month and day fields are shared and overwritten on every
 * formatPostDate call.
 */
package com.soldaren.common.engine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatController {

    /**
     * volatile lets double-checked locking publish a fully constructed instance to other threads.
     */
    private static volatile DateFormatController instance = null;

    /**
     * Set only by the constructor; every method is an instance method, so they are assigned before
     * any use.
     */
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat dotDateFormat;
    private static SimpleDateFormat timestampFormat;
    private static SimpleDateFormat albumDateFormat;
    private static SimpleDateFormat yesterdayFormat;
    private static SimpleDateFormat todayFormat;
	// 不在本年的通用格式
	private static SimpleDateFormat yearMonthDayTimeFormat;
	// 在本年，非今天和昨天的格式
	private static SimpleDateFormat monthDayFormat;

    private static int year;
    private static int month;
    private static int day;

    /**
     * Today's year, month and day are captured when the singleton is first built; formatPostDate
     * reads them from the clock again on each call, as it does "yesterday".
     */
    private DateFormatController() {
        Calendar calendar = Calendar.getInstance(); //得到日历
        year = calendar.get(Calendar.YEAR);     //获取当前年份
        month = calendar.get(Calendar.MONTH) + 1;    //获取当前月份
        day = calendar.get(Calendar.DAY_OF_MONTH);      //获取日

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dotDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        todayFormat = new SimpleDateFormat("今天 HH:mm", Locale.getDefault());
        yesterdayFormat = new SimpleDateFormat("昨天 HH:mm", Locale.getDefault());
		monthDayFormat =  new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
		yearMonthDayTimeFormat=  new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
        albumDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    }

    public static DateFormatController getInstance() {
        if (instance == null) {
            synchronized (DateFormatController.class) {
                if (instance == null) {
                    instance = new DateFormatController();
                }
            }
        }

        return instance;
    }

    /**
     * Any parse exception, including one for null content, becomes a null result. parse(String)
     * reads from the start and ignores trailing text, so dateFormat also accepts a full timestamp
     * and yields that day's midnight.
     */
    private Date parseDate(String content, DateFormat format) {
        Date date;
        try {
            date = format.parse(content);
        } catch (Exception e) {
            return null;
        }
        return date;
    }

    /**
     * Calendar fields are compared in the default time zone. A post at 09:30 on the current day
     * yields "今天 09:30".
     */
    public String formatPostDate(Date date) {
        Calendar calendar = Calendar.getInstance(); //得到日历
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(date);
        int postYear = calendar.get(Calendar.YEAR);
        int postMonth = calendar.get(Calendar.MONTH) + 1;
        int postDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (year == postYear && month == postMonth && day == postDay) {
            // 今天
            return todayFormat.format(date);
        }

        // 获取昨天
        calendar.setTime(new Date());
        // Calendar.add rolls over month and year, so on the first of a month "yesterday" is the
        // last day of the previous month.
        calendar.add(Calendar.DATE, -1);
        int pastYear = calendar.get(Calendar.YEAR);
        int pastMonth = calendar.get(Calendar.MONTH) + 1;
        int pastDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (pastYear == postYear && pastMonth == postMonth && pastDay == postDay) {
            // 昨天
            return yesterdayFormat.format(date);
        }

        // Any other date in the current year lands here, including a later date in the year.
        if (year == postYear) {
        	// 在本年
        	return monthDayFormat.format(date);
		}

        // 不在本年
		return yearMonthDayTimeFormat.format(date);
    }

    public String formatPostDate(String content) {
    	if (content == null) {
    		return "";
		}

        // Only the full timestamp pattern is tried; null gives "" and text that cannot be parsed
        // is returned as it is.
        Date date = parseDate(content, timestampFormat);
        if (date == null) {
            return content;
        }
		return formatPostDate(date);
    }

    /**
     * A negative day moves backwards; the passed Date is not changed, because a new one is
     * returned.
     */
    public Date getSomeDay(Date date, int day) { //得到day天后的时间
        Calendar calendar = Calendar.getInstance(); //得到日历
        calendar.setTime(date);//把指定时间赋给日历
        calendar.add(Calendar.DAY_OF_MONTH, day);  //设置为day天后的时间
        return calendar.getTime();  //得到返回的日期
    }

    // 日期格式转换
    public String formatDotDate(long date) {
        return dotDateFormat.format(new Date(date));
    }

    // 日期格式转换
    public String formatAlbumDate(String content) {
		if (content == null) {
			return "";
		}

		// The timestamp pattern is tried first, then the date-only pattern.
		Date date = parseDate(content, timestampFormat);
		if (date == null) {
			// 当成日期格式解析
			date = parseDate(content, dateFormat);
		}

		if (date == null) {
			return content;
		} else {
			return albumDateFormat.format(date);
		}
    }

    public String formatAlbumDate(long date) {
        return albumDateFormat.format(new Date(date));
    }

    // 用于显示当前日期
    public String formatTodayDate() {
        return dateFormat.format(new Date());
    }

    // 文件名格式日期
    public String formatFileDate(long date) {
        return dateFormat.format(new Date(date));
    }

    // 当前时间的时间戳格式
    public String getTimestampDate() {
        return timestampFormat.format(new Date(System.currentTimeMillis()));
    }

    // 检查日期是否一定天数前
    public boolean isDateOut(String content, int day) {
        // True when the date plus day days falls before now, or when the text is not in
        // yyyy-MM-dd. With today's date and day 0, midnight is already past, so the result is
        // true; with day 1 it is false.
        Date date = parseDate(content, dateFormat);
        if (date == null) {
            return true;
        }

        Date someDay = getSomeDay(date, day);
        if (someDay == null) {
            return true;
        }
        Date current = new Date();
        return someDay.before(current);
    }
}
