/*
 * Stores one option as two strings, _O and _R, plus an int index that defaults to 0. It is
 * Serializable, with plain accessors.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class OptionsVO implements Serializable {
    private String _O = "";
    private String _R = "";
    private int index;

    public OptionsVO() {
        super();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String get_O() {
        return _O;
    }

    /**
     * The setter parameters call _O the option text and _R the response text. Both start as "".
     */
    public void set_O(String optionText) {
        _O = optionText;
    }

    public String get_R() {
        return _R;
    }

    public void set_R(String responseText) {
        _R = responseText;
    }
}
