/*
 * Hands a loaded and possibly null list of SmAskQuestionJson entries to a list view.
 */
package com.galbedex.sm.ui.view

import com.galbedex.base.dao.entity.SmAskQuestionJson
import com.galbedex.base.views.impl.IBaseListViewImpl

interface RelaxInformationCallback : IBaseListViewImpl {
    fun onInfoListResult(data: List<SmAskQuestionJson>?)
}
