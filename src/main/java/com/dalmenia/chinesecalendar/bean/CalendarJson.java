/*
 * Serializable base for the day and month beans. It holds three display flags (today, selected and
 * in the current month), which start false and change only through the setters.
 */
package com.dalmenia.chinesecalendar.bean;

import java.io.Serializable;

public class CalendarJson implements Serializable {
    private boolean today;
    private boolean selected;
    private boolean current;
    public boolean isToday() {
        return today;
    }
    public void setToday(boolean today) {
        this.today = today;
    }
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public boolean isCurrentMonth() {
        return current;
    }

    public void setCurrentMonth(boolean current) {
        this.current = current;
    }
}
