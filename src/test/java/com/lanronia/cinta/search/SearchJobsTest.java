/*
 * Tests the search list, the search filter, the daily question's match screen and the new-users
 * list inside MainPageActivity, after signing other users up on the server. Search results live in
 * SearchFragment's static searchItemList and is_firstLoad. resetSearch therefore resets them
 * before each test and again before a fresh main page; otherwise a list left from earlier could
 * already satisfy waitForRows. The helpers wait for rows, idle the main looper for 100 ms, scroll
 * a row into view, record adapter insert and remove notices, and drag seek bar thumbs with touch
 * events.
 */
package com.lanronia.cinta.search;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.ChatTestBase;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.extras.RangeSeekBar;
import com.lanronia.cinta.match.MatchFragment;
import com.lanronia.cinta.newRegisterUserSearch.NewRegisterUserSearchFragment;
import com.lanronia.cinta.profile.friends.FriendsProfileFragment;
import com.lanronia.cinta.services.CreateChatSessionService;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: search, the search filter, matches and new users, through MainPageActivity and the
 * stand-in server.
 */
public class SearchJobsTest extends ChatTestBase {

    /**
     * The main page under test and the server token of the user the test logged in as. Both are
     * set by startAs or directly in a test.
     */
    private MainPageActivity activity;
    private String myToken;

    @Before
    public void resetSearch() {
        SearchFragment.searchItemList.clear();
        SearchFragment.is_firstLoad = true;
    }

    /** Signs "me" up with a loaded profile and opens the main page, which starts on search. */
    private void startAs(String gender) throws Exception {
        myToken = logIn("Me", gender);
        activity = mainPage();
    }

    private String signUpOther(String nickname, String gender, String birthDate) throws Exception {
        // Signs another user up under a unique email with password "secret1". The numeric argument
        // is 2 for "M" and 1 for any other gender.
        return signUpOnServer(uniqueEmail(nickname), "secret1", nickname, gender, "M".equals(gender) ? 2 : 1, birthDate);
    }

    private static String uidOf(String token) {
        // The QR code from the user's profile is the id that the tests compare with a profile's
        // "email" argument and CreateChatSessionService's "uids" extra.
        return ServerRequestHandler.getUserProfileResponse(token).getQrcode();
    }

    private Fragment shown() {
        return shown(activity);
    }

    private void settle() {
        // Runs main-looper tasks due within the next 100 ms, so posted UI work such as layout and
        // fragment changes has happened before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void waitForRows(final int atLeast) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the list holds no null entry and at least atLeast items, then
                // settles so the adapter's views catch up with the list.
                return !SearchFragment.searchItemList.contains(null) && SearchFragment.searchItemList.size() >= atLeast;
            }
        });
        settle();
    }

    private View rowOf(String nickname) {
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.friendsRecyclerView);
        for (int i = 0; i < SearchFragment.searchItemList.size(); i++) {
            if (nickname.equals(SearchFragment.searchItemList.get(i).getUserName())) {
                // The RecyclerView only has view holders for laid-out positions. Without this
                // scroll and settle, findViewHolderForAdapterPosition can return null.
                rv.scrollToPosition(i);
                settle();
                View row = rv.findViewHolderForAdapterPosition(i).itemView;
                assertEquals(nickname, text(row, R.id.friendProfileName));
                return row;
            }
        }
        // Fails with the nickname in the message when no listed item has that user name.
        throw new AssertionError(nickname + " not listed");
    }

    /** What the adapter is told of rows put in (+position) and taken out (-position). */
    private static List<String> notices(RecyclerView.Adapter<?> adapter) {
        // The returned list stays live and grows with every later notice, so it must be taken
        // before the action under test. Change and move notices are not recorded.
        final List<String> told = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told.add("+" + start);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told.add("-" + start);
            }
        });
        return told;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsOppositeGenderPagesOnScrollAndOpensProfile() throws Exception {
        // Twenty-one women and one man sign up before the test user logs in as a man. The list
        // should therefore hold only women, and enough of them to need a second page.
        String ayu = signUpOther("Ayu", "F", "1996-03-01");
        ServerRequestHandler.updateUserProfile(ayu, "Ayu", "I love hiking");
        for (int i = 0; i < 20; i++) {
            signUpOther("Woman" + i, "F", "1995-01-01");
        }
        signUpOther("Budi", "M", "1995-01-01");
        startAs("M");

        waitForRows(20);
        for (SearchItem item : SearchFragment.searchItemList) {
            assertEquals("F", item.getGender());
        }
        View row = rowOf("Ayu");
        // A row shows gender and age together, and the about text wrapped in quotes.
        assertEquals("Female, 30", text(row, R.id.friendProfileGenderAge));
        assertEquals("\"I love hiking\"", text(row, R.id.friendProfileAbout));

        int firstPage = SearchFragment.searchItemList.size();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.friendsRecyclerView);
        List<String> told = notices(rv.getAdapter());
        // Scrolling by a large offset reaches the end of the list. The test expects that to add a
        // loading row and then request the next page.
        rv.scrollBy(0, 100000);
        waitForRows(firstPage + 1);
        // the loading row goes from the end, and the next page follows the first
        assertEquals(Arrays.asList("+" + firstPage, "-" + firstPage, "+" + firstPage), told);
        List<SearchItem> all = SearchFragment.searchItemList;
        rowOf(all.get(all.size() - 1).getUserName());
        // past the last page nothing more comes, and nobody is told that nobody was found
        int listed;
        // Repeats scroll-to-top and scroll-to-end until a round adds no rows. When nothing new
        // comes, waitForRows(listed) is satisfied at once and the loop exits.
        do {
            listed = all.size();
            rv.scrollToPosition(0);
            settle();
            rv.scrollBy(0, 100000);
            waitForRows(listed);
        } while (all.size() > listed);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // Opening Ayu's row shows her profile, whose "email" argument is her QR code.
        rowOf("Ayu").performClick();
        settle();
        assertTrue(shown() instanceof FriendsProfileFragment);
        assertEquals(uidOf(ayu), shown().getArguments().getString("email"));

        // a result made without its JSON is told apart, and adapters given their list later show it
        SearchItem bare = new SearchItem("picture1", false, "F");
        // bare is built from a picture token, a flag and a gender rather than JSON. No parsed
        // search result equals it.
        assertFalse(all.contains(bare));
        // Each adapter receives its list after construction and binds position 0 with its own view
        // type. Binding must complete without an exception.
        SearchItemAdapter grid = new SearchItemAdapter(activity);
        grid.setSearchItems(Collections.singletonList(bare));
        grid.bindViewHolder(grid.createViewHolder(rv, SearchItemAdapter.ITEM), 0);
        SearchItemAdapter2 rows = new SearchItemAdapter2(activity);
        rows.setSearchItems(Collections.singletonList(bare));
        rows.bindViewHolder(rows.createViewHolder(rv, SearchItemAdapter2.ITEM_LEFT), 0);
    }

    /** Drags one thumb of a bar from one value to another, as a finger would. */
    private static void drag(RangeSeekBar<?> bar, int min, int max, int from, int to) {
        // Thumb centres run from radius to width minus radius, where radius is a third of the
        // bar's height, and a value maps linearly in between. Example: with min 18 and max 60,
        // value 39 gives (39-18)/42 = 0.5, so x is radius + usable/2.
        float radius = (bar.getHeight() / 3f);
        float usable = bar.getWidth() - 2 * radius;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] values = {from, to, to};
        for (int i = 0; i < 3; i++) {
            float x = radius + usable * (values[i] - min) / (max - min);
            // Sends DOWN at from, then MOVE and UP at to, all at mid-height and with the same
            // timestamps.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x, bar.getHeight() / 2f, 0));
        }
    }

    @Test
    public void filterShowsOnlyMatchingAgesAndIsKeptForTheNextSearch() throws Exception {
        signUpOther("Young", "F", "2001-01-01");
        signUpOther("Older", "F", "1976-01-01");
        startAs("M");
        waitForRows(1);

        activity.findViewById(R.id.fab_image_button).performClick();
        settle();
        SearchCriteriaFragment criteria = (SearchCriteriaFragment) shown();
        RangeSeekBar<?> age = (RangeSeekBar<?>) activity.findViewById(R.id.seekBarAge);
        // The drags start at 36 and 18, where the test expects the age thumbs to sit. Moving them
        // to 30 and 20 gives "20 to 30", and the distance thumb goes from 100 to 50, giving
        // "50km".
        drag(age, 18, 60, 36, 30);
        drag(age, 18, 60, 18, 20);
        drag((RangeSeekBar<?>) activity.findViewById(R.id.seekBarDistance), 0, 100, 100, 50);
        assertEquals("20 to 30", ((TextView) activity.findViewById(R.id.textViewAgeResult)).getText().toString());
        assertEquals("50km", ((TextView) activity.findViewById(R.id.textViewDistanceResult)).getText().toString());
        // Choosing the update item leaves the criteria screen for SearchFragment, which lists
        // results again.
        criteria.onOptionsItemSelected(new RoboMenuItem(R.id.action_me_update));
        settle();

        assertTrue(shown() instanceof SearchFragment);
        waitForRows(1);
        assertAgesWithin(20, 30, "Young", "Older");

        // the next search, on a new start of the app, keeps the saved filter
        resetSearch();
        // The static list is cleared first, so the rows that follow come from the new page's own
        // search with the saved filter.
        activity = mainPage();
        waitForRows(1);
        assertAgesWithin(20, 30, "Young", "Older");
        activity.findViewById(R.id.fab_image_button).performClick();
        settle();
        assertEquals("20 to 30", ((TextView) activity.findViewById(R.id.textViewAgeResult)).getText().toString());
    }

    /**
     * Every listed age must lie between min and max inclusive. The inside user must be listed and
     * the outside user must not.
     */
    private static void assertAgesWithin(int min, int max, String inside, String outside) {
        Set<String> names = new HashSet<>();
        for (SearchItem item : SearchFragment.searchItemList) {
            int age = Integer.parseInt(item.getUserAge());
            assertTrue(item.getUserName() + " is " + age, age >= min && age <= max);
            names.add(item.getUserName());
        }
        assertTrue(names.contains(inside));
        assertFalse(names.contains(outside));
    }

    @Test
    public void fastQuestionMatchesThreeUsersStartsChatAndSkipsToSearch() throws Exception {
        // Each of the three users sends interests[2] as an answer, and clicking item 2 of the
        // question dialog picks the same interest, so all three share it with the test user.
        String[] interests = context().getResources().getStringArray(R.array.fast_question_interests);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add("Kite" + i);
            // another user's answer to the day's question, as the main page sends it
            ServerRequestHandler.findAllFrenRequest(signUpOther("Kite" + i, "F", "1994-01-01"), 0, 0, 0, interests[2], "interest");
        }
        myToken = logIn("Me", "M");
        // Setting the question's shown date to 0 makes the next main page show the question
        // dialog, as the following assertion expects.
        UserPreferences.setQuestionShowedForDate(context(), 0);
        activity = mainPage();
        android.app.AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        View searchAds = activity.findViewById(R.id.ad_view_container);
        shadowOf(question).clickOnItem(2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown() instanceof MatchFragment;
            }
        });
        settle();
        // the search page it replaced no longer shows banners
        searchAds.setVisibility(View.VISIBLE);
        // The banner container is forced visible and the ads broadcast is sent. Its visibility
        // stays VISIBLE, so the replaced search page does not act on the broadcast.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("com.lanronia.cinta.ADSBOARDCAST_RECEIVER"));
        assertEquals(View.VISIBLE, searchAds.getVisibility());

        TextView name = (TextView) activity.findViewById(R.id.textView_match_name_age);
        // The match text has the form "name,age", and the part before the comma must be one of the
        // three users.
        assertTrue(names.contains(name.getText().toString().split(",")[0]));
        assertEquals("Wow! Both of you love " + interests[2] + "! Let's start chatting! ",
                ((TextView) activity.findViewById(R.id.textView_match_interest)).getText().toString());
        activity.findViewById(R.id.button_start_chatting).performClick();
        settle();
        assertTrue(shown() instanceof ConversationFragment);
        JSONObject friend = new JSONObject(shown().getArguments().getString("SELECTED_FREN"));
        assertEquals(name.getText().toString().split(",")[0], friend.getString("nn"));

        // Going back from the chat returns to the match screen. Three presses of next must show
        // each matched user once and then end on SearchFragment.
        activity.getSupportFragmentManager().popBackStackImmediate();
        settle();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            seen.add(((TextView) activity.findViewById(R.id.textView_match_name_age)).getText().toString().split(",")[0]);
            activity.findViewById(R.id.button_next_fren).performClick();
            settle();
        }
        assertEquals(new HashSet<>(names), seen);
        assertTrue(shown() instanceof SearchFragment);

        // asked once a day
        android.app.AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // A second main page opened the same day leaves the latest alert dialog unchanged, so no
        // new question is shown.
        mainPage();
        assertEquals(latest, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aMatchWithTooFewOrNobodySaysSoAndStaysOnSearch() throws Exception {
        String[] interests = context().getResources().getStringArray(R.array.fast_question_interests);
        ServerRequestHandler.findAllFrenRequest(signUpOther("Kite", "F", "1994-01-01"), 0, 0, 0, interests[5], "interest");
        myToken = logIn("Me", "M");
        for (int answer : new int[]{5, 6}) { // one other user shares Books, nobody Games
            // Each round resets the shown date and the toasts, so each answer gets its own
            // question dialog and its own no-match toast check. Answer 5 has one sharing user and
            // answer 6 has none.
            UserPreferences.setQuestionShowedForDate(context(), 0);
            ShadowToast.reset();
            activity = mainPage();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(answer);
            waitFor(() -> context().getString(R.string.message_no_match_found).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(shown() instanceof SearchFragment);
        }
    }

    @Test
    public void newUsersAreListedKeptAndAShakeMessagesThemAll() throws Exception {
        startAs("F");
        String rudi = uidOf(signUpOther("Rudi", "M", "1993-01-01"));
        String eko = uidOf(signUpOther("Eko", "M", "1992-01-01"));
        NewRegisterUserSearchFragment newUsers = new NewRegisterUserSearchFragment();
        ViewUtils.launchFragmentKeepingInBackStack(activity, newUsers);
        final String[] both = {rudi, eko};
        // Waits until the local database holds both users who signed up after the test user,
        // before reading the list.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DBRequestHandler.isNewRegUserExist(both[0]) && DBRequestHandler.isNewRegUserExist(both[1]);
            }
        });
        settle();
        Set<String> listed = new HashSet<>();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.friendsRecyclerView);
        // Each position is scrolled to and settled before its view holder is read, since only
        // laid-out positions have one.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            settle();
            listed.add(text(rv.findViewHolderForAdapterPosition(i).itemView, R.id.friendProfileName));
        }
        assertTrue(listed.contains("Rudi") && listed.contains("Eko"));
        assertTrue(DBRequestHandler.isNewRegUserExist(rudi));
        assertTrue(DBRequestHandler.isNewRegUserExist(eko));

        subscribe(activity);
        // The shake opens a message dialog, and confirming it starts CreateChatSessionService. The
        // test expects a start whose "uids" extra equals each new user's id.
        newUsers.hearShake();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_message)).setText("Hello new friend");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Set<String> queuedTo = new HashSet<>();
        Intent started;
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // empty. Intents for other components are skipped.
        while ((started = shadowOf(activity).getNextStartedService()) != null) {
            if (started.getComponent() != null && CreateChatSessionService.class.getName().equals(started.getComponent().getClassName())) {
                queuedTo.add(started.getStringExtra("uids"));
            }
        }
        assertTrue(queuedTo.contains(rudi));
        assertTrue(queuedTo.contains(eko));

        // users given to the list go after those it holds
        List<String> told = notices(rv.getAdapter());
        int held = rv.getAdapter().getItemCount();
        // One user given as JSON must produce a single insert notice at the old count, held, and
        // grow the adapter by one.
        newUsers.updateSearchItems(new JSONArray("[{\"nn\":\"Sari\",\"age\":\"24\",\"aboutme\":\"\",\"iToken\":\"\",\"sex\":\"F\"}]"));
        settle();
        assertEquals(Arrays.asList("+" + held), told);
        assertEquals(held + 1, rv.getAdapter().getItemCount());
    }
}
