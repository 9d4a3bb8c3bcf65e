/*
 * Mutable pair of strings. It is built either empty and filled by setters, or in one step by the
 * two-argument constructor, for example new CategoryItem("No results found", null).
 */
package com.lansara.hercmobileapp.equipment.model;

/**
 * A search suggestion or category row: the text shown and its type (for example
 * "EQUIPMENT_NAME"). The type may be null, as for the "No results found" row.
 */
public class CategoryItem {

    private String name;
    private String type;

    public CategoryItem() {
    }

    public CategoryItem(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
