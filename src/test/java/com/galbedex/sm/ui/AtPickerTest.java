package com.galbedex.sm.ui;

import android.content.Intent;
import android.widget.ListView;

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
import java.util.Arrays;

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

        screen.findViewById(R.id.at_confirm_btn).performClick();
        assertEquals("尚未选择", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.at_confirm_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(14, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        ArrayList<?> picked = (ArrayList<?>) result.getSerializableExtra("list");
        assertEquals(1, picked.size());
        String name = ((UserBase) picked.get(0)).getUserName();
        assertTrue(name, Arrays.asList("玄清大师", "静安居士", "青云道长").contains(name));
    }
}
