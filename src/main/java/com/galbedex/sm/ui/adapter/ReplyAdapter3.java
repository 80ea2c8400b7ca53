/*
 * Fills reply rows from SmAskReplyJson entries through a SparseArrayViewHolder, using the
 * fragment's context for inflation and image loading. The mode chosen in the constructor decides
 * whose avatar is shown and whether the question body or its title is shown. fromMaster, set
 * through setFromMaster, picks the "ta" or "我" label that prefixes the reply text.
 */
package com.galbedex.sm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.Formater;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

import java.text.ParseException;

public class ReplyAdapter3 extends BaseRVAdapter<SmAskReplyJson> {
	private Fragment fragment;
	// mode 为0时显示提问者头像和问题内容，为1时显示对方头像和问题标题
	private int mode;
	/**
	 * Defaults to false, so the reply label reads "我" until setFromMaster(true) is called.
	 */
	private boolean fromMaster;
	public ReplyAdapter3(Fragment fragment, int mode) {
		this.fragment = fragment;
		this.mode = mode;
	}
	public void setFromMaster(boolean fromMaster){
		this.fromMaster=fromMaster;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup arg0, int arg1) {
		View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.new_replay_item_two, arg0, false);
		return new SparseArrayViewHolder(view);
	}

	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder arg0, int arg1, int arg2) {
		SmAskReplyJson reply = getData().get(arg1);
		SparseArrayViewHolder vHolder = (SparseArrayViewHolder) arg0;
		if(reply!=null){
			// A null reply time or a ParseException leaves the time text as it was. The exception
			// is only printed.
			try {
				if(reply.getReplyTime()!=null) {
					vHolder.setText(R.id.reply_time_txt, Formater.returnTime(reply.getReplyTime()));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			ImageView headImageView = (ImageView) vHolder.getView(R.id.reply_head_img);
			String url = null;
			// A head path starting with "http" (which includes https) is used as is, and any other
			// path is prefixed with the media base. A null head leaves url null.
			if(mode==0){
				if(reply.getAskuserhead() != null){
					if(reply.getAskuserhead().startsWith("http")){
						url = reply.getAskuserhead();
					}else{
						url = "http://media.example/sm/media/" + reply.getAskuserhead();
					}
				}
			}else{
				if(reply.getTouserHeadUrl() != null){
					if(reply.getTouserHeadUrl().startsWith("http")){
						url = reply.getTouserHeadUrl();
					}else{
						url = "http://media.example/sm/media/" + reply.getTouserHeadUrl();
					}
				}
			}
			ImageLoader.getInstance().loadCircle(fragment, url, headImageView,
					R.drawable.icon_head_circle_default);
			// The name is always the asker's name, whatever the mode.
			if (reply.getAskusername() != null) {
				vHolder.setText(R.id.reply_name_txt,
						"" + reply.getAskusername());
			} else {
				vHolder.setText(R.id.reply_name_txt, "");
			}
			TextView quesContentTxt = (TextView) vHolder.getView(R.id.ques_content_txt);
			// Mode 0 filters the question and renders expressions in it. Mode 1 shows the filtered
			// title as plain text. Any other mode leaves this view untouched.
			if(mode==0){//用户的问题
				String question= SMTextUtils.splitAndFilterString(reply.getAskques());
				quesContentTxt.setText(ExpressionUtil.getExpressionString(fragment.getContext(), question));
			}else if(1==mode){
				quesContentTxt.setText(SMTextUtils.splitAndFilterString(reply.getAskTitle()));
			}
			
			TextView replyContentTxt = (TextView) vHolder.getView(R.id.reply_content_txt);
			// A non-empty voice URL takes priority, and the reply text is then replaced by a fixed
			// voice label.
			if(!TextUtils.isEmpty(reply.getVoiceUrl())){
				replyContentTxt.setText((fromMaster?"ta":"我")+"的回复 : \" [语音回复]");
			}else{
				// The reversed condition gives the same label as above: "ta" when fromMaster is
				// true, "我" otherwise.
				replyContentTxt.setText(ExpressionUtil.getExpressionString(fragment.getContext(), (!fromMaster?"我":"ta")+"的回复 : \" "+reply.getReplyDes()+" \""));
			}
		}
	}

}
