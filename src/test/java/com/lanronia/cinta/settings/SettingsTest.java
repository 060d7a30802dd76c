/*
 * Exercises the settings screen reached through MainPageActivity's drawer. Each choice is checked
 * where another part reads it: the passcode through what LauncherActivity starts next, the love
 * guru through the cupid in a conversation, unblocking through later messages and search, and
 * log-out through the token, the database and the next start. Small helpers open the screen, read
 * the launcher's next start and find the text field inside a dialog.
 */
package com.lanronia.cinta.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanronia.cinta.LauncherActivity;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.SocialTestBase;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.services.ChatSessionsRetrieverService;
import com.lanronia.cinta.tutorial.TutorialIndicatorActivity;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen: what it changes is what the start, the conversation page and log-out read.
 */
public class SettingsTest extends SocialTestBase {

    /**
     * Returns the main page with the settings item of its drawer opened, since the settings views
     * are looked up on that activity.
     */
    private MainPageActivity openSettings() {
        MainPageActivity activity = mainPage();
        openDrawerItem(activity, R.id.nav_item_settings);
        return activity;
    }

    /** The activity that the launcher starts next. */
    private static String nextStart() {
        // A fresh launcher is built on each call, so its choice reflects the preferences stored at
        // that moment.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Depth-first search for the first EditText under a view, used to reach the passcode dialog's
     * field through its decor view. Returns null when there is none.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPasscodeMakesTheNextStartAskForItAndRemovingItStopsThat() throws Exception {
        logIn("Budi", "M");
        MainPageActivity activity = openSettings();
        // Ticking the box opens a dialog for the new passcode, and its positive button saves the
        // code.
        activity.findViewById(R.id.checkBoxPasscode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText("2468");
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the save has happened before the passcode is read.
        idle();
        assertEquals("2468", UserPreferences.getPasscode(activity));
        assertEquals(PassCodeCheckActivity.class.getName(), nextStart());

        // Clicking the ticked box again removes the passcode with no dialog, and the launcher then
        // goes straight to the main page.
        activity.findViewById(R.id.checkBoxPasscode).performClick();
        assertEquals(MainPageActivity.class.getName(), nextStart());
    }

    @Test
    public void turningTheLoveGuruOffHidesTheCupid() throws Exception {
        String[] sari = otherUser("Sari", "F");
        logIn("Budi", "M");
        MainPageActivity activity = mainPage();
        subscribe(activity);
        ConversationFragment conversation = openChat(activity, sari[1], "Sari", "F");
        // With the setting untouched, the cupid is shown in the conversation.
        assertEquals(View.VISIBLE, conversation.getView().findViewById(R.id.img_cupid).getVisibility());

        openDrawerItem(activity, R.id.nav_item_settings);
        activity.findViewById(R.id.checkBoxLoveGuru).performClick();
        // The chat is opened again after the change so the new conversation reads the setting.
        conversation = openChat(activity, sari[1], "Sari", "F");
        assertEquals(View.GONE, conversation.getView().findViewById(R.id.img_cupid).getVisibility());
    }

    @Test
    public void unblockingAUserLetsTheirNextMessageInAndFindsThemInSearch() throws Exception {
        // the only woman over 70, so that search finds her on its first page
        String sariToken = signUpOnServer(uniqueEmail("Sari"), "secret1", "Sari", "F", 1, "1951-06-07");
        // Built in the same shape as otherUser's result: the token first, then the qrcode read
        // from the server profile.
        String[] sari = {sariToken, ServerRequestHandler.getUserProfileResponse(sariToken).getQrcode()};
        String token = logIn("Budi", "M");
        MainPageActivity activity = mainPage();
        ConversationFragment conversation = openChat(activity, sari[1], "Sari", "F");
        // Blocking goes through the conversation menu and its confirm dialog. The block is stored
        // asynchronously, hence the wait.
        conversation.onOptionsItemSelected(new RoboMenuItem(R.id.action_block));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> DBRequestHandler.isUserBlocked(sari[1]));
        // A message from the blocked user only makes the app record the last blocked message id.
        // The later count of one shows that this message never reached the chat.
        int csid = chatFrom(sari, UserPreferences.getQrCode(context()), "hi", Message.MESSAGE_CONTENT_TYPE.NORMAL, "");
        sync(() -> UserPreferences.getBlockedUserLastMsgId(context()) > 0);

        openDrawerItem(activity, R.id.nav_item_settings);
        activity.findViewById(R.id.buttonUnblockUser).performClick();
        // The unblock is read without waiting, so the button has to clear it at once.
        assertFalse(DBRequestHandler.isUserBlocked(sari[1]));
        chatFrom(sari, UserPreferences.getQrCode(context()), "back again", Message.MESSAGE_CONTENT_TYPE.NORMAL, "");
        // Running the retriever by hand pulls in the message sent after unblocking, and that
        // message is the only one listed.
        runService(new Intent(context(), ChatSessionsRetrieverService.class));
        sync(() -> DBRequestHandler.getMessageList(csid).size() == 1);
        // The search filter string is passed as given. Sari's qrC appearing in the JSON shows she
        // is no longer left out of results.
        assertTrue(ServerRequestHandler.findAllFrenRequest(token, 0, 0, 0, "2,70,120,7500", "").getJSON()
                .contains("\"qrC\":\"" + sari[1] + "\""));
    }

    @Test
    public void logOutClearsTheTokenAndTheDataAndReturnsToTheTutorial() throws Exception {
        logIn("Budi", "M");
        // A block row is inserted so that log-out can be seen clearing the database.
        DBRequestHandler.insertBlockUser("100999");
        MainPageActivity activity = openSettings();
        activity.findViewById(R.id.buttonLogout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(UserPreferences.isTokenSet(activity));
        assertFalse(DBRequestHandler.isUserBlocked("100999"));
        assertTrue(activity.isFinishing());
        // Log-out finishes the main page and starts LauncherActivity. A new launcher then goes to
        // the tutorial, since no token is left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TutorialIndicatorActivity.class.getName(), nextStart());
    }
}
