package com.lanronia.cinta.shout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylerex.json.FcsApi;
import com.cylerex.json.PostShoutRequest;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.ChatTestBase;
import com.lanronia.cinta.profile.shout.ShoutEditFragment;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shout feed, the shout editor, likes and hugs, comments, deleting and hiding, through the
 * app's screens against the stand-in server. Other users act through the server directly.
 */
public class ShoutsTest extends ChatTestBase {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /** Posts a shout as another device would, with a picture token or none; returns its id. */
    private static long postShout(String token, String text, final String picture) {
        FcsApi api = new FcsApi();
        api.setUrl(System.getProperty("fcs.server"));
        api.setaToken(token);
        PostShoutRequest request = new PostShoutRequest() {{
            put("stoken", picture);
        }};
        request.setContent(text);
        return Long.parseLong(api.performPostShout(request).getJSON().replaceAll(".*\"sid\":\"(\\d+)\".*", "$1"));
    }

    private static String uploadPicture(String token) throws Exception {
        File file = File.createTempFile("shout", ".png");
        Files.write(file.toPath(), Base64.getDecoder().decode(PNG));
        return ChatRequestHandler.uploadMedia(token, 0, 0L, new String[]{file.getPath()}).getMedia();
    }

    private MainPageActivity openFeed() {
        MainPageActivity activity = mainPage();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_item_shout, 0);
        idle();
        return activity;
    }

    /** The shown row of the list with that id whose shout text is the given one, or null. */
    private static View row(MainPageActivity activity, int listId, String text) {
        return row((RecyclerView) activity.findViewById(listId), text);
    }

    private static View row(RecyclerView list, String text) {
        idle();
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView textView = (TextView) list.getChildAt(i).findViewById(R.id.listItemShoutPostText);
            if (textView != null && text.equals(textView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void answerLatestDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void feedListsShoutsFromTheServerAndLoadsTheNextPageOnScroll() throws Exception {
        String[] poster = otherUser("Sari", "F");
        postShout(poster[0], "oldest shout", "");
        for (int i = 1; i <= 10; i++) {
            postShout(poster[0], "shout " + i, i == 10 ? uploadPicture(poster[0]) : "");
        }
        logIn("Budi", "M");
        final MainPageActivity activity = openFeed();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.shoutsRecyclerView);

        waitFor(() -> row(list, "shout 10") != null);
        View newest = row(list, "shout 10");
        assertEquals("Sari", text(newest, R.id.listItemShoutUserName));
        assertEquals(activity.getString(R.string.time_just_now), text(newest, R.id.listItemShoutPostTime));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.shoutImageView).getVisibility());
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        waitFor(() -> {
            list.scrollBy(0, 5000);
            return row(list, "oldest shout") != null;
        });
        assertTrue(list.getAdapter().getItemCount() >= 11);
    }

    @Test
    public void editedShoutShowsInTheFeedAndOnMyProfile() throws Exception {
        String token = logIn("Budi", "M");
        long sid = postShout(token, "before", "");
        final MainPageActivity activity = openFeed();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.shoutsRecyclerView);
        waitFor(() -> row(list, "before") != null);

        row(list, "before").findViewById(R.id.btnEditShout).performClick();
        idle();
        ShoutEditFragment editor = (ShoutEditFragment) shown(activity);
        EditText shoutText = (EditText) editor.getView().findViewById(R.id.editTextShout);
        assertEquals("before", shoutText.getText().toString());
        shoutText.setText("after");
        shadowOf(activity).clickMenuItem(R.id.action_me_update);

        waitFor(() -> "after".equals(ServerRequestHandler.getShoutDetails("" + sid, token).getShouttext()));
        waitFor(() -> row(activity, R.id.shoutsRecyclerView, "after") != null);

        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_item_me, 0);
        waitFor(() -> row(activity, R.id.profileShoutsRecyclerView, "after") != null);
    }

    @Test
    public void postingAShoutNeedsTheSubscriptionThenShowsInTheFeed() throws Exception {
        final String token = logIn("Budi", "M");
        final MainPageActivity activity = openFeed();
        activity.findViewById(R.id.fabPostShout).performClick();
        idle();
        ShoutEditFragment editor = (ShoutEditFragment) shown(activity);
        ((EditText) editor.getView().findViewById(R.id.editTextShout)).setText("hello all");

        shadowOf(activity).clickMenuItem(R.id.action_me_update);
        idle();
        assertEquals(activity.getString(R.string.shout_subscription_needed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        final String email = UserPreferences.getEmail(activity);
        assertEquals(0, ServerRequestHandler.getUserShoutList(email, "0", token, 0, 0).getShoutlist().length());

        subscribe(activity);
        shadowOf(activity).clickMenuItem(R.id.action_me_update);
        waitFor(() -> ServerRequestHandler.getUserShoutList(email, "0", token, 0, 0).getShoutlist().length() == 1);
        waitFor(() -> row(activity, R.id.shoutsRecyclerView, "hello all") != null);
    }

    @Test
    public void likeAndHugRaiseTheCountsHereAndOnTheServer() throws Exception {
        final String[] poster = otherUser("Sari", "F");
        final long sid = postShout(poster[0], "like me", "");
        logIn("Budi", "M");
        final MainPageActivity activity = openFeed();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.shoutsRecyclerView);
        waitFor(() -> row(list, "like me") != null);

        row(list, "like me").findViewById(R.id.btnShoutLike).performClick();
        row(list, "like me").findViewById(R.id.btnShoutHug).performClick();
        assertEquals("1", text(row(list, "like me"), R.id.btnShoutLike));
        assertEquals("1", text(row(list, "like me"), R.id.btnShoutHug));
        waitFor(() -> ServerRequestHandler.getShoutDetails("" + sid, poster[0]).getLike() == 1
                && ServerRequestHandler.getShoutDetails("" + sid, poster[0]).getHug() == 1);
    }

    @Test
    public void commentIsRefusedWithoutTheSubscriptionThenSavedAndListed() throws Exception {
        final String[] poster = otherUser("Sari", "F");
        final long sid = postShout(poster[0], "comment me", "");
        logIn("Budi", "M");
        final MainPageActivity activity = openFeed();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.shoutsRecyclerView);
        waitFor(() -> row(list, "comment me") != null);
        row(list, "comment me").findViewById(R.id.btnShoutComment).performClick();
        idle();
        final ShoutCommentsFragment comments = (ShoutCommentsFragment) shown(activity);
        final RecyclerView commentList = (RecyclerView) comments.getView().findViewById(R.id.recyclerViewComment);
        waitFor(() -> "comment me".equals(((TextView) commentList.getChildAt(0).findViewById(R.id.commentText)).getText().toString()));

        EditText message = (EditText) comments.getView().findViewById(R.id.editTextCommentMessage);
        message.setText("nice");
        comments.getView().findViewById(R.id.btnCommentSend).performClick();
        idle();
        assertEquals(1, commentList.getAdapter().getItemCount());
        Thread.sleep(200);
        assertEquals(0, ChatRequestHandler.getComment(poster[0], sid, 0).getCommentlists().length());

        subscribe(activity);
        comments.getView().findViewById(R.id.btnCommentSend).performClick();
        waitFor(() -> ChatRequestHandler.getComment(poster[0], sid, 0).getCommentlists().length() == 1);
        JSONArray saved = ChatRequestHandler.getComment(poster[0], sid, 0).getCommentlists();
        assertEquals("nice", saved.getJSONObject(0).getString("resp_text"));

        // opened again, the page lists the comment from the server
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> row(activity, R.id.shoutsRecyclerView, "comment me") != null);
        row(activity, R.id.shoutsRecyclerView, "comment me").findViewById(R.id.btnShoutComment).performClick();
        idle();
        final RecyclerView reopened = (RecyclerView) shown(activity).getView().findViewById(R.id.recyclerViewComment);
        waitFor(() -> reopened.getChildCount() == 2
                && "nice".equals(((TextView) reopened.getChildAt(1).findViewById(R.id.commentText)).getText().toString()));
    }

    @Test
    public void deleteRemovesMyShoutHereAndOnTheServerHideRemovesAnotherOnlyHere() throws Exception {
        final String[] poster = otherUser("Sari", "F");
        postShout(poster[0], "still here", "");
        final long theirs = postShout(poster[0], "their shout", "");
        final String token = logIn("Budi", "M");
        final long mine = postShout(token, "my shout", "");
        final MainPageActivity activity = openFeed();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.shoutsRecyclerView);
        waitFor(() -> row(list, "my shout") != null && row(list, "their shout") != null);

        row(list, "my shout").findViewById(R.id.btnDeleteShout).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(row(list, "my shout"));
        waitFor(() -> ServerRequestHandler.getShoutDetails("" + mine, token).getStatus() == 2);

        row(list, "their shout").findViewById(R.id.listItemShoutHideButton).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(row(list, "their shout"));
        assertEquals(1, ServerRequestHandler.getShoutDetails("" + theirs, token).getStatus());

        // the feed loaded again still leaves it out
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_item_shout, 0);
        waitFor(() -> row(activity, R.id.shoutsRecyclerView, "still here") != null);
        assertNull(row(activity, R.id.shoutsRecyclerView, "their shout"));
    }
}
