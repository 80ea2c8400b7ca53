/*
 * Contract for holding a ReplyTempBean: store it, read it back, or clear it.
 */
package com.galbedex.sm.ui.util;

import com.galbedex.base.dao.entity.ReplyTempBean;

/**
 * 暂存ReplyTempBean
 */
public interface ReplyTempHolder {

    void setReplyTemp(ReplyTempBean replyTemp);

    ReplyTempBean getReplyTemp();

    void clear();
}
