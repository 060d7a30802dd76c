/*
 * Builds a settings screen whose controls read their starting state from UserPreferences and write
 * changes back to it. The passcode box opens a number dialog when checked and removes the passcode
 * when unchecked; the push and love guru boxes store each change. Blocked users are listed from
 * the local chat sessions with an unblock button per row, and log-out clears preferences and the
 * database after a confirmation dialog.
 */
package com.lanronia.cinta.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.dialogbox.DialogButtonListener;
import com.lanronia.cinta.dialogbox.FcsDialogHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

/**
 * The settings the app reads: the passcode asked for at start, push notifications, the love guru
 * in conversations, blocked users, and log-out.
 */
public class SettingsFragment extends FcsFragment {

    /**
     * Kept as a field because the passcode dialog's buttons set its state after the dialog closes.
     */
    private CheckBox passcodeCheckBox;
    private LinearLayout blockedUsersLayout;

    @Override
    public void setFragmentName() {
        activityCallbacks.onFragmentSelected(getString(R.string.settings));
    }

    @Override
    public void onResume() {
        super.onResume();
        ownerActivity.getSupportActionBar().setTitle(R.string.settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentName();
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        passcodeCheckBox = (CheckBox) view.findViewById(R.id.checkBoxPasscode);
        passcodeCheckBox.setChecked(UserPreferences.isPasscodeSet(ownerActivity));
        // A click listener, not a checked-change listener: setChecked calls from the dialog
        // buttons do not fire it, so putting the box back never reopens the dialog or removes the
        // passcode.
        passcodeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a click the box already shows its new state, so checked means the user has
                // just turned the passcode on.
                if (passcodeCheckBox.isChecked()) {
                    askForPasscode();
                } else {
                    UserPreferences.removePasscode(ownerActivity);
                }
            }
        });

        CheckBox pushCheckBox = (CheckBox) view.findViewById(R.id.checkBoxPushNotification);
        pushCheckBox.setChecked(UserPreferences.isPushNotificationOn(ownerActivity));
        // Attached after setChecked, so setting the starting state does not write it back to the
        // preferences.
        pushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPreferences.setPushNotification(ownerActivity, isChecked);
            }
        });

        CheckBox loveGuruCheckBox = (CheckBox) view.findViewById(R.id.checkBoxLoveGuru);
        loveGuruCheckBox.setChecked(UserPreferences.isLoveGuruEnabled(ownerActivity));
        // Same order as the push box: the listener comes after the starting value is set.
        loveGuruCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPreferences.setLoveGuruEnable(ownerActivity, isChecked);
            }
        });

        blockedUsersLayout = (LinearLayout) view.findViewById(R.id.layoutBlockedUsers);
        showBlockedUsers(inflater);

        view.findViewById(R.id.buttonLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });
        return view;
    }

    private void askForPasscode() {
        final EditText passcodeEditText = new EditText(ownerActivity);
        // The field accepts digits only and hides them as they are typed.
        passcodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Not cancelable, so Back or a tap outside cannot close the dialog and one of the two
        // buttons always settles the box.
        new AlertDialog.Builder(ownerActivity)
                .setTitle(R.string.enter_passcode)
                .setView(passcodeEditText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String passcode = passcodeEditText.getText().toString();
                        // An empty entry saves nothing.
                        if (!passcode.isEmpty()) {
                            UserPreferences.savePasscode(ownerActivity, passcode);
                        }
                        // The box is set from what is stored, not from the entry: with nothing
                        // saved it goes back to unchecked.
                        passcodeCheckBox.setChecked(UserPreferences.isPasscodeSet(ownerActivity));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves any stored passcode as it is and only unchecks the
                        // box.
                        passcodeCheckBox.setChecked(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Blocking happens in a conversation, so the blocked users are the chat partners marked
     * blocked; each row unblocks its user.
     */
    private void showBlockedUsers(final LayoutInflater inflater) {
        // Cleared first, because an unblock calls this method again and the rows would otherwise
        // be added a second time.
        blockedUsersLayout.removeAllViews();
        for (ChatSession chatSession : DBRequestHandler.getChatSessionList(ownerActivity, null)) {
            final String uid = chatSession.getMemberId();
            // Only sessions whose member is marked blocked get a row.
            if (!DBRequestHandler.isUserBlocked(uid)) {
                continue;
            }
            View row = inflater.inflate(R.layout.blocked_user_row, blockedUsersLayout, false);
            // With an empty nickname the chat session's name is shown instead.
            String nickName = DBRequestHandler.getFriendProfileNN(uid);
            ((TextView) row.findViewById(R.id.textViewBlockedUserName)).setText(nickName.isEmpty() ? chatSession.getName() : nickName);
            row.findViewById(R.id.buttonUnblockUser).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DBRequestHandler.deleteBlockUserByUid(uid);
                    showBlockedUsers(inflater);
                }
            });
            blockedUsersLayout.addView(row);
        }
    }

    private void confirmLogout() {
        DialogButtonListener logoutListener = new DialogButtonListener() {
            @Override
            public void onDialogButtonClick() {
                // Preferences and database are cleared before the launcher starts, so it opens
                // with no stored user.
                UserPreferences.clearUserPreferences(ownerActivity);
                DBRequestHandler.clearDatabase();
                ViewUtils.startLauncherActivity(ownerActivity);
                ownerActivity.finish();
            }
        };
        // No title is passed and the No button has no listener.
        FcsDialogHandler.showDialog(ownerActivity, null, getString(R.string.logout_confirmation),
                getString(R.string.yes), logoutListener, getString(R.string.no), null);
    }
}
