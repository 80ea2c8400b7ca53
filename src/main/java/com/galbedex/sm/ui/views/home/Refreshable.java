/*
 * Declares one refresh call that screens implement to reload their content on demand.
 */
package com.galbedex.sm.ui.views.home;

public interface Refreshable {
    public void refresh();
}
