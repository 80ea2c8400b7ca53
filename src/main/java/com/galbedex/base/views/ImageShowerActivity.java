/*
 * Displays a list of image addresses full screen. readImages and readPosition turn loosely typed
 * intent extras into a list and a start index clamped to it, ImagePagerAdapter makes one
 * Glide-loaded ImageView per page, and the page listener keeps the "n/total" indicator in step.
 * The two readers and the adapter are package-visible and static so ImagePageActivity can reuse
 * them.
 */
package com.galbedex.base.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galbedex.base.R;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图片浏览：左右滑动查看 ImageUtil.Extra.IMAGES 给出的图片（网址或本地路径），
 * 从 ImageUtil.Extra.IMAGE_POSITION 那一张开始，点击图片关闭
 */
public class ImageShowerActivity extends BaseActivity {

    private ViewPager imagePager;
    private TextView indicatorTv;
    private ArrayList<String> images;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_shower;
    }

    @Override
    protected void initViewsAndEvents() {
        imagePager = (ViewPager) findViewById(R.id.image_pager);
        indicatorTv = (TextView) findViewById(R.id.image_indicator);
        images = readImages(getIntent());
        int position = readPosition(getIntent(), images.size());

        // Every page shares this listener, so tapping any image closes the viewer.
        imagePager.setAdapter(new ImagePagerAdapter(this, images, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        imagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        imagePager.setCurrentItem(position, false);
        showIndicator(position);
    }

    private void showIndicator(int position) {
        // The indicator is hidden for zero or one image, where a count would add nothing.
        if (images.size() <= 1) {
            indicatorTv.setVisibility(View.GONE);
        } else {
            indicatorTv.setVisibility(View.VISIBLE);
            indicatorTv.setText((position + 1) + "/" + images.size());
        }
    }

    /**
     * 读出图片列表：可以是 String[]、ArrayList&lt;String&gt; 或单个 String；没有时为空列表
     */
    static ArrayList<String> readImages(Intent intent) {
        ArrayList<String> result = new ArrayList<>();
        Bundle extras = intent.getExtras();
        Object value = extras == null ? null : extras.get(ImageUtil.Extra.IMAGES);
        if (value instanceof String[]) {
            result.addAll(Arrays.asList((String[]) value));
        } else if (value instanceof List) {
            for (Object o : (List<?>) value) {
                // List elements are converted with toString, so non-String items still load, and
                // null entries stay null.
                result.add(o == null ? null : o.toString());
            }
        } else if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            result.add((String) value);
        }
        return result;
    }

    /**
     * 读出起始位置：int 或数字字符串，超出范围时取最近的有效位置
     */
    static int readPosition(Intent intent, int size) {
        Bundle extras = intent.getExtras();
        Object value = extras == null ? null : extras.get(ImageUtil.Extra.IMAGE_POSITION);
        int position = 0;
        if (value instanceof Integer) {
            position = (Integer) value;
        } else if (value instanceof String && TextUtils.isDigitsOnly((String) value) && !((String) value).isEmpty()) {
            position = Integer.parseInt((String) value);
        }
        // Clamping example: with 3 images, 5 becomes 2; with no images, size - 1 is -1 and the max
        // below returns 0.
        if (position >= size) {
            position = size - 1;
        }
        return Math.max(position, 0);
    }

    /**
     * 每页一张图片的适配器；列表变化后 notifyDataSetChanged 会重建所有页面
     */
    static class ImagePagerAdapter extends PagerAdapter {
        private final Activity activity;
        private final List<String> images;
        private final View.OnClickListener clickListener;

        ImagePagerAdapter(Activity activity, List<String> images, View.OnClickListener clickListener) {
            this.activity = activity;
            this.images = images;
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(clickListener);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Glide.with(activity) ties the request to the activity's lifecycle; the default icon
            // shows while loading and again when the load fails.
            Glide.with(activity).load(images.get(position)).placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default).fitCenter().into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Clearing cancels any pending load for the view before it is removed.
            Glide.clear(view);
            container.removeView(view);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting no stable position is what makes the rebuild happen, so a deleted image's
            // page cannot be left on screen.
            return POSITION_NONE;
        }
    }
}
