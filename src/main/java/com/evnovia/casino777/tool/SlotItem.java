package com.evnovia.casino777.tool;

public class SlotItem {
    private int mType;
    private String mMessage;

    public SlotItem(int type, String message) {
        this.mType = type;
        this.mMessage = message;
    }

    public int getmType() {
        return mType;
    }

    public String getmMessage() {
        return mMessage;
    }
}
