/*
 * Holds update metadata as unparsed strings: version, change notes, force flag, checksum and
 * download address.
 */
package com.ralvato.cardcar.ui.main.bean;

public class UpdateBean {

    public String versionNumber;

    public String changeDesc;

    public String forcedUpdate;

    public String code;

    public String state;

    public String changeLog;

    public String md5;

    public String downloadUrl;

}
