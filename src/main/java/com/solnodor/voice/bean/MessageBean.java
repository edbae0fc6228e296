/*
 * Plain data holder for one chat message, combining text, media paths, song details, a long id and
 * two int feedback flags. Every field is private and reached through a getter and setter that
 * store values as given. It implements neither Parcelable nor Serializable.
 */
package com.solnodor.voice.bean;

/**
 * 消息实体类
 */
public class MessageBean {
    private String messageType;//消息类型
    private String messageTime;//日月年 类型
    private String messageVoice;//音频的路径
    private String messageText;//显示的文本信息
    private String messageAnswer;//机器人回复
    private String messageImagePath;//图片的路径
    private String messageSongName;//歌曲名字
    private String messageSingerName;//歌手名字
    private long   messageId;//消息Id
    private String tempText;//临时存储的值
    private String tempImgPath;//临时存储的值
    private int questionIsMishear;//问题是否听错了
    private int answerIsMistake;//回复是否错误

    /**
     * Kept as an int that starts at 0. The code here gives no meaning to particular values;
     * answerIsMistake is handled the same way.
     */
    public int getQuestionIsMishear() {
        return questionIsMishear;
    }

    public void setQuestionIsMishear(int questionIsMishear) {
        this.questionIsMishear = questionIsMishear;
    }

    public int getAnswerIsMistake() {
        return answerIsMistake;
    }

    public void setAnswerIsMistake(int answerIsMistake) {
        this.answerIsMistake = answerIsMistake;
    }

    public String getMessageTime() {
        return messageTime;
    }

    /**
     * messageTime is a plain string, so no date parsing or format check happens here.
     */
    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public String getMessageVoice() {
        return messageVoice;
    }

    public void setMessageVoice(String messageVoice) {
        this.messageVoice = messageVoice;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageAnswer() {
        return messageAnswer;
    }

    public void setMessageAnswer(String messageAnswer) {
        this.messageAnswer = messageAnswer;
    }

    public String getMessageImagePath() {
        return messageImagePath;
    }

    public void setMessageImagePath(String messageImagePath) {
        this.messageImagePath = messageImagePath;
    }

    public String getMessageSongName() {
        return messageSongName;
    }

    public void setMessageSongName(String messageSongName) {
        this.messageSongName = messageSongName;
    }

    public String getMessageSingerName() {
        return messageSingerName;
    }

    public void setMessageSingerName(String messageSingerName) {
        this.messageSingerName = messageSingerName;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public long getMessageId() {
        return messageId;
    }

    /**
     * The id is a long that starts at 0, so an unset id reads the same as an id set to 0.
     */
    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getTempText() {
        return tempText;
    }

    /**
     * tempText and tempImgPath are stored apart from messageText and messageImagePath. Setting one
     * pair leaves the other unchanged.
     */
    public void setTempText(String tempText) {
        this.tempText = tempText;
    }

    public String getTempImgPath() {
        return tempImgPath;
    }

    public void setTempImgPath(String tempImgPath) {
        this.tempImgPath = tempImgPath;
    }
}
