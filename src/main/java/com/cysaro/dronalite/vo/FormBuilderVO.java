/*
 * Describes one form control. It holds display texts, an option list, the correct options and grid
 * rows, plus answers kept as selected indexes, a sub-answer string and an index-keyed answer map.
 * The constructor gives every collection a fresh empty instance, so a new control can be read and
 * appended to without null checks. Setters replace those collections by reference, and no accessor
 * validates or copies what it stores.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FormBuilderVO implements Serializable {

    private String type = "", header = "", place_holder = "", help_text = "", tooltip_text = "";
    private ArrayList<OptionsVO> correctOptionList;
    private ArrayList<OptionsVO> option_list;
    /**
     * Integer indexes, starting empty. A separate list, selected_Index_To_Show, is not kept in
     * sync with this one by this class.
     */
    private  ArrayList<Integer> selected_index;
    private String cid = "";
    private String subAns = "";
    private ArrayList<GridRowVO> row ;

    /**
     * A control defaults to required, with include_other off. notApplicable below also defaults to
     * true.
     */
    private boolean required = true, include_other = false;
    private String include_other_text = "";
    /**
     * Integer keys map to answer strings. HashMap keeps one value per key, so a second put under
     * the same key replaces the first answer.
     */
    private HashMap<Integer, String> answerMap ;
    private boolean notApplicable = true;
    private ArrayList<Integer> selected_Index_To_Show;

    /**
     * Creates each collection per instance, so two controls never share a list or map unless a
     * setter hands them the same one.
     */
    public FormBuilderVO(){
        correctOptionList = new ArrayList<>();
        option_list = new ArrayList<>();
        selected_index = new ArrayList<>();
        row = new ArrayList<>();
        answerMap = new HashMap<>();
        subAns = "";
        selected_Index_To_Show = new ArrayList<>();
    }

    /**
     * Returns the live list, so adding an index here changes this control's stored selection.
     */
    public ArrayList<Integer> getSelected_index() {
        return selected_index;
    }

    public void setSelected_index(ArrayList<Integer> selected_index) {
        this.selected_index = selected_index;
    }

    public ArrayList<OptionsVO> getCorrectOptionList() {
        return correctOptionList;
    }

    public void setCorrectOptionList(ArrayList<OptionsVO> correctOptionList) {
        this.correctOptionList = correctOptionList;
    }

    public ArrayList<OptionsVO> getOption_list() {
        return option_list;
    }

    public void setOption_list(ArrayList<OptionsVO> option_list) {
        this.option_list = option_list;
    }

    public ArrayList<GridRowVO> getRow() {
        return row;
    }

    public void setRow(ArrayList<GridRowVO> row) {
        this.row = row;
    }
    public String getSubAns() {
        return subAns;
    }

    public void setSubAns(String subAns) {
        this.subAns = subAns;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getPlace_holder() {
        return place_holder;
    }

    public void setPlace_holder(String place_holder) {
        this.place_holder = place_holder;
    }

    public String getHelp_text() {
        return help_text;
    }

    public void setHelp_text(String help_text) {
        this.help_text = help_text;
    }

    public String getTooltip_text() {
        return tooltip_text;
    }

    public void setTooltip_text(String tooltip_text) {
        this.tooltip_text = tooltip_text;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isInclude_other() {
        return include_other;
    }

    public void setInclude_other(boolean include_other) {
        this.include_other = include_other;
    }

    public HashMap<Integer, String> getAnswerMap() {
        return answerMap;
    }

    /**
     * Replaces the map outright. A null passed in is stored, and later getAnswerMap calls then
     * return null.
     */
    public void setAnswerMap(HashMap<Integer, String> answerMap) {
        this.answerMap = answerMap;
    }

    public boolean isNotApplicable() {
        return notApplicable;
    }

    public void setNotApplicable(boolean notApplicable) {
        this.notApplicable = notApplicable;
    }

    public String getInclude_other_text() {
        return include_other_text;
    }

    public void setInclude_other_text(String include_other_text) {
        this.include_other_text = include_other_text;
    }

    public ArrayList<Integer> getSelected_Index_To_Show() {
        return selected_Index_To_Show;
    }

    public void setSelected_Index_To_Show(ArrayList<Integer> selected_Index_To_Show) {
        this.selected_Index_To_Show = selected_Index_To_Show;
    }
}
