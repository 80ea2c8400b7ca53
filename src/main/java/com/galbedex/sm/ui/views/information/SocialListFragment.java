/*
 * Shows a lazily loaded screen with a block of topics in a two-column grid above a paged list of
 * social posts, plus pull-to-refresh and a floating button for adding a post. Two vlayout
 * sub-adapters are stacked in order: the single-row topic block, then the post list, which is also
 * reported as the main sub-adapter. On first visibility, page one comes from SmDataProvider and
 * its onComplete chains a NetManagers load of page one. Page one replaces both adapters' data, and
 * later pages only append posts. The adapter fields are shared by every load callback.
 */
package com.galbedex.sm.ui.views.information;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.galbedex.base.dao.entity.SocialJson;
import com.galbedex.base.dao.entity.SocialMainJson;
import com.galbedex.base.dao.entity.SocialTopic;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseLazyListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewSpace;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.SocialItemAdapter;
import com.galbedex.sm.ui.views.home.Refreshable;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SocialListFragment extends BaseLazyListFragment implements Refreshable {
    /**
     * Assigned in initViewsAndEvents and read by getRecyclerView and refresh, so it is null until
     * the views have been initialised.
     */
    RecyclerView recyclerView;
    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_social_list;
    }
    /**
     * Hands the refresh layout to the base class through setPtrFrameLayout, and wires the floating
     * button only if the inflated layout contains it.
     */
    @Override
    protected void initViewsAndEvents(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        setPtrFrameLayout((PtrFrameLayout) rootView.findViewById(R.id.refresh_layout));
        FloatingActionButton fabButton = rootView.findViewById(R.id.social_fab);
        if (fabButton != null) {
            fabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no logged-in user the tap goes to the login screen instead of the add
                    // screen.
                    if (getLoginUser() == null) {
                        ActivityRoute.goToLoginActivity(getContext());
                    } else {
                        Intent intent = new Intent(getContext(), SocialAddActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private SocialItemAdapter socialAdapter;
    private SocialTopicAdapter topicAdapter;

    /**
     * The order of this list sets the vertical order on screen, so topics sit above posts. The
     * load callbacks dereference both fields, so they rely on them being set here before any
     * result arrives.
     */
    @Override
    protected List<DelegateAdapter.Adapter> initVLayoutDataAdapters() {
        List<DelegateAdapter.Adapter> adapters = new ArrayList<DelegateAdapter.Adapter>();
        topicAdapter = new SocialTopicAdapter(this);
        adapters.add(topicAdapter);
        socialAdapter = new SocialItemAdapter(this, getLoginUser());
        adapters.add(socialAdapter);
        return adapters;
    }

    /**
     * Ignores the subAdapters argument and always returns the post adapter.
     */
    @Override
    protected BaseVLayoutAdapter getVLayoutMainSubAdapter(List subAdapters) {
        return socialAdapter;
    }

    /**
     * The two leading arguments to the provider call are null and 0, and the page is page one.
     * unShowDefaultMessage is applied to the callback before it is passed in.
     */
    @Override
    protected void onFirstUserVisible() {
        SmDataProvider.getInstance().getSocialMainList(null, 0, getDefaultPageOne(), new ResultUICallback(this) {
            @Override
            public void onNext(Object result) {
                handleSocialMain((SocialMainJson)result);
            }
            public void handleSocialMain(SocialMainJson result) {
                initRecyclerViewWithVLayout();
                // Clearing before adding makes each page-one result replace the old data instead
                // of stacking onto it.
                topicAdapter.cleanData();
                socialAdapter.cleanData();
                topicAdapter.addDataList(result.getTop());
                socialAdapter.addDataList(result.getDate());
            }
            @Override
            public void onComplete() {
                super.onComplete();
                // Once the provider result is complete, page one is requested again through
                // NetManagers, and that result replaces what was just shown.
                loadData(getDefaultPageOne());
            }
        }.unShowDefaultMessage());
    }

    /**
     * Chooses the request by page. Page one fetches topics and posts together and replaces both
     * adapters. Any other page fetches posts only and appends them; for example, page 2 adds its
     * posts below page one's while the topic block stays as it is.
     */
    @Override
    protected void loadData(final int page) {
        if (page == getDefaultPageOne()) {
            NetManagers.getModeImpl().getSocialMainList(0, page, new ResultUICallback(this) {
                @Override
                public void onNext(Object result) {
                    handleSocialMain((SocialMainJson)result);
                }

                public void handleSocialMain(SocialMainJson result) {
                    if (page == getDefaultPageOne()) {
                        initRecyclerViewWithVLayout();
                    }
                    topicAdapter.cleanData();
                    socialAdapter.cleanData();
                    topicAdapter.addDataList(result.getTop());
                    socialAdapter.addDataList(result.getDate());
                }
            }.unShowDefaultMessage());
        } else {
            NetManagers.getModeImpl().getSocialPageList(0, page, new ResultListUICallback(this) {
                @Override
                public void onNext(Object result) {
                    handleSocialList((List<SocialJson>)result);
                }
                public void handleSocialList(List<SocialJson> result) {
                    socialAdapter.addDataList(result);
                }
            }.unShowDefaultMessage());
        }
    }

    /**
     * A vlayout adapter with exactly one item, whose view holds a nested grid of every topic in
     * this adapter's data, followed by a grey spacer bar.
     */
    private class SocialTopicAdapter extends BaseVLayoutAdapter<SocialTopic> {
        private Fragment fragment;
        /**
         * Shared by every topic cell as the placeholder left icon, sized 20 by 30 dp.
         */
        private Drawable defaultIcon;
        /**
         * One decoration instance, a 1 dp line in line_dd, so that it can be removed and added
         * again on each bind.
         */
        private RecyclerView.ItemDecoration spaceDecoration;

        SocialTopicAdapter(Fragment fragment) {
            this.fragment = fragment;
            defaultIcon = DensityUtil.getDrawable(this.fragment.getContext(), R.drawable.icon_default);
            // setCompoundDrawables draws a drawable at the bounds it already has, so the bounds
            // must be set before the icon is used.
            defaultIcon.setBounds(0, 0, DensityUtil.dip2px(this.fragment.getContext(), 20.0F),
                    DensityUtil.dip2px(this.fragment.getContext(), 30.0F));
            spaceDecoration = new RecyclerViewSpace(DensityUtil.dip2px(this.fragment.getContext(), 1.0F),
                    DensityUtil.getColor(this.fragment.getContext(), R.color.line_dd));
        }
        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SparseArrayViewHolder sparseHolder = (SparseArrayViewHolder) holder;
            RecyclerView recyclerView = sparseHolder.getView(R.id.list);
            GridLayoutManager layoutManager = new GridLayoutManager(fragment.getContext(), 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            // Removing before adding keeps a rebound holder from collecting a second copy of the
            // same divider.
            recyclerView.removeItemDecoration(spaceDecoration);
            recyclerView.addItemDecoration(spaceDecoration);
            // Scrolling is left to the outer list, so the inner grid does not intercept it.
            recyclerView.setNestedScrollingEnabled(false);
            BaseRVAdapter recyclerAdapter = new BaseRVAdapter<SocialTopic>() {
                @Override
                protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    View itemView = inflater.inflate(R.layout.fragment_social_huati_layout_item, parent, false);
                    return new SparseArrayViewHolder(itemView);
                }
                @Override
                protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
                    final SparseArrayViewHolder sparseHolder = (SparseArrayViewHolder) holder;
                    ((TextView) sparseHolder.getView(R.id.social_huati_item_text)).setCompoundDrawables(defaultIcon, null, null, null);
                    ((TextView) sparseHolder.getView(R.id.social_huati_item_text)).setText(getData().get(position).getTitle());
                    sparseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), SocialTopicDetailActivity.class);
                            // The detail screen receives only the topic title, under the "data"
                            // key.
                            intent.putExtra("data", getData().get(position).getTitle());
                            startActivity(intent);
                        }
                    });
                    // Loads the topic image in the background and shows it as the item's left drawable
                    new BackgroundTask<Drawable>(fragment) {
                        @Override
                        public Drawable doSomethingBackground() {
                            // On IOException, or a topic without a picture (an empty url),
                            // the icon stays null, and onNext then keeps the default icon.
                            Drawable icon = null;
                            // The stored image path is turned into a full URL and fetched
                            // synchronously on the background thread. The try-with-resources
                            // closes the body stream on both the success and the exception path.
                            try (InputStream in = HttpHelper.getResponse(HttpStringUtil.getImageRealUrl(
                                    getData().get(position).getImgurl())).body().byteStream()) {
                                Bitmap bitmap = BitmapFactory.decodeStream(in);
                                icon = new BitmapDrawable(getResources(), bitmap);
                            } catch (IOException | IllegalArgumentException e) {
                                e.printStackTrace();
                                onError(e);
                            }
                            return icon;
                        }
                        @Override
                        public void onNext(Drawable result) {
                            if (result != null) {
                                // A downloaded icon is drawn at its own intrinsic size and
                                // replaces the default icon. A null result leaves the default in
                                // place.
                                result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
                                ((TextView) sparseHolder.getView(R.id.social_huati_item_text))
                                        .setCompoundDrawables(result, null, null, null);
                            }
                        }
                    }.execute();
                }
            };
            recyclerAdapter.unShowFooterView();
            recyclerAdapter.addDataList(getData());
            recyclerView.setAdapter(recyclerAdapter);
        }
        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }
        @Override
        public int getItemCount() {
            return 1;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout parentLayout = new LinearLayout(parent.getContext());
            parentLayout.setOrientation(LinearLayout.VERTICAL);
            parentLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RecyclerView recyclerView = new RecyclerView(parent.getContext());
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // onBindItemViewHolder finds the grid through getView(R.id.list), so this id has to be
            // set here.
            recyclerView.setId(R.id.list);
            parentLayout.addView(recyclerView);
            View viewLine = new ImageView(parent.getContext());
            viewLine.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(fragment.getContext(), 10.0F)));
            ((ImageView)viewLine).setImageResource(R.color.line_f2);
            parentLayout.addView(viewLine);
            return new SparseArrayViewHolder(parentLayout);
        }
    }

    @Override
    public void refresh() {
        recyclerView.scrollToPosition(0);
        ((PtrFrameLayout)getRootView().findViewById(R.id.refresh_layout)).autoRefresh();
    }
}
