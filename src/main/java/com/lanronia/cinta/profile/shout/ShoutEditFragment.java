/*
 * Saves a shout's text to the server from an edit screen whose save action sits in the options
 * menu. onCreate reads the shout id from the arguments, onCreateView fills the text field and
 * shows the picture when a link is given, and the save action runs saveShout. saveShout drops
 * blank text, checks the free-shout allowance for new shouts and starts SaveShoutTask, which calls
 * editShout or postShout in the background. On success an edited shout is marked for a detail
 * refresh, a toast is shown and the screen is popped; other results go to
 * ServerWarningResponseHandler.
 */
package com.lanronia.cinta.profile.shout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cylerex.json.FcsResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.FreeMessageAndPostChecker;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.ServerWarningResponseHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

/**
 * Edits the text of one of the user's shouts (arguments "shoutId", "shoutText", "shoutImages"),
 * or, opened without arguments, writes a new shout, which the free-shout check must allow.
 */
public class ShoutEditFragment extends FcsFragment {

    /**
     * 0 while writing a new shout.
     */
    private long shoutId;
    private EditText shoutEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the save action never
        // appears.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Bundle.getLong returns 0 for a missing key, so arguments without "shoutId" also put
            // the screen in new-shout mode.
            shoutId = getArguments().getLong("shoutId");
        }
    }

    @Override
    public void setFragmentName() {
        // Any positive id, e.g. 17, gives the edit title; 0 gives the new-shout title.
        int title = shoutId > 0 ? R.string.shout_edit_title : R.string.shout_new_title;
        activityCallbacks.onFragmentSelected(getString(title));
        ownerActivity.getSupportActionBar().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentName();
        View view = inflater.inflate(R.layout.fragment_shout_edit, container, false);
        shoutEditText = (EditText) view.findViewById(R.id.editTextShout);
        ImageView shoutImageView = (ImageView) view.findViewById(R.id.imageViewShout);
        if (getArguments() != null) {
            shoutEditText.setText(getArguments().getString("shoutText"));
            String imageUrl = getArguments().getString("shoutImages");
            // The picture view is made visible only when a link is given; otherwise it keeps the
            // visibility set in the layout.
            if (TaskUtils.isNotEmpty(imageUrl)) {
                shoutImageView.setVisibility(View.VISIBLE);
                ViewUtils.displayImageUsingPicasso(ownerActivity, imageUrl, shoutImageView);
            }
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_me_update) {
            saveShout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveShout() {
        // Trimmed first, so text made only of spaces counts as empty and the save is dropped
        // without any message.
        String text = shoutEditText.getText().toString().trim();
        if (TaskUtils.isEmpty(text)) {
            return;
        }
        // The free-shout check applies only to new shouts; edits of an existing shout skip it.
        if (shoutId == 0 && !FreeMessageAndPostChecker.canSendFreeShout(ownerActivity)) {
            ViewUtils.alertUser(ownerActivity, getString(R.string.shout_subscription_needed), true);
            return;
        }
        new SaveShoutTask(ownerActivity, text).execute();
    }

    class SaveShoutTask extends CustomAsyncTask<Void, Void, FcsResponse> {

        Context context;
        String text;

        SaveShoutTask(Context context, String text) {
            super(context, getString(R.string.loading), false);
            this.context = context;
            this.text = text;
        }

        @Override
        protected FcsResponse doInBackground(Void... params) {
            String token = UserPreferences.getToken(context);
            // "" + shoutId gives the decimal text of the id, e.g. 42 becomes "42".
            return shoutId > 0 ? ServerRequestHandler.editShout("" + shoutId, text, token)
                    : ServerRequestHandler.postShout(text, token);
        }

        @Override
        protected void onPostExecute(FcsResponse response) {
            super.onPostExecute(response);
            // A result of 1 is treated as success; every other value is passed to the warning
            // handler.
            if (response.getResult() == 1) {
                if (shoutId > 0) {
                    // The lists fetch this shout's details again.
                    DBRequestHandler.setRowUpdateNeeded(shoutId, true);
                }
                Toast.makeText(context, context.getString(R.string.shout_saved), Toast.LENGTH_SHORT).show();
                ViewUtils.popBackStack(context);
            } else {
                ServerWarningResponseHandler.handleResult(context, response.getResult());
            }
        }
    }
}
