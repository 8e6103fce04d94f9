package com.alsavo.view;

/**
 * Stand-in for the page engine's page type.
 */
public class DDPage {
}
