/*
 * Carries the detail of one post as private fields behind plain getters and setters, with no logic
 * between them. Each setter stores its argument as given, and each getter returns it unchanged,
 * including the two lists, whose references are shared rather than copied. Counts and flags are
 * split across types, so some arrive as ints and others as strings. The post body and image appear
 * both as whole fields and as three numbered parts.
 */
package com.ralvato.cardcar.ui.main.bean;

import java.io.Serializable;
import java.util.List;

public class BbsDetailBean implements Serializable {
    private String accountLabelPic;
    private String articleAccountId;
    /**
     * The whole body sits here, while the First, Second and Third fields hold separate parts.
     * Nothing in this class keeps them consistent, so a caller that sets one must set the others
     * itself.
     */
    private String articlePostContent;
    private String articlePostContentFirst;
    private String articlePostContentSecond;
    private String articlePostContentThird;
    private String articlePostId;
    /**
     * The image uses the same split as the content: one whole field plus three numbered ones, each
     * set independently.
     */
    private String articlePostImg;
    private String articlePostImgFirst;
    private String articlePostImgSecond;
    private String articlePostImgThird;
    private String articlePostTitle;
    private String breviaryContent;
    private String createTime;
    /**
     * The int fields gender, isAttention, isEnshrine, isPraise, numberComment and readNum default
     * to 0 when never set, so a 0 cannot be told apart from a missing value.
     */
    private int gender;
    private int isAttention;
    private int isEnshrine;
    private int isPraise;
    private String labelBackgroundImg;
    private String linkUrl;
    private String linkUrlH;
    private String nickname;
    /**
     * numberComment and readNum are ints, while thumbUpNumber below is a String, so code that
     * shows all three counts needs a different path for each.
     */
    private int numberComment;
    private String productNamePgc;
    private int readNum;
    private String state;
    private String thumbUpNumber;
    private String userAvatar;
    private String vipGrade;
    /**
     * lableName keeps its spelling as it stands. Both lists stay null until they are set, and Java
     * serialization of this bean only succeeds if the list objects stored here are themselves
     * serializable.
     */
    private List<String> lableName;
    private List<String> relatedProducts;

    public String getAccountLabelPic() {
        return accountLabelPic;
    }

    public String getArticleAccountId() {
        return articleAccountId;
    }

    public String getArticlePostContent() {
        return articlePostContent;
    }

    public String getArticlePostContentFirst() {
        return articlePostContentFirst;
    }

    public String getArticlePostContentSecond() {
        return articlePostContentSecond;
    }

    public String getArticlePostContentThird() {
        return articlePostContentThird;
    }

    public String getArticlePostId() {
        return articlePostId;
    }

    public String getArticlePostImg() {
        return articlePostImg;
    }

    public String getArticlePostImgFirst() {
        return articlePostImgFirst;
    }

    public String getArticlePostImgSecond() {
        return articlePostImgSecond;
    }

    public String getArticlePostImgThird() {
        return articlePostImgThird;
    }

    public String getArticlePostTitle() {
        return articlePostTitle;
    }

    public String getBreviaryContent() {
        return breviaryContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Returns the raw int; this class attaches no meaning to its values.
     */
    public int getGender() {
        return gender;
    }

    /**
     * The flag getters return ints, not booleans, so any mapping of values to yes or no is left to
     * the caller.
     */
    public int getIsAttention() {
        return isAttention;
    }

    public int getIsEnshrine() {
        return isEnshrine;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public String getLabelBackgroundImg() {
        return labelBackgroundImg;
    }

    /**
     * Returns the stored list itself, so changes made through it are visible to every holder of
     * this bean.
     */
    public List<String> getLableName() {
        return lableName;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkUrlH() {
        return linkUrlH;
    }

    public String getNickname() {
        return nickname;
    }

    public int getNumberComment() {
        return numberComment;
    }

    public String getProductNamePgc() {
        return productNamePgc;
    }

    public int getReadNum() {
        return readNum;
    }

    /**
     * Works like the label list: the stored reference is returned, or null if it was never set.
     */
    public List<String> getRelatedProducts() {
        return relatedProducts;
    }

    public String getState() {
        return state;
    }

    /**
     * Returned as the text it was set with, so a numeric count needs parsing by the caller.
     */
    public String getThumbUpNumber() {
        return thumbUpNumber;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getVipGrade() {
        return vipGrade;
    }

    public void setAccountLabelPic(String accountLabelPic) {
        this.accountLabelPic = accountLabelPic;
    }

    public void setArticleAccountId(String articleAccountId) {
        this.articleAccountId = articleAccountId;
    }

    public void setArticlePostContent(String articlePostContent) {
        this.articlePostContent = articlePostContent;
    }

    public void setArticlePostContentFirst(String articlePostContentFirst) {
        this.articlePostContentFirst = articlePostContentFirst;
    }

    public void setArticlePostContentSecond(String articlePostContentSecond) {
        this.articlePostContentSecond = articlePostContentSecond;
    }

    public void setArticlePostContentThird(String articlePostContentThird) {
        this.articlePostContentThird = articlePostContentThird;
    }

    public void setArticlePostId(String articlePostId) {
        this.articlePostId = articlePostId;
    }

    public void setArticlePostImg(String articlePostImg) {
        this.articlePostImg = articlePostImg;
    }

    public void setArticlePostImgFirst(String articlePostImgFirst) {
        this.articlePostImgFirst = articlePostImgFirst;
    }

    public void setArticlePostImgSecond(String articlePostImgSecond) {
        this.articlePostImgSecond = articlePostImgSecond;
    }

    public void setArticlePostImgThird(String articlePostImgThird) {
        this.articlePostImgThird = articlePostImgThird;
    }

    public void setArticlePostTitle(String articlePostTitle) {
        this.articlePostTitle = articlePostTitle;
    }

    public void setBreviaryContent(String breviaryContent) {
        this.breviaryContent = breviaryContent;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public void setIsEnshrine(int isEnshrine) {
        this.isEnshrine = isEnshrine;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setLabelBackgroundImg(String labelBackgroundImg) {
        this.labelBackgroundImg = labelBackgroundImg;
    }

    /**
     * Stores the caller's list reference directly, so later edits to that list by the caller show
     * through this bean.
     */
    public void setLableName(List<String> lableName) {
        this.lableName = lableName;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setLinkUrlH(String linkUrlH) {
        this.linkUrlH = linkUrlH;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNumberComment(int numberComment) {
        this.numberComment = numberComment;
    }

    public void setProductNamePgc(String productNamePgc) {
        this.productNamePgc = productNamePgc;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    /**
     * Stores the reference directly, the same way as setLableName, so passing null clears the
     * list.
     */
    public void setRelatedProducts(List<String> relatedProducts) {
        this.relatedProducts = relatedProducts;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setThumbUpNumber(String thumbUpNumber) {
        this.thumbUpNumber = thumbUpNumber;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setVipGrade(String vipGrade) {
        this.vipGrade = vipGrade;
    }
}
