/*
 * Holds one page of a post list: the page counters and the items on that page, all as public
 * strings with no parsing or checks. Numbers, flags and image sizes therefore arrive as text, and
 * any conversion is left to the code that reads them.
 */
package com.ralvato.cardcar.ui.main.bean;

import java.io.Serializable;
import java.util.List;

public class BbsBean implements Serializable{
    /**
     * currentPage and totalPage are strings, so comparing them to decide whether more pages exist
     * needs a numeric parse first.
     */
    public String currentPage;
    public String totalPage;
    public List<BbsItem> list;

    /**
     * This is a non-static inner class, so each BbsItem holds a reference to an enclosing BbsBean.
     */
    public class BbsItem{
        public String articleImgWidth; //图片宽
        public String articleId;
        public String nickName;
        public String userAvatar;
        public String vipGrade; //VIP等级
        public String isAttention;
        public String postNum;
        public String isEnshrine;
        public String articlePostContent; //文章
        public String readNum; //阅读量
        public String isPrime;
        public String articlePostId; //文章ID
        public String articlePostTitle; //标题
        public String isEssenceStr; //精选
        public String thumbUpNumber; //点赞数
        public String articlePostLocation;
        public String articleImgHeight;
        public String articlePostImg;
        public String createTime;
        public String breviaryContent;
        public String relatedProductsOutPacket;
        public String accountLabelPic;
        public String type;
        public String isEssenceColor;
        public String linkUrlH;
        public String attentionAllId;
        public String packetType;
        public String accountId;
        public String isUpNumber;
        public String labelBackgroundImg;
        public String product; //产品
        public String numberComment; //评论数
    }
}
