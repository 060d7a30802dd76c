/*
 * onCreate wires up the toolbar, the drawer and its header. It then starts four background
 * services, gets the billing processor and loads the ad switches. On a fresh start only, it also
 * opens the search screen, any tapped notification and the daily question. Screens are swapped
 * through openDrawerItem, which assumes the drawer menu lists its items in DRAWER_ITEMS order. The
 * data_changed receiver is registered only between onResume and onPause, so broadcasts sent while
 * the activity is paused are not delivered. Likes, hugs and comments are posted on short-lived
 * threads.
 */
package com.lanronia.cinta;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.cylerex.json.AdsSwitchingResponse;
import com.cylerex.json.FindFriendsResponse;
import com.lanronia.cinta.chat.ChatListFragment;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.FcsActivity;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.common.GetAdProviderTask;
import com.lanronia.cinta.common.GetAdverterListTask;
import com.lanronia.cinta.common.LoggedInUser;
import com.lanronia.cinta.common.OnDrawerItemClickListener;
import com.lanronia.cinta.common.ResponseListener;
import com.lanronia.cinta.common.ResponseType;
import com.lanronia.cinta.extras.FcsKeys;
import com.lanronia.cinta.extras.FragmentCallbacks;
import com.lanronia.cinta.gift.GiftFragment;
import com.lanronia.cinta.match.MatchFragment;
import com.lanronia.cinta.newRegisterUserSearch.NewRegisterUserSearchFragment;
import com.lanronia.cinta.point.PointFragment;
import com.lanronia.cinta.profile.me.MeProfileFragment;
import com.lanronia.cinta.search.SearchFragment;
import com.lanronia.cinta.services.ChatSessionsRetrieverService;
import com.lanronia.cinta.services.MessageSenderService;
import com.lanronia.cinta.services.UpdateChatFriendDetailService;
import com.lanronia.cinta.services.UserInfoRetrieverService;
import com.lanronia.cinta.settings.SettingsFragment;
import com.lanronia.cinta.share.ShareFragment;
import com.lanronia.cinta.shout.ShoutCommentsFragment;
import com.lanronia.cinta.shout.ShoutsFragment;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.ServerWarningResponseHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main page of a logged-in user: a navigation drawer leading to each top-level screen, shown in
 * content_frame, with pop-ups over it in containerForOverlay. It starts the background sync of the
 * profile, the chat sessions and the outgoing messages, and passes every global "data_changed"
 * broadcast on to the visible fragment.
 */
public class MainPageActivity extends FcsActivity implements OnDrawerItemClickListener, FragmentCallbacks,
        SearchFragment.OnChatClickListener {

    private static final String TAG = MainPageActivity.class.getName();

    /** Cleared once a subscription is bought: no ads are shown then. */
    public static boolean CAN_SHOW_ADS = true;

    /**
     * Set in onCreate. Used by back handling and by onDrawerItemClick to close the drawer.
     */
    private DrawerLayout drawerLayout;
    /**
     * Its menu index doubles as the DRAWER_ITEMS ordinal, both when an item is tapped and when an
     * item is checked.
     */
    private NavigationView navigationView;

    private final BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The header is reloaded only when the broadcast marks the profile as loaded. A
            // missing extra counts as false.
            if (intent.getBooleanExtra("profileLoaded", false)) {
                updateDrawerHeader();
            }
            // Only the screen in content_frame is refreshed. Pop-ups in the overlay container are
            // not looked up here.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The instanceof test also rules out null when content_frame is empty. isVisible skips
            // fragments that are hidden or not yet attached.
            if (fragment instanceof FcsFragment && fragment.isVisible()) {
                ((FcsFragment) fragment).refreshFragmentView(intent);
                // The search page also gets the database's total unread count for its chat badge.
                if (fragment instanceof SearchFragment) {
                    ((SearchFragment) fragment).onChatCountUpdate(DBRequestHandler.getTotalUnreadMessageCount());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        // This must run before updateDrawerHeader and UpdateChatFriendDetailService, because both
        // read from LoggedInUser.
        LoggedInUser.getInstance().init(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon on the toolbar. syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.nav_open, R.string.nav_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The tapped item's position in the menu is taken as the DRAWER_ITEMS ordinal, so
                // the menu and the enum must keep the same order.
                openDrawerItem(indexOf(navigationView.getMenu(), item));
                // Returning true shows the item as selected.
                return true;
            }
        });
        updateDrawerHeader();

        // These services start on every onCreate, including recreation. onDestroy stops only
        // MessageSenderService.
        startService(new Intent(this, UserInfoRetrieverService.class));
        startService(new Intent(this, ChatSessionsRetrieverService.class));
        startService(new Intent(this, MessageSenderService.class));
        startService(UpdateChatFriendDetailService.getNewInstance(this, LoggedInUser.getInstance().getUserQRCode()));
        // billing reports a held subscription in onBillingInitialized (no ads then)
        FcsApplication.getBillingProcessor(this);
        loadAdSwitches();

        // On recreation the fragment manager restores content_frame by itself. The start screen,
        // the notification and the question therefore run only on the first creation.
        if (savedInstanceState == null) {
            openDrawerItem(FcsKeys.DRAWER_ITEMS.SEARCH.ordinal());
            // getExtras is null when the activity was started without extras; openNotification
            // returns at once in that case.
            openNotification(getIntent().getExtras());
            askFastQuestion();
        }
    }

    /**
     * The store hands its purchase result back to this activity; the billing library reads it. A
     * page that buys through its own billing processor (BuyPointsFragment) gets it first, as the
     * app's processor would take any purchase result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A fragment that handles billing takes the result alone. Neither the app's processor nor
        // super sees it.
        if (fragment instanceof BillingProcessor.IBillingHandler) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if (!FcsApplication.getBillingProcessor(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The fast question, once a day: which interest the user likes. The users who gave the same
     * answer are shown on the match page.
     */
    private void askFastQuestion() {
        // The day is compared as local "yyyyMMdd" strings, not as 24-hour spans. A question shown
        // at 23:50 is therefore asked again on a launch at 00:10.
        String today = TaskUtils.getDateInFormat(System.currentTimeMillis(), "yyyyMMdd", TaskUtils.LOCAL_TIME_ZONE);
        if (today.equals(TaskUtils.getDateInFormat(UserPreferences.getQuestionShowedForDate(this), "yyyyMMdd",
                TaskUtils.LOCAL_TIME_ZONE))) {
            return;
        }
        // The date is stored before the dialog appears, so dismissing the dialog without answering
        // still uses up the day.
        UserPreferences.setQuestionShowedForDate(this, System.currentTimeMillis());
        final String[] interests = getResources().getStringArray(R.array.fast_question_interests);
        new AlertDialog.Builder(this)
                .setTitle(R.string.fast_question_title)
                .setItems(interests, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same array that filled the list, so it always names
                        // the tapped interest.
                        new FindMatchTask(interests[which]).execute();
                    }
                })
                .show();
    }

    /**
     * Runs the match search off the main thread for one chosen interest and opens the match page
     * or a message on the main thread.
     */
    class FindMatchTask extends CustomAsyncTask<Void, Void, FindFriendsResponse> {

        private final String interest;

        FindMatchTask(String interest) {
            super(MainPageActivity.this);
            this.interest = interest;
        }

        @Override
        protected FindFriendsResponse doInBackground(Void... voids) {
            // The chosen interest is sent together with the literal "interest"; the other
            // arguments are passed as zeros.
            return ServerRequestHandler.findAllFrenRequest(UserPreferences.getToken(MainPageActivity.this),
                    0, 0, 0, interest, "interest");
        }

        @Override
        protected void onPostExecute(FindFriendsResponse response) {
            // The superclass's post-processing runs before the result is looked at.
            super.onPostExecute(response);
            // the match page shows three matches (MatchFragment)
            if (response.getResult() == 1 && response.getFriendlist().length() >= 3) {
                Bundle bundle = new Bundle();
                // The whole response JSON goes along, and MatchFragment reads its friends from it.
                bundle.putString("SELECTED_FREN", response.getJSON());
                bundle.putString(FcsKeys.JSON_FAST_QUESTION_INTEREST_NAME, interest);
                MatchFragment matchFragment = new MatchFragment();
                matchFragment.setArguments(bundle);
                // The match page is not kept on the back stack, so Back does not return to it.
                ViewUtils.launchFragmentWithoutKeepingInBackStack(MainPageActivity.this, matchFragment);
            } else if (response.getResult() == 1 || response.getResult() == 6) {
                Toast.makeText(MainPageActivity.this, R.string.message_no_match_found, Toast.LENGTH_LONG).show();
            } else {
                ServerWarningResponseHandler.handleResult(MainPageActivity.this, response.getResult());
            }
        }
    }

    /**
     * Fetches the places where ads are switched on (kept for TaskUtils.showAdmob*) and the advert
     * list, then tells the screens that show ads (SearchFragment) through the ads broadcast.
     */
    private void loadAdSwitches() {
        // The two requests are chained, so the advert list is fetched only after the switch
        // settings have been saved.
        new GetAdProviderTask(this, new GetAdProviderTask.AdProviderTaskResponseHandler() {
            @Override
            public void processResult(AdsSwitchingResponse adsSwitchingResponse) {
                UserPreferences.setAdRelatedInfo(MainPageActivity.this, adsSwitchingResponse.printJSONArray());
                new GetAdverterListTask(MainPageActivity.this, new ResponseListener() {
                    @Override
                    public void response(JSONObject adverts) {
                        // This action must match the one the ad screens register for.
                        // LocalBroadcastManager delivers it only to receivers registered with it
                        // in this process.
                        Intent intent = new Intent("com.lanronia.cinta.ADSBOARDCAST_RECEIVER");
                        intent.putExtra("adverts", adverts.toString());
                        LocalBroadcastManager.getInstance(MainPageActivity.this).sendBroadcast(intent);
                    }
                }).execute();
            }
        }).execute();
    }

    /**
     * A tapped push notification (PushNotificationHandler): a chat message opens its conversation,
     * which reads "NOTIFICATION_EXTRA" from its arguments, a shout push that shout's comments and a
     * profile view the viewer's profile.
     */
    private void openNotification(Bundle extras) {
        if (extras == null) {
            return;
        }
        // The keys are checked in order, so a bundle holding both "NOTIFICATION_EXTRA" and
        // "shoutid" opens the conversation.
        if (extras.containsKey("NOTIFICATION_EXTRA")) {
            Fragment fragment = new ConversationFragment();
            // The whole notification bundle is passed on unchanged as the conversation's
            // arguments.
            fragment.setArguments(extras);
            ViewUtils.launchFragmentKeepingInBackStack(this, fragment);
        } else if (extras.containsKey("shoutid")) {
            ViewUtils.launchFragmentKeepingInBackStack(this, ShoutCommentsFragment.newInstance(extras.getLong("shoutid"), null));
        } else if (extras.containsKey("qrc")) {
            ViewUtils.openFriendProfilePage(extras.getString("qrc"), this, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action matches the broadcasts that carry "profileLoaded" and the other refresh
        // extras read by dataChangedReceiver.
        IntentFilter filter = new IntentFilter("data_changed");
        // The exported flags exist from API 33 on. RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering to this receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataChangedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataChangedReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        // This pairs with the registration in onResume. Unregistering a receiver that is not
        // registered throws, and every onPause follows an onResume.
        unregisterReceiver(dataChangedReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // ends the message sender's polling loop
        stopService(new Intent(this, MessageSenderService.class));
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Items are matched by identity. An item that is not found gives 0, which openDrawerItem takes
     * as the first DRAWER_ITEMS constant.
     */
    private static int indexOf(Menu menu, MenuItem item) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i) == item) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Opens the screen of a drawer item (an ordinal of FcsKeys.DRAWER_ITEMS) as the new root of
     * content_frame.
     */
    private void openDrawerItem(int position) {
        // The position must be a valid ordinal, or values() throws ArrayIndexOutOfBoundsException.
        FcsKeys.DRAWER_ITEMS item = FcsKeys.DRAWER_ITEMS.values()[position];
        Fragment fragment;
        // SEARCH and any constant without its own case fall through to SearchFragment.
        switch (item) {
            case NEW_USERS:
                fragment = new NewRegisterUserSearchFragment();
                break;
            case CHAT:
                fragment = new ChatListFragment();
                break;
            case SHOUT:
                fragment = new ShoutsFragment();
                break;
            case ME:
                fragment = new MeProfileFragment();
                break;
            case GIFT:
                fragment = GiftFragment.newInstance();
                break;
            case POINT:
                fragment = PointFragment.newInstance();
                break;
            case SHARE:
                fragment = new ShareFragment();
                break;
            case SETTINGS:
                fragment = new SettingsFragment();
                break;
            default:
                fragment = new SearchFragment();
                break;
        }
        // The choice is saved first, then the screen replaces the root of content_frame, then the
        // same menu position is checked.
        TaskUtils.saveNavigationDrawerSelectedItem(this, item);
        ViewUtils.openNavigationDrawerItems(this, fragment);
        onDrawerItemClick(position);
    }

    /**
     * Marks the drawer item (an ordinal of FcsKeys.DRAWER_ITEMS) whose screen is now shown, and
     * closes the drawer.
     */
    @Override
    public void onDrawerItemClick(int position) {
        // getItem throws when position is not below the menu size, so the menu needs at least as
        // many items as the enum has constants.
        navigationView.getMenu().getItem(position).setChecked(true);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void updateDrawerHeader() {
        // Index 0 is the drawer's first header, which holds the nickname and the picture.
        View header = navigationView.getHeaderView(0);
        ((TextView) header.findViewById(R.id.textViewNickNameDrawer))
                .setText(UserPreferences.getLoggedInUserNickName(this));
        // Without a stored picture token the image view is left untouched, so whatever it showed
        // before stays.
        if (TaskUtils.isNotEmpty(UserPreferences.LoggedInUserInfo.getProfilePictureToken(this))) {
            ViewUtils.loadProfilePicUsingPicasso(this, LoggedInUser.getInstance().getProfilePictureLink(),
                    (ImageView) header.findViewById(R.id.imageViewProfilePicDrawer));
        }
    }

    @Override
    public void onFragmentSelected(String fragmentName) {
        // Only logs the screen name; no other state changes.
        Log.d(TAG, "fragment shown: " + fragmentName);
    }

    /**
     * The chat badge of a search page opens the chat list.
     */
    @Override
    public void onChatClick() {
        openDrawerItem(FcsKeys.DRAWER_ITEMS.CHAT.ordinal());
    }

    /**
     * Long press on a user in a list: choose between chatting with the user and opening the
     * profile. userInfoJson is the user's JSON from the search answer.
     */
    public void openDialog(View view, final String userInfoJson) {
        String nickName = null;
        String qrCode = null;
        try {
            // "nn" and "qrC" come from the search answer. optString with a null fallback leaves a
            // missing key as null.
            JSONObject user = new JSONObject(userInfoJson);
            nickName = user.optString("nn", null);
            qrCode = user.optString("qrC", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The anonymous listener needs an effectively final copy, and qrCode is assigned twice.
        final String userQrCode = qrCode;
        new AlertDialog.Builder(this)
                .setTitle(nickName)
                .setItems(new CharSequence[]{getString(R.string.start_chat), getString(R.string.view_profile)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the first label, start chat; index 1 is view profile.
                                if (which == 0) {
                                    ViewUtils.openConversationPage(userInfoJson, MainPageActivity.this);
                                } else {
                                    ViewUtils.openFriendProfilePage(userQrCode, userInfoJson, MainPageActivity.this, true);
                                }
                            }
                        })
                .show();
    }

    /**
     * Sends a like or hug on a shout to the server, off the main thread.
     */
    public void insertLikeHugToServer(final Context context, final String shoutId, final ResponseType responseType) {
        // The token is read on the calling thread. Each call starts a new thread and reports
        // nothing back to the caller.
        final String token = UserPreferences.getToken(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChatRequestHandler.insertLikeHug(token, shoutId, responseType);
            }
        }).start();
    }

    /**
     * Sends a comment (or a like or hug on a comment) on a shout to the server, off the main thread.
     */
    public void insertCommentLikeHugToServer(final Context context, final String shoutIdRid,
                                             final ResponseType responseType, final String content) {
        // Same pattern as insertLikeHugToServer: the token is read first, and the request runs on
        // its own thread with no result returned.
        final String token = UserPreferences.getToken(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChatRequestHandler.insertCommentLikeHug(token, shoutIdRid, content, responseType);
            }
        }).start();
    }
}
