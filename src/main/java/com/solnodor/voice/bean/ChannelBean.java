package com.solnodor.voice.bean;

import android.support.annotation.NonNull;

import com.solnodor.voice.utils.HanZiZhuanPinYinUtils;

/**
 * 电视频道：名称、台标、所在分组（mode）和正在播出的节目；按名称的拼音排序
 */
public class ChannelBean implements Comparable<ChannelBean>, Cloneable {

    private String name;
    private String logo;
    private String mode;
    private String program;
    /**
     * 名称的拼音（小写），由名称得出，不写入缓存
     */
    private transient String letter;

    public ChannelBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.letter = null;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    private String getLetter() {
        if (letter == null && name != null) {
            letter = HanZiZhuanPinYinUtils.getPingYin(name);
        }
        return letter;
    }

    /**
     * 拼音首字母（大写），不是字母时为 '#'
     */
    public char getHeadLetter() {
        String l = getLetter();
        if (l != null && l.length() > 0) {
            char head = Character.toUpperCase(l.charAt(0));
            if (head >= 'A' && head <= 'Z') {
                return head;
            }
        }
        return '#';
    }

    /**
     * 按拼音排序，首字母不是字母的排在最后
     */
    @Override
    public int compareTo(@NonNull ChannelBean o) {
        boolean isOther = getHeadLetter() == '#';
        boolean isOtherO = o.getHeadLetter() == '#';
        if (isOther != isOtherO) {
            return isOther ? 1 : -1;
        }
        return String.valueOf(getLetter()).compareTo(String.valueOf(o.getLetter()));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
