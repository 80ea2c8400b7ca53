package com.galbedex.sm.ui.views.ques;

import android.os.Bundle;

import com.chenenyu.router.ParamInjector;

public class QuestionDetailActivity$$Router$$ParamInjector implements ParamInjector {
    @Override
    public void inject(Object object) {
        // The Bundle is taken from the launching intent's extras; without extras nothing changes.
        QuestionDetailActivity target = (QuestionDetailActivity) object;
        Bundle bundle = target.getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // Each key is read as a String. A missing key keeps the field's current value.
        target.targetContent = bundle.getString("content", target.targetContent);
        target.questionIdParam = bundle.getString("smAskQuestionId", target.questionIdParam);
    }
}
