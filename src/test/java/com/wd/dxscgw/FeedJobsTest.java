/*
 * Drives the feed, post-details and article-details screens against the local portal server. Each
 * test seeds posts, comments and likes with direct form posts, opens a screen with Robolectric,
 * clicks its controls and waits for the server's replies to show in the views. A fresh user is
 * registered before every test and stored in Constant.userid, so the app acts as that user.
 * Helpers find views by id, count the feed's posts without its header and footer, and read the
 * intents the feed starts without launching them. A details screen is then built directly from the
 * extras of such an intent.
 */
package com.wd.dxscgw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wd.dxscgw.custom.Freshtingdata;
import com.wd.dxscgw.ui.FreshThingsActivity;
import com.wd.dxscgw.ui.FreshThingsDetails;
import com.wd.dxscgw.ui.Information_Details;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedJobsTest extends PortalTest {
    /**
     * Userid returned by registration; publish and comment send it as the author.
     */
    private String me;

    @Before
    public void logIn() throws Exception {
        // JUnit runs PortalTest's @Before first, and that clears Constant.userid; setting it again
        // here logs the app in as the new user.
        me = register("13800000010", "secret");
        Constant.userid = me;
    }

    private void publish(String content) throws Exception {
        post("Dynamic/publishdynamic", "userid=" + me + "&content=" + content);
    }

    /**
     * Sends count comments numbered from one to post did, e.g. count 2 sends "c1" then "c2".
     */
    private void comment(String did, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            post("Dynamic/comment", "did=" + did + "&userid=" + me + "&content=c" + i);
        }
    }

    /**
     * Accepts either an activity or a view as the search root, because tests read both whole
     * screens and single list rows.
     */
    private static View find(Object parent, int id) {
        return parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
    }

    private static String text(Object parent, int id) {
        return ((TextView) find(parent, id)).getText().toString();
    }

    /**
     * Returns the resource id the image's drawable was created from, so tests can compare it with
     * R.drawable constants.
     */
    private static int drawable(Object parent, int id) {
        return shadowOf(((ImageView) find(parent, id)).getDrawable()).getCreatedFromResId();
    }

    private static ListView feedList(FreshThingsActivity feed) {
        return (ListView) feed.findViewById(R.id.listview);
    }

    private static int posts(ListView list) {
        // Header and footer rows are subtracted so only posts count, e.g. eleven posts plus one
        // header and one footer give getCount 13 and a result of 11.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ActivityController<FreshThingsActivity> openFeed(int posts) {
        ActivityController<FreshThingsActivity> feed = Robolectric.buildActivity(FreshThingsActivity.class).setup();
        // Blocks until the first page shows exactly the expected number of posts, or fails after
        // waitFor's timeout.
        waitFor(() -> posts(feedList(feed.get())) == posts);
        return feed;
    }

    private static View row(FreshThingsActivity feed, int position) {
        ListView list = feedList(feed);
        // The position is shifted by one past the header. No convertView is passed, so every call
        // inflates a fresh row bound to the adapter's current data.
        return list.getAdapter().getView(position + 1, null, list);
    }

    private static void send(View post, String comment) {
        ((EditText) post.findViewById(R.id.comment_content)).setText(comment);
        post.findViewById(R.id.sen_comment).performClick();
    }

    private static Dialog publishDialog(FreshThingsActivity feed, String content) {
        ArrayList<View> found = new ArrayList<>();
        // The publish control is found by its visible text rather than by id, and the first match
        // is clicked.
        feed.getWindow().getDecorView().findViewsWithText(found, "发布", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The click opens a dialog, and the latest dialog is taken to be the publish form.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText(content);
        dialog.findViewById(R.id.btn2).performClick();
        return dialog;
    }

    private static Information_Details article(String id) {
        // The article id travels as the "id" extra. The screen counts as ready once its WebView
        // has loaded any URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Information_Details.class).putExtra("id", id);
        Information_Details details = Robolectric.buildActivity(Information_Details.class, intent).setup().get();
        waitFor(() -> shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        return details;
    }

    private static Freshtingdata opened(FreshThingsActivity feed) {
        // Reads the started intent without launching it. Each call takes the next intent, so two
        // clicks need two calls.
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(FreshThingsDetails.class.getName(), intent.getComponent().getClassName());
        // The post reaches the details screen as the serializable "data" extra.
        return (Freshtingdata) intent.getSerializableExtra("data");
    }

    private static FreshThingsDetails details(Freshtingdata data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreshThingsDetails.class).putExtra("data", data);
        return Robolectric.buildActivity(FreshThingsDetails.class, intent).setup().get();
    }

    @Test
    public void articleDetailsLikeCommentAndShare() throws Exception {
        // Article 3 starts with no likes.
        Information_Details details = article("3");
        assertEquals("http://m.village-portal.example/article/3", shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("0", text(details, R.id.z_num));

        // The like changes the count and icon at once, without waiting for a reply.
        details.findViewById(R.id.rl1).performClick();
        assertEquals("1", text(details, R.id.z_num));
        assertEquals(R.drawable.zan_pressed, drawable(details, R.id.btn_z));
        // Each poll builds a new article screen, so the check only passes once the server itself
        // reports the like.
        waitFor(() -> "1".equals(text(article("3"), R.id.z_num)));

        details.findViewById(R.id.rl3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("好文章");
        // Sending the comment closes the dialog and raises the comment count to one once the reply
        // arrives.
        dialog.findViewById(R.id.send).performClick();
        waitFor(() -> text(details, R.id.p_num).equals("1"));
        assertFalse(dialog.isShowing());

        // Each of the three share targets is clicked in turn, and the n-th entry under the log tag
        // must carry scene n, e.g. rl2 yields scene=1.
        for (int scene = 0; scene < 3; scene++) {
            details.findViewById(R.id.rl2).performClick();
            ShadowDialog.getLatestDialog().findViewById(new int[]{R.id.rl1, R.id.rl2, R.id.rl3}[scene]).performClick();
            String shared = ShadowLog.getLogsForTag("IWXAPI").get(scene).msg;
            assertEquals("scene=" + scene + " url=http://m.village-portal.example/share/3 title=农村土地承包经营权确权登记 description=确权登记的步骤",
                    shared.substring(0, shared.indexOf(" thumb=")));
        }
    }

    @Test
    public void feedListsPublishesRefreshesAndLoadsMore() throws Exception {
        // One post with two comments should show "(2)" and a nested list of two comments.
        publish("first");
        comment("1", 2);
        FreshThingsActivity feed = openFeed(1).get();
        View first = row(feed, 0);
        assertEquals("first", text(first, R.id.content));
        assertEquals("(2)", text(first, R.id.comment_nums));
        assertEquals(2, ((ListView) first.findViewById(R.id.listview)).getAdapter().getCount());

        Dialog dialog = publishDialog(feed, "second");
        // The publish reply adds the new post at the top, so the feed grows to two and "second"
        // leads.
        waitFor(() -> posts(feedList(feed)) == 2);
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("second", text(row(feed, 0), R.id.content));

        // Posts 3 to 11 make eleven in all. The pull-down reloads page one with ten, and one
        // load-more appends the eleventh, the oldest post "first".
        for (int i = 3; i <= 11; i++) {
            publish("post" + i);
        }
        ListView list = feedList(feed);
        pullDown(list);
        waitFor(() -> posts(list) == 10);
        loadMore(list);
        waitFor(() -> posts(list) == 11);
        assertEquals("post11", text(row(feed, 0), R.id.content));
        assertEquals("first", text(row(feed, 10), R.id.content));
        // A further load-more finds nothing: a toast appears and the count stays at eleven.
        loadMore(list);
        waitFor(() -> "已经加载完所有内容。。。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, posts(list));
    }

    @Test
    public void postInTheFeedLikesCommentsAndOpensItsDetails() throws Exception {
        publish("post");
        // Five comments fill the nested list exactly, so the more control stays gone.
        comment("1", 5);
        FreshThingsActivity feed = openFeed(1).get();
        View post = row(feed, 0);
        assertEquals(View.GONE, post.findViewById(R.id.tomore).getVisibility());
        post.findViewById(R.id.lly1).performClick();
        waitFor(() -> text(post, R.id.zan_nums).equals("(1)"));
        assertEquals(R.drawable.zan_pressed, drawable(post, R.id.zan_pic));

        // The send control is hidden until the comment field has text.
        assertEquals(View.GONE, post.findViewById(R.id.sen_comment).getVisibility());
        ((EditText) post.findViewById(R.id.comment_content)).setText("sixth");
        assertEquals(View.VISIBLE, post.findViewById(R.id.sen_comment).getVisibility());
        post.findViewById(R.id.sen_comment).performClick();
        // The sixth comment raises the count to six and shows the more control, while the nested
        // list stays at five and the field is cleared; a freshly bound row shows six as well.
        waitFor(() -> text(post, R.id.comment_nums).equals("(6)"));
        assertEquals(View.VISIBLE, post.findViewById(R.id.tomore).getVisibility());
        assertEquals(5, ((ListView) post.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("", text(post, R.id.comment_content));
        assertEquals("(6)", text(row(feed, 0), R.id.comment_nums));

        // The more control and the row itself both open the post's details, and the first intent
        // carries 1 like and 6 comments.
        post.findViewById(R.id.tomore).performClick();
        Freshtingdata data = opened(feed);
        assertEquals("post", data.getContent());
        assertEquals("1 6", data.getZannumber() + " " + data.getCommentnumber());
        post.performClick();
        assertEquals("1", opened(feed).getId());
    }

    @Test
    public void postDetailsShowAllCommentsAndTheFeedReloadsAfterwards() throws Exception {
        publish("post");
        comment("1", 7);
        ActivityController<FreshThingsActivity> feed = openFeed(1);
        row(feed.get(), 0).performClick();
        FreshThingsDetails details = details(opened(feed.get()));
        // Seven comments: the details screen lists all seven, unlike the feed's nested list.
        assertEquals(7, ((ListView) details.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("post", text(details, R.id.content));

        details.findViewById(R.id.lly1).performClick();
        waitFor(() -> text(details, R.id.zan_nums).equals("(1)"));
        ((EditText) details.findViewById(R.id.comment_content)).setText("eighth");
        details.findViewById(R.id.sen_comment).performClick();
        waitFor(() -> text(details, R.id.comment_nums).equals("(8)"));
        assertEquals(8, ((ListView) details.findViewById(R.id.listview)).getAdapter().getCount());

        // Pausing and resuming the feed and then letting the two-second delays run makes it
        // reload, so row 0 shows the like and eight comments made on the details screen.
        feed.pause().resume();
        later();
        waitFor(() -> text(row(feed.get(), 0), R.id.zan_nums).equals("(1)"));
        assertEquals("(8)", text(row(feed.get(), 0), R.id.comment_nums));
    }

    @Test
    public void likeCountsUpThenDownAndDetailsFlipBack() throws Exception {
        publish("post");
        FreshThingsActivity feed = openFeed(1).get();
        View post = row(feed, 0);
        post.findViewById(R.id.lly1).performClick();
        waitFor(() -> text(post, R.id.zan_nums).equals("(1)"));
        // A row rebuilt after the like shows the liked state, and clicking it again unlikes: "(0)"
        // with the unpressed icon.
        View redrawn = row(feed, 0);
        assertEquals("(1)", text(redrawn, R.id.zan_nums));
        assertEquals(R.drawable.zan_pressed, drawable(redrawn, R.id.zan_pic));
        redrawn.findViewById(R.id.lly1).performClick();
        waitFor(() -> text(redrawn, R.id.zan_nums).equals("(0)"));
        assertEquals(R.drawable.zan_unpressed, drawable(redrawn, R.id.zan_pic));

        Information_Details article = article("1");
        // Two clicks on the article's like return it to zero and the unpressed icon.
        article.findViewById(R.id.rl1).performClick();
        article.findViewById(R.id.rl1).performClick();
        assertEquals("0", text(article, R.id.z_num));
        assertEquals(R.drawable.zan_unpressed, drawable(article, R.id.btn_z));
    }

    /**
     * The row is bound to another post before the like's reply comes back.
     */
    @Test
    public void aLikeCountsFromItsOwnPostWhenTheRowIsReused() throws Exception {
        publish("mine");
        publish("popular");
        // A second user likes post 2, "popular", so its count starts at one.
        post("Dynamic/zan", "did=2&userid=" + register("13800000011", "secret"));
        FreshThingsActivity feed = openFeed(2).get();
        ListView list = feedList(feed);
        // Posts are listed newest first, so row 1 is post 1, "mine".
        View row = row(feed, 1);
        row.findViewById(R.id.lly1).performClick();
        // Adapter position 1 is the first post after the header, so the clicked row is rebound to
        // "popular" while the like is still pending.
        list.getAdapter().getView(1, row, list);
        // The reply must land on "mine", which turns pressed with "(1)". "popular" keeps only the
        // other user's like and the unpressed icon.
        waitFor(() -> drawable(row(feed, 1), R.id.zan_pic) == R.drawable.zan_pressed);
        assertEquals("(1)", text(row(feed, 1), R.id.zan_nums));
        assertEquals("(1)", text(row(feed, 0), R.id.zan_nums));
        assertEquals(R.drawable.zan_unpressed, drawable(row(feed, 0), R.id.zan_pic));
    }

    @Test
    public void fiveCommentsShowWithoutTheMoreControl() throws Exception {
        publish("post");
        comment("1", 6);
        publish("other");
        comment("2", 5);
        FreshThingsActivity feed = openFeed(2).get();
        // Post 2, with five comments, is newer and so row 0. Post 1, with six, is row 1. Both
        // nested lists stop at five, and only the six-comment post shows more.
        View five = row(feed, 0), six = row(feed, 1);
        assertEquals(5, ((ListView) five.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(View.GONE, five.findViewById(R.id.tomore).getVisibility());
        assertEquals(5, ((ListView) six.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, six.findViewById(R.id.tomore).getVisibility());
    }

    @Test
    public void blankCommentAndBlankPostAreNotSent() throws Exception {
        Information_Details details = article("3");
        details.findViewById(R.id.rl3).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.content)).setText("  ");
        comment.findViewById(R.id.send).performClick();
        assertEquals("请正确填写评论内容。。。", ShadowToast.getTextOfLatestToast());
        assertTrue(comment.isShowing());

        FreshThingsActivity feed = openFeed(0).get();
        // A blank post is not sent: after the delays the dialog is still open, and the server's
        // first page holds nothing but the status code.
        Dialog dialog = publishDialog(feed, " ");
        later();
        assertTrue(dialog.isShowing());
        assertTrue(post("Dynamic/lists", "page=1").equals("{\"code\":200}"));
    }

    @Test
    public void refusedRepliesLeaveTheScreenAsItWas() throws Exception {
        publish("post");
        FreshThingsActivity feed = openFeed(1).get();
        View post = row(feed, 0);
        // With the userid cleared, the test expects the publish and comment replies to be refused
        // and the screen to stay as it was: comment text kept, count "(0)", dialog open, one post.
        Constant.userid = "";
        Dialog dialog = publishDialog(feed, "anonymous");
        send(post, "anonymous");
        waitFor(() -> "只有登录以后才能去评论。。。！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("anonymous", text(post, R.id.comment_content));
        assertEquals("(0)", text(post, R.id.comment_nums));
        assertTrue(dialog.isShowing());
        assertEquals(1, posts(feedList(feed)));
    }
}
