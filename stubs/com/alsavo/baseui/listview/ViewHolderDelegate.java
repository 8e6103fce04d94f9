package com.alsavo.baseui.listview;

/**
 * Stand-in for the app framework's row factory type; the download screens pass none.
 */
public interface ViewHolderDelegate {
}
