/*
 * Shows a paged, pull-to-refresh list of question entries in three card layouts and opens a detail
 * screen when a card is tapped. The fragment asks its presenter for a page, and results arrive
 * through onInfoListResult, which sets up the list on first use and then either replaces or
 * extends the rows. The nested adapter picks each row's type from the entry's video and photo
 * fields, inflates the matching layout, and binds text, images and tap handling for it. Page one
 * resets the list, so later pages only add to it.
 */
package com.galbedex.sm.ui.views.home

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.galbedex.base.dao.entity.SmAskQuestionJson
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.ImageLoader
import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.base.BaseLazyListFragment
import com.galbedex.base.views.utils.CommentUISetUtil
import com.galbedex.base.views.widget.OutsideClickGridView
import com.galbedex.base.views.widget.SquareImageView
import com.galbedex.base.views.widget.rv.BaseRVAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.base.bindView
import com.galbedex.comment.util.DensityUtil
import com.galbedex.sm.R
import com.galbedex.sm.presenter.MainRelaxInfoPresenter
import com.galbedex.sm.ui.view.RelaxInformationCallback
import com.galbedex.sm.ui.views.information.InformationActivity
import com.galbedex.sm.ui.views.information.VideoDetailActivity
import `in`.srain.cube.views.ptr.PtrFrameLayout
import java.util.Locale

@Presenter(MainRelaxInfoPresenter::class)
class RelaxInfoListFragment : BaseLazyListFragment<MainRelaxInfoPresenter>(), RelaxInformationCallback,
        Refreshable {
    override fun initAdapter(): BaseRVAdapter<*> {
       return createAdapter()
    }


    /**
     * Jumps back to the first row, then starts the refresh layout's automatic refresh; the layout
     * is looked up from rootView again on every call.
     */
    override fun refresh() {
        listRv.scrollToPosition(0)
        (rootView?.findViewById<View>(R.id.refresh_layout) as PtrFrameLayout).autoRefresh()
    }

    /**
     * Bound lazily to the view with id recycler_view; getRecyclerView hands it to the base class,
     * and refresh scrolls it.
     */
    val listRv by bindView<RecyclerView>(R.id.recycler_view)

    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_base_list
    }

    override fun getRecyclerView(): RecyclerView? {
        return listRv
    }

    fun createAdapter(): RelaxInfoAdapter {
        return RelaxInfoAdapter(this@RelaxInfoListFragment)
    }

    override fun initViewsAndEvents(rootView: View?) {
        // The same refresh_layout view that refresh later looks up is registered here as the base
        // class's pull-to-refresh container.
        setPtrFrameLayout(rootView?.findViewById<View>(R.id.refresh_layout) as PtrFrameLayout)

    }

    override fun onFirstUserVisible() {
        // The first time the fragment becomes visible, page one is requested from cache and
        // network; with no logged-in user the id sent is 0.
        getPresenter().loadDataFromCacheAndNet(loginUser?.userId ?: 0, defaultPageOne)
    }

    override fun loadData(page: Int) {
        // Later pages and reloads go to the network only, with the same user id fallback of 0.
        getPresenter().loadDataFromNet(loginUser?.userId ?: 0, page)
    }

    override fun onInfoListResult(data: List<SmAskQuestionJson>?) {
        // The first result builds the list before any data is added to it.
        if (adapter == null)
            initRecyclerView()
        // Page one, or any lower page number, replaces the rows already shown; higher pages are
        // appended after them.
        if (nowPage <= defaultPageOne)
            adapter?.cleanData()
        adapter?.addDataList(data)

    }

    /**
     * Holds the fragment so that it can start activities, load images with its lifecycle and read
     * string resources.
     */
    class RelaxInfoAdapter(var fragment: Fragment) : BaseRVAdapter<SmAskQuestionJson>() {


        /**
         * Touch listener for the photo grid that returns false for every position.
         */
        private object InvalidTouchIgnorer : OutsideClickGridView.OnTouchInvalidPositionListener {
            override fun onTouchInvalidPosition(position: Int): Boolean {
                return false
            }
        }


        /**
         * Row type codes, read through the getters. TEXT2_TYPE is used for entries with a video,
         * VIDEO_TYPE for entries with two or more photo pieces, and TEXT_TYPE for the rest.
         */
        companion object {
            private var VIDEO_TYPE = 1
            private var TEXT2_TYPE = 2
            private var TEXT_TYPE = 3//文字比图多

            fun getVideoType() = VIDEO_TYPE
            fun getText2Type() = TEXT2_TYPE
            fun getTextType() = TEXT_TYPE
        }


        /**
         * Type 2 gets the video card layout and type 3 the text card layout; every other value,
         * including 1, gets the photo-grid layout.
         */
        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {

            var view: View
            if (viewType == getText2Type()) {
                view = LayoutInflater.from(parent?.context).inflate(R.layout.fragment_relax_video_item, parent, false)
            } else if (viewType == getTextType()) {
                view = LayoutInflater.from(parent?.context).inflate(R.layout.fragment_relax_text_item_type2, parent, false)
            } else {
                view = LayoutInflater.from(parent?.context).inflate(R.layout.fragment_relax_video_text_item, parent, false)
            }

            return SparseArrayViewHolder(view)
        }

        /**
         * Each branch looks up different view ids, so the type passed in must match the layout
         * inflated for it by onCreateItemViewHolder.
         */
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int, type: Int) {
            val viewHolder = holder as SparseArrayViewHolder
            val data = getData().get(position)
            val photoUrls: String
            // Shared tap handler for types 2 and 1. smAskQuestionId must be non-null, because the
            // !! throws otherwise, and the whole entry travels as the "data" extra.
            val clickListener = View.OnClickListener {
                var intent: Intent
                // kind 13 opens the video detail page
                if (data.kind == 13) {
                    intent = Intent(fragment.context, VideoDetailActivity::class.java)
                } else {
                    intent = Intent(fragment.context, InformationActivity::class.java)
                }

                intent.putExtra("smAskQuestionId", data.smAskQuestionId!!)
                intent.putExtra("data", data)
                fragment.startActivity(intent)

            }
            if (type == getText2Type()) {

                // The cover is the first '#' segment, so "a.jpg#b.jpg" gives "a.jpg"; a null
                // photoUrl gives an empty string.
                val videoImgUrl = if (data.photoUrl == null) "" else data.photoUrl.split("#")[0]
                ImageLoader.getInstance().load(fragment, HttpStringUtil.getImageRealUrl(videoImgUrl), viewHolder.getView<ImageView>(R.id.relax_video_img), R.drawable.icon_default_horizontal)
                ImageLoader.getInstance().loadCircleHead(fragment, HttpStringUtil.getImageRealUrl(data.userHeadUrl), viewHolder.getView<ImageView>(R.id.relax_video_head), R.color.line_dd, DensityUtil.dpToPx(fragment.context, 1f))

                viewHolder.setText(R.id.relax_video_title, data.askTitle)
                        .setText(R.id.relax_video_name, data.userName)
                        .setText(R.id.relax_video_time, data.videoLength)
                        .setText(R.id.relax_video_play_count, String.format(Locale.CHINESE, fragment.resources.getString(R.string.relax_video_play), data.lookCount))
                        .setText(R.id.relax_video_comment_count, data.replyCount?.toString())
                        .setText(R.id.relax_video_share_count, data.shareCount?.toString())

                viewHolder.itemView.setOnClickListener(clickListener)
            } else if (type == getVideoType()) {

                val rv = viewHolder.getView<OutsideClickGridView>(R.id.relax_video_text_rv)
                // Prefers photoUrls, falls back to photoUrl, then to an empty string, matching how
                // getRealItemType chose this type.
                photoUrls = if (!TextUtils.isEmpty(data.photoUrls))
                    data.photoUrls
                else
                    (data.photoUrl ?: "")

                rv.setOnTouchInvalidPositionListener(InvalidTouchIgnorer)
                val urls = photoUrls.split("#")
                // The grid receives every segment, with a count equal to the number of pieces;
                // tapping any cell behaves like tapping the row.
                CommentUISetUtil.initPhotoItemAdapter(
                        fragment,
                        rv,
                        urls,
                        (urls?.size ?: 0),
                        AdapterView.OnItemClickListener { _, view, _, _ -> clickListener.onClick(view) },
                        SquareImageView.HeightType.TYPE_2_1

                )
                viewHolder.setText(R.id.relax_video_text_title, data.askTitle)
                        .setText(R.id.relax_video_text_tip, data.typeName)
                        .setText(R.id.relax_video_text_read_count, String.format(Locale.CHINA, fragment.resources.getString(R.string.relax_video_text_read), data.lookCount))

                viewHolder.itemView.setOnClickListener(clickListener)
            }
            else if (type == getTextType()) {
                // This branch needs non-null lookCount and replyCount; either being null throws.
                viewHolder.setText(R.id.sub_test_look,data.lookCount!!.toString())
                    .setText(R.id.sub_test_comment,data.replyCount!!.toString())
                var title = viewHolder.getView<TextView>(R.id.sub_test_title)
                // A null or empty askTitle falls back to queDes.
                if(TextUtils.isEmpty(data.askTitle)) title.setText(data.queDes) else title.setText(data.askTitle)
                photoUrls = if (!TextUtils.isEmpty(data.photoUrls))
                    data.photoUrls
                else
                    (data.photoUrl ?: "")

                val urls = photoUrls.split("#")
                // Only the first piece is shown. split always returns at least one element, so
                // get(0) exists, and for an empty string it is "".
                ImageLoader.getInstance().load(fragment, HttpStringUtil.getImageRealUrl(urls?.get(0)), viewHolder.getView<ImageView>(R.id.sub_test_pic),R.drawable.icon_default)
                // Unlike the shared handler, this one always opens InformationActivity and ignores
                // kind.
                viewHolder.itemView.setOnClickListener {
                    val intent=Intent(fragment.context,InformationActivity::class.java)
                    intent.putExtra("smAskQuestionId", data.smAskQuestionId!!)
                    intent.putExtra("data", data)
                    fragment.startActivity(intent)
                }
            }
        }

        /**
         * Chooses the row type from the entry alone. A non-empty videoUrl always gives TEXT2_TYPE,
         * whatever photos the entry has.
         */
        override fun getRealItemType(position: Int): Int {
            var data = getData().get(position)
            var realType: Int
            if (TextUtils.isEmpty(data?.videoUrl)) {
                val photoUrls: String? = if (!TextUtils.isEmpty(data?.photoUrls)) data?.photoUrls else (data?.photoUrl ?: "")
                val urls = photoUrls?.split("#")
                // Counts the '#' pieces. "" or "a.jpg" gives 1 piece and so TEXT_TYPE;
                // "a.jpg#b.jpg" gives 2 and so VIDEO_TYPE. A trailing '#', as in "a.jpg#", also
                // gives 2 pieces, because Kotlin's split keeps trailing empty parts.
                realType = if ((urls?.size ?: 0) <= 1) getTextType() else getVideoType()
            } else {
                realType = getText2Type()
            }
            return realType
        }

    }

}
