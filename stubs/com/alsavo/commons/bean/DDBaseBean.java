package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * Stand-in for the app framework's bean base class.
 */
public class DDBaseBean implements Serializable {
}
