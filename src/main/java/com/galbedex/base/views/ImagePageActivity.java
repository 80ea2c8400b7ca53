/*
 * Shows the picked images in a ViewPager through ImageShowerActivity's readImages, readPosition
 * and ImagePagerAdapter. The adapter shares the images list, so deleteCurrent removes from the
 * same list the pager displays before refreshing it. The overridden finish packs whatever remains
 * into the result on every path that calls finish.
 */
package com.galbedex.base.views;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galbedex.base.R;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;

import java.util.ArrayList;

/**
 * 已选图片预览：左右滑动查看 ImageUtil.Extra.IMAGES 给出的图片，从 IMAGE_POSITION 那一张开始，
 * 右上角可删除当前图片。关闭时以结果码 RESULT_IMAGES（101）返回剩下的图片：
 * 附加项 "bundle2" 这个 Bundle 中的 "list"（ArrayList&lt;String&gt;），与 BaseTakePhotoActivity 读取的一致。
 */
public class ImagePageActivity extends BaseActivity {

    /** 返回剩下图片时的结果码 */
    public static final int RESULT_IMAGES = 101;

    private ViewPager imagePager;
    private ArrayList<String> images;
    private ImageShowerActivity.ImagePagerAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_page;
    }

    @Override
    protected void initViewsAndEvents() {
        imagePager = (ViewPager) findViewById(R.id.image_pager);
        images = ImageShowerActivity.readImages(getIntent());
        int position = ImageShowerActivity.readPosition(getIntent(), images.size());

        // Passing null as the click listener leaves pages without the close-on-tap action the
        // viewer uses.
        adapter = new ImageShowerActivity.ImagePagerAdapter(this, images, null);
        imagePager.setAdapter(adapter);
        imagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        imagePager.setCurrentItem(position, false);
        showTitle(position);

        setToolBarRight("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    private void showTitle(int position) {
        // Position is zero-based, so the first of three images shows "1/3".
        setToolBarTitle(images.isEmpty() ? "0/0" : (position + 1) + "/" + images.size());
    }

    private void confirmDelete() {
        // There is nothing to delete once the list is empty, so no dialog is shown.
        if (images.isEmpty()) {
            return;
        }
        new SmDefaultDialog.Builder(this)
                .setMessage("要删除这张图片吗？")
                .setPositiveButton("删除", new SmDefaultDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        deleteCurrent();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void deleteCurrent() {
        int position = imagePager.getCurrentItem();
        images.remove(position);
        // Deleting the last remaining image closes the page, returning an empty list.
        if (images.isEmpty()) {
            finish();
            return;
        }
        // The adapter reports POSITION_NONE, so this rebuilds every page from the shortened list.
        adapter.notifyDataSetChanged();
        // Keeps the same index, or the new last one when the final page was removed; for example,
        // deleting index 2 of 3 moves to index 1 and shows "2/2".
        int current = Math.min(position, images.size() - 1);
        imagePager.setCurrentItem(current, false);
        showTitle(current);
    }

    @Override
    public void finish() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", images);
        Intent data = new Intent();
        data.putExtra("bundle2", bundle);
        setResult(RESULT_IMAGES, data);
        super.finish();
    }
}
