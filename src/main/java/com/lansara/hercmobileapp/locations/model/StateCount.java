/*
 * Plain holder for one state's display name, its code and a count kept as text, which the state
 * list shows in parentheses.
 */
package com.lansara.hercmobileapp.locations.model;

public class StateCount {
    private String stateName;
    private String count;
    private String code;

    public String getCount() {
        return count;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCode() {
        return code;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
