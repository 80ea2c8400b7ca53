/*
 * Binds each SocialJson post into one row of a single-column vlayout list, showing the author's
 * avatar and name, counters, time, a text body, photos or a video cover, and a like checkbox. The
 * adapter is built from either an Activity or a Fragment, plus the logged-in user if there is one.
 * The host that was set decides which object starts screens, loads images and receives network
 * callbacks. Most branches check the Fragment first. Tapping a row opens the post detail, tapping
 * a tag opens its topic screen, and tapping the like box either sends a like or sends the user to
 * login.
 */
package com.galbedex.sm.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.galbedex.base.dao.entity.ReturnJson
import com.galbedex.base.dao.entity.SocialJson
import com.galbedex.base.dao.entity.UserSystem
import com.galbedex.base.net.NetManagers
import com.galbedex.base.net.retrofit.callback.ResultUICallback
import com.galbedex.base.util.ExpressionUtil
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.ImageLoader
import com.galbedex.base.util.StringUtils
import com.galbedex.base.views.ActivityRoute
import com.galbedex.base.views.utils.CommentUISetUtil
import com.galbedex.base.views.widget.OutsideClickGridView
import com.galbedex.base.views.widget.dialog.SmToast
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.sm.R
import com.galbedex.sm.ui.views.information.SocialDetailActivity
import com.galbedex.sm.ui.views.information.SocialTopicDetailActivity

import java.util.Arrays

class SocialItemAdapter : BaseVLayoutAdapter<SocialJson> {




    /**
     * Comes from the activity, or from the fragment's getContext(), which may return null. The row
     * click handler falls back to the clicked view's context.
     */
    var mContext: Context? = null
    /**
     * Each secondary constructor sets only one of mFragment and mActivity. Code that starts
     * screens or loads images branches on which one is non-null.
     */
    var mFragment: Fragment? = null

    var mActivity:Activity? = null

    /**
     * A null value means nobody is logged in, so the like button routes to the login screen
     * instead of sending a request.
     */
    var loginUser: UserSystem? = null

    /**
     * Leaves the context, hosts and user null. The bind code then skips every image and screen
     * call that is guarded by a host check.
     */
    constructor() : super() {

    }

    constructor(activity: Activity, loginUser: UserSystem) : this(){
        this.mActivity = activity
        this.mContext = activity
        this.loginUser = loginUser
    }

    /**
     * Unlike the activity constructor, this one accepts a null user.
     */
    constructor(fragment: Fragment, loginUser: UserSystem?) : this(){
        this.mFragment = fragment
        this.mContext = this.mFragment?.getContext()
        this.loginUser = loginUser
    }

    /**
     * A LinearLayoutHelper stacks the items in one column.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return com.alibaba.android.vlayout.layout.LinearLayoutHelper()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_social_item_json, parent, false)
        return SparseArrayViewHolder(view)
    }

    /**
     * A null entry at dataPosition skips the whole binding.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, dataPosition: Int) {
        val holder = holder as SparseArrayViewHolder
        val social = data.get(dataPosition)
        if (social != null) {
            ImageLoader.getInstance().loadCircleHead(mFragment, HttpStringUtil.getImageRealUrl(social!!.userhead), holder.getView(R.id.social_item_head) as ImageView, 0, 0)
            holder.setText(R.id.social_item_name, social.username)
                    .setText(R.id.social_item_comment_count, "" + social.replycount)
                    .setText(R.id.social_item_zan_count, "" + social.likecount)
                    .setText(R.id.social_item_share_count, "" + social.sharecount)
                    .setText(R.id.social_item_time, social.createtime)

            //点击详情
            val listener: View.OnClickListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Uses the stored context when it exists, otherwise the context of the view
                    // that was tapped.
                    val intent = Intent(mContext ?: v?.context, SocialDetailActivity::class.java)
                    intent.putExtra("data", social)
                    if (mFragment != null)
                        mFragment?.startActivity(intent)
                    else
                        mActivity?.startActivity(intent)
                }
            }
            holder.itemView.setOnClickListener(listener)
            val contentView = holder.getView(R.id.social_item_content) as TextView
            // Every branch below sets this text again; the reset comes first.
            contentView.text = ""

            // A post whose content contains a "<br/>" tag is rendered as HTML, and its tag is then
            // not shown or made clickable.
            if (!TextUtils.isEmpty(social!!.content) && social!!.content.contains("<br/>")) {
                StringUtils.loadHtml(contentView, social.content)
            } else if (!TextUtils.isEmpty(social.tag)) {
                // The tag is wrapped in hashes and placed before the content. For example, tag
                // "food" and content "nice" give "#food#nice", where tagStr is 6 characters long.
                val tagStr = "#" + social.tag + "#"
                val style = ExpressionUtil.getExpressionString(mContext, tagStr + social.content)
                // This span covers the range from indexOf(tagStr) to tagStr.length. That matches
                // the tag only while the tag stays at index 0 of the styled text, as it was
                // prepended. In the example, the range is 0 to 6.
                style.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        if (mContext != null) {
                            val intent = Intent(mContext, SocialTopicDetailActivity::class.java)
                            intent.putExtra("data", social.tag)
                            if (mFragment != null)
                                mFragment?.startActivity(intent)
                            else if (mActivity != null)
                                mActivity?.startActivity(intent)
                        }
                    }

                    // Draws the tag in blue without an underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.setColor(Color.BLUE)
                        ds.isUnderlineText = false
                    }

                }, style.indexOf(tagStr), tagStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                // Covers the rest of the text, 6 to 10 in the example, and passes the tap to the
                // row listener so that the body still opens the post detail.
                style.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        listener.onClick(widget)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }

                }, style.indexOf(tagStr) + tagStr.length, style.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                contentView.setText(style)
            } else {
                contentView.text = ExpressionUtil.getExpressionString(mContext, social.content)
            }

            val listView = holder.getView(R.id.social_item_image_rv) as OutsideClickGridView
            val videoImg = holder.getView(R.id.social_item_video_image) as ImageView
            // A post with no video URL shows the photo grid; a post with one shows a single cover
            // image instead.
            if (TextUtils.isEmpty(social.videourl)) {
                (holder.getView(R.id.social_item_image_video_layout) as FrameLayout).visibility = View.GONE
                listView.visibility = View.VISIBLE

                // 显示list
                if (TextUtils.isEmpty(social.photourls)) {
                    (holder.getView(R.id.social_item_image_layout) as FrameLayout).visibility = View.GONE
                } else {
                    (holder.getView(R.id.social_item_image_layout) as FrameLayout).visibility = View.VISIBLE
                    // The shared listener always returns false for touches outside any cell.
                    listView.setOnTouchInvalidPositionListener(NeverInvalidTouchListener)
                    // Splits on "#" and drops only trailing empty parts. For example,
                    // "a.jpg#b.jpg#" gives two URLs, while "a.jpg##b.jpg" keeps an empty string in
                    // the middle.
                    val photoArr = social.photourls.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val photoUrlList = Arrays.asList(*photoArr)
                    if (mFragment != null) {
                        // The count passed is the full list size, so no photos are cut off here.
                        CommentUISetUtil.initPhotoItemAdapter(mFragment!!, listView, photoUrlList, photoUrlList.size, null)
                    } else if (mActivity != null) {
                        CommentUISetUtil.initPhotoItemAdapter(mActivity!!, listView, photoUrlList, photoUrlList.size, null)
                    }
                }
            } else {
                listView.visibility = View.GONE
                (holder.getView(R.id.social_item_image_video_layout) as FrameLayout).visibility = View.VISIBLE
                // 显示视频
                if (mFragment != null) {
                    // In video posts, photourls is treated as one cover URL. The horizontal
                    // default icon is the placeholder.
                    ImageLoader.getInstance().load(mFragment!!, HttpStringUtil.getImageRealUrl(social.photourls), videoImg, R.drawable.icon_default_horizontal)
                } else if (mActivity != null) {
                    ImageLoader.getInstance().load(mActivity!!, HttpStringUtil.getImageRealUrl(social.photourls), videoImg, R.drawable.icon_default_horizontal)
                }
            }

            //赞
            val likeview = holder.getView(R.id.social_item_zan_count) as CheckBox
            // This repeats the like count that the chained setText above already put on this view.
            likeview.text = "" + social.likecount
            likeview.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The checkbox toggles on tap, so this clears it. It is checked again only
                    // after the server responds successfully.
                    likeview.isChecked = false
                    if (loginUser == null) {
                        if (mActivity != null) {
                            // An adapter hosted by a Fragment uses the fragment's activity for the
                            // login route.
                            ActivityRoute.goToLoginActivity(mActivity!!)
                        } else {
                            ActivityRoute.goToLoginActivity(mFragment!!.activity)
                        }
                    } else {
                        //点赞
                        if (mActivity != null) {
                            // The user is non-null in this branch, so the userId is what gets
                            // sent.
                            NetManagers.getPostModelImpl().likeSocial(social.id, if (loginUser != null) loginUser!!.userId else 0, -1, object : ResultUICallback<ReturnJson>(mActivity) {
                                override fun onNext(response: ReturnJson) {
                                    SmToast.showToast(mActivity, response.content)
                                    likeview.isChecked = true
                                    // Shows likecount + 1 but leaves social.likecount unchanged,
                                    // so the next bind of this row shows the earlier count again.
                                    likeview.setText("" + (social.likecount + 1))
                                }
                            })
                        } else {
                            NetManagers.getPostModelImpl().likeSocial(social.id, if (loginUser != null) loginUser!!.userId else 0, -1, object : ResultUICallback<ReturnJson>(mFragment!!) {
                                override fun onNext(response: ReturnJson) {
                                    SmToast.showToast(mFragment!!.context, response.content)
                                    likeview.isChecked = true
                                    likeview.setText("" + (social.likecount + 1))
                                }
                            })
                        }
                    }
                }
            })

        }
    }

    /**
     * A single stateless instance is shared by every bound grid. It always returns false.
     */
    private object NeverInvalidTouchListener : OutsideClickGridView.OnTouchInvalidPositionListener {
        override fun onTouchInvalidPosition(motionEvent: Int): Boolean {
            return false
        }
    }
}
