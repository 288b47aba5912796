/*
 * Stores a category, a tabTitle and a tabName as Strings, set together through the constructor and
 * changeable afterwards through setters.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;

public class TabInfo implements Serializable {
    private String tabName;
    private String tabTitle;
    private String category;

    /**
     * The arguments run category, tabTitle, tabName, the reverse of field order, and because all
     * three are Strings a swapped call still compiles. Declaring this constructor removes the
     * implicit no-arg one.
     */
    public TabInfo(String category, String tabTitle, String tabName) {
        this.category = category;
        this.tabTitle = tabTitle;
        this.tabName = tabName;
    }

    public String getCategory() {
        return category;
    }

    public String getTabName() {
        return tabName;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }
}
