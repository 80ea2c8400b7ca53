package com.galbedex.sm.ui.views.ques;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.HomeQuesAndAdJson;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.util.record.AudioRecordCache;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.google.gson.reflect.TypeToken;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Users, gold by the app's rules, questions and replies through the app's calls, and view lookups. */
public final class QuesUsers {
    private static int seq;

    private QuesUsers() {
    }

    /** A new user, logged in by a unique device id and kept in the session. */
    static UserSystem login(String tag) throws Exception {
        return TestApp.login("t-ques-" + tag + "-" + System.nanoTime() + "-" + (seq++));
    }

    /** Makes the user the session user again. */
    static void use(UserSystem user) {
        UserSessionManager.getInstance().saveUserSystem(user);
    }

    /** The session user's remaining gold as the server has it now. */
    static long gold() throws Exception {
        return TestApp.gold();
    }

    /** Completes the profile (the app's one-time reward) and signs in for the day. */
    static void earnGold(UserSystem user) throws Exception {
        user.setUserName("测试" + (seq++));
        user.setSex(1);
        user.setBirthday("1990-05-12");
        user.setCity("广东 广州");
        TestApp.saveProfile(user);
        TestApp.checkin(user);
    }

    /** Caches the ask types in the session the way the home feed does. */
    public static void loadAskTypes(int uid) throws Exception {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("appuserId", String.valueOf(uid));
        params.put("type", "0");
        params.put("kind", "1");
        params.put("size", "10");
        final HomeQuesAndAdJson[] home = new HomeQuesAndAdJson[1];
        NetManagers.getModeImpl().getQuestionAndAd(params, 0, new SimpleSubscriber<HomeQuesAndAdJson>() {
            @Override
            public void onNext(HomeQuesAndAdJson data) {
                home[0] = data;
            }
        });
        assertTrue("home", TestApp.waitFor(() -> home[0] != null));
        UserSessionManager.getInstance().setMainAskTypeList(home[0].getAskTypeList());
    }

    /** The intent of the ask screen for the first of the loaded ask types, as the home feed's ask entry opens it. */
    public static Intent askIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), QuesAskActivity.class)
                .putExtra(QuesAskActivity.ASK_TYPE_EXTRA, UserSessionManager.getInstance().getMainAskTypeList().get(0));
    }

    /** Step 1: the person asked about, with birth time and place from their pickers. */
    public static void fillPerson(QuesAskActivity ask) throws Exception {
        assertTrue(TestApp.waitFor(() -> ask.findViewById(R.id.et_name) != null));
        ((EditText) ask.findViewById(R.id.et_name)).setText("李四");
        ask.findViewById(R.id.tv_birthdate).performClick();
        clickInDialog("确定");
        ask.findViewById(R.id.tv_birthplace).performClick();
        clickInDialog("确定");
        ask.findViewById(R.id.btn_first).performClick();
        ViewPager pager = (ViewPager) ask.findViewById(R.id.viewpager);
        TestApp.waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(ShadowToast.getTextOfLatestToast(), 1, pager.getCurrentItem());
    }

    /** Posts a question with the given bounty through the app's call; answers the server's reply. */
    static String ask(UserSystem user, String des, int gold) throws Exception {
        final String[] out = new String[1];
        NetManagers.getPostModelImpl().addAsk(des, user.getUserId(), "张三", "公历1990-05-12", "1", "", gold, "",
                null, null, 1, "广东", 2, 13, null, 0, new SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        out[0] = s;
                    }
                });
        assertTrue("ask", TestApp.waitFor(() -> out[0] != null));
        return out[0];
    }

    /** Replies to a question through the app's call. */
    static void reply(UserSystem user, int qid, int asker, String text) throws Exception {
        final ReturnJson[] out = new ReturnJson[1];
        NetManagers.getPostModelImpl().addStarsignTarotReply(text, user.getUserId(), 0, null, qid, asker,
                new SimpleSubscriber<ReturnJson>() {
                    @Override
                    public void onNext(ReturnJson r) {
                        out[0] = r;
                    }
                });
        assertTrue("reply", TestApp.waitFor(() -> out[0] != null));
    }

    /** Replies to a question with a recording (Base64 as the reply bar sends it) through the app's call. */
    static void voiceReply(UserSystem user, int qid, int asker, byte[] audio) throws Exception {
        java.io.File rec = java.io.File.createTempFile("rec", ".amr");
        java.nio.file.Files.write(rec.toPath(), audio);
        final ReturnJson[] out = new ReturnJson[1];
        NetManagers.getPostModelImpl().postVoiceReply(user.getUserId(), 0, asker, 3,
                AudioRecordCache.encodeBase64File(rec.getPath()), qid, -1, new SimpleSubscriber<ReturnJson>() {
                    @Override
                    public void onNext(ReturnJson r) {
                        out[0] = r;
                    }
                });
        assertTrue("voice", TestApp.waitFor(() -> out[0] != null));
    }

    /** The asker accepts the question's first reply through the app's call. */
    static void accept(UserSystem asker, int qid) throws Exception {
        int rid = detail(asker.getUserId(), qid).getSmAskReplyJsons().get(0).getSmAskReplyId();
        final String[] out = new String[1];
        NetManagers.getModeImpl().acceptReply(String.valueOf(qid), rid, asker, new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                out[0] = s;
            }
        });
        assertTrue("accept", TestApp.waitFor(() -> out[0] != null));
    }

    /** The user's questions as the app asks for them (status 1 open, 2 accepted). */
    static List<SmAskQuestionJson> myAsks(int uid, int status) throws Exception {
        final String[] out = new String[1];
        NetManagers.getModeImpl().getMyAsks(uid, 0, status, new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                out[0] = s;
            }
        });
        assertTrue("my asks", TestApp.waitFor(() -> out[0] != null));
        // no questions come as an empty body, as the lists read them
        return out[0].isEmpty() ? new java.util.ArrayList<>() : GsonSingleton.getInstance().fromJson(out[0], new TypeToken<List<SmAskQuestionJson>>() {
        }.getType());
    }

    /** The first visible TextView under root whose text is the given text, or null. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && !(root instanceof android.widget.EditText) && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper for the given time. */
    static void pause(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        TestApp.waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** The TextView showing the text, scrolling the screen's lists through their rows if needed. */
    static TextView find(View root, String text) {
        TextView v = text(root, text);
        for (RecyclerView list : lists(root, new java.util.ArrayList<>())) {
            for (int p = 0; v == null && list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
                list.scrollToPosition(p);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                v = text(root, text);
            }
        }
        return v;
    }

    /** The list row that shows the given text. */
    static View row(View root, String text) {
        View v = find(root, text);
        assertNotNull("row " + text + " in " + texts(root), v);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static List<RecyclerView> lists(View root, List<RecyclerView> out) {
        if (root instanceof RecyclerView) {
            out.add((RecyclerView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                lists(((ViewGroup) root).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The view with the id in the list row that shows the given text. */
    static View inRow(View root, String text, int id) {
        return row(root, text).findViewById(id);
    }

    /** The question and its first replies as the server has them now (app's detail call). */
    static SmAskQuestionJson detail(int uid, int qid) throws Exception {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("appuserId", String.valueOf(uid));
        params.put("smAskQuestionId", String.valueOf(qid));
        final SmAskQuestionJson[] out = new SmAskQuestionJson[1];
        NetManagers.getModeImpl().getStarsignTarotDetailAndReplys(params, uid, qid, new SimpleSubscriber<SmAskQuestionJson>() {
            @Override
            public void onNext(SmAskQuestionJson q) {
                out[0] = q;
            }
        });
        assertTrue("detail", TestApp.waitFor(() -> out[0] != null));
        return out[0];
    }

    /** Clicks the button with the given text in the latest dialog. */
    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("dialog", dialog);
        TextView button = text(dialog.getWindow().getDecorView(), text);
        assertNotNull("button " + text, button);
        button.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Every text on the screen, for failure messages. */
    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            out.append(((TextView) root).getText()).append('|');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
