/*
 * Gives list items an id, a name and a pinyin that is computed from the name and used for sorting
 * and index letters. getLetter fills the cache on first use, setName clears it, and getHeadLetter
 * and compareTo both build on getLetter.
 */
package com.solnodor.voice.bean;

import android.support.annotation.NonNull;

import com.solnodor.voice.utils.HanZiZhuanPinYinUtils;

/**
 * 通用列表项（品牌、城市、频道）：按名称的拼音排序
 */
public class CommonBean implements Comparable<CommonBean> {

    private int id;
    private String name;
    /**
     * 名称的拼音（小写），由名称得出，不写入缓存
     */
    private transient String letter;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Clears the cached pinyin, so the next getLetter recomputes it for the new name.
        this.letter = null;
    }

    public String getLetter() {
        // Computed once per name; with a null name it stays null, and every call returns null.
        if (letter == null && name != null) {
            letter = HanZiZhuanPinYinUtils.getPinYin(name);
        }
        return letter;
    }

    /**
     * 拼音首字母（大写），不是字母时为 '#'
     */
    public char getHeadLetter() {
        String pinyin = getLetter();
        if (pinyin != null && pinyin.length() > 0) {
            char head = Character.toUpperCase(pinyin.charAt(0));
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
    public int compareTo(@NonNull CommonBean o) {
        // All beans whose head letter is '#' sort after every bean with a letter A–Z, whatever
        // their pinyin.
        boolean isOther = getHeadLetter() == '#';
        boolean isOtherO = o.getHeadLetter() == '#';
        if (isOther != isOtherO) {
            return isOther ? 1 : -1;
        }
        // String.valueOf turns a null letter into "null", so a bean with no name is compared as if
        // that word were its pinyin, inside the '#' group.
        return String.valueOf(getLetter()).compareTo(String.valueOf(o.getLetter()));
    }
}
