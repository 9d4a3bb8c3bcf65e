/*
 * Carries a text label through getLabel and setLabel; the label is its only stored field.
 */
package com.lansara.hercmobileapp.model;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterOptions {
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setItems(ArrayList<ContractItem> items) {

    }

    public void setParams(HashMap<String, String []> params) {

    }

    public void setPage(int page) {

    }

    public void setLimit(int limit) {

    }

}
