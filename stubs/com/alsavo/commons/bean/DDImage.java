package com.alsavo.commons.bean;

/**
 * Stand-in for the app framework's image bean, read from JSON such as {"url": "..."}; its string
 * form is the image URL.
 */
public class DDImage {
    private String url;

    @Override
    public String toString() {
        return url == null ? "" : url;
    }
}
