/*
 * Holds one solution's name, description and icon index as plain fields, which are set and read
 * through accessors with no checks on the values.
 */
package com.lansara.hercmobileapp.n.b;

public class SolutionDetails {
    private String description;
    private int iconIndex;
    private String name;

    public int getIconIndex() {
        return this.iconIndex;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setIconIndex(int i) {
        this.iconIndex = i;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setDescription(String str) {
        this.description = str;
    }
}
