/*
 * Pre-fills the nickname from stored user info and the about text from the cached profile, if
 * there is one. Cancel closes the pop-up at once. Save checks the nickname length and then runs
 * SaveProfileTask with both trimmed values. On a result of 1, the task stores the new name
 * locally, restarts UserInfoRetrieverService and closes the pop-up. Other results go to
 * ServerWarningResponseHandler.
 */
package com.lanronia.cinta.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cylerex.json.GetUserProfileResponse;
import com.cylerex.json.UpdateUserProfileResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.services.UserInfoRetrieverService;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.ServerWarningResponseHandler;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

/**
 * Pop-up over the profile page that edits the nickname and the about text and saves them on the
 * server.
 */
public class ProfileEditPopUpFragment extends FcsFragment implements View.OnClickListener {

    private EditText nickNameEditText, aboutMeEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit_popup, container, false);
        nickNameEditText = (EditText) view.findViewById(R.id.editTextProfileNickName);
        aboutMeEditText = (EditText) view.findViewById(R.id.editTextProfileAboutMe);
        nickNameEditText.setText(UserPreferences.LoggedInUserInfo.getName(ownerActivity));
        // The cached profile may be absent; then the about field keeps its layout default.
        GetUserProfileResponse profile = UserPreferences.LoggedInUserInfo.getUserProfile(ownerActivity);
        if (profile != null) {
            aboutMeEditText.setText(profile.getAboutme());
        }
        // Both buttons share onClick, which tells them apart by view id.
        view.findViewById(R.id.buttonProfileSave).setOnClickListener(this);
        view.findViewById(R.id.buttonProfileCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonProfileCancel) {
            // Cancel discards the edits without contacting the server.
            ViewUtils.clearPopUpContainer(ownerActivity);
            return;
        }
        String nickName = nickNameEditText.getText().toString().trim();
        // Trimmed length decides: a one-character nickname stops here with an alert, and two
        // characters pass.
        if (nickName.length() < 2) {
            ViewUtils.alertUser(ownerActivity, getString(R.string.nickname_minimum_3_chracter));
            return;
        }
        // The about text is trimmed and may be empty; it is sent as is.
        new SaveProfileTask(ownerActivity, nickName, aboutMeEditText.getText().toString().trim()).execute();
    }

    class SaveProfileTask extends CustomAsyncTask<Void, Void, UpdateUserProfileResponse> {

        Context context;
        String nickName, aboutMe;

        SaveProfileTask(Context context, String nickName, String aboutMe) {
            super(context, getString(R.string.loading), false);
            this.context = context;
            this.nickName = nickName;
            this.aboutMe = aboutMe;
        }

        @Override
        protected UpdateUserProfileResponse doInBackground(Void... params) {
            // Sends the saved session token together with the new values.
            return ServerRequestHandler.updateUserProfile(UserPreferences.getToken(context), nickName, aboutMe);
        }

        @Override
        protected void onPostExecute(UpdateUserProfileResponse response) {
            super.onPostExecute(response);
            if (response.getResult() == 1) {
                // The new name is stored locally as soon as the server accepts it.
                UserPreferences.LoggedInUserInfo.setName(context, nickName);
                // The stored profile is fetched again; its "data_changed" redraws the profile page.
                context.startService(new Intent(context, UserInfoRetrieverService.class));
                // The pop-up closes only on success; on a failure it stays open with the user's
                // text.
                ViewUtils.clearPopUpContainer(context);
            } else {
                ServerWarningResponseHandler.handleResult(context, response.getResult());
            }
        }
    }
}
