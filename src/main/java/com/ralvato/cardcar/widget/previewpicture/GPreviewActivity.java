/*
 * Full-screen picture pager started by GPreviewBuilder. It reads the picture list, start index and
 * indicator type from the intent, builds one image page per picture and keeps the optional dot row
 * in step with the current page. When the starting picture has thumbnail bounds, it scales and
 * moves the pager from those bounds to full size after the first layout.
 */
package com.ralvato.cardcar.widget.previewpicture;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ralvato.cardcar.R;
import com.ralvato.cardcar.widget.previewpicture.entity.UserViewInfo;

import java.util.List;

/**
 * Full-screen pager of the pictures GPreviewBuilder passes, opened at the given one and grown out of
 * its thumbnail; a tap closes it. The dot indicator marks the current page.
 */
public class GPreviewActivity extends AppCompatActivity {

    private List<UserViewInfo> images;
    private LinearLayout dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_preview);
        // Parcelable list written by GPreviewBuilder.setData; the start position defaults to 0
        // when none was set.
        images = getIntent().getParcelableArrayListExtra(GPreviewBuilder.KEY_IMAGES);
        int position = getIntent().getIntExtra(GPreviewBuilder.KEY_POSITION, 0);
        final ViewPager pager = findViewById(R.id.viewPager);
        dots = findViewById(R.id.ll_dots);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page is its own key, because instantiateItem returns the image view itself.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(GPreviewActivity.this);
                // Glide loads each picture fitted inside its page and shows the same drawable
                // while loading and on failure.
                Glide.with(GPreviewActivity.this).load(images.get(position).getUrl()).fitCenter()
                        .placeholder(R.drawable.imgbg_defalut).error(R.drawable.imgbg_defalut).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });

        // Dots are built only for the Dot type with at least two pictures; the identity check
        // works because enum constants stay single instances even after the extra is deserialized.
        if (getIntent().getSerializableExtra(GPreviewBuilder.KEY_TYPE) == GPreviewBuilder.IndicatorType.Dot
                && images.size() > 1) {
            // Dots are 8dp with a 4dp margin on each side.
            int size = (int) (8 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < images.size(); i++) {
                View dot = new View(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 2, 0, size / 2, 0);
                dot.setBackgroundResource(R.drawable.selector_preview_dot);
                dots.addView(dot, params);
            }
        }
        // The listener is added before setCurrentItem, and selectDot is also called directly,
        // because no page-selected callback arrives when the pager already sits on that item, as
        // at position 0.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        pager.setCurrentItem(position);
        selectDot(position);

        final Rect bounds = images.get(position).getBounds();
        if (bounds != null && !bounds.isEmpty()) {
            // Posted so that the pager has been laid out and its width and height are known.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    // With the pivot at the top-left, scale and translation place the pager over
                    // the thumbnail: a 200x150 thumbnail at (40, 300) on a 1080x1920 pager starts
                    // at scale 0.185 by 0.078, then animates back to full size over 250 ms.
                    pager.setPivotX(0);
                    pager.setPivotY(0);
                    pager.setScaleX((float) bounds.width() / pager.getWidth());
                    pager.setScaleY((float) bounds.height() / pager.getHeight());
                    pager.setTranslationX(bounds.left);
                    pager.setTranslationY(bounds.top);
                    pager.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(250).start();
                }
            });
        }
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // When there are no dots this loop does nothing.
            dots.getChildAt(i).setSelected(i == position);
        }
    }
}
