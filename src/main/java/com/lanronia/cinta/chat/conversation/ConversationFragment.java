/*
 * Runs a one-to-one chat screen with a single friend. It works out who the friend is from its
 * arguments: a stored chat session, a friend id or email, a push-notification payload or a
 * selected-friend JSON. It then shows either a profile card or the message list inside layoutMain.
 * Text, images, drawings and gifts are sent through TaskUtils; when no chat session id exists yet,
 * a CreateChatSessionTask first obtains one and runs the pending send in its callback. Messages
 * are read from the local database through DBRequestHandler and reloaded on resume, on a local
 * broadcast and after sends, while optional Love Guru prompts fetch suggested lines from the
 * server depending on both users' genders.
 */
package com.lanronia.cinta.chat.conversation;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cylerex.json.FriendDetailsResponse;
import com.cylerex.json.GetFriendInterestResponse;
import com.cylerex.json.GetFriendUserProfileResponse;
import com.cylerex.json.IntroResponse;
import com.cylerex.json.ReportAbuseResponse;
import com.cylerex.json.TopicResponse;
import com.cylerex.json2.CreateChatSessionResponse;
import com.cylerex.json2.SelectKeywordResponse;
import com.cylerex.json2.UpdateLastMessageStatusResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.adapters.ConversationRecyclerAdapter;
import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.chat.conversation.drawthis.DrawFragment;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.common.GiftItem;
import com.lanronia.cinta.common.LoggedInUser;
import com.lanronia.cinta.common.OnChatSessionCreate;
import com.lanronia.cinta.common.OnGiftSelectListener;
import com.lanronia.cinta.common.OnTaskComplete;
import com.lanronia.cinta.dialogbox.DialogButtonListener;
import com.lanronia.cinta.dialogbox.FcsDialogHandler;
import com.lanronia.cinta.fcm.PushNotificationHandler;
import com.lanronia.cinta.gift.GiftFragment;
import com.lanronia.cinta.proportionalimageviewer.FcsImageLoader;
import com.lanronia.cinta.settings.SettingsFragment;
import com.lanronia.cinta.utils.AppConstant;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.FcsAnalyticsTracker;
import com.lanronia.cinta.utils.FileUtils;
import com.lanronia.cinta.utils.ImageCompresser;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.ServerWarningResponseHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.User;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two emoji listener methods at the end of the class feed emoji input and backspace into
 * chatEditText.
 */
public class ConversationFragment extends FcsFragment implements EmojiconGridFragment.OnEmojiconClickedListener,
EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	EmojiconEditText chatEditText;
	ImageButton emojiImageButton;
	ImageButton addImageButton;
	/**
	 * Hosts the EmojiconsFragment that onResume puts in place; the emoji button toggles it, and it
	 * hides itself when it loses focus.
	 */
	FrameLayout emojiFragmentLayout;
	FrameLayout drawFragmentLayout;
	/**
	 * Tray holding the gallery, camera, gift and draw icons; addImageButton toggles it and it
	 * hides itself when it loses focus.
	 */
	LinearLayout layoutSendItem;
	RelativeLayout layoutMain;
	Button sendButton;

	ImageView ivSendImageGift;
	ImageView ivSendImageDraw;
	ImageView ivSendImageFromCamera;
	ImageView ivSendImageFromGallery;

	LocalBroadcastManager localBroadcastManager;
	/**
	 * Raw adapter over keyList, created anew each time openDrawingSelectDialog runs.
	 * GetKeywordTask is started only from that dialog's language spinner, so this adapter exists
	 * when saveKeywordList notifies it.
	 */
	ArrayAdapter keywordAdapter;
	ArrayAdapter<String> drawItemAdapter;
	protected GetFriendDetailTask friendDetailTask;

    /**
     * File the camera is asked to write to; getTakenImagePath reads it back when the result
     * arrives with request code 2.
     */
    private File capturedImagePath;

	/**
	 * Which layout addViewToPage last put into layoutMain. It starts at 0, which is neither
	 * constant, so every send path that checks for CHAT_VIEW inflates the chat layout first.
	 */
	private int CURRENT_VIEW;
	
	/**
	 * PERSON_VIEW inflates the friend's profile card layout and CHAT_VIEW the message list layout;
	 * addViewToPage picks the layout from these values.
	 */
	private final int PERSON_VIEW = 1;
	private final int CHAT_VIEW = 2;

    /**
     * The list handed to every ConversationRecyclerAdapter built in addViewToPage; this class
     * refills it in place with clear and addAll and never reassigns it.
     */
    protected List<Message> messageList = new ArrayList<>();

	RecyclerView chattingRecyclerView;
    ConversationRecyclerAdapter recyclerAdapter;

    protected String commonInterestMessage = "";
    /**
     * Set from the NEARBY_MESSAGE_POST argument. When non-empty it is passed to
     * Message.setCommonMessage in preference to commonInterestMessage.
     */
    protected String nearbyMessage = "";
	/**
	 * Broadcast with action "data_changed" and the extra "chat session message udpated". It is
	 * sent through the activity's sendBroadcast on chat open and in onStop, and isValidPayload
	 * looks for the same extra key.
	 */
	private Intent updateIntent;

	private View fragmentView;
	/**
	 * Fragment arguments read by handleBundleData. openGiftPage's callback writes send_gift into
	 * them, and onSaveInstanceState stores them under "mValues".
	 */
	Bundle bundle;

	TextView mWarningText;

	private static final float ALPHA_DIM_VALUE = 0.4F ;
	private static final float ALPHA_OPAQUE_VALUE = 1.0F ;
	protected String imageToken = null;
    protected String name = "";
    /**
     * Friend identifier used for database lookups, server calls and the drawing handoff check.
     * setDataFrom keeps it once set and only falls back to the user's email while it is empty.
     */
    protected String friendUid = "";
	protected String friendqRc = "";
	protected String age = "";
	protected String interestedIn = "";
	/**
	 * Friend gender compared with "M" and "F". Empty means unknown, which makes show_2nd_cupid and
	 * getOtherUserGender read the cached profile or fetch it.
	 */
	protected String gender = "";
	//=================== Love Guru ==============
	String chatText;
    ImageView iv1stCupid;
    TextView tv1stCupidHelpText;
	//============================================
	private EmojiconsFragment emojiconsFragment;
	/**
	 * Created anew each time the profile card is filled, then used to load the friend's picture
	 * from the token-based link.
	 */
	private FcsImageLoader imageLoader;
	private String mLastMessageId;
	List<String> keyList = new ArrayList<>();
	/**
	 * -1 means no chat session yet; sending anything then starts CreateChatSessionTask, whose
	 * success stores the server's csid here.
	 */
	private int mChatSessionId = -1;
	/**
	 * The cupid suggestion dialog currently shown. Each of its buttons cancels it and nulls this
	 * field before acting, so a second tap on any button finds null and does nothing.
	 */
	private AlertDialog dialog_cupid_sugg = null;
	/**
	 * Becomes true when the first cupid is tapped or when a Love Guru server error is acknowledged
	 * with no messages. It is not reset here, and it keeps PERSON_VIEW from gating the chat behind
	 * the cupid again.
	 */
	private boolean is_1st_cupid_shown = false;
	/**
	 * Holds the onResume timestamp; onPause turns it into elapsed time before reporting it.
	 */
	private long analytic_start_time = 0;
	/**
	 * Set once the fragment has been visible with its view built; onStop then marks the session's
	 * messages seen.
	 */
	private boolean messageIsSeen;

	/**
	 * Registered through LocalBroadcastManager in onCreate and removed in onDestroy, so it keeps
	 * reloading the list while the fragment is paused or in the back stack.
	 */
	private BroadcastReceiver broadcastReceiver_service_to_frangment = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the one UI-update action is registered, and it triggers UpdateView's full
			// reload from the database.
			switch (intent.getAction()) {
			case "com.lanronia.cinta.CONVERSATION_SERVICE_TO_FRAGMENT_UPDATE_UI":
				UpdateView();
				break;
		    }
	    }
	};

	/**
	 * Besides the parent's permission handling, asks for storage permission up front, which the
	 * gallery picker also needs.
	 */
	@Override
	public void setPermission() {
		super.setPermission();
		TaskUtils.checkAndApplyPermission(ownerActivity, AppConstant.PERMISSION_CODE_STORAGE);
	}

	/**
	 * Restores the session id and last message id after recreation. The receiver is registered
	 * here rather than in onResume, so it lives until onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		bundle = getArguments();
		if (savedInstanceState != null) {
			mChatSessionId = savedInstanceState.getInt("mChatSessionId");
			mLastMessageId = savedInstanceState.getString("mLastMessageId");
		}
		updateIntent = new Intent("data_changed");
		updateIntent.putExtra("chat session message udpated", true);
		localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanronia.cinta.CONVERSATION_SERVICE_TO_FRAGMENT_UPDATE_UI");
		localBroadcastManager.registerReceiver(broadcastReceiver_service_to_frangment, intentFilter);
	}

    /**
     * initializeView must run before handleBundleData, because the bundle handling inflates pages
     * into layoutMain and sets mWarningText.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setFragmentName();
    	fragmentView = inflater.inflate(R.layout.fragment_conversation, container, false);
		initializeView();
		handleBundleData();
		setUpActionBar();
		// Being visible while the view is built already counts as the user having seen the
		// messages.
		if(getUserVisibleHint()){
			messageIsSeen = true;
		}
        return fragmentView;
    }

	/**
	 * Runs after onCreateView, so friendUid is already set from the arguments when the drawing
	 * handoff below compares it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		log("Conversation page: onViewCreated");
		// send_gift is put into the arguments once a gift is picked, so when this view is built
		// again the chat page is forced and the list reloaded to show the gift.
		if (bundle != null && bundle.containsKey("send_gift")){
			log("chatting onViewCreated SEND_GIFT=" + bundle.getBoolean("send_gift"));
			initializeOrUpdateView(CHAT_VIEW);
			fetchDataBaseAndUpdateView();
		}
		// setVisibility requests focus when showing a tray; losing that focus later hides the tray
		// again.
		layoutSendItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				log("onFocusChange hasFocus=" + hasFocus);
				if(!hasFocus) {
					setVisibility(layoutSendItem, View.GONE);
				}
			}
		});
		emojiFragmentLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				log("onFocusChange emojiFragment hasFocus=" + hasFocus);
				if(!hasFocus) {
					setVisibility(emojiFragmentLayout, View.GONE);
				}
			}
		});

		// A finished drawing is handed over through UserPreferences. It is used only if it was
		// drawn for this friend, and the four values are then blanked so it is offered once.
		String drawnFilePath = UserPreferences.getDrawablePath(ownerActivity);
		String drawKeyword = UserPreferences.getDrawKeyword(ownerActivity);
		String drawnLanguage = UserPreferences.getDrawLanguageKey(ownerActivity);
		String drawFriendUid = UserPreferences.getDrawFriendUid(ownerActivity);
		boolean isOpenGamePage = UserPreferences.getIsOpenGamePage(ownerActivity);
		if (TaskUtils.isNotEmpty(drawnFilePath) && TaskUtils.isEqual(friendUid, drawFriendUid)) {
			saveMediaToDb(drawnFilePath, drawKeyword, drawnLanguage, Message.MESSAGE_CONTENT_TYPE.DRAWING);
			UserPreferences.setDrawnImageKeywordPath(ownerActivity, "", "", "", "");
			log("drawnFilePath= " + drawnFilePath.toString());
			log("drawnLanguage= " + drawnLanguage.toString());
		}
		// The open-game flag opens the keyword dialog one time and is cleared straight after.
		if (isOpenGamePage) {
			openDrawingSelectDialog();
			UserPreferences.setOpenGamePage(ownerActivity, false);
		}
	}

	/**
	 * Asynchronous: the keywords arrive later through GetKeywordTask and saveKeywordList, which
	 * refill keyList under the open dialog.
	 */
	private void getNewKeyword(String language) {
		GetKeywordTask task = new GetKeywordTask(ownerActivity, language);
		task.execute();
	}

	/**
	 * Binds every view field from fragmentView and wires the buttons. Later code relies on these
	 * fields being set, so this runs first in onCreateView.
	 */
	private void initializeView() {
		layoutMain = (RelativeLayout) fragmentView.findViewById(R.id.layoutChattingMain);
		layoutSendItem = (LinearLayout) fragmentView.findViewById(R.id.layoutSendItems);
		emojiFragmentLayout = (FrameLayout) fragmentView.findViewById(R.id.emoLayout);
		drawFragmentLayout = (FrameLayout) fragmentView.findViewById(R.id.drawLayout);
		chatEditText = (EmojiconEditText) fragmentView.findViewById(R.id.editTextChatBox);
		sendButton = (Button) fragmentView.findViewById(R.id.buttonChattingSend);
		addImageButton = (ImageButton) fragmentView.findViewById(R.id.buttonChattingAdd);
		emojiImageButton = (ImageButton) fragmentView.findViewById(R.id.buttonChattingEmoji);

		ivSendImageFromGallery = (ImageView) fragmentView.findViewById(R.id.imageViewSelectImageFromGallery);
		ivSendImageFromCamera = (ImageView) fragmentView.findViewById(R.id.imageViewSelectImageFromCamera);

		ivSendImageFromGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeImageFromGallery();
			}
		});

		ivSendImageFromCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takeImageFromCamera();
			}
		});

		ivSendImageGift = (ImageView) fragmentView.findViewById(R.id.imageViewSendGift);
		// The gift icon starts hidden; openGiftPage is reached only through its click listener.
		ivSendImageGift.setVisibility(View.GONE);
		ivSendImageDraw = (ImageView) fragmentView.findViewById(R.id.imageViewDraw);

		ivSendImageGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGiftPage();
			}
		});

		// The trays are hidden and the box is cleared before the blank check, so typing "   " and
		// pressing send empties the box and sends nothing.
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(layoutSendItem, View.GONE);
				setVisibility(emojiFragmentLayout, View.GONE);
				chatText = chatEditText.getText().toString();
				chatEditText.setText("");
				if (!TaskUtils.isNotEmpty(chatText) || (chatText.trim().length() == 0)){
					return;
				}
				hideKeyboard();
				// Sending text removes the first cupid prompt in case it was still showing.
				iv1stCupid.setVisibility(View.GONE);
				tv1stCupidHelpText.setVisibility(View.GONE);
				sendMessage(chatText);
			}
		});

		addImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bringToFront makes the tray draw above the chat content it overlaps in the same
				// parent.
				if (layoutSendItem.getVisibility() != View.VISIBLE){
					setVisibility(layoutSendItem, View.VISIBLE);
					layoutSendItem.bringToFront();
				}
				else {
					setVisibility(layoutSendItem, View.GONE);
				}
			}
		});

		emojiImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emojiFragmentLayout.getVisibility() != View.VISIBLE){
					setVisibility(emojiFragmentLayout, View.VISIBLE);
					emojiFragmentLayout.bringToFront();
				}
				else {
					setVisibility(emojiFragmentLayout, View.GONE);
				}
			}
		});

		ivSendImageDraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDrawingSelectDialog();
			}
		});

		iv1stCupid = (ImageView)fragmentView.findViewById(R.id.img_cupid);
		tv1stCupidHelpText = (TextView)fragmentView.findViewById(R.id.txt_help);
		mWarningText = (TextView) fragmentView.findViewById(R.id.warningText);
	}

	/**
	 * Shows a language spinner and a keyword spinner. Each language selection starts a keyword
	 * fetch that refills the shared keyList, so keywords from the previous choice stay listed
	 * until the fetch returns.
	 */
	private void openDrawingSelectDialog() {
		// TaskUtils.getKeyFromLanguage turns these display names into the language keys sent to
		// the server.
		final String[] mLanguageList = { "English", "Bahasa Melayu", "Indonesia"};
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ownerActivity, R.style.DialogStyle);
		LayoutInflater inflater = ownerActivity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.fragment_choose_to_draw_dialog, null);
		alertDialog.setView(dialogView);
		final Spinner languageSpinner = (Spinner) dialogView.findViewById(R.id.spinnerLanguage);
		final Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinnerKeyword);
		final Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
		keywordAdapter = new ArrayAdapter(ownerActivity, R.layout.simple_dialouge_row, keyList);
		ArrayAdapter languageAdapter = new ArrayAdapter(ownerActivity, R.layout.simple_dialouge_row, mLanguageList);
		languageSpinner.setAdapter(languageAdapter);
		spinner.setAdapter(keywordAdapter);

        final AlertDialog dialog = alertDialog.show();
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// With no keywords loaded yet, OK just closes the dialog without opening the
				// drawing page.
				if(spinner.getAdapter().getCount() > 0) {
					openDrawingPage(spinner.getSelectedItem().toString(), languageSpinner.getSelectedItem().toString());
				}
			}
		});

		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				getNewKeyword(TaskUtils.getKeyFromLanguage(mLanguageList[i]));
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
	}

	//intentBundle could be encapsulated bundle extra from notification which cold contains NOTIFICATION_EXTRA key
	private void handleBundleData(){
		// Branches in priority order: full session keys, friend id, email, notification payload,
		// then the selected-friend JSON. Any exception, for example a non-numeric lastmsgid, jumps
		// to the outer catch and skips the notification clearing and cupid steps.
		Bundle intentBundle = bundle;
		TaskUtils.showBundle("Conversation page: handleBundleData ", intentBundle);
		try {
			if (intentBundle != null) {
				// All four keys are needed to build a ChatSession directly. The bundle is passed
				// on so initiateChatWith can send a "gid" gift; getInt returns 0 when gid is
				// absent, and sendGift ignores ids of 0 or less.
				if (intentBundle.containsKey("csid") && intentBundle.containsKey("lastmsgid") && intentBundle.containsKey("name") && intentBundle.containsKey("friendid")) {
					ChatSession chatSession = new ChatSession();
					chatSession.setMemberId(intentBundle.getString("friendid"));
					chatSession.setId(intentBundle.getInt("csid"));
					chatSession.setLastMsgId(Long.parseLong(intentBundle.getString("lastmsgid")));
					chatSession.setName(intentBundle.getString("name"));
					initiateChatWith(chatSession, intentBundle);
				} else if (intentBundle.containsKey("friendid") && !intentBundle.containsKey("csid")) {
					friendUid = intentBundle.getString("friendid");
					log("getUserDetailAndInitializeChat extras.containsKey(FcsKeys.FRIEND_ID_KEY)" + friendUid);
					if (TaskUtils.isNotEmpty(friendUid)) {
						if (intentBundle.containsKey("NEARBY_MESSAGE_POST")) {
							nearbyMessage = intentBundle.getString("NEARBY_MESSAGE_POST");
						}
						getUserDetailAndInitializeChat(friendUid);
					}
				} else if (intentBundle.containsKey("email") && !intentBundle.containsKey("csid")) {
					friendUid = intentBundle.getString("email");
					if (TaskUtils.isNotEmpty(friendUid)) {
						getUserDetailAndInitializeChat(friendUid);
					}
				} else if (intentBundle.containsKey("NOTIFICATION_EXTRA")) {
					// The "message" extra is JSON whose "content" field is itself a JSON string;
					// from it come the nickname nn, the friend uids, the session csid and the last
					// message mid.
					Bundle extras = intentBundle.getBundle("NOTIFICATION_EXTRA");
					extras.getString("uids", "");
					extras.getString("csid");
					String message = extras.getString("message");
					try {
						JSONObject Outerjson = new JSONObject(message);
						JSONObject content = new JSONObject(Outerjson.getString("content"));
						String nickname = content.getString("nn");
						friendUid = content.getString("uids");
						mChatSessionId = Integer.parseInt(content.getString("csid"));
						mLastMessageId = content.getString("mid");
						// A blank nickname falls back to a name derived from the friend id by
						// TaskUtils.getNameFromEmail.
						name = TaskUtils.isEmpty(nickname) ? TaskUtils.getNameFromEmail(friendUid) : nickname;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setActionBarTitle();
					initializeOrUpdateView(CHAT_VIEW);
					// mChatSessionId keeps -1 when the csid could not be read, so nothing is
					// loaded or marked in that case.
					if (mChatSessionId >= 0) {
						sendBroadcastToHome();
						fetchDataBaseAndUpdateView();
						if (getUserVisibleHint()) {
							updateMessageStatus(mChatSessionId, 2);
						}
					}
				} else {
					// Fallback: the friend comes from the SELECTED_FREN JSON, and the lookup
					// continues only if it yielded a non-empty friendUid.
					setDataFrom(TaskUtils.getUserFromJson(bundle.getString("SELECTED_FREN")));
					if (TaskUtils.isNotEmpty(friendUid)) {
						getUserDetailAndInitializeChat(friendUid);
					}
				}
				// Cancels the single chat notification id, whichever session raised it.
				clearNotificationIfExist();
				if (UserPreferences.isLoveGuruEnabled(ownerActivity)) {
					if (getUserVisibleHint()) {
						show_2nd_cupid();
					}
				}
			} else {
				initializeOrUpdateView(PERSON_VIEW);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses one fixed notification id from PushNotificationHandler, so it clears that notification
	 * regardless of chat session.
	 */
	private void clearNotificationIfExist() {
		NotificationManager mNotificationManager =
				(NotificationManager) ownerActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(PushNotificationHandler.CHAT_NOTIFICATION_ID);
	}

	/**
	 * Pager visibility changes before resume are skipped; in that case onCreateView's own
	 * visibility check sets the bar and messageIsSeen.
	 */
	@Override
	public void setUserVisibleHint(boolean fragmentIsVisible) {
		super.setUserVisibleHint(fragmentIsVisible);
		if (fragmentIsVisible && isResumed()) {
			setUpActionBar();
			messageIsSeen = true;
		}
	}

	/**
	 * Reloads the list each time the screen comes back. Replacing the emoji child in emoLayout
	 * keeps a single EmojiconsFragment there, and the analytics clock restarts.
	 */
	@Override
	public void onResume() {
		super.onResume();
		log("Conversation Page: on resume called mChatSessionId= " + mChatSessionId);
		fetchDataBaseAndUpdateView();
		//set active chat session id
		UserPreferences.setActiveChatSessionId(ownerActivity, mChatSessionId);
		//for receiving emoticon click event
		emojiconsFragment = EmojiconsFragment.newInstance(false);
		getChildFragmentManager().beginTransaction().replace(R.id.emoLayout, emojiconsFragment).commit();
		setActionBarTitle();
		analytic_start_time = TaskUtils.getCurrentSystemTime();
	}

	/**
	 * Count-based check. With 5 messages in memory, a DB list of 6 returns true, while 0 returns
	 * false, so an empty read never wipes the list; a same-size list with changed contents also
	 * returns false.
	 */
	private boolean dbHasNewMessage(List<Message> newList) {
		return (newList.size() > 0 && messageList.size() != newList.size());
	}

	/**
	 * Clears the active session id (-1) and reports the visible time. The stored start stamp is
	 * replaced by the elapsed time and is sent only when positive.
	 */
	@Override
	public void onPause(){
		UserPreferences.setActiveChatSessionId(ownerActivity, -1);
		analytic_start_time = TaskUtils.getCurrentSystemTime() - analytic_start_time;
		if (analytic_start_time > 0) {
			FcsAnalyticsTracker.reportTimingAnalytics("USER CHAT WINDOW FRAGMENT",
					"User Chat Window (Conversation Page) flow", analytic_start_time);
		}
		super.onPause();
		log("Conversation Page: on pause called");
	}

	/**
	 * Uses the one-argument overload, which marks the in-memory messages seen locally and
	 * broadcasts without a server call.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(mChatSessionId >= 0 && messageIsSeen){
			updateMessageStatus(mChatSessionId);
		}
	}

	/**
	 * Pairs with the registration in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(broadcastReceiver_service_to_frangment);
		log("Conversation Page:  onDestroy called");
	}

    /**
     * GiftFragment gets the session details. Its selection callback sends the gift from this
     * fragment and flags send_gift in the arguments for onViewCreated.
     */
    private void openGiftPage(){
		GiftFragment giftFragment = GiftFragment.newInstance(friendUid, mChatSessionId, mLastMessageId, name);
		giftFragment.setGiftSelectionHandler(new OnGiftSelectListener() {
			@Override
			public void onGiftSelect(GiftItem giftItem) {
				log("Conversation page: onGiftSelect");
				sendGift(giftItem.getGiftId(), new OnTaskComplete() {
					@Override
					public void onSuccess(boolean completed) {}
				});
				bundle.putBoolean("send_gift", true);
			}
		});
		ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, giftFragment);
    }

	/**
	 * The camera result is read back from capturedImagePath under request code 2. If that path is
	 * null on return, the exception is caught in onActivityResult, nothing is sent and the failure
	 * toast shows.
	 */
	private void takeImageFromCamera() {
		if(isPermissionAllowed(AppConstant.PERMISSION_CODE_CAMERA_AND_STORAGE)) {
			capturedImagePath = ViewUtils.takeImageFromCamera(this, 2);
		} else {
			TaskUtils.checkAndApplyPermission(ownerActivity, AppConstant.PERMISSION_CODE_CAMERA_AND_STORAGE);
		}
	}

	/**
	 * Request code 1 matches the gallery branch in getTakenImagePath. Without permission it only
	 * asks for it, so the user has to tap again after granting.
	 */
	private void takeImageFromGallery() {
		if(isPermissionAllowed(AppConstant.PERMISSION_CODE_STORAGE)) {
			ViewUtils.takeImageFromGallery(this, getString(R.string.chose_gallery_photo), 1);
		} else {
			TaskUtils.checkAndApplyPermission(ownerActivity, AppConstant.PERMISSION_CODE_STORAGE);
		}
	}

	/**
	 * Thin wrapper so both pickers check permission the same way against ownerActivity.
	 */
	private boolean isPermissionAllowed(int requestCode){
		return TaskUtils.isPermissionAllowed(ownerActivity, requestCode);
	}

	/**
	 * Cancelled or failed picks are ignored. Otherwise the path is resolved, compressed and passed
	 * to saveMediaToDb, which shows a preview before sending; any exception on the way shows the
	 * failure toast instead.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("Conversation page: OnActivityResult conversation called");
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		try {
			String compressedImage;
			String imagePath = getTakenImagePath(requestCode, data);
			compressedImage = ImageCompresser.compressImage(ownerActivity, imagePath);
			log("Conversation page: onActivityResult imagePath =" + compressedImage);
			saveMediaToDb(compressedImage, "", "", Message.MESSAGE_CONTENT_TYPE.IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ownerActivity, getString(R.string.image_send_failed), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Request code 1 resolves the gallery Uri through FileUtils.getPath. Code 2 returns the camera
	 * file set by takeImageFromCamera, and any other code, or a gallery result without data,
	 * returns null.
	 */
	private String getTakenImagePath(int requestCode, Intent data){
		String imagePath = null;
		if(requestCode == 1){
			if(data != null && data.getData() != null){
				Uri uri = data.getData();
				log("Conversation page: onActivityResult getTakenImagePath =" + FileUtils.getPath(ownerActivity, uri));
				imagePath = FileUtils.getPath(ownerActivity, uri);
			}
		}
		else if(requestCode == 2){
			log("Conversation page: onActivityResult capturedImagePath =" + capturedImagePath.toString());
			imagePath = capturedImagePath.toString();
		}
		return imagePath;
	}

	/**
	 * Showing a view also requests focus, which the focus listeners in onViewCreated need in order
	 * to hide the view when focus moves away.
	 */
	private void setVisibility(View view, int visibility) {
		view.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			view.requestFocus();
		}
	}

	/**
	 * Tries the cheapest source first: an existing chat session opens the chat page; cached full
	 * user JSON or a cached friend profile opens the profile card; otherwise GetFriendsInfoTask
	 * loads the profile and calls initializeChat when it arrives.
	 */
	private void getUserDetailAndInitializeChat(String email) {
		boolean isUserExist = DBRequestHandler.isUserExistInChatTable(email);
		log("getUserDetailAndInitializeChat " +isUserExist);
		if (isUserExist) {
			initiateChatWith(DBRequestHandler.getChatSessionBy(email), null);
		}
		else if(DBRequestHandler.isUserExistInDbWithFullInfo(email)) {
			log("isUserExistInDbWithFullInfo isUserExistInDbWithFullInfo" + email);
			String json = DBRequestHandler.getUserById(email).getUserJson();
			FriendDetailsResponse friendDetailsResponse = new FriendDetailsResponse();
			friendDetailsResponse.setJSON(json);
			initializeChat(TaskUtils.getUserFromFriendDetailResponse(friendDetailsResponse));
		}
		else if(DBRequestHandler.isFriendProfileLoaded(email)){
			initializeChat(TaskUtils.getUserFromFriendUserProfileResponse(
					DBRequestHandler.getFriendProfile(email)));
		}
		else {
			//we don;t have information of this email in db, load from server
			new GetFriendsInfoTask(ownerActivity, email, false, false).execute(email);
		}
	}

	/**
	 * Copies the session into the fields; commas in the name become spaces, so "Ann,Lee" shows as
	 * "Ann Lee". argument is non-null only when called from handleBundleData's first branch, which
	 * may carry a gift id.
	 */
	private void initiateChatWith(ChatSession chatSession, @Nullable Bundle argument) {
		friendUid = chatSession.getMemberId();
		mChatSessionId = chatSession.getId();
		mLastMessageId = "" + chatSession.getLastMsgId();
		name = (chatSession.getName()).replace(',', ' ');
		log("initiateChatWith friendUid= " + friendUid + " mChatSessionId= " + mChatSessionId
				+ " mLastMessageId= " + mLastMessageId + " name= " + name
				+ " chatSession.getName()= " +  chatSession.getName());
		showWarningTextInConversation(DBRequestHandler.getFriendProfile(friendUid));
		setActionBarTitle();
		initializeOrUpdateView(CHAT_VIEW);
		if(argument != null){
			log("initiateChatWith Xtra from gift page: " + argument.getInt("gid"));
			sendGift(argument.getInt("gid"), new OnTaskComplete() {
				@Override
				public void onSuccess(boolean completed) {
					// Removing gid from the arguments keeps a later run of handleBundleData from
					// sending the same gift again.
					if(completed) getArguments().remove("gid");
				}
			});
			log("initiateChatWith Xtra after set: " + argument.getInt("gid"));
		}
		// Only an existing session is announced, loaded and, when visible, reported to the server
		// with status 2.
		if (mChatSessionId >= 0) {
			sendBroadcastToHome();
			fetchDataBaseAndUpdateView();
			if (getUserVisibleHint()){
				updateMessageStatus(mChatSessionId, 2);
			}
		}
	}

	/**
	 * Dims the whole fragment to ALPHA_DIM_VALUE and disables send, emoji and add while a chat
	 * session is being created; enableChatting undoes all three.
	 */
	private void disableChatting() {
		sendButton.setEnabled(false);
		fragmentView.setAlpha(ALPHA_DIM_VALUE);
		fragmentView.findViewById(R.id.buttonChattingEmoji).setEnabled(false);
		fragmentView.findViewById(R.id.buttonChattingAdd).setEnabled(false);
	}

	/**
	 * Shows only the first cupid prompt and its help text; the input controls keep their state.
	 */
	private void disableChattingForLoveGuru(){
		iv1stCupid.setVisibility(View.VISIBLE);
		tv1stCupidHelpText.setVisibility(View.VISIBLE);
	}

	/**
	 * The name is wrapped in doubled single quotes in the confirmation text; only the yes button
	 * starts BlockUserTask.
	 */
	private void openBlockAlert(String name) {
		String alertMessage =  getString(R.string.block_user_confirmation) + "''"+ name + "''?";
		FcsDialogHandler.showDialog(ownerActivity, null, alertMessage, getString(R.string.yes),
				new DialogButtonListener() {
                    @Override
                    public void onDialogButtonClick() {
						new BlockUserTask(ownerActivity, friendUid).execute();
					}
                }, getString(R.string.no), null);
	}

	/**
	 * Also records this session as active and removes its stored push notifications. It runs after
	 * failed session creation too, when mChatSessionId may still be -1.
	 */
	private void enableChatting() {
		log("enableChatting mChatSessionId=" + mChatSessionId);
		fragmentView.setAlpha(ALPHA_OPAQUE_VALUE);
		//set active chat session id
		UserPreferences.setActiveChatSessionId(ownerActivity, mChatSessionId);
		//remove push notification for given chat session id
		DBRequestHandler.removePushNotification(mChatSessionId);
		sendButton.setEnabled(true);
		fragmentView.findViewById(R.id.buttonChattingEmoji).setEnabled(true);
		fragmentView.findViewById(R.id.buttonChattingAdd).setEnabled(true);
	}

	/**
	 * Replaces the list only when dbHasNewMessage says the count changed, then scrolls to the last
	 * item. chattingRecyclerView is set only once the chat page is inflated; before that the
	 * scroll throws NullPointerException, which is caught.
	 */
	private void fetchDataBaseAndUpdateView(){
		List<Message> tMessageList = DBRequestHandler.getMessageList(mChatSessionId);
		if (dbHasNewMessage(tMessageList)) {
			messageList.clear();
			messageList.addAll(tMessageList);
			// Nearby message first, then common interest, else empty: with nearbyMessage "Hi" and
			// commonInterestMessage "Music", "Hi" is set.
			Message.setCommonMessage(nearbyMessage.length() > 0 ? nearbyMessage : commonInterestMessage.length() > 0 ? commonInterestMessage : "");
			if (recyclerAdapter != null) {
				recyclerAdapter.notifyDataSetChanged();
			}
		}
		try {
			if (messageList.size() > 0) {
				chattingRecyclerView.scrollToPosition(messageList.size() - 1);
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike fetchDataBaseAndUpdateView, replaces the list unconditionally, even with an empty
	 * result, does not scroll, and swallows every exception.
	 */
	private void UpdateView() {
		List<Message> tempMessageList = DBRequestHandler.getMessageList(mChatSessionId);
		try {
			setActionBarTitle();
			messageList.clear();
			messageList.addAll(tempMessageList);
			Message.setCommonMessage(nearbyMessage.length() > 0 ? nearbyMessage : commonInterestMessage.length() > 0 ? commonInterestMessage : "");
			if (recyclerAdapter != null) {
				recyclerAdapter.notifyDataSetChanged();
			}
		} catch (Exception ignored) {}
	}

	/**
	 * onCreate reads back only the session id and last message id.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBundle("mValues", bundle);
		savedInstanceState.putInt("mChatSessionId", mChatSessionId);
		savedInstanceState.putString("mLastMessageId", mLastMessageId);
		log("Conversation page: onSaveInstanceState ");
	}

	/**
	 * Shows the profile card, not the message list. The warning text comes from the cached friend
	 * profile for friendUid.
	 */
	private void initializeChat(User user) {
		log("initializeChat ChatSession friendInfo= ");
		setDataFrom(user);
		showWarningTextInConversation(DBRequestHandler.getFriendProfile(friendUid));
		initializeOrUpdateView(PERSON_VIEW);
	}

	/**
	 * friendqRc always takes the user's email, while friendUid keeps an earlier value. A cached
	 * profile's photo token replaces the user's; otherwise a profile with "null" JSON is inserted
	 * when token and name are both present. A null user stops at the first call and the exception
	 * is caught.
	 */
	private void setDataFrom(User user) {
		try {
			imageToken = user.getPhotoToken();
			name = user.getNickName();
			friendUid = TaskUtils.isNotEmpty(friendUid) ? friendUid : user.getEmail();
			friendqRc = user.getEmail();
			age = ""+user.getAge();
			gender = user.getGender();
			user.getIntestIn();
			//Insert user information here
			if(DBRequestHandler.isFriendProfileInserted(friendUid)) {
				imageToken = DBRequestHandler.getFriendProfilePToken(friendUid);
			}
			else if (TaskUtils.isNotEmpty(imageToken) && TaskUtils.isNotEmpty(name)) {
				DBRequestHandler.insertFriendProfile(friendUid, name, imageToken, "null",
						TaskUtils.getCurrentSystemTime());
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * CHAT_VIEW only swaps the layout. PERSON_VIEW fills the card: gender "M" gives the boy icon
	 * and anything else, including empty, the girl icon. The cupid gate applies only to a male
	 * user facing a female friend, with Love Guru enabled and the first cupid not yet shown.
	 */
	private void initializeOrUpdateView(int viewType) {
		if(viewType == CHAT_VIEW){
			addViewToPage(CHAT_VIEW);
		}
		else if(viewType == PERSON_VIEW) {
			View view = addViewToPage(PERSON_VIEW);
			log("initializeOrUpdateView viewType=PERSON_VIEW " + viewType);
			((TextView) view.findViewById(R.id.textViewChattingName)).setText(name + ", ");
			setUpActionBar();
			((TextView) view.findViewById(R.id.textViewChattingAge)).setText(age);
			((TextView) view.findViewById(R.id.textViewChattingInterest)).setText("Interested in both" + interestedIn);
			((ImageView) view.findViewById(R.id.imageViewGenderChatting)).setImageResource
					(gender.equals("M") ? R.drawable.sex_boy:R.drawable.sex_girl);
			ImageView ivProPic = (ImageView) view.findViewById(R.id.imageViewChattingProPic);
			imageLoader = new FcsImageLoader();
			imageLoader.displayImage(ownerActivity,
					ServerRequestHandler.getPictureLink(imageToken), ivProPic);
			if(UserPreferences.isLoveGuruEnabled(ownerActivity) && TaskUtils.isLoggedInUserMale(ownerActivity)
					&& gender.equalsIgnoreCase("F") && !is_1st_cupid_shown) {
				disableChattingForLoveGuru();
				addCupid1ClickListener(iv1stCupid);
			}
			else {
				enableChatting();
				iv1stCupid.setVisibility(View.GONE);
				tv1stCupidHelpText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Mirrors by the logged-in user's gender: a male user needs a female friend, and any other
	 * user needs a male friend. When the gender is unknown, it is read from the cached profile or
	 * fetched by GetFriendsInfoTask, whose flags continue the same check.
	 */
	private void show_2nd_cupid() {
		if(TaskUtils.isLoggedInUserMale(ownerActivity)) {
			if(TaskUtils.isEmpty(gender)) {
				if(DBRequestHandler.isFriendProfileLoaded(friendUid)) {
					gender = DBRequestHandler.getFriendProfile(friendUid).getGender();
					if(gender.equalsIgnoreCase("F")) {
						load_2nd_cupid();
					}
				}
				else {
					new GetFriendsInfoTask(ownerActivity, friendUid, false, true).execute(friendUid);
				}
			}
			else if (gender.equalsIgnoreCase("F")) {
				load_2nd_cupid();
			}
		}
		else {
			if(TaskUtils.isEmpty(gender)) {
				if(DBRequestHandler.isFriendProfileLoaded(friendUid)) {
					gender = DBRequestHandler.getFriendProfile(friendUid).getGender();
					if(gender.equalsIgnoreCase("M")) {
						load_2nd_cupid_for_female();
					}
				}
				else {
					new GetFriendsInfoTask(ownerActivity, friendUid, true, false).execute(friendUid);
				}
			}
			else if (gender.equalsIgnoreCase("M")){
				load_2nd_cupid_for_female();
			}
		}
	}

	/**
	 * Fires only when the single message in the list was sent by the logged-in user, matched on
	 * their QR code, and asks for a topic with an empty intro.
	 */
	private void load_2nd_cupid() {
		if(messageList.size() == 1 && messageList.get(0).getUid().equals(UserPreferences.getQrCode(ownerActivity))) {
			getLoveguruTopicResponseTask task = new getLoveguruTopicResponseTask(ownerActivity, friendUid, "");
			task.execute();
		}
	}

	/**
	 * Fires only when every message came from the friend. It picks one random suggestion and one
	 * random reply; "%1%" in the suggestion becomes name, so "Say hi to %1%" with name Ann becomes
	 * "Say hi to Ann".
	 */
	private void load_2nd_cupid_for_female() {
		try {
			if(messageList.size() > 0) {
				boolean allFromFriend = true;
                for (Message temp : messageList) {
                    if (!temp.getUid().equals(friendUid)) {
                        allFromFriend = false;
                        break;
                    }
                }

				if(allFromFriend) {
					String[] sugg = (getResources().getStringArray(R.array.female_cupid));
					String[] replies = (getResources().getStringArray(R.array.female_cupid_reply));
					Random random = new Random();
					int index = random.nextInt(replies.length);
					String helpText = (sugg[random.nextInt(sugg.length)]);
					helpText = helpText.replace("%1%", name);
					// Character.toChars is needed because 0x1F604 lies above 0xFFFF and takes two
					// UTF-16 chars. The literal text "0x1f604" in the reply is replaced by that
					// character.
					String cupid_message = new String(Character.toChars(0x1F604));
					show_love_guru_alert_dialog_for_female(replies[index].
							replace("0x1f604", cupid_message), helpText);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps, so one of its three buttons must be
	 * used. OK sends the reply with the male flag false, and exceptions while building it are
	 * swallowed.
	 */
	private void show_love_guru_alert_dialog_for_female(String msg, String helpText) {
		try {
			final String cupid_msg = msg;
			AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity, R.style.DialogStyle);
			builder.setCancelable(false);
			LayoutInflater layoutInflater = ownerActivity.getLayoutInflater();
			View view =  layoutInflater.inflate(R.layout.custom_conversation_page_alert_dialog, null);
			((TextView)view.findViewById(R.id.txt_help)).setText(helpText);
			((EmojiconTextView) view.findViewById(R.id.tv_message)).setText(cupid_msg);
			((Button)view.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dialog_cupid_sugg != null ) {
						dialog_cupid_sugg.cancel();
						dialog_cupid_sugg = null;
						sendMessageFromLoveGuru(cupid_msg, false);
					}
				}
			});

			((Button)view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dialog_cupid_sugg != null ) {
						dialog_cupid_sugg.cancel();
						dialog_cupid_sugg = null;
					}
				}
			});

			((Button)view.findViewById(R.id.btn_dissable_loveGuru)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dialog_cupid_sugg != null ) {
						dialog_cupid_sugg.cancel();
						dialog_cupid_sugg = null;
						openSettingsFragment();
					}
				}
			});
			builder.setView(view);
			dialog_cupid_sugg = builder.create();
			// The transparent window background leaves the custom layout to draw the dialog's
			// shape.
			dialog_cupid_sugg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog_cupid_sugg.show();
		}
		catch(Exception e){

		}
	}

	private void openSettingsFragment() {
		SettingsFragment settingsFragment = new SettingsFragment();
		ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, settingsFragment);
	}

	/**
	 * Tapping the first cupid lifts the gate, switches to the chat page and starts the intro
	 * fetch, which chains to the topic fetch and then the suggestion dialog.
	 */
	private void addCupid1ClickListener(ImageView cupid) {
		cupid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				is_1st_cupid_shown = true;
				iv1stCupid.setVisibility(View.GONE);
				tv1stCupidHelpText.setVisibility(View.GONE);
				enableChatting();
				addViewToPage(CHAT_VIEW);
				getLoveguruInfoResponseTask task =  new getLoveguruInfoResponseTask(ownerActivity, friendUid);
				task.execute();
			}
		});
	}

	/**
	 * The same three-button dialog as the female version, but OK sends with the male flag true.
	 * Cancel redraws the profile card; since is_1st_cupid_shown is then true, that redraw enables
	 * chatting instead of showing the cupid again.
	 */
	private void show_love_guru_alert_dialog(String msg) {
		try{
			final String cupid_msg = msg;
			AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity, R.style.DialogStyle);
			builder.setCancelable(false);
			LayoutInflater layoutInflater = ownerActivity.getLayoutInflater();
			View view =  layoutInflater.inflate(R.layout.custom_conversation_page_alert_dialog, null);
			((TextView)view.findViewById(R.id.txt_help)).setText(getString(R.string.conversation_tips_2_part_1)
					+ " " + name + getString(R.string.conversation_tips_2_part_2));
			((EmojiconTextView) view.findViewById(R.id.tv_message)).setText(msg);
			((Button)view.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog_cupid_sugg != null ) {
						dialog_cupid_sugg.cancel();
						dialog_cupid_sugg = null;
						sendMessageFromLoveGuru(cupid_msg, true);
					}
				}
			});

			((Button)view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dialog_cupid_sugg != null ) {
						dialog_cupid_sugg.cancel();
						dialog_cupid_sugg = null;
						if(is_1st_cupid_shown) {
							initializeOrUpdateView(PERSON_VIEW);
						}
					}
				}
			});

			((Button)view.findViewById(R.id.btn_dissable_loveGuru)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dialog_cupid_sugg != null ) {
						dialog_cupid_sugg.cancel();
						dialog_cupid_sugg = null;
						openSettingsFragment();
					}
				}
			});
			builder.setView(view);
			dialog_cupid_sugg = builder.create();
			dialog_cupid_sugg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog_cupid_sugg.show();
		}
		catch(Exception e){}
	}

	private void start_love_guru_animation(ImageView imgView, TextView txtHelp){
		Animation cupid_move_animation = AnimationUtils.loadAnimation(ownerActivity, R.anim.cupid_move_left_to_right);
		cupid_move_animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				iv1stCupid.clearAnimation();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
        Animation text_move_animation = AnimationUtils.loadAnimation(ownerActivity, R.anim.cupid_text_move_right_to_left);
		text_move_animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				tv1stCupidHelpText.clearAnimation();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		imgView.startAnimation(cupid_move_animation);
		txtHelp.startAnimation(text_move_animation);
	}

	/**
	 * Replaces whatever layoutMain held. For CHAT_VIEW a new adapter is built over messageList,
	 * receiving name and mChatSessionId as they are at this call.
	 */
	private View addViewToPage(int viewType) {
		CURRENT_VIEW = viewType;
		LayoutInflater inflater = LayoutInflater.from(ownerActivity);
		View view = inflater.inflate(viewType==PERSON_VIEW ?
				R.layout.fragment_conversation_page_1 : R.layout.fragment_conversation_page_2, layoutMain, false);
		layoutMain.removeAllViews();
		layoutMain.addView(view);
		if(CURRENT_VIEW == CHAT_VIEW) {
			chattingRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerViewChatting);
			recyclerAdapter = new ConversationRecyclerAdapter(ownerActivity, messageList, name, mChatSessionId);
			final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ownerActivity);
			// Stacking from the end keeps a short conversation at the bottom of the list, next to
			// the input box.
			linearLayoutManager.setStackFromEnd(true);
			linearLayoutManager.setReverseLayout(false);
			chattingRecyclerView.setHasFixedSize(false);
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			chattingRecyclerView.setLayoutManager(linearLayoutManager);
			chattingRecyclerView.setAdapter(recyclerAdapter);
		}
		setActionBarTitle();
		return view;
	}

	/**
	 * While the friend's gender is unknown and not cached, this returns "M" and starts a profile
	 * fetch that only stores the profile, so later calls read the gender from the cache.
	 */
	private String getOtherUserGender() {
		if (TaskUtils.isEmpty(gender)) {
			if(DBRequestHandler.isFriendProfileLoaded(friendUid)) {
				gender = DBRequestHandler.getFriendProfile(friendUid).getGender();
				return gender;
			}
			else {
				GetFriendsInfoTask task = new GetFriendsInfoTask(ownerActivity, friendUid, false,
						false, true);
				task.execute(friendUid);
				return "M"; // fallback while the profile is loaded
			}
		} else {
			return gender;
		}
	}

	/**
	 * canSendMessage is given the friend's gender, which may be the interim "M". Without a
	 * session, the text is sent in the creation callback; DeleteNewRegUser runs at once in both
	 * cases, before that callback.
	 */
	protected void sendMessage(final String chatText) {
		if (!TaskUtils.canSendMessage(ownerActivity, getOtherUserGender())) return;
		if (mChatSessionId < 0) {
			if (CURRENT_VIEW != CHAT_VIEW) {
				addViewToPage(CHAT_VIEW);
			}
			createChatSession(new OnChatSessionCreate() {
				@Override
				public void sendMessage(int tempChatSessionId) {
					TaskUtils.sendMessage(ownerActivity, tempChatSessionId, chatText);
					fetchDataBaseAndUpdateView();
				}
			});
		} else {
			TaskUtils.sendMessage(ownerActivity, mChatSessionId, chatText);
			fetchDataBaseAndUpdateView();
		}
		DBRequestHandler.DeleteNewRegUser(friendUid);
	}

	/**
	 * Same path as sendMessage, but forwards the male Love Guru flag to
	 * TaskUtils.sendMessageFromLoveGuru.
	 */
	protected void sendMessageFromLoveGuru(final String chatText, final boolean isFromMaleLoveGuru) {
		if (!TaskUtils.canSendMessage(ownerActivity, getOtherUserGender())) return;
		if (mChatSessionId < 0) {
			if (CURRENT_VIEW != CHAT_VIEW) {
				addViewToPage(CHAT_VIEW);
			}
			createChatSession(new OnChatSessionCreate() {
				@Override
				public void sendMessage(int tempChatSessionId) {
					TaskUtils.sendMessageFromLoveGuru(ownerActivity, tempChatSessionId, chatText, isFromMaleLoveGuru);
					fetchDataBaseAndUpdateView();
				}
			});
		} else {
			TaskUtils.sendMessageFromLoveGuru(ownerActivity, mChatSessionId, chatText, isFromMaleLoveGuru);
			fetchDataBaseAndUpdateView();
		}
		DBRequestHandler.DeleteNewRegUser(friendUid);
	}

	/**
	 * Shows a preview dialog first, and sending happens only on OK, where the send permission is
	 * checked again. Empty content only shows the failure toast; the list is reloaded for IMAGE
	 * and DRAWING content.
	 */
	protected void saveMediaToDb(final String content, final String drawKeyword,
								 final String drawnLanguage, final Message.MESSAGE_CONTENT_TYPE contentType) {
		if (TaskUtils.isEmpty(content)) {
			Toast.makeText(ownerActivity, getString(R.string.image_send_failed), Toast.LENGTH_LONG).show();
			return;
		}
		if (CURRENT_VIEW != CHAT_VIEW) {
			addViewToPage(CHAT_VIEW);
			log("saveMediaToDb addViewToPage");
		}
		setVisibility(layoutSendItem, View.GONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity, R.style.DialogStyle);
		builder.setCancelable(true);
		LayoutInflater layoutInflater = ownerActivity.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.custom_dialog_imageview_layout, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_dialog_imgView);
		ViewUtils.setImageToImageView(ownerActivity, imageView, content);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (!TaskUtils.canSendMessage(ownerActivity, getOtherUserGender())) {
					return;
				}
				if(mChatSessionId < 0) {
					createChatSession(new OnChatSessionCreate() {
						@Override
						public void sendMessage(int tempChatSessionId) {
							TaskUtils.sendMediaContent(ownerActivity, tempChatSessionId, content, drawKeyword,
									drawnLanguage, contentType);
							if(contentType == Message.MESSAGE_CONTENT_TYPE.IMAGE
									|| contentType == Message.MESSAGE_CONTENT_TYPE.DRAWING) {
								fetchDataBaseAndUpdateView();
							}
						}
					});
				}
				else {
					TaskUtils.sendMediaContent(ownerActivity, mChatSessionId, content, drawKeyword,
							drawnLanguage, contentType);
					if(contentType == Message.MESSAGE_CONTENT_TYPE.IMAGE
							|| contentType == Message.MESSAGE_CONTENT_TYPE.DRAWING) {
						fetchDataBaseAndUpdateView();
					}
				}
				DBRequestHandler.DeleteNewRegUser(friendUid);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setTitle(R.string.select_image);
		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Ids of 0 or less return without calling onTaskComplete. A gift without a cached image token
	 * shows a toast; onSuccess is only ever called with true, after TaskUtils.sendGift.
	 */
	protected void sendGift(int giftId, final OnTaskComplete onTaskComplete) {
		if (giftId <= 0) return;

		final String giftImageToken = DBRequestHandler.getGiftImageToken(giftId);
		if (TaskUtils.isEmpty(giftImageToken)) {
			Toast.makeText(ownerActivity, getString(R.string.gift_send_failed), Toast.LENGTH_LONG).show();
			return;
		}
		if (CURRENT_VIEW != CHAT_VIEW)
			addViewToPage(CHAT_VIEW);
		if(mChatSessionId < 0) {
			createChatSession(new OnChatSessionCreate() {
				@Override
				public void sendMessage(int tempChatSessionId) {
					TaskUtils.sendGift(ownerActivity, tempChatSessionId, giftImageToken);
					onTaskComplete.onSuccess(true);
				}
			});
		}
		else {
			TaskUtils.sendGift(ownerActivity, mChatSessionId, giftImageToken);
			onTaskComplete.onSuccess(true);
		}
	}

	/**
	 * Requests a session of type 3 for friendUid and disables the input until
	 * CreateChatSessionTask re-enables it.
	 */
	private void createChatSession(OnChatSessionCreate onChatSessionCreate) {
		log("createChatSession name="+name + ", friendUid="+ friendUid);
		Log.d("ROBIN","Chat Session from robin");

		CreateChatSessionTask createChatSessionTask = new CreateChatSessionTask(ownerActivity,
				name, friendUid, 3, onChatSessionCreate);
		createChatSessionTask.execute();
		disableChatting();
	}

	/**
	 * Runs only when the session has a last message id above 0, and marks messages seen against
	 * the logged-in user's QR code, here and on the server.
	 */
	private void updateMessageStatus(int csid, Integer messageStatus) {
		if(DBRequestHandler.getLastMessageId(csid) > 0) {
			DBRequestHandler.updateMessageStatusesToSeen(csid, LoggedInUser.getInstance().getUserQRCode());
			new UpdateMessageStatusTask(ownerActivity, DBRequestHandler.getLastMessageId(csid), csid, messageStatus).execute();
			TaskUtils.sendMessageUpdatedBroadcast(ownerActivity.getApplicationContext());
		}
	}

	/**
	 * Local-only variant: marks the messages currently in messageList seen and sends both the app
	 * broadcast and updateIntent, with no server update.
	 */
	private void updateMessageStatus(int csid) {
		if(DBRequestHandler.getLastMessageId(csid) > 0) {
			DBRequestHandler.updateMessageStatusesToSeen(messageList);
			TaskUtils.sendMessageUpdatedBroadcast(ownerActivity.getApplicationContext());
			ownerActivity.sendBroadcast(updateIntent);
		}
	}

	/**
	 * Reports this screen to the host activity under the name "chatting_fragment".
	 */
	@Override
	public void setFragmentName(){
		activityCallbacks.onFragmentSelected("chatting_fragment");
	}

	private void setFriendInterest(String response) {
	}

	private void getFriendCommonInterest(String friendId) {
		log("getFriendCommonInterest friendUid="+friendId);
		FrenInterestTask frenInterestTask = new FrenInterestTask(ownerActivity, friendId, 1);
		frenInterestTask.execute();
	}
	
	private void openDrawingPage(String drawItemName, String language) {
		log("drawItemName= " + drawItemName + " lan= " + language);
		FcsFragment fragment = DrawFragment.newInstance(drawItemName, language, friendUid);
		ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, fragment);
	}

	public void updateDrawing(File selectedFile){
		log("onDrawingSelectedListener file.getAbsolutePath()= " + selectedFile.getAbsolutePath());
	}

	/**
	 * Inserts the chosen emoji into chatEditText.
	 */
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(chatEditText, emojicon);
	}

	/**
	 * Deletes from chatEditText as a backspace would.
	 */
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(chatEditText);
	}

	/**
	 * Sends the block request in the background. After it returns, the isAdded check keeps a
	 * detached fragment from touching resources; the block is then stored locally and a toast
	 * shown without inspecting the response.
	 */
	class BlockUserTask extends CustomAsyncTask<String, Void, JSONObject> {
		Context mContext;
		String friendId;
		public BlockUserTask(Context context, String fId){
			super(context);
			this.mContext = context;
			friendId = fId;
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			return ServerRequestHandler.blockUser(UserPreferences.getToken(mContext), friendId);
		}
		@Override
		protected void onPostExecute(JSONObject response) {
			if(!isAdded()){
				return;
			}
			super.onPostExecute(response);
			DBRequestHandler.insertBlockUser(friendUid);
			Toast.makeText(ownerActivity,getResources().getText(R.string.block_friend_message), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Inserts or updates the local session row with last message id 0, an empty unread text, the
	 * current time and the friend's photo token.
	 */
	private void updateInfoToLocalDb(int csid, String name, String friendUid, int chatSessionType){
		ChatSession chatSession = new ChatSession();
		chatSession.setId(csid);
		chatSession.setName(name);
		chatSession.setMemberId(friendUid);
		chatSession.setLastMsgId(0);
		chatSession.setLastUnreadMsg("");
		chatSession.setCsToken(imageToken);
		chatSession.setTime(""+ TaskUtils.getCurrentSystemTime());
		if(DBRequestHandler.isChatSessionExist(csid)) {
			DBRequestHandler.updateChatSessionData(chatSession);
		}
		else {
			DBRequestHandler.insertChatSessionData(chatSession);
		}
	}

	public interface onDrawSelect {
		void onDrawSelectListener(File file);
	}

	class GetFriendDetailTask extends CustomAsyncTask<String, Void, FriendDetailsResponse> {
		Context mContext;
		String fuid;
		public GetFriendDetailTask(Context context, String friendUid) {
			super(context);
			this.mContext = context;
			this.fuid = friendUid;
			log("GetFriendDetailTask "+ fuid);
		}

		@Override
		protected FriendDetailsResponse doInBackground(String... params) {
			Log.d("Caseyss", "friend:    "+fuid);
			return ServerRequestHandler.getFriendDetails(UserPreferences.getToken(mContext), fuid);
		}

		@Override
		protected void onPostExecute(FriendDetailsResponse response) {
			super.onPostExecute(response);
			if(response.getResult() != 1) return;
			log("GetFriendDetailTask onPostExecute "+ response.getResult());
			//Insert in db
			DBRequestHandler.insertUser(fuid, response.getNickname(), response.getPicture(), response.getJSON());
			User user = TaskUtils.getUserFromFriendDetailResponse(response);
			log("GetFriendDetailTask onPostExecute "+ user.getNickName());
			log("GetFriendDetailTask onPostExecute getUserJson= "+ user.getUserJson());

			initializeChat(user);
		}
	}

	class FrenInterestTask extends CustomAsyncTask<String, Void ,GetFriendInterestResponse> {
		Context mContext ;
		String mFriendId;
		int mCommon;
		public FrenInterestTask(Context context, String friendUid, int common){
			super(context);
			this.mContext  = context;
			this.mFriendId = friendUid;
			this.mCommon = common;
		}
		@Override
		protected GetFriendInterestResponse doInBackground(String... params) {
			return ServerRequestHandler.getFrenInterest(UserPreferences.getToken(mContext), mFriendId,mCommon);
		}
		@Override
		protected void onPostExecute(GetFriendInterestResponse response) {
			super.onPostExecute(response);
			log("getFriendCommonInterest response result= " + response.getResult());
			if(response.getResult() == 1) {
				log("getFriendCommonInterest response getInterests="+ response.getInterests());
				setFriendInterest(response.getInterests());
			}
			else {
				setFriendInterest(null);
			}
		}
	}

	/**
	 * Sends the last message id, session id and status to the server; the result is only logged,
	 * and a null response is tolerated.
	 */
	class UpdateMessageStatusTask extends CustomAsyncTask<String, Void, UpdateLastMessageStatusResponse> {
		Context mContext ;
		int messageStatus, csId;
		long msgId;
		public UpdateMessageStatusTask(Context context, long tMMsgId, int tCsId, int tMessageStatus){
			super(context);
			this.mContext  = context;
			msgId = tMMsgId;
			csId = tCsId;
			messageStatus = tMessageStatus;
		}
		@Override
		protected UpdateLastMessageStatusResponse doInBackground(String... params) {
			return ChatRequestHandler.updateMessageStatus(UserPreferences.getToken(mContext),
					msgId, csId, messageStatus);
		}
		@Override
		protected void onPostExecute(UpdateLastMessageStatusResponse response) {
			super.onPostExecute(response);
			if(response != null)
				log("Conversation UpdateMessageStatusTask msgId="+ msgId + ", csId="+ csId + ", result=" + response.getResult());
		}
	}

	class CreateChatSessionTask extends CustomAsyncTask<String, Void, CreateChatSessionResponse> {
		Context mContext;
		String subject;
		OnChatSessionCreate onChatSessionCreate;
		String uids;
		int chatSessionType;

		public CreateChatSessionTask(Context context, String chatName, String friendId, int chatSessionType,
									 OnChatSessionCreate onChatSessionCreate){
			super(context);
			this.mContext = context;
			this.subject = chatName;
			this.uids = friendId;
			this.chatSessionType = chatSessionType;
			this.onChatSessionCreate = onChatSessionCreate;
		}
		@Override
		protected CreateChatSessionResponse doInBackground(String... params) {
			return ChatRequestHandler.createChatSession(UserPreferences.getToken(mContext),subject, uids,chatSessionType);
		}
		@Override
		protected void onPostExecute(CreateChatSessionResponse response) {
			super.onPostExecute(response);

			// Any result other than 1 goes to ServerWarningResponseHandler, and the callback is
			// not run; chatting, disabled for the request, is enabled again.
			if(response.getResult() != 1) {
				log("createChatSession onPostExecute result=" + response.getResult() + ", uids=" + uids);
				ServerWarningResponseHandler.handleResult(mContext, response.getResult());
				enableChatting();
				return;
			}
			// Result 1 with no positive csid re-enables the input without running the callback, so
			// the pending message is not sent.
			if(response.getCsid() > 0){
				mChatSessionId = response.getCsid();
				enableChatting();
				updateInfoToLocalDb(mChatSessionId, subject, uids, chatSessionType);
				onChatSessionCreate.sendMessage(mChatSessionId);
			} else {
				enableChatting();
			}
		}
	}

	/**
	 * Fetches drawing keywords for one language key. Only result 1 changes keyList; any other
	 * result leaves the dialog's list as it was.
	 */
	class GetKeywordTask extends CustomAsyncTask<String, Void, SelectKeywordResponse> {

		Context mContext;
		String language;
		public GetKeywordTask(Context context, String lang){
				super(context);
				mContext = context;
				language = lang;
				log("Get key word Task language="+ language);
		}

		@Override
		protected SelectKeywordResponse doInBackground(String... params) {
			return ChatRequestHandler.getGameKeyword(UserPreferences.getToken(mContext), language);
		}

		@Override
		protected void onPostExecute(SelectKeywordResponse response) {
			super.onPostExecute(response);
			if(response.getResult() == 1) {
				log(response.printJSONArray());
				saveKeywordList(response);
			}
		}
	}

	/**
	 * Clears keyList before filling it, so earlier keywords go. An entry without "word" is skipped
	 * alone: [{"word":"cat"},{}] gives ["cat"].
	 */
	private void saveKeywordList(SelectKeywordResponse response){
		JSONArray  keywordList = response.getKeywordlist();
		keyList.clear();
		for(int i=0; i< keywordList.length();i++) {
			try {
				keyList.add(keywordList.getJSONObject(i).getString("word"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		keywordAdapter.notifyDataSetChanged();
		log(" keyList size = " + keyList.size());
	}

	/**
	 * The soft keyboard is hidden through the focused view's window token; with nothing focused
	 * this does nothing.
	 */
	private void hideKeyboard(){
		View view = ownerActivity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) ownerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Only while visible: turns on this fragment's options menu, shows the action bar and sets the
	 * title.
	 */
	private void setUpActionBar(){
		if(getUserVisibleHint()){
			setHasOptionsMenu(true);
			if(ownerActivity.getSupportActionBar() != null) {
				ownerActivity.getSupportActionBar().show();
				setActionBarTitle();
			}
		}
	}

	/**
	 * Called from many places because name is filled in asynchronously; a hidden fragment leaves
	 * the shared bar alone.
	 */
	private void setActionBarTitle(){

		if (getUserVisibleHint()) {
			try {
				if (ownerActivity.getSupportActionBar() != null) {
					ownerActivity.getSupportActionBar().setTitle(name);
				}
			} catch (NullPointerException e){
				e.printStackTrace();
			} catch (Exception e1){
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Inflates the chatting menu with the activity's inflater rather than the one passed in.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		ownerActivity.getMenuInflater().inflate(R.menu.chatting, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Profile returns true at once. Block runs only with a known friendUid, and the home check is
	 * a separate if outside the else-if chain; every other path falls through to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_profile) {
			ViewUtils.openFriendProfilePage(friendUid, ownerActivity, false);
			return true;
		}
		if (itemId == R.id.action_block) {
			if(friendUid.length() > 0) {
				openBlockAlert(name);
			}
		} else if (itemId == R.id.action_game) {
			openDrawingSelectDialog();
		} else if(itemId == R.id.action_report) {
			show_report_alert_dialog();
		} if (itemId == android.R.id.home) {
			ownerActivity.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The counter shows the current length as "n/100" after each edit. OK reports the complaint
	 * text, the user's QR code, friendUid, the session id and the current time.
	 */
	private void show_report_alert_dialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity, R.style.DialogStyle);
			builder.setCancelable(false);
			LayoutInflater layoutInflater = ownerActivity.getLayoutInflater();
			View view =  layoutInflater.inflate(R.layout.custom_alert_report_user, null);
			final TextView tv_count = (TextView) view.findViewById(R.id.tv_counter);
			final EditText editText = (EditText) view.findViewById(R.id.ed_report);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					tv_count.setText(Integer.toString(editText.getText().toString().length())+"/100");
				}
			});
			builder.setView(view);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String temp = TaskUtils.isEmpty(editText.getText().toString()) ? "" : editText.getText().toString();
					String uqrc = TaskUtils.getLoggedInUserQrc(ownerActivity);
					String cts = Long.toString(TaskUtils.getCurrentSystemTime());
					getReportAbuseResponseTask task = new getReportAbuseResponseTask(ownerActivity, uqrc, friendUid, mChatSessionId, temp, cts);
					task.execute();
					dialog.cancel();
				}
			});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		catch (Exception e){}
	}

	/**
	 * Uses the activity's sendBroadcast, not LocalBroadcastManager, so the local receiver in this
	 * class does not get it.
	 */
	public void sendBroadcastToHome() {
		ownerActivity.sendBroadcast(updateIntent);
	}

	/**
	 * Reloads messages only for intents carrying the "chat session message udpated" extra; the
	 * title is refreshed either way.
	 */
	@Override
	public void refreshFragmentView(Intent updateIntent){
		if(isValidPayload(updateIntent)) fetchDataBaseAndUpdateView();
		setActionBarTitle();
	}

	private boolean isValidPayload(Intent updateIntent){
		if(updateIntent==null) return false;
		return updateIntent.getExtras() != null && updateIntent.getExtras().
				containsKey("chat session message udpated");
	}

	/**
	 * Plain AsyncTask, unlike the CustomAsyncTask subclasses above. Results: 1 ends quietly, 7
	 * shows the already-reported dialog, and others show nothing.
	 */
	public class getReportAbuseResponseTask extends AsyncTask<Void, Void, ReportAbuseResponse> {
		Context context;
		String userQRC, accused_uid;
		int csid;
		String complaint, time;
		public getReportAbuseResponseTask(Context context, String qrCode, String subjectId, int csid, String message, String cts) {
			this.context = context;
			this.accused_uid = subjectId;
			this.csid = csid;
			this.complaint = message;
			this.time = cts;
			this.userQRC = qrCode;
		}

		@Override
		protected ReportAbuseResponse doInBackground(Void... params) {
			ReportAbuseResponse response = ServerRequestHandler.getReportAbuseResponse(UserPreferences.getToken(context), userQRC, accused_uid, csid, complaint, time);
			return response;
		}

		@Override
		protected void onPostExecute(ReportAbuseResponse response) {
			// Runs first for every result. The report flag makes the profile fetch only refresh
			// the cache and warning text, leaving the page as it is.
			GetFriendsInfoTask task = new GetFriendsInfoTask(ownerActivity, friendUid, false, false, true);
			task.execute(accused_uid);
			if(response.getResult() == 1) {
				return;
			}
			else if(response.getResult() == 7) {
				// On Lollipop and later the platform material alert theme is used; older versions
				// use the app's DialogStyle.
				AlertDialog.Builder builder;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
				} else {
					builder = new AlertDialog.Builder(ownerActivity, R.style.DialogStyle);
				}
				builder.setMessage(R.string.report_abuse_more_than_once)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			}
		}
	}

	/**
	 * On success "%1%" in the intro becomes the logged-in user's nickname, and a space is appended
	 * before chaining to the topic task. A failure shows the error dialog only when the friend's
	 * gender is "F".
	 */
	public class getLoveguruInfoResponseTask extends AsyncTask<Void, Void, IntroResponse> {
		Context context;
		String qRc  ="";
		public getLoveguruInfoResponseTask(Context context, String qRc) {
			this.context = context;
			this.qRc = qRc;
		}

		@Override
		protected IntroResponse doInBackground(Void... params) {
			IntroResponse response = ServerRequestHandler.
					getLoveguruInfoResponse(UserPreferences.getToken(context), qRc);
			return response;
		}

		@Override
		protected void onPostExecute(IntroResponse response) {
			super.onPostExecute(response);
			if(response.getResult() == 1) {
				String info = response.getMessage();
				info = info.replace("%1%", LoggedInUser.getInstance().getUserProfile(ownerActivity).getNickname());
				info += " ";
				getLoveguruTopicResponseTask task = new getLoveguruTopicResponseTask(context, friendUid, info);
				task.execute();
			}
			else if(gender.equalsIgnoreCase("F")) {
				show_love_guru_server_error_message();
			}
		}
	}

	/**
	 * Joins the trimmed intro and topic with a space and flattens tabs and newlines: "Hi Ann "
	 * with "Ask\tabout\nmusic" gives "Hi Ann Ask about music". The empty intro from load_2nd_cupid
	 * leaves a leading space.
	 */
	public class getLoveguruTopicResponseTask extends AsyncTask<Void, Void, TopicResponse> {
		Context context;
		String qRc, intro_msg;
		public getLoveguruTopicResponseTask(Context context, String qrc, String msg) {
			this.context = context;
			this.qRc = qrc;
			this.intro_msg = msg;
		}

		@Override
		protected TopicResponse doInBackground(Void... params) {
			TopicResponse response = ServerRequestHandler.getLoveguruTopicResponse(UserPreferences.getToken(context), qRc);
			return response;
		}

		@Override
		protected void onPostExecute(TopicResponse response) {
			super.onPostExecute(response);
			if(response.getResult() == 1) {
				String msg = intro_msg.trim()+" "+response.getTopic().trim();
				msg = msg.replace("\n", " ");
				msg = msg.replace("\t", " ");
				show_love_guru_alert_dialog(msg);
			}
			else if(gender.equalsIgnoreCase("F")) {
				show_love_guru_server_error_message();
			}
		}
	}

	/**
	 * When no messages exist yet, OK lifts the cupid gate and redraws the profile card, so
	 * chatting is enabled.
	 */
	private void show_love_guru_server_error_message() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity, R.style.DialogStyle);
			builder.setMessage(ownerActivity.getString(R.string.server_warning_default));
			builder.setPositiveButton(ownerActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					if (messageList.size() == 0) {
						is_1st_cupid_shown = true;
						initializeOrUpdateView(PERSON_VIEW);
					}
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Loads a friend profile from the server and caches it. The flags choose the follow-up: none
	 * opens the profile card, the female flag checks for a male friend, the male flag checks for a
	 * female friend, and the report flag only caches.
	 */
	private class GetFriendsInfoTask extends CustomAsyncTask<String, Void, GetFriendUserProfileResponse>{
		Context mContext;
		String frnd_uid;
		boolean is_from_female_love_guru, is_from_male_love_guru, is_from_report;
		/**
		 * The four-argument form leaves is_from_report false.
		 */
		public GetFriendsInfoTask(Context context, String f_uid, boolean is_from_fll, boolean is_from_mll){
			super(context);
			this.mContext = context;
			frnd_uid = f_uid;
			is_from_female_love_guru = is_from_fll;
			is_from_male_love_guru = is_from_mll;
			is_from_report = false;
		}

		public GetFriendsInfoTask(Context context, String f_uid, boolean is_from_fll, boolean is_from_mll, boolean is_from_report){
			super(context);
			this.mContext = context;
			frnd_uid = f_uid;
			is_from_female_love_guru = is_from_fll;
			is_from_male_love_guru = is_from_mll;
			this.is_from_report = is_from_report;
		}

		@Override
		protected GetFriendUserProfileResponse doInBackground(String... friendId) {
			// The server is asked for the id passed to execute, while the database writes use
			// frnd_uid from the constructor.
			log(" doInBack GetUserProfileResponse = params[0] " + friendId[0]);
			return ServerRequestHandler.getFriendUserProfileResponse(UserPreferences.getToken(
					mContext), friendId[0]);
		}
		/**
		 * Only result 1 acts. The profile row is updated if it is loaded or inserted and added
		 * otherwise, then the flags pick the follow-up; exceptions are printed and dropped.
		 */
		@Override
		protected void onPostExecute(GetFriendUserProfileResponse response) {
			super.onPostExecute(response);
			try {
				if(response.getResult() == 1) {
					showWarningTextInConversation(response);
					if(DBRequestHandler.isFriendProfileLoaded(frnd_uid)) {
						DBRequestHandler.updateFriendProfile(frnd_uid, response.getNickname(),
								response.getPhotosection(), response.getJSON(),
								TaskUtils.getCurrentSystemTime());
					}
					else if(DBRequestHandler.isFriendProfileInserted(frnd_uid)) {
						DBRequestHandler.updateFriendProfile(frnd_uid, response.getNickname(),
								response.getPhotosection(), response.getJSON(),
								TaskUtils.getCurrentSystemTime());
					}
					else {
						DBRequestHandler.insertFriendProfile(frnd_uid, response.getNickname(),
								response.getPhotosection(), response.getJSON(),
								TaskUtils.getCurrentSystemTime());
					}
					User user = TaskUtils.getUserFromFriendUserProfileResponse(response);
					if(!is_from_report) {
						if (!is_from_female_love_guru && !is_from_male_love_guru) {
							initializeChat(user);
						} else {
							if (is_from_female_love_guru) {
								gender = user.getGender();
								if (gender.equalsIgnoreCase("M")) {
									load_2nd_cupid_for_female();
								}
							} else if (is_from_male_love_guru) {
								gender = user.getGender();
								if (gender.equalsIgnoreCase("F")) {
									load_2nd_cupid();
								}
							}
						}
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * "*number" in the warning string becomes the report count, so a count of 3 puts "3" there; a
	 * count of 0 or below hides the warning.
	 */
	private void showWarningTextInConversation(GetFriendUserProfileResponse response){
		int report_count = response.getReportCount();
		if (report_count > 0) {
			String warningMessage = ownerActivity.getString(R.string.suspicious_user_message);
			warningMessage = warningMessage.replace("*number", Integer.toString(report_count));
			mWarningText.setText(warningMessage);
			mWarningText.setVisibility(View.VISIBLE);
		} else {
			mWarningText.setVisibility(View.GONE);
		}
	}
}
