/*
 * Exercises posting, topic pages, likes, comments and the resulting message through the social
 * screens, each started directly by Intent. A post with a picture is followed from
 * SocialAddActivity to its topic page, where the stored image is downloaded and compared byte for
 * byte with what was handed over. The topic list runs once as a picker that returns a title and
 * once as a list that opens a topic page. The like-and-comment test then logs in as the post's
 * author through TestApp.loginPhone and reads the comment's notice on the message screen.
 */
package com.galbedex.sm.ui.views.information;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social feed: posting under a topic, the topic pages, liking and commenting on a post, the comment's notice. */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {

    @Test
    public void postUnderATopicShowsOnTheTopicPage() throws Exception {
        TestApp.start();
        SocialUsers.login("post");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialAddActivity.class);
        // The tag extra seeds the text box with the topic marker, checked just below.
        intent.putExtra("tag", "开运");
        final Activity add = Robolectric.buildActivity(SocialAddActivity.class, intent).setup().get();
        EditText edit = add.findViewById(R.id.add_social_et);
        Button send = add.findViewById(R.id.btn_reply);
        assertEquals("#开运# ", edit.getText().toString());

        // Five characters or fewer (topic included) cannot be posted.
        edit.setText("#开运# ");
        assertFalse(send.isEnabled());
        final String text = "出门见喜" + System.nanoTime();
        // Appending keeps the #开运# marker at the start of the post.
        edit.append(text);
        // A picture as the picker hands it over.
        File picture = File.createTempFile("pic", ".gif");
        byte[] bytes = "GIF89a picture".getBytes("UTF-8");
        Files.write(picture.toPath(), bytes);
        ((SocialAddActivity) add).takeSuccess(TResult.of(new ArrayList<>(Collections.singletonList(new TImage(picture.getPath())))));
        // One picture makes the image list report 2 items; the count is waited for before the send
        // state is checked.
        assertTrue(TestApp.waitFor(() -> ((RecyclerView) add.findViewById(R.id.add_social_image_rv)).getAdapter().getItemCount() == 2));
        // Send is on now that the text is longer than the marker alone.
        assertTrue(send.isEnabled());
        send.performClick();
        // The success dialog is matched by its 发布成功 text, since the latest dialog may be absent
        // until the post returns.
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && SocialUsers.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发布成功")));
        Dialog done = ShadowDialog.getLatestDialog();
        SocialUsers.find(done.getWindow().getDecorView(), "知道了").performClick();
        // Dismissing the dialog with 知道了 finishes the posting screen.
        assertTrue(add.isFinishing());

        Intent topic = new Intent(RuntimeEnvironment.getApplication(), SocialTopicDetailActivity.class);
        topic.putExtra("data", "开运");
        final Activity page = Robolectric.buildActivity(SocialTopicDetailActivity.class, topic).setup().get();
        assertTrue(TestApp.waitFor(() -> SocialUsers.texts(page).toString().contains(text)));
        assertTrue(SocialUsers.texts(page).contains("分享你的开运小妙招"));
        // The post's photo cell loads the picture from where the server keeps it.
        String path = (String) ((GridView) page.findViewById(R.id.social_item_image_rv)).getAdapter().getItem(0);
        try (InputStream in = new URL(HttpStringUtil.getImageRealUrl(path)).openStream()) {
            // Matching every byte shows the server kept the upload unchanged.
            assertArrayEquals(bytes, readAll(in));
        }
        // The feed's existing post 今天抽到了上上签 must not show on the 开运 page.
        assertFalse(SocialUsers.texts(page).toString().contains("今天抽到了上上签"));
    }

    @Test
    public void topicListPicksATopicOrOpensIt() throws Exception {
        TestApp.start();
        SocialUsers.login("topics");
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SocialTopicListActivity.class);
        // With select set to true, the list hands a topic back instead of opening it.
        pick.putExtra("select", true);
        final Activity picker = Robolectric.buildActivity(SocialTopicListActivity.class, pick).setup().get();
        assertTrue(TestApp.waitFor(() -> SocialUsers.find(picker.getWindow().getDecorView(), "#每日一签#") != null));
        SocialUsers.clickRow(picker.getWindow().getDecorView(), "#每日一签#");
        assertTrue(picker.isFinishing());
        // The caller gets 10010 as the result code and the bare title; for example, the row #每日一签#
        // returns 每日一签.
        assertEquals(10010, shadowOf(picker).getResultCode());
        assertEquals("每日一签", shadowOf(picker).getResultIntent().getStringExtra("title"));

        // Built with no extras, the list opens the topic page when a row is tapped.
        final Activity list = Robolectric.buildActivity(SocialTopicListActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> SocialUsers.find(list.getWindow().getDecorView(), "#开运#") != null));
        SocialUsers.clickRow(list.getWindow().getDecorView(), "#开运#");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SocialTopicDetailActivity.class.getName(), next.getComponent().getClassName());
        // The # marks are dropped here too: #开运# opens the page for 开运.
        assertEquals("开运", next.getStringExtra("data"));
    }

    @Test
    public void postTakesOneLikePerUserAndComments() throws Exception {
        TestApp.start();
        UserSystem me = SocialUsers.login("like");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialDetailActivity.class);
        intent.putExtra("did", 6001);
        final Activity a = Robolectric.buildActivity(SocialDetailActivity.class, intent).setup().get();
        assertTrue(TestApp.waitFor(() -> SocialUsers.texts(a).contains("今天抽到了上上签，开心！")));
        TextView like = a.findViewById(R.id.social_detail_like);
        // The label reads 赞 followed by the count, so substring(2) skips the two leading
        // characters; 赞 12 yields 12, and 赞 13 is expected after one like.
        int likes = Integer.parseInt(like.getText().toString().substring(2));

        like.performClick();
        assertTrue(TestApp.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("赞 " + (likes + 1), ((TextView) a.findViewById(R.id.social_detail_like)).getText().toString());
        a.findViewById(R.id.social_detail_like).performClick();
        // A second like from the same user is refused with a toast.
        assertTrue(TestApp.waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast())));

        a.findViewById(R.id.social_detail_reply_send).performClick();
        // An empty comment is refused at once, with no wait.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        final String text = "同喜同喜" + System.nanoTime();
        ((EditText) a.findViewById(R.id.social_detail_reply_et)).setText(text);
        a.findViewById(R.id.social_detail_reply_send).performClick();
        // Waits for the comment inside the comment list, not anywhere on the screen.
        assertTrue(TestApp.waitFor(() -> SocialUsers.texts(a.findViewById(R.id.social_detail_rv)).contains(text)));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // A plain comment names its writer only.
        assertTrue(SocialUsers.texts(a.findViewById(R.id.social_detail_rv)).contains(me.getUserName()));
        // The input box is cleared once a comment has been sent.
        assertEquals("", ((EditText) a.findViewById(R.id.social_detail_reply_et)).getText().toString());

        // The post's author (小雨) finds 新的评论 in 我的消息, and it opens the post.
        TestApp.loginPhone("13800000000");
        final Activity messages = Robolectric.buildActivity(com.galbedex.sm.ui.views.myinfo.MyPlatFormMessageActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> SocialUsers.texts(messages).contains("新的评论")));
        SocialUsers.clickRow(messages.getWindow().getDecorView(), "新的评论");
        Intent post = shadowOf(messages).getNextStartedActivity();
        assertEquals(SocialDetailActivity.class.getName(), post.getComponent().getClassName());
        // The notice carries the post id as did, the same 6001 the detail screen was opened with.
        assertEquals(6001, post.getIntExtra("did", 0));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, which ends the loop; each chunk of up to 4096 bytes is
        // appended in order.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
