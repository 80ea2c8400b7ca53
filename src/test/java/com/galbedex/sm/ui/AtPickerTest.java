package com.galbedex.sm.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedex.base.dao.entity.UserBase;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.HomeUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The @-picker of a question: masters from the server are picked (a second tap unpicks) and handed back. */
@RunWith(RobolectricTestRunner.class)
public class AtPickerTest {

    @Test
    public void pickedMastersAreHandedBack() throws Exception {
        TestApp.start();
        HomeUsers.login("at");
        final NewAskAtActivity screen = Robolectric.buildActivity(NewAskAtActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.rv_at_list);
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3));
        assertEquals("认证专家", ((TextView) screen.findViewById(R.id.new_fans_txt)).getText().toString());

        screen.findViewById(R.id.at_confirm_btn).performClick();
        assertEquals("尚未选择", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // A tap in the filtered list picks the row shown.
        ((EditText) screen.findViewById(R.id.at_keys_edit)).setText("玄清");
        list.performItemClick(null, 0, 0);
        ((EditText) screen.findViewById(R.id.at_keys_edit)).setText("");
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.at_confirm_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(14, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        ArrayList<?> picked = (ArrayList<?>) result.getSerializableExtra("list");
        assertEquals(1, picked.size());
        assertEquals("玄清大师", ((UserBase) picked.get(0)).getUserName());
    }
}
