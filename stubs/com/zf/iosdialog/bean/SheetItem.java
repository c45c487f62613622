// Stand-in for com.zf.iosdialog's SheetItem: one row of an IosDialog action sheet, its text and the id its listener gets.
package com.zf.iosdialog.bean;

public class SheetItem {
    private final String name;
    private final int id;

    public SheetItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
