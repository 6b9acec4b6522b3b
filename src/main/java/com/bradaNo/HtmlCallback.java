package com.bradaNo;

/**
 * Handed in by an html-mode game through UnityApiAbsent.initJava: told of every ad success.
 */
public interface HtmlCallback {
    /**
     * Takes no arguments, so it carries no ad type or result.
     */
    void onResult();
}
