/*
 * Holds filter-life figures as longs: a total that starts at 1500 and four per-gear amounts that
 * start at 0. It also keeps a message string that starts empty rather than null.
 */
package com.solnodor.voice.bean;

/**
 * 滤芯寿命信息
 */
public class FilterLifeBean {
    private String msg = "";
    private long totalTime = 1500;//总共寿命
    private long firstGearTime = 0;//1档产生寿命
    private long secondGearTime = 0;//2档产生寿命
    private long thirdGearTime = 0;//3档产生寿命
    private long fourthGearTime = 0;//4档产生寿命

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * The setters store values as given. Nothing ties the total to the sum of the gear amounts.
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getFirstGearTime() {
        return firstGearTime;
    }

    public void setFirstGearTime(long firstGearTime) {
        this.firstGearTime = firstGearTime;
    }

    public long getSecondGearTime() {
        return secondGearTime;
    }

    public void setSecondGearTime(long secondGearTime) {
        this.secondGearTime = secondGearTime;
    }

    public long getThirdGearTime() {
        return thirdGearTime;
    }

    public void setThirdGearTime(long thirdGearTime) {
        this.thirdGearTime = thirdGearTime;
    }

    public long getFourthGearTime() {
        return fourthGearTime;
    }

    public void setFourthGearTime(long fourthGearTime) {
        this.fourthGearTime = fourthGearTime;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field, with msg appended last. An unset msg prints as
        // nothing, while null passed to setMsg prints as null.
        return "totalTime = "+totalTime +"  firstGearTime = "+firstGearTime +"  secondGearTime = " + secondGearTime+
                "  thirdGearTime = "+thirdGearTime +"  fourthGearTime = "+fourthGearTime+"  msg = "+msg;
    }
}
