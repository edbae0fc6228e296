/*
 * Text helpers that build SMS verification text and random six-digit codes, and convert repeat
 * strings between a stored form such as "W1,W3" and localized day labels. They also map fan speed
 * and mode values to Chinese labels, and build and search zero-padded number lists. parseRepeat
 * and transitionWeek are inverses over the same repeat_list resource, where W1 maps to its first
 * entry, so that array's order must match the W numbers.
 */
package com.solnodor.voice.utils;

import android.content.Context;
import android.text.TextUtils;

import com.solnodor.voice.R;

import java.security.SecureRandom;

public class TxtUtils {
    /**
     * 获取短信验证码Content
     *
     * @param mContext   上下文对象
     * @param randomCode 验证码
     * @return String 拼接好的验证码
     */
    public static String getVerificationCodeContent(Context mContext, String randomCode) {
        // The sms_content resource is used as a format string with the code as its single
        // argument.
        return String.format(mContext.getResources().getString(R.string.sms_content), randomCode);
    }

    /**
     * 获取随机6位数字
     *
     * @return String
     */
    public static String getRandomCode() {
        String digits = "0123456789";// 10个
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < 6; j++) {
            // Each of the six digits is drawn independently, so leading zeros are kept; "042917"
            // is a possible result.
            char ch = digits.charAt(new SecureRandom().nextInt(digits.length()));
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * 解析Repeat返回显示字符串  为空时为仅一次
     */
    public static String parseRepeat(Context mContext, String repeat) {
        String[] weekNames = mContext.getResources().getStringArray(R.array.repeat_list);
        StringBuilder stringBuilder = new StringBuilder();
        String[] repeats = repeat.split(",");
        //如果为空则为仅一次
        if (TextUtils.isEmpty(repeat)) {
            stringBuilder.append(mContext.getResources().getString(R.string.one_only));
        } else {
            //每天
            if (repeats.length >= 7) {
                // Seven or more entries count as every day, without checking which days they are.
                stringBuilder.append(mContext.getResources().getString(R.string.everyday));
            } else {
                boolean isWork = true;
                StringBuilder dayNames = new StringBuilder();
                for (int i = 0; i < repeats.length; i++) {
                    String name;
                    try {
                        String reps = repeats[i].replace("W", "");
                        int week = Integer.parseInt(reps);
                        // Only days 5 and above are position-checked: W5 must sit at index 4, W6
                        // at 5, W7 at 6. For "W1,W2,W3,W4,W5" the flag stays true and the workday
                        // label is shown. For "W1,W2,W3,W4,W6", W6 sits at index 4, so the flag
                        // drops and the five names are listed.
                        if (week >= 5) {
                            if (week - 1 != i) isWork = false;
                        }
                        name = weekNames[week - 1];
                    } catch (NumberFormatException e) {
                        // An entry that is not a number after removing W falls back to the first
                        // day name and also rules out the workday label.
                        e.printStackTrace();
                        isWork = false;
                        name = weekNames[0];
                    }
                    dayNames.append(name).append("、");
                }
                //工作日
                if (repeats.length == 5 && isWork) {
                    stringBuilder.append(mContext.getResources().getString(R.string.workday));
                } else {
                    stringBuilder.append(dayNames);
                    // Removes the trailing 、 left by the loop, so "A、B、" becomes "A、B".
                    stringBuilder = stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 将String转换为周
     */
    public static String transitionWeek(Context context, String repeatTag) {
        //如果是每天
        StringBuilder sb = new StringBuilder();
        // Compares the tag with the same everyday, workday and one_only labels that parseRepeat
        // produces; the one-only label yields an empty string.
        if (TextUtils.equals(repeatTag,
                context.getResources().getString(R.string.everyday))) {
            sb.append(cyclicWeek(7));
        } else if (TextUtils.equals(repeatTag,
                context.getResources().getString(R.string.workday))) {
            //如果是工作日
            sb.append(cyclicWeek(5));
        } else if (!TextUtils.equals(repeatTag,
                context.getResources().getString(R.string.one_only))) {
            // Any other tag is a 、 separated list of day names. Each is mapped to its W code and
            // the codes are joined by commas; a name not found in repeat_list contributes an empty
            // segment.
            String[] repeats = repeatTag.split("、");
            for (String repeat : repeats) {
                sb.append(switchWeek(context, repeat)).append(",");
            }
            if (sb.length() > 0)
                sb = sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 根据limit生成周序列
     *
     * @param limit 限制
     */
    private static String cyclicWeek(int limit) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < limit; i++) {
            sb.append("W").append(i + 1).append(",");
        }
        // Drops the trailing comma, so a limit of 5 gives "W1,W2,W3,W4,W5"; callers here pass 5 or
        // 7.
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * 将String转换为周Week格式
     */
    private static String switchWeek(Context context, String week) {
        String[] weekNames = context.getResources().getStringArray(R.array.repeat_list);
        StringBuilder sb = new StringBuilder();
        // Yields "W" plus the 1-based position of the first exact match, or an empty string when
        // nothing matches.
        for (int i = 0; i < weekNames.length; i++) {
            if (TextUtils.equals(weekNames[i], week)) {
                sb.append("W").append(i + 1);
                break;
            }
        }
        return sb.toString();
    }

    /**
     * 将速度值转换成文本
     *
     * @param speeds 固定数据源
     * @return 转换成文本数据源
     */
    public static String[] transitionSpeedText(String[] speeds) {
        String[] speedTexts = new String[speeds.length];
        for (int i = 0; i < speeds.length; i++) {
            // Values other than auto, 1, 2 and 3 leave null at their index, since the new array
            // starts filled with nulls.
            if (speeds[i].equals("auto")) {
                speedTexts[i] = "自动";
            }
            if (speeds[i].equals("1")) {
                speedTexts[i] = "一档";
            }
            if (speeds[i].equals("2")) {
                speedTexts[i] = "二档";
            }
            if (speeds[i].equals("3")) {
                speedTexts[i] = "三档";
            }
        }
        return speedTexts;
    }

    /**
     * 将模式值转换成文本
     *
     * @param modes 固定数据源
     * @return 转换成文本的数据源
     */
    public static String[] transitionModeText(String[] modes) {
        String[] modeTexts = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            // As with speeds, only auto, cold and heat get labels; any other mode leaves null at
            // its index.
            if (modes[i].equals("auto")) {
                modeTexts[i] = "自动";
            }
            if (modes[i].equals("cold")) {
                modeTexts[i] = "制冷";
            }
            if (modes[i].equals("heat")) {
                modeTexts[i] = "制热";
            }
        }
        return modeTexts;
    }

    /**
     * 加载小时数据源
     */
    public static String[] loadHourData() {
        return loadNumberData(0, 24);
    }

    /**
     * 加载分钟数据源
     */
    public static String[] loadMinuteData() {
        return loadNumberData(0, 60);
    }

    /**
     * 加载数字数据源
     *
     * @param firstNumber 开始数字
     * @param lastNumber  结束数字
     */
    public static String[] loadNumberData(int firstNumber, int lastNumber) {
        String[] numberData = new String[lastNumber - firstNumber];
        for (int i = firstNumber; i < lastNumber; i++) {
            // Pads single-digit numbers with a leading zero, so loadNumberData(0, 24) returns "00"
            // through "23", with the end value excluded.
            numberData[i - firstNumber] = ("" + i).length() == 1 ? "0" + i : "" + i;
        }
        return numberData;
    }

    /**
     * 获取数据源的索引值
     *
     * @param dataSource 数据源数组
     * @param target     要查找的目标字符串
     * @return 目标字符串在数据源的索引
     */
    public static int getDataIndex(String dataSource[], String target) {
        int position = -1;
        for (int i = 0; i < dataSource.length; i++) {
            // There is no break, so with duplicates the last matching index wins; -1 means no
            // match.
            if (TextUtils.equals(dataSource[i], target))
                position = i;
        }
        return position;
    }
}
