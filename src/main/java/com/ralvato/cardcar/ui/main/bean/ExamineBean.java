/*
 * Holds a version string paired with a review value, both as raw text.
 */
package com.ralvato.cardcar.ui.main.bean;

public class ExamineBean {

    public String version;

    public String review;

}
