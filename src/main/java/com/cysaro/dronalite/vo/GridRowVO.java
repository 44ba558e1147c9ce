package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * One row of a grid control of a form: value is the row's header and answer the answer given
 * for it ("" until answered).
 */
public class GridRowVO implements Serializable {
    private String value = "";
    private String answer = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
