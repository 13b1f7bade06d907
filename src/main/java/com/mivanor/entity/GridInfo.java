package com.mivanor.entity;

/**
 * A day cell of the monthly leave grid.
 */
public class GridInfo {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
