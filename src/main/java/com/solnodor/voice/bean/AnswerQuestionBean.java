/*
 * Holds one question-and-answer record as four public strings. Callers can set them directly or
 * through the setters. Nothing validates or formats the values, and every field starts as null.
 */
package com.solnodor.voice.bean;

public class AnswerQuestionBean {

    public String date;
    public void setDate(String date){
        this.date = date;
    }

    public String question;
    public String contentStr;
    public String answer;

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getDate() {
        return this.date;
    }

    public String getQuestion() {
        return this.question;
    }

    public String getContentStr() {
        return this.contentStr;
    }

    public String getAnswer() {
        return this.answer;
    }
}
