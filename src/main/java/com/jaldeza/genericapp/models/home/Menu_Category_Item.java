package com.jaldeza.genericapp.models.home;

import java.util.ArrayList;

/**
 * One row of the drawer menu, built in code. A row with second-level items opens and closes them;
 * the type says what a row stands for ("category", "cms", "lang", "currency", ...).
 */
public class Menu_Category_Item {
    private String id;
    private String code;
    private String name;
    private String type;
    /**
     * A row that has these opens and closes them instead of reporting a tap to
     * OnMenuItemClickListener.
     */
    private ArrayList<Menu_Category_Item> mSecondLevelCategory;
    private Second_children[] second_children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Menu_Category_Item> getmSecondLevelCategory() {
        return mSecondLevelCategory;
    }

    public void setmSecondLevelCategory(ArrayList<Menu_Category_Item> mSecondLevelCategory) {
        this.mSecondLevelCategory = mSecondLevelCategory;
    }

    public void setSecond_children(Second_children[] second_children) {
        this.second_children = second_children;
    }
}
