/*
 * Holds one quiz page as a serializable value object: the question text and type, an id, an image
 * URL, the offered options, the correct options, and several collections that callers fill with
 * answers or indexes. All state is reached through plain getters and setters with no checks. List
 * and map getters return the live collection, so a caller that adds to them changes this object
 * directly, and setters store the reference they are given rather than a copy.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class QuizPagesVO implements Serializable {
    private int index;
    /**
     * question, qType and subAns start as empty strings, while id and qnImageUrl stay null until
     * set.
     */
    private String question = "", qType = "", subAns = "", id, qnImageUrl;
    /**
     * Every collection starts empty rather than null; it becomes null only if a setter is given
     * null.
     */
    private ArrayList<Integer> anslist = new ArrayList<>();
    private ArrayList<OptionsVO> correctOptionList = new ArrayList<>();
    private ArrayList<OptionsVO> optionList = new ArrayList<>();
    private HashMap<Integer, String> answerMap = new HashMap<>();
    private ArrayList<Integer> selected_Index_To_Show = new ArrayList<>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getqType() {
        return qType;
    }

    public void setqType(String qType) {
        this.qType = qType;
    }

    public ArrayList<OptionsVO> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<OptionsVO> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<OptionsVO> getCorrectOptionList() {
        return correctOptionList;
    }

    public void setCorrectOptionList(ArrayList<OptionsVO> correctOptionList) {
        this.correctOptionList = correctOptionList;
    }

    public ArrayList<Integer> getAnslist() {
        return anslist;
    }

    public void setAnslist(ArrayList<Integer> anslist) {
        this.anslist = anslist;
    }

    public String getSubAns() {
        return subAns;
    }

    public void setSubAns(String subAns) {
        this.subAns = subAns;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * getQnurl and setQnurl read and write qnImageUrl, so the accessor name differs from the field
     * name.
     */
    public String getQnurl() {
        return qnImageUrl;
    }

    public void setQnurl(String qnurl) {
        this.qnImageUrl = qnurl;
    }

    public HashMap<Integer, String> getAnswerMap() {
        return answerMap;
    }

    public void setAnswerMap(HashMap<Integer, String> answerMap) {
        this.answerMap = answerMap;
    }

    public ArrayList<Integer> getSelected_Index_To_Show() {
        return selected_Index_To_Show;
    }

    public void setSelected_Index_To_Show(ArrayList<Integer> selected_Index_To_Show) {
        this.selected_Index_To_Show = selected_Index_To_Show;
    }
}
