package com.lanronia.cinta;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerex.json.FcsApi;
import com.cylerex.json.PostShoutRequest;
import com.cylerex.json.UpdateUserProfileRequest;
import com.lanronia.cinta.chat.ChatTestBase;
import com.lanronia.cinta.utils.ChatRequestHandler;

import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/**
 * Helpers of the shout, profile and settings tests. Other users (other devices) act on the server
 * directly, with the few request fields that no screen of this app sends.
 */
public abstract class SocialTestBase extends ChatTestBase {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    private static FcsApi api(String token) {
        FcsApi api = new FcsApi();
        api.setUrl(System.getProperty("fcs.server"));
        api.setaToken(token);
        return api;
    }

    /** Posts a shout with a picture token (or "") as another device would; returns its id. */
    protected static long postShout(String token, String text, final String picture) {
        PostShoutRequest request = new PostShoutRequest() {{
            put("stoken", picture);
        }};
        request.setContent(text);
        return Long.parseLong(api(token).performPostShout(request).getJSON().replaceAll(".*\"sid\":\"(\\d+)\".*", "$1"));
    }

    /** Makes an uploaded picture the user's profile picture, as the sign-up flow of another device would. */
    protected static void setProfilePicture(String token, final String picture) {
        api(token).performUpdateUserProfile(new UpdateUserProfileRequest() {{
            put("photosection", picture);
        }});
    }

    protected static String uploadPicture(String token) throws Exception {
        File file = File.createTempFile("picture", ".png");
        Files.write(file.toPath(), Base64.getDecoder().decode(PNG));
        return ChatRequestHandler.uploadMedia(token, 0, 0L, new String[]{file.getPath()}).getMedia();
    }

    protected static void openDrawerItem(MainPageActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The row of the list with that id whose text view textId shows text, scrolled into view; or null. */
    protected static View row(MainPageActivity activity, int listId, int textId, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        if (list == null) {
            return null;
        }
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView textView = (TextView) list.getChildAt(i).findViewById(textId);
                if (textView != null && text.equals(textView.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Whether Picasso has put a downloaded picture (not its placeholder or error art) into the view. */
    protected static boolean showsLoadedPicture(ImageView view) {
        // Picasso hands finished pictures to the screen in batches, 200 ms later by the (paused) clock.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
