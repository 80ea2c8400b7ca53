/*
 * Binds reply rows for one question into a single-column vlayout section. Each row shows the
 * author, the reply text rendered through ExpressionUtil, a praise checkbox and a nested
 * RecyclerView of sub-replies. How many sub-replies a row shows is kept on the reply itself in
 * displayedSubReplyJsons, so a row keeps its expanded state when it is rebound. One shared
 * ReplyPanel is passed to every nested ReplyAdapter2, and row taps fill it with a reply target.
 * smQuesJson and loginUser are read at bind time, so set them before rows bind.
 */
package com.galbedex.sm.ui.adapter

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.galbedex.base.dao.entity.ReplyTempBean
import com.galbedex.base.dao.entity.SmAskQuestionJson
import com.galbedex.base.dao.entity.SmAskReplyJson
import com.galbedex.base.dao.entity.UserSystem
import com.galbedex.base.net.NetManagers
import com.galbedex.base.net.retrofit.callback.ResultUICallback
import com.galbedex.base.util.ExpressionUtil
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.ImageLoader
import com.galbedex.base.util.ToastUtils
import com.galbedex.base.views.ActivityRoute
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.qince.Qince
import com.galbedex.sm.R
import com.galbedex.sm.ui.util.ReplyPanel
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * mActivity is cast to RxAppCompatActivity when a row has sub-replies, so it must be one. A null
 * loginUser sends praise taps to the login screen.
 */
class SmReplyAdapter(val mActivity: Activity, var loginUser: UserSystem?) : BaseVLayoutAdapter<SmAskReplyJson>() {

    /**
     * Passed as is to each nested sub-reply adapter, and null until it is assigned.
     */
    var smQuesJson: SmAskQuestionJson? = null

    /**
     * When this is null, the ?. calls in row taps do nothing and nested adapters get no panel.
     */
    private var replyWithJustFaceManager: ReplyPanel? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val convertView = LayoutInflater.from(parent?.context).inflate(R.layout.item_comment_reply, parent, false)
        return SparseArrayViewHolder(convertView)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val myViewHolder = holder as SparseArrayViewHolder
        val reply = getData()[position]
        // A null item returns early, so the recycled holder keeps whatever it showed before.
        if (null == reply) {
            return
        }
        ImageLoader.getInstance().loadCircleHead(mActivity, HttpStringUtil.getImageRealUrl(reply.userHeadUrl), myViewHolder.getView<View>(R.id.video_detail_item_head) as ImageView, 0, 0)
        (myViewHolder.getView<View>(R.id.video_detail_item_head) as ImageView).setOnClickListener {
            // Only replies with an author id open a profile, and the ?: 0 fallback is never
            // reached there.
            if (reply.appuserId != null) {
                ActivityRoute.startUserInfoActivity(mActivity, reply.appuserId ?: 0)
            }
        }
        myViewHolder.setText(R.id.video_detail_item_name, reply.userName)
                .setText(R.id.video_detail_item_time, reply.replyTime)
                .setText(R.id.video_detail_item_comment, "${reply.subAskReplyJsons?.size ?: 0}")
                .setText(R.id.video_detail_item_zany_count, "${reply.czCount ?: 0}")

        val expressionString = ExpressionUtil.getExpressionString(mActivity, reply.replyDes)

        (myViewHolder.getView<View>(R.id.video_detail_item_comment) as TextView).text = expressionString

        // userKind 1 shows the appraise badge, and the chat button also needs istest 1. Every
        // other case sets the button to GONE so a recycled row does not keep it.
        if (reply.userKind == 1) {
            myViewHolder.getView<View>(R.id.item_reply_iv_is_appraise).visibility = View.VISIBLE
            if (reply.istest == 1) {
                myViewHolder.getView<Button>(R.id.item_reply_qince_chat).visibility = View.VISIBLE
                myViewHolder.getView<Button>(R.id.item_reply_qince_chat).setOnClickListener {
                    Qince.checkCanChatOrOrder(mActivity, reply)
                }
            } else {
                myViewHolder.getView<Button>(R.id.item_reply_qince_chat).visibility = View.GONE
            }
        } else {
            myViewHolder.getView<Button>(R.id.item_reply_qince_chat).visibility = View.GONE
            myViewHolder.getView<View>(R.id.item_reply_iv_is_appraise).visibility = View.GONE
        }
        val checkBox = myViewHolder.getView<CheckBox>(R.id.video_detail_item_zany_count)
        checkBox.text = "${reply.czCount!!}"
        // Checked state only mirrors isCz, and the click handler decides what happens.
        checkBox.isChecked = reply.isCz == 1
        checkBox.setOnClickListener {
            if (loginUser == null) {
                ActivityRoute.goToLoginActivity(mActivity)
            } else {
                // Replies already praised are refused locally with no request.
                if (1 == reply.isCz) {
                    ToastUtils.show(mActivity, "已经称赞过")
                } else {
                    NetManagers.getModeImpl().czReply(reply.smAskReplyId.toString(), loginUser, object : ResultUICallback<String>(mActivity) {
                        override fun onNext(s: String) {
                            // Only a server answer of exactly "1" counts as a new praise, for
                            // example czCount 5 becomes 6, isCz becomes 1, and the row rebinds at
                            // its captured position. Any other answer only shows a toast.
                            if (!TextUtils.isEmpty(s) && "1" == s) {
                                reply.czCount = reply.czCount!! + 1
                                reply.isCz = 1
                                notifyItemChanged(position)
                                Toast.makeText(mActivity, "赞", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(mActivity, "已赞过", Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                }
            }
        }
        val subCommentProcessed = reply.subAskReplyJsons
        val size = subCommentProcessed?.size ?: 0
        if (size > 0) {
            myViewHolder.getView<View>(R.id.video_detail_item_sub_reply_layout).visibility = View.VISIBLE
            var displayedSubReplyJsons: MutableList<SmAskReplyJson>? = reply.displayedSubReplyJsons

            // Initially show at most 4 sub replies
            if (displayedSubReplyJsons == null || displayedSubReplyJsons.isEmpty()) {
                displayedSubReplyJsons = ArrayList()
                var displayNumber = if (size > 4) 4 else size
                for (i in 0..displayNumber - 1) {
                    displayedSubReplyJsons.add(i, subCommentProcessed!![i])
                }
                reply.displayedSubReplyJsons = displayedSubReplyJsons
            }

            // A new nested adapter is built on every bind and given this row's position.
            val subCommentAdapter = ReplyAdapter2(mActivity as RxAppCompatActivity,smQuesJson,loginUser, position)
            subCommentAdapter.setReplyInputController(replyWithJustFaceManager)
            subCommentAdapter.setReplies(displayedSubReplyJsons)
            val myListView = myViewHolder.getView<RecyclerView>(R.id.video_detail_item_sub_comment_rv)
            myListView.layoutManager = LinearLayoutManager(mActivity)
            myListView.setHasFixedSize(true)
            // Turning off nested scrolling lets the inner list lay out fully inside the outer list
            // instead of scrolling on its own.
            myListView.isNestedScrollingEnabled = false
            myListView.adapter = subCommentAdapter
            myListView.visibility = View.VISIBLE

            val format = (mActivity as RxAppCompatActivity).resources.getString(R.string.information_detail_more_sub_replys)
            // For example, 7 sub-replies with 4 displayed shows the "more" label formatted with 3.
            // With nothing hidden the label is hidden.
            val lessCount = size - displayedSubReplyJsons.size
            if (lessCount <= 0) {
                myViewHolder.getView<View>(R.id.video_detail_item_more_sub_comment).visibility = View.GONE
            } else {
                (myViewHolder.getView<View>(R.id.video_detail_item_more_sub_comment) as TextView).text = String.format(format, lessCount)
                myViewHolder.getView<View>(R.id.video_detail_item_more_sub_comment).visibility = View.VISIBLE
            }
        } else {
            myViewHolder.getView<View>(R.id.video_detail_item_sub_reply_layout).visibility = View.GONE
        }
        // A tap on the row toggles the panel's target. If the panel already targets this reply and
        // author it is cleared. Otherwise a new target is built whose label is the 1-based floor,
        // for example position 2 gives "3楼@name", and then it is set and cleared.
        myViewHolder.itemView.setOnClickListener {
            val bean: ReplyTempBean ?= replyWithJustFaceManager?.getReplyTemp()

            if(reply.smAskReplyId == bean?.parentsId && reply.appuserId == bean?.toappuser){
                replyWithJustFaceManager?.clear()
            }else{
                val replyTempBean = ReplyTempBean()
                replyTempBean.appUserId = loginUser?.userId
                replyTempBean.appUserType = loginUser?.appraiseType
                replyTempBean.parentsId = reply.smAskReplyId
                replyTempBean.stId = reply.smAskQuestionId
                replyTempBean.userName = (position + 1).toString() + "楼@" + reply.userName
                replyTempBean.toappuser = reply.appuserId
                replyWithJustFaceManager?.setReplyTemp(replyTempBean)
                replyWithJustFaceManager?.clear()
            }
        }
        // Show up to 4 more sub replies on each click
        myViewHolder.getView<View>(R.id.video_detail_item_sub_reply_layout).setOnClickListener {
            val subReplyNumber = 4
            val subCommentProcessed1 = reply.subAskReplyJsons
            val displayedSubReplyJsons1 = reply.displayedSubReplyJsons
            if (subCommentProcessed == null) {
                myViewHolder.getView<View>(R.id.video_detail_item_sub_reply_layout).visibility = View.GONE
            } else {
                val rastSize = if (subCommentProcessed1 != null) subCommentProcessed1.size - displayedSubReplyJsons1!!.size else 0
                val addCount = if (rastSize <= subReplyNumber) rastSize else subReplyNumber
                val begin = displayedSubReplyJsons1!!.size
                val end = begin + addCount - 1
                if (begin <= end) {
                    for (i in begin..end) {
                        displayedSubReplyJsons1.add(i, subCommentProcessed!![i])
                    }
                }
                reply.displayedSubReplyJsons = displayedSubReplyJsons1
                var updatePosition = position
                // The captured position is clamped to the last index in case data shrank after
                // this row was bound.
                if (updatePosition > data.size - 1) {
                    updatePosition = data.size - 1
                }
                notifyItemChanged(updatePosition)
            }
        }
    }

    /**
     * Reply rows stack in one linear column.
     */
    override fun onCreateLayoutHelper(): LayoutHelper {
        return LinearLayoutHelper()
    }

    /**
     * Nested adapters receive the panel that is current when their row binds, while row taps read
     * this field when they happen.
     */
    fun setReplyWithJustFaceManager(replyWithJustFaceManager: ReplyPanel?) {
        this.replyWithJustFaceManager = replyWithJustFaceManager
    }

}
