/*
 * Drives the gift, points, member-points and share screens of MainPageActivity against the test
 * server. open pushes a fragment onto the back stack, shown reads the fragment in the content
 * frame, and settle advances the main looper by 100 ms after each action. Other helpers find a
 * gift cell by name in the New tab's grid, click the latest dialog's positive button, and click or
 * read ListView rows through views built straight from the adapter. Each test must set activity
 * before using open, shown or the dialog-driven steps.
 */
package com.lanronia.cinta.gift;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.ChatListFragment;
import com.lanronia.cinta.chat.ChatTestBase;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.point.BuyPointsFragment;
import com.lanronia.cinta.point.CylerexMemberPointsFragment;
import com.lanronia.cinta.point.EarnFreePointFragment;
import com.lanronia.cinta.point.PointFragment;
import com.lanronia.cinta.point.RedemptionHistoryFragment;
import com.lanronia.cinta.point.VerificationPageFragment;
import com.lanronia.cinta.share.ShareFragment;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 12: the gift page, sending a gift, the points pages, member points and sharing, through
 * MainPageActivity and the stand-in server.
 */
public class GiftPointShareTest extends ChatTestBase {

    /**
     * Set at the start of each test by mainPage(); shown and open read it.
     */
    private MainPageActivity activity;

    private Fragment shown() {
        return shown(activity);
    }

    private void open(Fragment fragment) {
        ViewUtils.launchFragmentKeepingInBackStack(activity, fragment);
        settle();
    }

    /**
     * idleFor moves the looper clock forward 100 ms, so tasks posted with a delay up to then also
     * run, not only those already due.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The gift page with the catalogue and the point total loaded. */
    private GiftFragment openGiftPage() throws Exception {
        final GiftFragment gifts = GiftFragment.newInstance();
        open(gifts);
        // Waits for the catalogue to be stored and for a positive point total; later assertions
        // show a new user starts with 100 points.
        sync(() -> DBRequestHandler.isGiftLoaded() && UserPreferences.getTotalPoint(context()) > 0);
        settle();
        return gifts;
    }

    /**
     * Looks only among GiftFragment's child fragments and throws an AssertionError if none is of
     * the class, so a tab the pager has not created yet fails here.
     */
    private static <T extends Fragment> T tab(GiftFragment gifts, Class<T> cls) {
        for (Fragment f : gifts.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /**
     * Waits only until the grid has children and searches just those attached cells, so a gift
     * that is not laid out raises "not in the grid".
     */
    private static View giftCell(GiftFragment gifts, String name) throws Exception {
        final RecyclerView grid = (RecyclerView) tab(gifts, NewGiftFragment.class).getView().findViewById(R.id.recyclerViewNewGift);
        waitFor(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.giftNameTextView)).getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError(name + " not in the grid");
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void clickDialogButton() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void clickRow(ListView list, int position) {
        // Builds a fresh row with a null convertView and passes the position as the item id as
        // well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static String rowText(ListView list, int position) {
        // Works for every list here because the points, packs and redemption history rows all use
        // pointHistoryTextView.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.pointHistoryTextView)).getText().toString();
    }

    @Test
    public void giftPageLoadsTheCatalogueIntoThreeTabsAndShowsMyPoints() throws Exception {
        logIn("Gina", "F");
        activity = mainPage();
        GiftFragment gifts = openGiftPage();

        TabLayout tabs = (TabLayout) gifts.getView().findViewById(R.id.fragmentGiftTabs);
        assertEquals("New", tabs.getTabAt(0).getText().toString());
        assertEquals("Popular", tabs.getTabAt(1).getText().toString());
        assertEquals("Category", tabs.getTabAt(2).getText().toString());
        waitFor(() -> "You have 100p".equals(((TextView) tab(gifts, NewGiftFragment.class).getView()
                .findViewById(R.id.textViewTotalPoint)).getText().toString()));
        View newTab = tab(gifts, NewGiftFragment.class).getView();
        // The New tab's adapter holds all nine catalogue entries, even if fewer cells are
        // attached.
        assertEquals(9, ((RecyclerView) newTab.findViewById(R.id.recyclerViewNewGift)).getAdapter().getItemCount());

        ((android.support.v4.view.ViewPager) gifts.getView().findViewById(R.id.viewPagerGift)).setCurrentItem(2);
        // Page 2 is the Category tab; settling lets the pager create its fragment before tab()
        // looks for it.
        settle();
        RecyclerView categories = (RecyclerView) tab(gifts, CategoryGiftFragment.class).getView().findViewById(R.id.recyclerViewPopular);
        View flowers = categories.getChildAt(0);
        assertEquals("Flowers", ((TextView) flowers.findViewById(R.id.giftCategoryName)).getText().toString());
        // The first category, Flowers, lists three gift items.
        assertEquals(3, ((ViewGroup) flowers.findViewById(R.id.giftCategoryItems)).getChildCount());
    }

    @Test
    public void anAffordableGiftGoesToTheChosenChatAndAnUnaffordableOneOffersPoints() throws Exception {
        String token = logIn("Gabe", "M");
        String[] friend = otherUser("Tari", "F");
        // Tari's message gives Gabe a chat session, so a gift has a chat to go to; the sync below
        // waits for it locally.
        int csid = chatFrom(friend, UserPreferences.getQrCode(context()), "hi", Message.MESSAGE_CONTENT_TYPE.NORMAL, "");
        activity = mainPage();
        sync(() -> !DBRequestHandler.getChatSessionList(context(), true).isEmpty());
        GiftFragment gifts = openGiftPage();
        // The ring costs more than the 100 points, so the server warning 107 dialog appears, and
        // its button leads to the points page.
        giftCell(gifts, "Diamond ring").performClick();
        assertEquals(context().getString(R.string.server_warning_107), dialogMessage());
        clickDialogButton();
        assertTrue(shown() instanceof PointFragment);
        // Pops the points page to return to the gift page for the second gift.
        activity.getSupportFragmentManager().popBackStackImmediate();
        settle();

        // An affordable gift first opens the chat list, and its first row, Tari's chat, is the
        // chosen recipient.
        giftCell(gifts, "Chocolate").performClick();
        settle();
        assertTrue(shown() instanceof ChatListFragment);
        RecyclerView chats = (RecyclerView) shown().getView().findViewById(R.id.chatListRecyclerView);
        chats.getChildAt(0).performClick();
        settle();
        assertTrue(shown() instanceof ConversationFragment);
        // The balance drops from 100 to 95, so the chocolate costs 5 points.
        sync(() -> ServerRequestHandler.getTotalPointBalance(token).getTotal_points() == 95);
        // the earn history lists the points that came in, not the spend
        assertEquals(1, ServerRequestHandler.getPointHistory(token).getHistorylist().length());
        boolean giftInChat = false;
        // The gift shows up as a GIFT message among the chat's stored messages.
        for (Message m : DBRequestHandler.getMessageList(csid)) {
            giftInChat |= m.getContentType() == Message.MESSAGE_CONTENT_TYPE.GIFT;
        }
        assertTrue(giftInChat);
    }

    @Test
    public void pointsPageShowsTotalAndHistoryBuysRefusedPacksAndOpensEarnPoints() throws Exception {
        logIn("Pia", "F");
        activity = mainPage();
        open(PointFragment.newInstance());
        final ListView points = (ListView) activity.findViewById(R.id.listViewPoint);
        // The first row reads " 100 p" with a leading space, and the earn history must also be
        // stored before the rows are clicked.
        sync(() -> " 100 p".equals(rowText(points, 0)) && !DBRequestHandler.getPointsEarnHistory().isEmpty());
        assertEquals(100, DBRequestHandler.getPointsEarnHistory().get(0).getEarnedAmount());

        // Row 1 opens the point packs.
        clickRow(points, 1);
        assertTrue(shown() instanceof BuyPointsFragment);
        ListView packs = (ListView) activity.findViewById(R.id.listViewBuyPoints);
        assertEquals(3, packs.getAdapter().getCount());
        assertEquals("100 points", rowText(packs, 0));
        // The pack id "point_100" is saved even though billing refuses the purchase with the toast
        // below.
        clickRow(packs, 0);
        assertEquals("point_100", UserPreferences.getLasPurchasedItem(context()));
        assertEquals("Billing not initialized. Please, try again.", ShadowToast.getTextOfLatestToast());

        activity.getSupportFragmentManager().popBackStackImmediate();
        settle();
        // The list is looked up again after popping, because the points page's view is rebuilt;
        // row 2 opens free points.
        clickRow((ListView) activity.findViewById(R.id.listViewPoint), 2);
        assertTrue(shown() instanceof EarnFreePointFragment);
    }

    @Test
    public void memberPointsVerifyAMobileNumberWithTheTextedCode() throws Exception {
        logIn("Mira", "F");
        activity = mainPage();
        open(PointFragment.newInstance());
        sync(() -> !DBRequestHandler.getPointsEarnHistory().isEmpty());
        // Row 3 opens the member points page.
        clickRow((ListView) activity.findViewById(R.id.listViewPoint), 3);
        assertTrue(shown() instanceof CylerexMemberPointsFragment);

        PrintStream console = System.out;
        ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
        // The server prints the texted code to standard output, so it is captured here, and the
        // finally block restores the console even if the wait fails.
        System.setOut(new PrintStream(serverLog, true));
        try {
            ((EditText) activity.findViewById(R.id.editTextMobileNumber)).setText("0123456789");
            activity.findViewById(R.id.btnSendVerificationCode).performClick();
            waitFor(() -> shown() instanceof VerificationPageFragment);
        } finally {
            System.setOut(console);
        }
        // Pulls the digits that follow "code for 0123456789 is" out of the captured output.
        Matcher code = Pattern.compile("code for 0123456789 is (\\d+)").matcher(serverLog.toString());
        assertTrue(code.find());

        ((EditText) activity.findViewById(R.id.editTextVerificationCode)).setText(code.group(1) + "9");
        activity.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogMessage().startsWith("Incorrect Code!"));
        clickDialogButton();

        ((EditText) activity.findViewById(R.id.editTextVerificationCode)).setText(code.group(1));
        activity.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> dialogMessage().startsWith("Congratulations"));
        clickDialogButton();
        assertTrue(shown() instanceof RedemptionHistoryFragment);
        assertEquals("0123456789", UserPreferences.getMsisdn(context()));
        assertEquals("0123456789", ((TextView) activity.findViewById(R.id.textViewMobileNumber)).getText().toString());

        // The "data_changed" broadcast makes the redemption history reload, after which it lists
        // one row per earn history entry.
        activity.sendBroadcast(new Intent("data_changed"));
        settle();
        ListView history = (ListView) activity.findViewById(R.id.listViewRedemptionHistory);
        assertEquals(DBRequestHandler.getPointsEarnHistory().size(), history.getAdapter().getCount());
        assertTrue(rowText(history, 0).startsWith("100 points has been redeemed successfully on "));
    }

    /**
     * A ResolveInfo that the package manager can return for an intent, with a fixed label instead
     * of a resource.
     */
    private static ResolveInfo app(String packageName, String activityName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void shareListsTextAppsAndSendsTheAppLink() throws Exception {
        logIn("Sari", "F");
        activity = mainPage();
        // an installed app holds its normal permissions, as INTERNET here
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Two apps now answer plain-text ACTION_SEND, so the share list shows exactly two rows.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, app("com.example.messenger", "com.example.messenger.Share", "Messenger"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, app("com.facebook.katana", "com.facebook.katana.Share", "Facebook"));
        open(new ShareFragment());

        ListView apps = (ListView) activity.findViewById(R.id.shareListView);
        assertEquals(2, apps.getAdapter().getCount());
        assertEquals("Messenger", ((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.shareAppName)).getText().toString());
        // The first row starts its resolved component with the app's store link as EXTRA_TEXT.
        clickRow(apps, 0);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.messenger", "com.example.messenger.Share"), shared.getComponent());
        assertEquals("https://play.google.com/store/apps/details?id=com.lanronia.cinta", shared.getStringExtra(Intent.EXTRA_TEXT));

        clickRow(apps, 1);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        // The second row does not start its resolved Share component but a different activity,
        // whose class name is checked.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }
}
