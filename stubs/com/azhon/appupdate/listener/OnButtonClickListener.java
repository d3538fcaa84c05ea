/*
 * Stand-in for the update library com.azhon.appupdate, which no registry here serves:
 * only what this app calls. See manager.DownloadManager.
 */
package com.azhon.appupdate.listener;

public interface OnButtonClickListener {
    /** 0: Update, 1: Cancel. */
    void onButtonClick(int id);
}
