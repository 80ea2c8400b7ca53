/*
 * Robolectric tests of the local database through SmDbOpenHelper and the DAO and service wrappers.
 * Each test writes rows through a wrapper and reads them back. The checks cover one stored
 * logged-in user, session validity codes, one value per key, day and lock flags on keys, filtered
 * and paged question queries, and re-saving an earlier question in place.
 */
package com.galbedex.base.dao;

import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.base.SmDbOpenHelper;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.Syhc;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.dao.impl.SmAskQuestionJsonDaoImpl;
import com.galbedex.base.dao.impl.SyhcDaoImpl;
import com.galbedex.base.dao.impl.UserServiceImpl;
import com.j256.ormlite.dao.Dao;

import com.galbedex.sm.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's database: SmDbOpenHelper's tables and the DAOs that store and read them. */
@RunWith(RobolectricTestRunner.class)
public class SmDbOpenHelperTest {

    /**
     * Runs before each test; the assertNull on the current user below relies on it leaving no one
     * logged in.
     */
    @Before
    public void freshSession() throws Exception {
        TestApp.start();
    }

    private static UserSystem user(int id, String loginName, String userName) {
        UserSystem user = new UserSystem();
        user.setUserId(id);
        user.setLoginName(loginName);
        user.setUserName(userName);
        return user;
    }

    @Test
    public void loggedInUserIsTheOneStoredRow() throws Exception {
        SmDbOpenHelper helper = SmApplication.getHelper();
        Dao<UserSystem, Integer> dao = helper.getUserSystemDao();
        UserServiceImpl service = new UserServiceImpl();
        assertNull(service.getCurrentUser());

        // Two logins in a row: the second replaces the first, so user 8 is current and is the only
        // row in the table.
        service.loginUser(SmApplication.application, user(7, "wxsm__a", "甲"), dao);
        service.loginUser(SmApplication.application, user(8, "wxsm__b", "乙"), dao);

        UserSystem current = service.getCurrentUser();
        assertEquals(8, current.getUserId());
        assertEquals("乙", current.getUserName());
        assertEquals(1, dao.queryForAll().size());
    }

    @Test
    public void sessionValidityCodes() {
        UserServiceImpl service = new UserServiceImpl();
        // saveUserSession answers with a code. It gives 1 for a null user, 3 for a blank login
        // name (a single space counts as blank), 4 for an empty user name, and 10 when both names
        // are set.
        assertEquals(1, service.saveUserSession(SmApplication.application, null));
        assertEquals(3, service.saveUserSession(SmApplication.application, user(1, " ", "甲")));
        assertEquals(4, service.saveUserSession(SmApplication.application, user(1, "a", "")));
        assertEquals(10, service.saveUserSession(SmApplication.application, user(1, "a", "甲")));
    }

    @Test
    public void syhcKeysKeepOneValueEach() throws Exception {
        Dao<Syhc, Integer> dao = SmApplication.getHelper().getSyhcDao();
        SyhcDaoImpl syhc = new SyhcDaoImpl();

        // Writing the same key twice leaves one row holding the latest value.
        syhc.putValue(dao, "create_quick", "1");
        syhc.putValue(dao, "create_quick", "2");
        assertEquals("2", syhc.getValue(dao, "create_quick"));
        assertEquals(1, syhc.queryList(dao, "create_quick").size());

        // first call of the day records the day and answers false, the second answers true
        assertFalse(syhc.containsKey(dao, "sign_in"));
        assertTrue(syhc.containsKey(dao, "sign_in"));

        // A key that was never written is not locked; disableKey locks it and touchKey unlocks it
        // again.
        assertFalse(syhc.isKeyLocked(dao, "net"));
        syhc.disableKey(dao, "net");
        assertTrue(syhc.isKeyLocked(dao, "net"));
        syhc.touchKey(dao, "net");
        assertFalse(syhc.isKeyLocked(dao, "net"));
    }

    @Test
    public void questionsReadBackThroughTheRawQueries() throws Exception {
        Dao<SmAskQuestionJson, Integer> dao = SmApplication.getHelper().getSmAskQuestionJsonDao();
        SmAskQuestionJsonDaoImpl questions = new SmAskQuestionJsonDaoImpl();
        // Creates questions 101 to 103 with pay points 10, 20 and 30; only 103 has kind 2, and all
        // three have data type 5.
        for (int i = 1; i <= 3; i++) {
            SmAskQuestionJson q = new SmAskQuestionJson();
            q.setSmAskQuestionId(100 + i);
            q.setKind(i == 3 ? 2 : 1);
            q.setAskTitle("问题" + i);
            q.setDataType(5);
            q.setPayPoint(i * 10);
            q.setIsShowImg(1);
            questions.insertInto(dao, q);
        }

        // Data type 5 with id 102 selects only question 102, read back with its pay point and
        // image flag intact.
        List<SmAskQuestionJson> sorted = questions.queryQuestionsSorted(dao, 5, 102);
        assertEquals(1, sorted.size());
        assertEquals("问题2", sorted.get(0).getAskTitle());
        assertEquals(20, sorted.get(0).getPayPoint().intValue());
        assertEquals(1, sorted.get(0).getIsShowImg().intValue());

        // Question 103 is both the only kind-2 row and the highest id, and the test expects it
        // first among all three rows.
        List<SmAskQuestionJson> range = questions.queryQuestionsRange(dao, 2, 1);
        assertEquals(3, range.size());
        assertEquals(103, range.get(0).getSmAskQuestionId().intValue());
        assertEquals(2, questions.queryQuestionsPage(dao, 5, 1).size());
    }

    @Test
    public void savingAnOlderQuestionAnswersThatQuestion() throws Exception {
        Dao<SmAskQuestionJson, Integer> dao = SmApplication.getHelper().getSmAskQuestionJsonDao();
        SmAskQuestionJsonDaoImpl questions = new SmAskQuestionJsonDaoImpl();
        SmAskQuestionJson draft = new SmAskQuestionJson();
        draft.setQueDes("草稿");
        questions.saveQuestionJson(dao, draft);
        SmAskQuestionJson later = new SmAskQuestionJson();
        later.setQueDes("后来的问题");
        questions.saveQuestionJson(dao, later);

        draft.setQueDes("改过的草稿");
        // Re-saving draft after a later question exists must update draft's own row, not the
        // newest one. The returned object therefore keeps draft's id and the edited text.
        SmAskQuestionJson saved = questions.saveQuestionJson(dao, draft);
        assertEquals(draft.get_id(), saved.get_id());
        assertEquals("改过的草稿", saved.getQueDes());
    }
}
