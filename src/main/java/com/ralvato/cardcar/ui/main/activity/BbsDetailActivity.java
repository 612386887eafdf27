/*
 * Shows one forum post. initView attaches the presenter, initData passes the "postId" intent extra
 * to presenter.loadDetail, and the presenter answers through showDetail, which fills in the
 * author, title, HTML body and like state. When the post has images, a comma-separated string
 * becomes a list shown in a nine-cell grid. Tapping a cell records each thumbnail's screen
 * rectangle with setImageRects and opens a full-screen preview at the tapped index.
 */
package com.ralvato.cardcar.ui.main.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralvato.cardcar.R;
import com.ralvato.cardcar.base.BaseActivity;
import com.ralvato.cardcar.ui.main.bean.BbsDetailBean;
import com.ralvato.cardcar.ui.main.contract.BbsDetailContract;
import com.ralvato.cardcar.ui.main.presenter.BbsDetailPresenter;
import com.ralvato.cardcar.util.ImageLoader;
import com.ralvato.cardcar.widget.CircleImageView;
import com.ralvato.cardcar.widget.gridimage.NineGridAdapter;
import com.ralvato.cardcar.widget.gridimage.NineGridImageView;
import com.ralvato.cardcar.widget.previewpicture.GPreviewBuilder;
import com.ralvato.cardcar.widget.previewpicture.entity.UserViewInfo;

import java.util.ArrayList;
import java.util.List;

public class BbsDetailActivity extends BaseActivity<BbsDetailPresenter>
        implements BbsDetailContract.BbsDetailView {
    @BindView(R.id.iv_avatar) CircleImageView mAvatar;
    @BindView(R.id.tv_nick) TextView mNick;
    @BindView(R.id.tv_date) TextView mDate;
    @BindView(R.id.tv_title) TextView mTitle;
    @BindView(R.id.tv_content) TextView mContent;
    @BindView(R.id.tv_like_num) TextView mLikeNum;
    @BindView(R.id.iv_like) ImageView mIvLike;
    @BindView(R.id.ly_multi_img) NineGridImageView mNineGridImg;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bbs_detail_layout;
    }

    @Override
    public void showDetail(BbsDetailBean item) {
        // A null post leaves every view as it was.
        if (item != null) {
            ImageLoader.load(item.getUserAvatar(), mAvatar, null);
            mNick.setText(item.getNickname());
            // Concatenating with "" turns the creation time into text, whatever its type.
            mDate.setText(item.getCreateTime() + "");
            mTitle.setText(item.getArticlePostTitle());
            // Renders the post body's HTML markup as styled text instead of showing raw tags.
            mContent.setText(Html.fromHtml(item.getArticlePostContent()));
            mLikeNum.setText(item.getThumbUpNumber());
            // A praise flag of 1 shows the liked icon; any other value shows the unliked one.
            mIvLike.setImageResource(item.getIsPraise() == 1 ? R.drawable.tiezi_zan_yes : R.drawable.tiezi_zan_no);
            if (!TextUtils.isEmpty(item.getArticlePostImg())) {
                final List<UserViewInfo> images = new ArrayList<>();
                // For example "a.jpg,b.jpg" yields two entries in that order. The grid,
                // setImageRects and the preview all index into this same list.
                String[] imgs = item.getArticlePostImg().split(",");
                UserViewInfo userInfo;
                for (int i = 0; i < imgs.length; i++) {
                    userInfo = new UserViewInfo(imgs[i]);
                    images.add(userInfo);
                }
                // The grid is only made visible here; a post without images leaves its visibility
                // as the layout sets it.
                mNineGridImg.setVisibility(View.VISIBLE);
                mNineGridImg.setAdapter(new NineGridAdapter<UserViewInfo>() {
                    @Override
                    protected void onDisplayImage(Context context, ImageView imageView, UserViewInfo entity) {
                        // Thumbnails are center-cropped and cached on disk, and the same
                        // placeholder shows while loading and on failure, with no fade animation.
                        Glide.with(context).load(entity.getUrl()).centerCrop()
                                .placeholder(R.drawable.imgbg_defalut)
                                .error(R.drawable.imgbg_defalut)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .into(imageView);
                    }

                    @Override
                    protected void onItemImageClick(View view, int index, List<UserViewInfo> list) {
                        super.onItemImageClick(view, index, list);
                        // Bounds are measured at tap time so they match where the thumbnails sit
                        // on screen now; the preview receives them through the shared list.
                        BbsDetailActivity.this.setImageRects(images, mNineGridImg);
                        GPreviewBuilder.from((Activity) view.getContext())
                                .setData(images)
                                .setCurrentIndex(index)
                                .setIndicatorType(GPreviewBuilder.IndicatorType.Dot)
                                .start();
                    }
                });
                mNineGridImg.setImagesData(images);
            }
        }
    }

    @Override
    public void initView() {
        presenter.attach(this);
    }

    @Override
    public void initData() {
        String id = getIntent().getStringExtra("postId");
        presenter.loadDetail(id);
    }

    @OnClick({R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The light status bar flag needs API 23, hence the version check; the flags are set
        // before super.onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置图片的坐标信息
     */
    private void setImageRects(final List<UserViewInfo> images, View clickImageView) {
        // With several images, child i of the grid is paired with images.get(i), and a missing
        // child leaves an empty rectangle. If the clicked view is not the grid, the method returns
        // without changing anything.
        if (images.size() > 1) {
            if (!(clickImageView instanceof NineGridImageView)) {
                return;
            }
            NineGridImageView imageView = (NineGridImageView) clickImageView;
            for (int i = 0; i < imageView.getChildCount(); i++) {
                ImageView view = (ImageView) imageView.getChildAt(i);
                Rect bounds = new Rect();
                if (view != null) {
                    view.getGlobalVisibleRect(bounds);
                }
                images.get(i).setBounds(bounds);
                images.get(i).setUrl(images.get(i).getUrl());
            }
        } else {
            // One picture: the grid holds it as its only child.
            if (clickImageView instanceof NineGridImageView) {
                clickImageView = ((NineGridImageView) clickImageView).getChildAt(0);
            }
            // Anything other than an ImageView, including a grid with no children, ends the method
            // without setting bounds.
            if (!(clickImageView instanceof ImageView)) {
                return;
            }
            Rect bounds = new Rect();
            if (clickImageView != null) {
                clickImageView.getGlobalVisibleRect(bounds);
            }
            images.get(0).setBounds(bounds);
            images.get(0).setUrl(images.get(0).getUrl());
        }
    }
}
