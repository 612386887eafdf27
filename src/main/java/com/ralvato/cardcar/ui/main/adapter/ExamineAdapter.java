/*
 * Shows a list of forum posts in a RecyclerView, one card per BbsBean.BbsItem. setItems replaces
 * the adapter's own list and redraws. onCreateViewHolder inflates each card from
 * item_bbs_strategy, ExamineViewHolder caches its views once, and bindItem fills them for each
 * position. Tapping a card opens BbsDetailActivity with the post id. A post's comma-separated
 * image string becomes a nine-image grid, and tapping a grid image opens a full-screen preview
 * after fillImageBounds records each thumbnail's on-screen rectangle into the same UserViewInfo
 * list the grid shows.
 */
package com.ralvato.cardcar.ui.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralvato.cardcar.R;
import com.ralvato.cardcar.ui.main.activity.BbsDetailActivity;
import com.ralvato.cardcar.ui.main.bean.BbsBean;
import com.ralvato.cardcar.util.ImageLoader;
import com.ralvato.cardcar.widget.CircleImageView;
import com.ralvato.cardcar.widget.gridimage.NineGridAdapter;
import com.ralvato.cardcar.widget.gridimage.NineGridImageView;
import com.ralvato.cardcar.widget.previewpicture.GPreviewBuilder;
import com.ralvato.cardcar.widget.previewpicture.entity.UserViewInfo;

import java.util.ArrayList;
import java.util.List;

public class ExamineAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Owned by the adapter and read by getItemCount and onBindViewHolder; only setItems changes
     * it.
     */
    private List<BbsBean.BbsItem> items = new ArrayList<>();

    public ExamineAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    /**
     * 填充图片的bounds
     */
    private void fillImageBounds(List<UserViewInfo> datas, View thumViewLayout) {
        // More than one entry: bounds come from the grid children, where child i pairs with datas
        // entry i. Otherwise datas must hold at least one entry, and its bounds come from the
        // single ImageView, or from the grid's only child. Any other view type leaves the bounds
        // unchanged.
        if (datas.size() > 1) {
            if (thumViewLayout instanceof NineGridImageView) {
                NineGridImageView grid = (NineGridImageView) thumViewLayout;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    // A fresh Rect per child, so each entry keeps its own object, and a missing
                    // child leaves an all-zero rectangle.
                    Rect bounds = new Rect();
                    View thumView = grid.getChildAt(i);
                    // getGlobalVisibleRect fills in only the part of the view visible on screen,
                    // so a thumbnail partly scrolled off yields a clipped rectangle.
                    if (thumView != null) {
                        ((ImageView) thumView).getGlobalVisibleRect(bounds);
                    }
                    datas.get(i).setBounds(bounds);
                    datas.get(i).setUrl(datas.get(i).getUrl());
                }
            }
        } else {
            // One picture: the grid holds it as its only child.
            if (thumViewLayout instanceof NineGridImageView) {
                // Reassigning the parameter lets the ImageView path below serve both a bare image
                // view and a one-child grid.
                thumViewLayout = ((NineGridImageView) thumViewLayout).getChildAt(0);
            }
            if (thumViewLayout instanceof ImageView) {
                ImageView imageView = (ImageView) thumViewLayout;
                Rect bounds = new Rect();
                if (thumViewLayout != null) {
                    imageView.getGlobalVisibleRect(bounds);
                }
                datas.get(0).setBounds(bounds);
                datas.get(0).setUrl(datas.get(0).getUrl());
            }
        }
    }

    /**
     * Clears before copying, so entries never pile up across calls. The caller's list can change
     * afterwards without affecting the adapter. A null argument throws at addAll, after the old
     * items are already gone.
     */
    public void setItems(List<BbsBean.BbsItem> items) {
        this.items.clear();
        this.items.addAll(items);

        // Redraws every row, since the whole list may differ.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ExamineViewHolder, whatever
        // the viewType.
        ExamineViewHolder vh = (ExamineViewHolder) holder;
        vh.bindItem(items.get(position));
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed so the
        // item layout's params are applied.
        View view = inflater.inflate(R.layout.item_bbs_strategy, parent, false);
        return new ExamineViewHolder(view);
    }

    private class ExamineViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private CircleImageView avatarView;
        private TextView nickView;
        private TextView dateView;
        private TextView titleView;
        private TextView contentView;
        private TextView readNumView;
        private TextView commentNumView;
        private TextView likeNumView;
        private NineGridImageView imagesView;

        ExamineViewHolder(View view) {
            super(view);

            this.rootView = view;

            avatarView = view.findViewById(R.id.iv_avatar);
            nickView = view.findViewById(R.id.tv_nick);
            dateView = view.findViewById(R.id.tv_date);
            titleView = view.findViewById(R.id.tv_title);
            contentView = view.findViewById(R.id.tv_content);
            readNumView = view.findViewById(R.id.tv_read_num);
            commentNumView = view.findViewById(R.id.tv_comment_num);
            likeNumView = view.findViewById(R.id.tv_like_num);
            imagesView = view.findViewById(R.id.ly_multi_img);
        }

        private void bindItem(BbsBean.BbsItem item) {
            ImageLoader.load(item.userAvatar, avatarView, null);
            nickView.setText(item.nickName);
            dateView.setText(item.createTime);
            titleView.setText(item.articlePostTitle);
            // The post body is HTML and is rendered as styled text rather than raw tags.
            contentView.setText(Html.fromHtml(item.articlePostContent));
            readNumView.setText(item.readNum);
            commentNumView.setText(item.numberComment);
            this.likeNumView.setText(item.thumbUpNumber);
            // A new listener on each bind replaces the one from the holder's previous item, so a
            // tap opens the post now shown.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, BbsDetailActivity.class);
                    intent.putExtra("postId", item.articlePostId);
                    context.startActivity(intent);
                }
            });


            // Both branches set visibility because holders are recycled; without the GONE branch a
            // card with no images would show the previous item's grid.
            if (!TextUtils.isEmpty(item.articlePostImg)) {
                List<UserViewInfo> list = new ArrayList<>();
                // For example, "a.jpg,b.jpg" gives two entries. split drops trailing empty
                // strings, so "a.jpg," gives one entry, but an empty piece between two commas is
                // still added.
                String[] images = item.articlePostImg.split(",");
                for (int i = 0; i < images.length; i++) {
                    list.add(new UserViewInfo(images[i]));
                }
                imagesView.setVisibility(View.VISIBLE);
                // A new grid adapter on each bind captures this item's list, so image taps use the
                // current post's pictures.
                imagesView.setAdapter(new NineGridAdapter<UserViewInfo>() {
                    @Override
                    protected void onDisplayImage(Context context, ImageView imageView, UserViewInfo image) {
                        Glide.with(context)    //配置上下文
                                .load(image.getUrl())      //设置图片路径
                                .centerCrop()
                                .placeholder(R.drawable.imgbg_defalut)        //设置占位图
                                .error(R.drawable.imgbg_defalut)        //设置错误图片
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
                                .into(imageView);
                    }

                    @Override
                    protected void onItemImageClick(View view, int position, List<UserViewInfo> imageList) {
                        super.onItemImageClick(view, position, imageList);
                        fillImageBounds(list, imagesView);
                        GPreviewBuilder.from((Activity) view.getContext())
                                .setData(list)
                                .setCurrentIndex(position)
                                .setIndicatorType(GPreviewBuilder.IndicatorType.Dot)
                                .start();
                    }
                });
                imagesView.setImagesData(list);
            } else {
                imagesView.setVisibility(View.GONE);
            }
        }
    }
}
