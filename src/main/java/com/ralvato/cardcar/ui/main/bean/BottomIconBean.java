/*
 * Describes one bottom-bar icon and orders icons by iconPosition, so sorting a list of them yields
 * display-slot order.
 */
package com.ralvato.cardcar.ui.main.bean;

public class BottomIconBean implements Comparable<BottomIconBean>{
    public String iconName;
    public String preIconImg;
    public String aftIconImg;
    public int iconPosition;
    public int preIconName;
    public int state;
    public String auditStatus; //是否审核
    public String linkUrl; //跳转地址

    @Override
    public int compareTo(BottomIconBean o) {
        // Integer.compare avoids the int overflow that subtracting two positions could cause.
        return Integer.compare(iconPosition, o.iconPosition);
    }
}
