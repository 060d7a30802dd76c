/*
 * Drives MainPageActivity under Robolectric and checks what lands in its content frame. Each
 * navigation drawer item must show its own fragment and mark its menu item checked. A
 * "data_changed" broadcast must reach the fragment on screen through its refreshFragmentView hook.
 * Both tests read the current fragment through shown.
 */
package com.lanronia.cinta;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.lanronia.cinta.chat.ChatListFragment;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.gift.GiftFragment;
import com.lanronia.cinta.newRegisterUserSearch.NewRegisterUserSearchFragment;
import com.lanronia.cinta.point.PointFragment;
import com.lanronia.cinta.profile.me.MeProfileFragment;
import com.lanronia.cinta.search.SearchFragment;
import com.lanronia.cinta.settings.SettingsFragment;
import com.lanronia.cinta.share.ShareFragment;
import com.lanronia.cinta.shout.ShoutsFragment;
import com.lanronia.cinta.utils.ViewUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainPageActivityTest extends AppTestBase {

    /**
     * The main looper is idled first because fragment transactions are posted to it; without that,
     * findFragmentById can still return the previous screen.
     */
    private static Fragment shown(MainPageActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void eachDrawerItemOpensItsScreenInContentFrame() throws Exception {
        signUpAndLogIn(uniqueEmail("drawer"), "Dara", "F");
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Search is the screen on show right after setup, before any drawer item is chosen.
        assertTrue(shown(activity) instanceof SearchFragment);

        Class<?>[] screens = {SearchFragment.class, NewRegisterUserSearchFragment.class, ChatListFragment.class,
                ShoutsFragment.class, MeProfileFragment.class, GiftFragment.class, PointFragment.class,
                ShareFragment.class, SettingsFragment.class};
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // Entries are matched to menu items by index, so the array must follow the drawer menu's
        // order and have exactly its item count.
        assertEquals(screens.length, menu.size());
        // Walking from the last item down makes the first pick differ from the Search screen
        // already shown, so a drawer that never switches screens fails on the first step.
        for (int i = screens.length - 1; i >= 0; i--) {
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            assertEquals(screens[i], shown(activity).getClass());
            assertTrue(menu.getItem(i).isChecked());
        }
    }

    @Test
    public void dataChangedBroadcastReachesTheVisibleFragment() {
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        RecordingFragment fragment = new RecordingFragment();
        ViewUtils.openNavigationDrawerItems(activity, fragment);
        assertEquals(fragment, shown(activity));

        context().sendBroadcast(new Intent("data_changed").putExtra("profileLoaded", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.received.getBooleanExtra("profileLoaded", false));
    }

    /**
     * Shows an empty View and keeps the last Intent passed to refreshFragmentView, so the
     * broadcast test can read its extras.
     */
    public static class RecordingFragment extends FcsFragment {
        Intent received;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
            return new View(getActivity());
        }

        @Override
        public void refreshFragmentView(@Nullable Intent intent) {
            received = intent;
        }
    }
}
