/*
 * Shows a list of image URL strings as one full-width ImageView per item, for nesting inside
 * another list. Each image loads through ImageLoader bound to the given Fragment or Activity. A
 * tap opens the image viewer with every URL and the tapped position. setImageItemCount can cap the
 * shown count.
 */
package com.galbedex.base.views.widget.rv

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.galbedex.base.R
import com.galbedex.base.util.GetPhotoUtil
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.ImageLoader
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.components.support.RxFragment

/**
 * 内部嵌套用
 */

class PhotoInsideItemAdapter : BaseRVAdapter<String> {

    var mFragment: Fragment? = null
    var mActivity: Activity? = null
    var mContext: Context? = null

    /**
     * Cap set by setImageItemCount; -1 means no cap.
     */
    private var _itemCount = -1

    constructor() {
        // Every constructor chains here, so the footer is always hidden.
        unShowFooterView()
    }

    constructor(fragment: Fragment?) : this() {
        mFragment = fragment
        mContext = fragment?.context
    }

    constructor(activity: Activity?) : this() {
        mActivity = activity
        mContext = activity
    }

    fun setImageItemCount(count: Int) {
        _itemCount = count
    }

    /**
     * Width fills the parent, and adjustViewBounds lets the height follow the image's aspect
     * ratio.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder
            = ImageView(parent?.context).apply {

        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.CENTER_CROP
    }.run { SparseArrayViewHolder(this) }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int, viewType: Int) {
        val imageView = holder?.itemView as ImageView
        // Positions past the data get a hidden view instead of an out-of-range lookup.
        if (dataPosition > data.size - 1) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            // Copy of all URLs, handed to the viewer so it can page through the whole set.
            val strings = Array<String>(data.size) { data[it] }

            // The Fragment wins when both are set; with neither, nothing loads and no click is
            // set. The click cast needs mFragment to be an RxFragment, or mActivity an
            // RxAppCompatActivity.
            if (mFragment != null) {
                ImageLoader.getInstance().load(mFragment, HttpStringUtil.getImageRealUrl(data[dataPosition]), imageView, R.drawable.icon_default)
                imageView.setOnClickListener { GetPhotoUtil.openImagesShower(mFragment as RxFragment, strings, dataPosition) }

            } else if (mActivity != null) {
                ImageLoader.getInstance().load(mActivity, HttpStringUtil.getImageRealUrl(data[dataPosition]), imageView, R.drawable.icon_default)
                imageView.setOnClickListener {
                    GetPhotoUtil.openImagesShower(mActivity as RxAppCompatActivity, dataPosition, strings)
                }
            }
        }
    }

    /**
     * The cap applies only when data holds at least that many URLs: with cap 3, five URLs show 3,
     * but two URLs fall back to the base count.
     */
    override fun getItemCount() = if (_itemCount >= 0 && data.size >= _itemCount) _itemCount else super.getItemCount()
}
