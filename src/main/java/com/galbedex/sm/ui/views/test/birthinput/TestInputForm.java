/*
 * Contract for birth-input forms: validate() prepares fields, then getParams() exports them.
 */
package com.galbedex.sm.ui.views.test.birthinput;

import com.galbedex.base.dao.entity.SmPayTest;

import java.util.Map;

public interface TestInputForm {
    public boolean validate();
    public void setTest(SmPayTest test);
    public Map<String, String> getParams();
}
