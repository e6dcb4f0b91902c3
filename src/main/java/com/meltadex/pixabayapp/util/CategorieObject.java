/*
 * Plain holder with no setters that pairs a search category with a numeric id and a position, and
 * formats them for display.
 */
package com.meltadex.pixabayapp.util;

import com.meltadex.pixabayapp.api.SearchAPIConstants;

public class CategorieObject {
    private SearchAPIConstants.Category category;
    private Integer position;
    private Integer id;

    public CategorieObject(Integer id, SearchAPIConstants.Category category, Integer position) {
        this.id = id;
        this.category = category;
        this.position = position;
    }

    public SearchAPIConstants.Category getCategory() {
        return category;
    }

    public Integer getPosition() {
        return position;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // For id 3 and position 2 this gives "[3]", then the category's text, then " - 2".
        return "[" + id + "]" + category.toString() + " - " + position;
    }
}
