/*
 * Drives the profile screens inside MainPageActivity against the server reached through
 * ServerRequestHandler. It covers the logged-in user's own profile, its edit pop-up, and another
 * user's profile opened from the new-users list. Each test first sets up users, pictures and
 * shouts on the server with the base class helpers, then opens the main page and a drawer item. It
 * then polls with waitFor or sync until views filled in the background hold the expected text or
 * picture.
 */
package com.lanronia.cinta.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.SocialTestBase;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.profile.friends.FriendsProfileFragment;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My profile and its editor, and another user's profile, against the stand-in server.
 */
public class ProfileTest extends SocialTestBase {

    @Test
    public void myProfileShowsMyNicknameAndPictureFromTheServerAndMyShouts() throws Exception {
        // Another user posts a shout first, so the profile's shout list has a shout it must leave
        // out.
        String[] other = otherUser("Sari", "F");
        postShout(other[0], "not mine", "");
        String token = logIn("Budi", "M");
        setProfilePicture(token, uploadPicture(token));
        postShout(token, "my own shout", "");

        final MainPageActivity activity = mainPage();
        // Waits until the profile picture token has reached the preferences before opening the Me
        // page, so that the picture view can be checked for a loaded image.
        sync(() -> !UserPreferences.LoggedInUserInfo.getProfilePictureToken(activity).isEmpty());
        openDrawerItem(activity, R.id.nav_item_me);

        waitFor(() -> showsLoadedPicture((ImageView) activity.findViewById(R.id.imageViewProfilePicture)));
        assertEquals("Budi", text(activity.getWindow().getDecorView(), R.id.textViewProfileName));
        waitFor(() -> row(activity, R.id.profileShoutsRecyclerView, R.id.listItemShoutPostText, "my own shout") != null);
        assertNull(row(activity, R.id.profileShoutsRecyclerView, R.id.listItemShoutPostText, "not mine"));
    }

    @Test
    public void editingMyProfileChangesWhatTheServerAndMyProfileShow() throws Exception {
        final String token = logIn("Budi", "M");
        final MainPageActivity activity = mainPage();
        openDrawerItem(activity, R.id.nav_item_me);
        activity.findViewById(R.id.buttonEditProfile).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.editTextProfileNickName)).setText("Bu");
        ((EditText) activity.findViewById(R.id.editTextProfileAboutMe)).setText("I fly kites");
        // Saving sends both edited fields to the server. The test reads them back from the server,
        // then waits for the pop-up fragment to be removed before checking the profile page.
        activity.findViewById(R.id.buttonProfileSave).performClick();

        waitFor(() -> "Bu".equals(ServerRequestHandler.getUserProfileResponse(token).getNickname()));
        assertEquals("I fly kites", ServerRequestHandler.getUserProfileResponse(token).getAboutme());
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(ProfileEditPopUpFragment.class.getName()) == null);
        sync(() -> "I fly kites".equals(text(activity.getWindow().getDecorView(), R.id.textViewProfileAbout)));
        assertEquals("Bu", text(activity.getWindow().getDecorView(), R.id.textViewProfileName));
    }

    @Test
    public void friendProfileOpensFromASearchRowAndItsChatIconOpensTheConversation() throws Exception {
        // Kartika's about text is set on the server before login, so her profile has it to show.
        String[] kartika = otherUser("Kartika", "F");
        ServerRequestHandler.updateUserProfile(kartika[0], "Kartika", "I love cats");
        logIn("Budi", "M");
        final MainPageActivity activity = mainPage();
        openDrawerItem(activity, R.id.nav_item_new_users);
        waitFor(() -> row(activity, R.id.friendsRecyclerView, R.id.friendProfileName, "Kartika") != null);

        // Clicking the row shows FriendsProfileFragment under the friend profile title. Its
        // gender-age line is "Female, " followed by the age the server reports for Kartika.
        row(activity, R.id.friendsRecyclerView, R.id.friendProfileName, "Kartika").performClick();
        idle();
        FriendsProfileFragment profile = (FriendsProfileFragment) shown(activity);
        View view = profile.getView();
        assertEquals(activity.getString(R.string.friend_profile_title), activity.getSupportActionBar().getTitle().toString());
        assertEquals("Kartika", text(view, R.id.textViewFriendName));
        assertEquals("Female, " + ServerRequestHandler.getFriendUserProfileResponse(kartika[0], kartika[1]).getAge(),
                text(view, R.id.textViewFriendGenderAge));
        assertEquals("I love cats", text(view, R.id.textViewFriendAbout));

        // The chat menu item opens ConversationFragment with kartika[1] as its "email" argument.
        // The chatting name is checked only by its "Kartika" prefix.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_chat_friend));
        idle();
        ConversationFragment conversation = (ConversationFragment) shown(activity);
        assertEquals(kartika[1], conversation.getArguments().getString("email"));
        waitFor(() -> conversation.getView().findViewById(R.id.textViewChattingName) != null);
        assertTrue(text(conversation.getView(), R.id.textViewChattingName).startsWith("Kartika"));
    }
}
