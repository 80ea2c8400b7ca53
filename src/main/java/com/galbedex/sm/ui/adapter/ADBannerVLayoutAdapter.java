/*
 * Supplies a single-row vlayout section that holds one image banner built from a list of Smmaintip
 * entries. getItemCount is fixed at 1, so the whole list goes into one ConvenientBanner rather
 * than one row per entry. The constructor stores the list through setData, and each bind hands
 * getData() to the banner. With more than two entries the banner turns every 5000 ms with a
 * centered page indicator; otherwise the dots are hidden and looping is off.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.LayoutHelper;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.galbedex.base.dao.entity.Smmaintip;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

import java.util.List;

public class ADBannerVLayoutAdapter extends BaseVLayoutAdapter<Smmaintip> {
    private Activity activity;

    public ADBannerVLayoutAdapter(Activity activity, List<Smmaintip> banners) {
        this.activity = activity;
        setData(banners);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        com.alibaba.android.vlayout.layout.SingleLayoutHelper helper = new com.alibaba.android.vlayout.layout.SingleLayoutHelper();
        // SingleLayoutHelper lays out exactly one item, which matches getItemCount returning 1.
        return new com.alibaba.android.vlayout.layout.SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.vlayout_banner, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        View bannerView = ((SparseArrayViewHolder) holder).getView(R.id.vlayout_ad_banner);
        ConvenientBanner banner = ((ConvenientBanner) bannerView);
        // Example: a list of three entries takes the looping branch with an indicator; a list of
        // two or fewer takes the static branch.
        if (getData().size() > 2) {
            // Every page is a BannerImageHolder built with this activity; the two anonymous
            // creators differ only in the declared return type of createImageHolder.
            banner.setPages(new CBViewHolderCreator() {
                @Override
                public Holder createHolder() {
                    return createImageHolder();
                }
                public BannerImageHolder createImageHolder() {
                    return new BannerImageHolder(activity);
                }
            }, getData())
                .setPointViewVisible(true)
                .setPageIndicator(new int[] {R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .startTurning(5000L)
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        } else {
            banner.setPages(new CBViewHolderCreator() {
                @Override
                public Holder createHolder() {
                    return createImageHolder();
                }
                public Holder createImageHolder() {
                    return new BannerImageHolder(activity);
                }
            }, getData())
                .setPointViewVisible(false)
                .setCanLoop(false);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
