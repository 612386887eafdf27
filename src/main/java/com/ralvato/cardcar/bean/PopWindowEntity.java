/*
 * Serializable holder for a pop-up's image, topic and link strings.
 */
package com.ralvato.cardcar.bean;

import java.io.Serializable;

public class PopWindowEntity implements Serializable{
    public String layImg;
    public String layTopic;
    public String layUrl;
}
