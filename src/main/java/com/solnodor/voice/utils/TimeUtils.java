/*
 * Converts between dates, millisecond timestamps and formatted strings with SimpleDateFormat, and
 * turns millisecond spans into day, hour and minute counts or text. Most conversions chain: a
 * string becomes a Date through stringToDate, and a Date becomes millis or a string in another
 * pattern through dateToString. Each method builds its own formatter or Calendar, so no formatter
 * or Calendar is shared between calls. The unit constants pick the divisor in millisecondTransform
 * and filterTimeCalc, and the pattern constants are meant to be passed as format arguments.
 */
package com.solnodor.voice.utils;

import android.util.Log;

import com.solnodor.voice.bean.FilterLifeBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static final String YEAR_MONTH_DAY_FORMAT = "yyyy-MM-dd";
    public static final String YEAR_MONTH_FORMAT = "yyyy-MM";
    public static final String HOUR_MIN_SEC_FORMAT = "HH:mm:ss";
    public static final String HOUR_MIN_FORMAT = "HH:mm";
    public static final String COMMON_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String YEAR = "yyyy";
    public static final String MONTH = "MM";
    public static final String DAY = "dd";
    public static final String HOUR = "HH";
    public static final String MIN = "mm";
    public static final String SEC = "ss";

    public static final String DATE_SPLIT = "-";
    public static final String CENTER_SPLIT = " ";
    public static final String TIME_SPLIT = ":";


    /**
     * These are the flag values matched by the switch statements below; any other flag value is
     * treated as hours.
     */
    public static final String SEC_UNIT = "sec";
    public static final String MIN_UNIT = "min";
    public static final String HOUR_UNIT = "hour";
    public static final String DAY_UNIT = "day";



    /**
     * @param time 当前的毫秒数
     * @return 对应的日期
     */
    public static Date millisToDate(long time) {
        return new Date(time);
    }

    /**
     * @param date 获取该日期的毫秒表示
     * @return 获取该日期的毫秒数
     */
    public static long dateToMillis(Date date) {
        return date.getTime();
    }

    /**
     * 将日期的String转换为Date格式
     * 如果转换有误则为null
     * @param sDateTime 日期的字符串表示
     * @param format 字符串的格式化方式
     * @return 日期
     */
    public static Date stringToDate(String sDateTime, String format) {
        // Uses the default locale and time zone; a failed parse is logged and returns null instead
        // of throwing.
        SimpleDateFormat df = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = df.parse(sDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("INFINEON_Util", "TimeUtils: stringToDate: parse error !!!");
        }
        return date;
    }

    /**
     * 将一种日期格式转化为另一种格式
     * @param dateStr 转换前的日期
     * @param fromFormatStr 转换前的格式化方式
     * @param toFormatStr 转换后的格式化方式
     * @return 转换后的日期
     */
    public static String stringFormat(String dateStr, String fromFormatStr, String toFormatStr) {
        // Example: ("09:05:30", HOUR_MIN_SEC_FORMAT, HOUR_MIN_FORMAT) parses to a Date and prints
        // "09:05", dropping the seconds.
        Date date = stringToDate(dateStr, fromFormatStr);
        return dateToString(date, toFormatStr);
    }

    /**
     * 将日期转换为特定格式的日期字符串
     * @param date 转换的日期
     * @param format 格式化方式
     * @return 特定格式的日期字符串
     */
    public static String dateToString(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    /**
     * 将long类型的毫秒表示转换为特定格式的日期字符串
     * @param time 日期毫秒表示
     * @param format 格式化方式
     * @return 特定格式的日期字符串
     */
    public static String millisToString(long time, String format) {
        // Formats in the device's default time zone, so the same millis can print a different
        // wall-clock time on a device set to another zone.
        Date date = millisToDate(time);
        return dateToString(date, format);
    }

    /**
     * 将特定格式的日期的字符串转换为long类型毫秒表示
     * @param time 日期的特定格式的字符串
     * @param format 格式化方式
     * @return
     */
    public static long stringToMillis(String time, String format) {
        Date date = stringToDate(time, format);
        return dateToMillis(date);
    }

    /**
     * 获取特定时间向后时加相应数值后的日期
     * @param date 日期
     * @param diff 加值
     * @param format 格式化方式
     * @param calendarField 时间的单位
     */
    public static String getTime(Date date, int diff, String format, int calendarField) {
        // Calendar.add carries into larger fields, so adding 1 to DAY_OF_MONTH on a month's last
        // day moves into the next month; diff may be negative to go back.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(calendarField, diff);
        return dateToString(calendar.getTime(), format);
    }

    /**
     * 获取两个日期大小比较
     * @param format 比较的日期格式化方式
     * @param compareDate 被比较日期
     * @param newDate 新日期
     * @return -1、0、1 分别代表 前者小、相等、前者大；解析失败时为-1
     */
    public static int compareToDate(String format, Date compareDate, Date newDate) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        int compare = -1;
        try {
            // Formatting and then parsing truncates both dates to the fields in format, so with
            // YEAR_MONTH_DAY_FORMAT two times on the same day compare as 0 whatever their hours.
            Date tempCompare = df.parse(df.format(compareDate));
            Date tempNewDate = df.parse(df.format(newDate));
            compare = tempCompare.compareTo(tempNewDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A parse failure also returns -1, so callers cannot tell it apart from the first date
        // being earlier.
        return compare;

    }

    /**
     * 获取时间差
     * @param format 比较的日期格式化方式
     * @param compareDate 被比较日期
     * @param newDate 新日期
     * @return 新日期减去被比较日期的毫秒数，解析失败时为-1
     */
    public static long calcDateDiff(String format, String compareDate, String newDate) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        long diff = -1;
        try {
            // Example with HOUR_MIN_FORMAT: "08:00" and "09:30" give 5,400,000. A negative result
            // means newDate is earlier.
            long tempCompare = df.parse(compareDate).getTime();
            long tempNewDate = df.parse(newDate).getTime();
            diff = tempNewDate - tempCompare;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return diff;

    }


    /**
     * 根据所给的时间和分获取当前时间的日历对象
     * @param hour
     * @param minute
     * @return 当前时间日历对象
     */
    public static Calendar getTime(int hour, int minute) {
        // Starts from the current instant, so the date part stays today. Calendar is lenient by
        // default, so an hour of 24 rolls into the next day.
        Calendar tempDate = Calendar.getInstance();
        tempDate.set(Calendar.HOUR_OF_DAY, hour);
        tempDate.set(Calendar.MINUTE, minute);
        tempDate.set(Calendar.SECOND, 0);
        tempDate.set(Calendar.MILLISECOND, 0);

        return tempDate;
    }

    /**
     * 将所给定的时间段转换成天时分格式
     * @param mills
     * @return 天时分
     */
    public static String transitIntervalTime(long mills){
        // Example: 90,061,000 ms gives 1 day, 1 hour and 1 minute, which prints as "1天1小时1分钟";
        // leftover seconds are dropped.
        long day = mills / (24 * 60 * 60 * 1000);
        long hour = (mills - 24 * day * 60 * 60 * 1000) / (60 * 60 * 1000);
        long minute = (mills - 24 * day * 60 * 60 * 1000 - 60 * hour * 60 * 1000) / (60 * 1000);


        StringBuilder sb = new StringBuilder();
        // Parts equal to zero are left out, so 86,520,000 ms prints "1天2分钟" with no hour part.
        if(day > 0){
            sb.append(day + "天");
        }
        if(hour > 0){
            sb.append(hour + "小时");
        }
        if(minute > 0){
            sb.append(minute + "分钟");
        }
        // A positive span under a minute gets "不到一分钟", while a zero or negative span returns an
        // empty string.
        if(sb.length() <= 0  && mills > 0){
            sb.append("不到一分钟");
        }

        return sb.toString();
    }

    /**
     * 将毫秒数转换成特定格式
     *
     * @param millis
     * @param flag
     */
    public static long millisecondTransform(long millis, String flag){
        long totalDefault = 0;
        //一秒的毫秒数
        final int ss = 1 * 1000;
        //一分的毫秒数
        final int mi = 60 * ss;
        //一小时的毫秒数
        final int hh = 60 * mi;
        //一天的毫秒数
        final int dd = 24 * hh;
        // Integer division truncates, so 5,400,000 ms gives 90 under MIN_UNIT and 1 under
        // HOUR_UNIT. flag must not be null, since switching on a null String throws
        // NullPointerException.
        switch (flag) {
            case TimeUtils.SEC_UNIT:
                totalDefault = millis / ss;
                break;
            case TimeUtils.MIN_UNIT:
                totalDefault = millis / mi;
                break;
            case TimeUtils.HOUR_UNIT:
                totalDefault = millis / hh;
                break;
            case TimeUtils.DAY_UNIT:
                totalDefault = millis / dd;
                break;
            default:
                totalDefault = millis / hh;
                break;
        }
        return totalDefault;
    }

    /**
     * 滤芯寿命计算
     * @param lifeBean
     * @return
     */
    public static long filterTimeCalc(FilterLifeBean lifeBean, String flag){
        // Treats each gear time from lifeBean as milliseconds, because the sum is divided by the
        // millisecond length of the chosen unit.
        long totalDefault = 0;
        //一秒的毫秒数
        final int ss = 1 * 1000;
        //一分的毫秒数
        final int mi = 60 * ss;
        //一小时的毫秒数
        final int hh = 60 * mi;
        //一天的毫秒数
        final int dd = 24 * hh;
        // Weights gears one to four by 0.2, 0.5, 0.8 and 1, sums them as a double, divides by the
        // unit and truncates with the cast. Example: a first gear of 36,000,000 ms with the other
        // gears at zero gives 7,200,000 / 3,600,000 = 2 under HOUR_UNIT.
        switch (flag) {
            case TimeUtils.SEC_UNIT:
                totalDefault = (long)((lifeBean.getFirstGearTime() * 0.20 +
                        lifeBean.getSecondGearTime() * 0.50 +
                        lifeBean.getThirdGearTime() * 0.80 +
                        lifeBean.getFourthGearTime() ) / ss);
                break;
            case TimeUtils.MIN_UNIT:
                totalDefault = (long)((lifeBean.getFirstGearTime() * 0.20 +
                        lifeBean.getSecondGearTime() * 0.50 +
                        lifeBean.getThirdGearTime() * 0.80 +
                        lifeBean.getFourthGearTime() ) / mi);
                break;
            case TimeUtils.HOUR_UNIT:
                totalDefault = (long)((lifeBean.getFirstGearTime() * 0.20 +
                        lifeBean.getSecondGearTime() * 0.50 +
                        lifeBean.getThirdGearTime() * 0.80 +
                        lifeBean.getFourthGearTime() ) / hh);
                break;
            case TimeUtils.DAY_UNIT:
                totalDefault = (long)((lifeBean.getFirstGearTime() * 0.20 +
                        lifeBean.getSecondGearTime() * 0.50 +
                        lifeBean.getThirdGearTime() * 0.80 +
                        lifeBean.getFourthGearTime() ) / dd);
                break;
            // An unknown flag falls back to hours, the same as in millisecondTransform.
            default:
                totalDefault = (long)((lifeBean.getFirstGearTime() * 0.20 +
                        lifeBean.getSecondGearTime() * 0.50 +
                        lifeBean.getThirdGearTime() * 0.80 +
                        lifeBean.getFourthGearTime() ) /hh);
                break;
        }
        return totalDefault;
    }

    /**
     * 检验日期是否有效
     *
     * @param str
     * @return
     */
    public static boolean isValidDate(String str, String formatStr) {
        // Returns true unless parsing throws ParseException; for example, "25:00" with
        // HOUR_MIN_FORMAT is rejected because lenient checking is turned off.
        boolean convertSuccess = true;
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        try {
            // 设置lenient为false.
            // 否则SimpleDateFormat会比较宽松地验证日期，比如2007/02/29会被接受，并转换成2007/03/01
            format.setLenient(false);
            format.parse(str);
        } catch (ParseException e) {
            // 解析失败说明格式不对
            convertSuccess = false;
        }
        return convertSuccess;
    }
}
