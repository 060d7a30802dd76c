/*
 * Drives the shout screens of MainPageActivity. Each test sets up shouts through the server as
 * another user, logs in, and opens a screen through the drawer or a row button. It then acts on
 * the views and polls with waitFor until both the list and the server show the result. The shout
 * helper finds a feed row by its text, so null means the shout is not shown. Posting and
 * commenting are checked before and after subscribe, and deleting with the server unreachable and
 * then reachable.
 */
package com.lanronia.cinta.shout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.SocialTestBase;
import com.lanronia.cinta.profile.shout.ShoutEditFragment;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shout feed, the shout editor, likes and hugs, comments, deleting and hiding, through the
 * app's screens against the stand-in server. Other users act through the server directly.
 */
public class ShoutsTest extends SocialTestBase {

    /**
     * Opens the main page and then the shout feed from its drawer.
     */
    private MainPageActivity openFeed() {
        MainPageActivity activity = mainPage();
        openDrawerItem(activity, R.id.nav_item_shout);
        return activity;
    }

    /** The feed row showing that shout text, or null. */
    private static View shout(MainPageActivity activity, String text) {
        // Matches rows on listItemShoutPostText, so two shouts with the same text could not be
        // told apart.
        return row(activity, R.id.shoutsRecyclerView, R.id.listItemShoutPostText, text);
    }

    /**
     * Clicks a button of the newest alert dialog, then idles so that the click's main-thread work
     * has run.
     */
    private static void answerLatestDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void feedListsShoutsFromTheServerAndLoadsTheNextPageOnScroll() throws Exception {
        String[] poster = otherUser("Sari", "F");
        // The oldest shout goes first and ten more after it, so with the newest first it falls
        // outside the first page of ten. Only the tenth shout carries a picture.
        postShout(poster[0], "oldest shout", "");
        for (int i = 1; i <= 10; i++) {
            postShout(poster[0], "shout " + i, i == 10 ? uploadPicture(poster[0]) : "");
        }
        logIn("Budi", "M");
        final MainPageActivity activity = openFeed();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.shoutsRecyclerView);

        waitFor(() -> shout(activity, "shout 10") != null);
        View newest = shout(activity, "shout 10");
        assertEquals("Sari", text(newest, R.id.listItemShoutUserName));
        // Having just been posted, the newest shout shows the just-now time text.
        assertEquals(activity.getString(R.string.time_just_now), text(newest, R.id.listItemShoutPostTime));
        // The picture loads asynchronously, so the check waits until the image view shows it. A
        // shout without a picture has its image view gone.
        waitFor(() -> showsLoadedPicture((ImageView) shout(activity, "shout 10").findViewById(R.id.shoutImageView)));
        assertEquals(View.GONE, shout(activity, "shout 9").findViewById(R.id.shoutImageView).getVisibility());
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertNull(shout(activity, "oldest shout"));

        // The scroll is repeated inside the wait, because loading the next page may take more than
        // one scroll.
        list.scrollToPosition(0);
        waitFor(() -> {
            list.scrollBy(0, 5000);
            return list.getAdapter().getItemCount() > 10;
        });
        waitFor(() -> shout(activity, "oldest shout") != null);
    }

    @Test
    public void editedShoutShowsInTheFeedAndOnMyProfile() throws Exception {
        String token = logIn("Budi", "M");
        // The shout is the logged-in user's own, posted through the server with that user's token.
        long sid = postShout(token, "before", "");
        final MainPageActivity activity = openFeed();
        waitFor(() -> shout(activity, "before") != null);

        shout(activity, "before").findViewById(R.id.btnEditShout).performClick();
        idle();
        ShoutEditFragment editor = (ShoutEditFragment) shown(activity);
        // The editor is recognised by its title and by being filled with the current text.
        assertEquals(activity.getString(R.string.shout_edit_title), activity.getSupportActionBar().getTitle().toString());
        EditText shoutText = (EditText) editor.getView().findViewById(R.id.editTextShout);
        assertEquals("before", shoutText.getText().toString());
        shoutText.setText("after");
        // action_me_update submits the edit. The server copy is checked first, then the feed, then
        // the profile's own list.
        shadowOf(activity).clickMenuItem(R.id.action_me_update);

        waitFor(() -> "after".equals(ServerRequestHandler.getShoutDetails("" + sid, token).getShouttext()));
        waitFor(() -> shout(activity, "after") != null);

        openDrawerItem(activity, R.id.nav_item_me);
        waitFor(() -> row(activity, R.id.profileShoutsRecyclerView, R.id.listItemShoutPostText, "after") != null);
    }

    @Test
    public void postingAShoutNeedsTheSubscriptionThenShowsInTheFeed() throws Exception {
        final String token = logIn("Budi", "M");
        final MainPageActivity activity = openFeed();
        // The floating button opens an empty editor for a new shout.
        activity.findViewById(R.id.fabPostShout).performClick();
        idle();
        ShoutEditFragment editor = (ShoutEditFragment) shown(activity);
        ((EditText) editor.getView().findViewById(R.id.editTextShout)).setText("hello all");

        shadowOf(activity).clickMenuItem(R.id.action_me_update);
        idle();
        // Without the subscription, the submit is refused with this message and nothing reaches
        // the server, as the empty server list confirms.
        assertEquals(activity.getString(R.string.shout_subscription_needed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        final String email = UserPreferences.getEmail(activity);
        assertEquals(0, ServerRequestHandler.getUserShoutList(email, "0", token, 0, 0).getShoutlist().length());

        // After subscribing, the same editor and text are submitted again.
        subscribe(activity);
        shadowOf(activity).clickMenuItem(R.id.action_me_update);
        waitFor(() -> ServerRequestHandler.getUserShoutList(email, "0", token, 0, 0).getShoutlist().length() == 1);
        waitFor(() -> shout(activity, "hello all") != null);
    }

    @Test
    public void likeAndHugRaiseTheCountsHereAndOnTheServer() throws Exception {
        final String[] poster = otherUser("Sari", "F");
        final long sid = postShout(poster[0], "like me", "");
        logIn("Budi", "M");
        final MainPageActivity activity = openFeed();
        waitFor(() -> shout(activity, "like me") != null);

        shout(activity, "like me").findViewById(R.id.btnShoutLike).performClick();
        shout(activity, "like me").findViewById(R.id.btnShoutHug).performClick();
        // The row counts rise at once on the click, while the server counts are polled afterwards.
        assertEquals("1", text(shout(activity, "like me"), R.id.btnShoutLike));
        assertEquals("1", text(shout(activity, "like me"), R.id.btnShoutHug));
        waitFor(() -> ServerRequestHandler.getShoutDetails("" + sid, poster[0]).getLike() == 1
                && ServerRequestHandler.getShoutDetails("" + sid, poster[0]).getHug() == 1);
    }

    @Test
    public void commentIsRefusedWithoutTheSubscriptionThenSavedAndListed() throws Exception {
        final String[] poster = otherUser("Sari", "F");
        final long sid = postShout(poster[0], "comment me", "");
        logIn("Budi", "M");
        final MainPageActivity activity = openFeed();
        waitFor(() -> shout(activity, "comment me") != null);
        shout(activity, "comment me").findViewById(R.id.btnShoutComment).performClick();
        idle();
        final ShoutCommentsFragment comments = (ShoutCommentsFragment) shown(activity);
        final RecyclerView commentList = (RecyclerView) comments.getView().findViewById(R.id.recyclerViewComment);
        // The comments page lists the shout itself as its first item.
        waitFor(() -> commentList.getChildCount() > 0
                && "comment me".equals(text(commentList.getChildAt(0), R.id.commentText)));

        EditText message = (EditText) comments.getView().findViewById(R.id.editTextCommentMessage);
        message.setText("nice");
        comments.getView().findViewById(R.id.btnCommentSend).performClick();
        idle();
        // Even unsubscribed, the typed comment is added to the list. The short sleep gives any
        // send time to reach the server before the empty server list is checked.
        assertEquals(1, commentList.getAdapter().getItemCount());
        Thread.sleep(200);
        assertEquals(0, ChatRequestHandler.getComment(poster[0], sid, 0).getCommentlists().length());

        subscribe(activity);
        // The send is pressed again with no new text, and the saved comment "nice" shows the field
        // kept it.
        comments.getView().findViewById(R.id.btnCommentSend).performClick();
        waitFor(() -> ChatRequestHandler.getComment(poster[0], sid, 0).getCommentlists().length() == 1);
        JSONArray saved = ChatRequestHandler.getComment(poster[0], sid, 0).getCommentlists();
        assertEquals("nice", saved.getJSONObject(0).getString("resp_text"));

        // opened again, the page lists the comment from the server
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> shout(activity, "comment me") != null);
        shout(activity, "comment me").findViewById(R.id.btnShoutComment).performClick();
        idle();
        // Reopened, the page holds the shout and the saved comment. Scrolling to the second item
        // lays out its row so the last child can be read.
        final RecyclerView reopened = (RecyclerView) shown(activity).getView().findViewById(R.id.recyclerViewComment);
        waitFor(() -> reopened.getAdapter().getItemCount() == 2);
        reopened.scrollToPosition(1);
        idle();
        assertEquals("nice", text(reopened.getChildAt(reopened.getChildCount() - 1), R.id.commentText));
    }

    /** A narrow phone, with text measured as drawn: every button of my shout's row shows whole. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deleteRemovesMyShoutHereAndOnTheServerHideRemovesAnotherOnlyHere() throws Exception {
        final String[] poster = otherUser("Sari", "F");
        postShout(poster[0], "still here", "");
        final long theirs = postShout(poster[0], "their shout", "");
        final String token = logIn("Budi", "M");
        final long mine = postShout(token, "my shout", "");
        final MainPageActivity activity = openFeed();
        waitFor(() -> shout(activity, "my shout") != null && shout(activity, "their shout") != null);
        View row = shout(activity, "my shout");
        assertShownWhole(row.findViewById(R.id.btnShoutLike), row.findViewById(R.id.btnShoutHug), row.findViewById(R.id.btnShoutComment),
                row.findViewById(R.id.btnEditShout), row.findViewById(R.id.btnDeleteShout), row.findViewById(R.id.imgBtnOverflow));

        // a delete that the server never got leaves the shout and says why
        String online = System.getProperty("fcs.server");
        // Appending "offline/" to the base held in fcs.server sends the delete where the server
        // does not get it. The old value is put back once the error dialog shows.
        System.setProperty("fcs.server", online + "offline/");
        shout(activity, "my shout").findViewById(R.id.btnDeleteShout).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The wait is for the support-library alert, the error dialog, not the platform confirm
        // dialog just answered.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        System.setProperty("fcs.server", online);
        assertEquals(activity.getString(R.string.server_warning_no_connection),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // The server status stays 1 and the row remains in the feed.
        assertEquals(1, ServerRequestHandler.getShoutDetails("" + mine, token).getStatus());
        assertNotNull(shout(activity, "my shout"));

        shout(activity, "my shout").findViewById(R.id.btnDeleteShout).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shout(activity, "my shout") == null);
        // With the server back, the delete removes the row and the server status becomes 2.
        assertEquals(2, ServerRequestHandler.getShoutDetails("" + mine, token).getStatus());

        shout(activity, "their shout").findViewById(R.id.listItemShoutHideButton).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(shout(activity, "their shout"));
        // Hiding another user's shout drops its row at once but leaves the server status at 1.
        assertEquals(1, ServerRequestHandler.getShoutDetails("" + theirs, token).getStatus());

        // the feed loaded again still leaves it out
        openDrawerItem(activity, R.id.nav_item_shout);
        // Waiting for a different shout makes sure the reloaded page has arrived before checking
        // that the hidden one is still absent.
        waitFor(() -> shout(activity, "still here") != null);
        assertNull(shout(activity, "their shout"));
    }
}
