/*
 * Static helpers that screens call to switch fragments, show dialogs, load images and start
 * camera, gallery or settings intents. Fragment navigation casts the given Context to FcsActivity
 * and swaps fragments into content_frame for main screens or containerForOverlay for pop-ups,
 * tagging each with its class name so it can be found later. The subscription dialog lives in the
 * shared static aDialog, which its cancel and purchase buttons close and set to null. The
 * send-to-all-new-users dialog is held in another static field, so a repeat call while it is
 * showing does nothing. Image helpers either start intents whose results arrive in the caller's
 * onActivityResult, or hand loading to Picasso or FcsImageLoader.
 */
package com.lanronia.cinta.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.SkuDetails;
import com.cylerex.model.PurchaseAttemptDetail;
import com.lanronia.cinta.FcsApplication;
import com.lanronia.cinta.LauncherActivity;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.common.FcsActivity;
import com.lanronia.cinta.common.LastSyncUpdateAsyncTask;
import com.lanronia.cinta.dialogbox.DialogButtonListener;
import com.lanronia.cinta.dialogbox.FcsDialogHandler;
import com.lanronia.cinta.extras.CircleTransform;
import com.lanronia.cinta.inappbillingv3.InAppBillingConfig;
import com.lanronia.cinta.profile.ProfileEditPopUpFragment;
import com.lanronia.cinta.profile.friends.FriendsProfileFragment;
import com.lanronia.cinta.profile.me.MeProfileFragment;
import com.lanronia.cinta.proportionalimageviewer.FcsImageLoader;
import com.lanronia.cinta.signup.LoginActivity;
import com.lanronia.cinta.signup.SignupSecondActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class ViewUtils {
	/**
	 * String keys naming the app's screens; nothing in this class reads them, because its own
	 * fragment tags come from the fragment's class name instead.
	 */
	public static class FcsFragments {
        public static final String CHAT_LIST_FRAGMENT = "chat_list_fragment";
        public static final String FRIEND_PROFILE_FRAGMENT = "friends_profile";

        public static final String ME_PROFILE_FRAGMENT = "me_profile";
        public static final String ME_SHOUT_FRAGMENT = "me_shout";
        public static final String ME_SHOUT_EDIT_FRAGMENT = "me_shout_edit";

        public static final String ME_PROFILE_EDIT = "me_profile_edit";

        public static final String SHOUT_ADD_FRAGMENT = "shout_add";
        public static final String SHOUT_EDIT_FRAGMENT = "shout_edit";
        public static final String SHOUT_FRAGMENT = "shout";

        public static final String NEARBY_ADD_FRAGMENT = "NEARBY_ADD_FRAGMENT";
        public static final String NEARBY_FRAGMENT = "NEARBY_FRAGMENT";


        public static final String ADD_FREN_FRAGMENT = "ADD_FREN_FRAGMENT";

        public static final String PROFILE_FRAGMENT = "profile";
        public static final String SHARE_FRAGMENT = "Share";

        public static final String CHATTING_FRAGMENT = "chatting_fragment";
        public static final String PASSCODE_CHECK_FRAGMENT = "passcode_check_fragment";
        public static final String SETTING_PASSCODE_FRAGMENT = "passcode_fragmnet";
        public static final String SEARCH_CRITERIA = "search_criteria";
        public static final String SETTING_BLOCK_LIST_FRAGMENT = "settings_block_list_fragment";
        public static final String SETTING_FEEDBACK_FRAGMENT = "SETTING_FEEDBACK_FRAGMENT";
        public static final String SETTING_FRAGMENT = "SETTING_FRAGMENT";


        public static final String VISTITED_PROFILE_FRAGMENT = "visited_profile_fragment";
        public static final String IN_APP_PURCHASE_ITEMLIST_FRAGMENT = "InAppPurchaseItemListFragment";
        public static final String MY_QR_CODE_FRAGMENT = "MY_QR_CODE_FRAGMENT";

    }

	/**
	 * Fetches the system inflater service; the cast holds because Android returns a LayoutInflater
	 * for this service key.
	 */
	public static LayoutInflater getLayoutInflater(Context context) {
		return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}



	/**
	 * Initializes the billing processor only when it reports itself uninitialized, then checks
	 * again. If that second check still fails, the user sees a short toast and the caller gets no
	 * return value or exception to react to.
	 */
	public static void initializeBillingIfNotInitialized(Activity activity) {
        if(!FcsApplication.getBillingProcessor(activity).isInitialized()){
            FcsApplication.getBillingProcessor(activity).initialize();
            if (!FcsApplication.getBillingProcessor(activity).isInitialized())
                Toast.makeText(activity,"Billing not initialized. Please, try again.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds and shows a custom dialog offering two subscriptions, subcribedItems[0] and
     * subcribedItems[1], each with a live price and a higher reference price. The Context must be
     * an Activity, because the layout is inflated through it and purchases start from it. Any
     * exception while building the dialog, including a failed cast, is caught and replaced by a
     * generic alert.
     */
    public static void showSubscriptionToChatAlertDialog(final Context context) {
	    try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
            builder.setCancelable(true);
            final Activity activity = (Activity) context;
            View alertView = activity.getLayoutInflater().inflate(R.layout.custom_subscription_prompt_alert_dialog, null);


            alertView.findViewById(R.id.subscription_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancels whichever dialog the static field holds, then clears it so the
                    // purchase handlers' null check skips a second cancel.
                    aDialog.cancel();
                    aDialog = null;

                }
            });
            /*
                INITIAL TEXT SETUTP
             */
            SkuDetails skuDetails = TaskUtils.getSubscriptionAmount(activity, InAppBillingConfig.subcribedItems[0]);
            // reference price shown is the real price divided by 0.65
            String initialPriceText = activity.getString(R.string.launch_promo_rp_3_500_week);
            try {
                // skuDetails is null when the price lookup found nothing; dereferencing it throws
                // NullPointerException, and the catch below substitutes a fixed amount. replace
                // swaps every "?" in the resource string. For example, currency IDR and priceValue
                // 3500 give "IDR 3500.00". Locale.US keeps a dot as the decimal separator whatever
                // the device locale.
                initialPriceText = initialPriceText.replace("?", skuDetails.currency + " " + String.format(Locale.US, "%.2f", skuDetails.priceValue));
            } catch (NullPointerException e) {
                initialPriceText = initialPriceText.replace("?", "Rp. " + "8000");
            }
            TextView initialPriceTV = (TextView) alertView.findViewById(R.id.tv_launch_promo);
            initialPriceTV.setText(initialPriceText);

            String initialPriceTextRM065 = activity.getString(R.string.tv_price_1);
            try {
                // Reference price from the same details; for example, priceValue 3500 / 0.65 =
                // 5384.615..., shown as "5384.62".
                initialPriceTextRM065 = initialPriceTextRM065.replace("?", skuDetails.currency + " " + String.format(Locale.US, "%.2f", skuDetails.priceValue / 0.65));
            } catch (NullPointerException e) {
                // Fallback reference: 8000 / 0.65 = 12307.69..., shown as "Rp. 12307.69".
                initialPriceTextRM065 = initialPriceTextRM065.replace("?", "Rp. " + String.format(Locale.US, "%.2f", 8000 / 0.65));
            }
            TextView textViewRM065 = (TextView) alertView.findViewById(R.id.tv_rm);
            textViewRM065.setText(initialPriceTextRM065);

            /*
                SECOND PRICE SETUP
             */
            SkuDetails skuDetails2 = TaskUtils.getSubscriptionAmount(activity, InAppBillingConfig.subcribedItems[1]);
            // reference price shown is the real price divided by 0.65
            String secondPriceText = activity.getString(R.string.tv_offer_price_2);
            // Same null-to-fallback pattern as the first price, using the second package's
            // details.
            try {
                secondPriceText = secondPriceText.replace("?", skuDetails2.currency + " " + String.format(Locale.US, "%.2f", skuDetails2.priceValue));
            } catch (NullPointerException e) {
                secondPriceText = secondPriceText.replace("?", "Rp. " + "10000");
            }
            TextView secondPriceTV = (TextView) alertView.findViewById(R.id.tv_launch_promo_2);
            secondPriceTV.setText(secondPriceText);

            String secondPriceTextRM065 = activity.getString(R.string.tv_offer_dummy_price_2);
            try {
                secondPriceTextRM065 = secondPriceTextRM065.replace("?", skuDetails2.currency + " " + String.format(Locale.US, "%.2f", skuDetails2.priceValue / 0.65));
            } catch (NullPointerException e) {
                // Fallback reference: 10000 / 0.65 = 15384.615..., shown as "Rp. 15384.62".
                secondPriceTextRM065 = secondPriceTextRM065.replace("?", "Rp. " + String.format(Locale.US, "%.2f", 10000 / 0.65));
            }
            TextView secondPriceTextRM065TV = (TextView) alertView.findViewById(R.id.tv_rm066);
            secondPriceTextRM065TV.setText(secondPriceTextRM065);

            // Row for subcribedItems[0]. The dialog is closed first. The attempt is then recorded
            // through LastSyncUpdateAsyncTask with the package id and the current date, the chosen
            // package is stored in FcsApplication.billing_package_type, and the purchase starts.
            // The null check matters because the cancel button may already have cleared aDialog.
            alertView.findViewById(R.id.rl_week).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (aDialog != null) {
                        aDialog.cancel();
                        aDialog = null;
                    }
                    PurchaseAttemptDetail purchaseAttemptDetail = new PurchaseAttemptDetail();
                    purchaseAttemptDetail.setPackageId(InAppBillingConfig.subcribedItems[0]);
                    purchaseAttemptDetail.setPurchaseDate(TaskUtils.getDateInFormatforLastSync(new Date()));
                    new LastSyncUpdateAsyncTask(context, purchaseAttemptDetail).execute();
                    // The package type is stored before subscribeItem begins the purchase, so it
                    // is already set when the purchase flow runs.
                    FcsApplication.billing_package_type = InAppBillingConfig.subcribedItems[0];
                    TaskUtils.subscribeItem(activity, InAppBillingConfig.subcribedItems[0]);
                }
            });
            // Same sequence as the other row, for subcribedItems[1].
            alertView.findViewById(R.id.rl_blue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (aDialog != null) {
                        aDialog.cancel();
                        aDialog = null;
                    }
                    PurchaseAttemptDetail purchaseAttemptDetail = new PurchaseAttemptDetail();
                    purchaseAttemptDetail.setPackageId(InAppBillingConfig.subcribedItems[1]);
                    purchaseAttemptDetail.setPurchaseDate(TaskUtils.getDateInFormatforLastSync(new Date()));
                    new LastSyncUpdateAsyncTask(context, purchaseAttemptDetail).execute();
                    FcsApplication.billing_package_type = InAppBillingConfig.subcribedItems[1];
                    TaskUtils.subscribeItem(activity, InAppBillingConfig.subcribedItems[1]);
                }
            });


            builder.setView(alertView);
            // The dialog is stored in the static field before show, because the click handlers
            // above read aDialog only when clicked and need it set by then.
            aDialog = builder.create();

            // A transparent window background lets only the custom layout's own background show
            // around the content.
            aDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            aDialog.show();
        } catch (Exception e) {
	        // Reached on any failure above, such as a non-Activity Context or a missing view id,
	        // so the user gets a generic message instead of a crash.
	        alertUser(context, context.getString(R.string.something_went_wrong));
        }

    }

    /**
     * Holds the most recently created subscription dialog; every button handler of that dialog
     * reads and clears this one shared field.
     */
    public static AlertDialog aDialog;

	/**
	 * Plain message dialog with a single OK button and no listener, so pressing OK only dismisses
	 * it.
	 */
	public static void alertUser(final Context context, String message) {
		FcsDialogHandler.showDialog(context, null, message, context.getString(R.string.ok), null, null, null);
	}

    /**
     * With offerSubscription, the listener passed next to the OK label opens the subscription
     * dialog, and a second button labelled R.string.no is added. Without it, the call behaves
     * exactly like the two-argument version.
     */
    public static void alertUser(final Context context, String message, boolean offerSubscription) {
        if (offerSubscription) {
            DialogButtonListener dialogButtonListener = new DialogButtonListener() {
                @Override
                public void onDialogButtonClick() {
                    showSubscriptionToChatAlertDialog(context);
                }
            };
            FcsDialogHandler.showDialog(context, null, message, context.getString(R.string.ok), dialogButtonListener, context.getString(R.string.no), null);
        } else
            FcsDialogHandler.showDialog(context, null, message, context.getString(R.string.ok), null, null, null);
    }


	/**
	 * Clears the entire back stack, then replaces content_frame without adding a new entry, so no
	 * earlier screen remains to return to. commitAllowingStateLoss lets the change go through even
	 * after the activity saved its state. Any exception, including a Context that is not an
	 * FcsActivity, is silently dropped.
	 */
	public static void openNavigationDrawerItems(Context context, Fragment fragment) {
        try {

            android.support.v4.app.FragmentManager fragmentManager = ((FcsActivity) context).getSupportFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);//clears the whole fragment back stack
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

	/**
	 * Pop-ups go into the overlay container and onto the back stack, so Back removes them. The
	 * class-name tag is what clearPopUpContainer looks up.
	 */
	public static void launchPopUpFragment(Context context, Fragment fragment) {
        android.support.v4.app.FragmentManager fragmentManager = ((FcsActivity) context).getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.containerForOverlay, fragment, fragment.getClass().getName()).addToBackStack(null).commit();
    }


	/**
	 * popBackStackImmediate runs synchronously, so the top entry is gone before the new
	 * transaction commits. The new fragment therefore takes the launcher's place in history. With
	 * an empty stack the pop does nothing, and this acts like a plain back-stack launch.
	 */
	public static void launchFragmentKeepingInBackStackAndPopLauncherFragment(Context context, Fragment fragment) {
		((FcsActivity) context).getSupportFragmentManager().popBackStackImmediate();
		launchFragmentKeepingInBackStack(context, fragment);
	}

	/**
	 * Plain commit throws IllegalStateException once the activity has saved its state; the catch
	 * only prints the trace, so the screen simply doesn't change.
	 */
	private static void launchFragmentKeepingInBackStack(Context context, Fragment fragment, String tag) {
		try {
			android.support.v4.app.FragmentManager fragmentManager = ((FcsActivity) context).getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag).addToBackStack(null).commit();
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	public static void launchFragmentKeepingInBackStack(Context context, Fragment fragment) {
		launchFragmentKeepingInBackStack(context, fragment, fragment.getClass().getName());
	}

	/**
	 * Asynchronous pop; the change takes effect on the next pass of the main thread, not before
	 * this returns.
	 */
	public static void popBackStack(Context context){
		((FcsActivity) context).getSupportFragmentManager().popBackStack();
	}

	public static void launchFragmentWithoutKeepingInBackStack(Context context, Fragment fragment) {
		launchFragmentWithoutKeepingInBackStack(context, fragment, fragment.getClass().getName());
	}

	/**
	 * Unlike the back-stack variant, there is no try/catch here, so a failed cast or a commit
	 * after state save propagates to the caller. The replaced fragment cannot be returned to with
	 * Back.
	 */
	private static void launchFragmentWithoutKeepingInBackStack(Context context, Fragment fragment, String tag) {
		android.support.v4.app.FragmentManager fragmentManager = ((FcsActivity) context).getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag).commit();

	}

	/**
	 * Acts only when a ProfileEditPopUpFragment is found by its class-name tag. It then
	 * synchronously pops one back-stack entry, the one launchPopUpFragment added for the pop-up.
	 */
	public static void clearPopUpContainer(Context context) {
		android.support.v4.app.FragmentManager fragmentManager = ((FcsActivity) context).getSupportFragmentManager();
		if (fragmentManager.findFragmentByTag(ProfileEditPopUpFragment.class.getName()) != null) {
            fragmentManager.popBackStackImmediate();
        }
	}

	/**
	 * Opens a chooser for any image picker; the picked content URI comes back to this fragment's
	 * onActivityResult under requestCode.
	 */
	public static void takeImageFromGallery(Fragment fragment, String title, int requestCode) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		fragment.startActivityForResult(Intent.createChooser(intent, title), requestCode);
	}

	/**
	 * The target file is created before the camera opens and returned to the caller, because with
	 * EXTRA_OUTPUT the camera writes the photo to that URI and the returned File is how the caller
	 * finds it. The authority string must match a FileProvider declared for the app, or
	 * getUriForFile throws IllegalArgumentException.
	 */
	public static File takeImageFromCamera(Fragment fragment, int requestCode) {
		File imageFile = TaskUtils.getNewImageFileForCamera();
        Uri photoURI = FileProvider.getUriForFile(fragment.getContext(),
                fragment.getContext().getApplicationContext().getPackageName() + ".com.lanronia.cinta.provider",
                imageFile);
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
		fragment.startActivityForResult(takePictureIntent, requestCode);
		return imageFile;
	}

    /**
     * Loads a local file, center-crops it to 110 by 110 pixels, then applies CircleTransform for a
     * round avatar.
     */
    public static void setRoundedImageToImageView(Context context, ImageView imageview, String filePath) {
        Picasso.get().load(Uri.fromFile(new File(filePath))).centerCrop().resize(110, 110).transform(new CircleTransform()).into(imageview);
    }

    /**
     * A null or empty URI loads nothing, so the ImageView keeps whatever it showed before. The
     * Context must be an AppCompatActivity for the cast.
     */
    public static void setImageToImageView(Context context, ImageView imageview, String imageUri) {
        FcsImageLoader imageLoader = new FcsImageLoader();
        if (TaskUtils.isNotEmpty(imageUri)) {
            imageLoader.displayImage((AppCompatActivity) context, imageUri, imageview);
        }
    }

    /**
     * Plain load with no placeholder, resizing or transform.
     */
    public static void setImageToImageView(Context context, ImageView imageview, android.net.Uri imageUri) {
        Picasso.get().load(imageUri).into(imageview);
    }

	/**
	 * Same crop, 110 by 110 pixel resize and circle transform as the file-path version, for a Uri.
	 */
	public static void setRoundedImageToImageView(Context context, ImageView imageview, android.net.Uri imageUri) {
		Picasso.get().load(imageUri).centerCrop().resize(110, 110).transform(new CircleTransform()).into(imageview);
	}

	public static void startLoginActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK finishes every activity in the task, so login becomes
		// the only screen; CLEAR_TASK has no effect without NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startLauncherActivity(Context context) {
		Intent intent = new Intent(context,LauncherActivity.class);
		// Same task reset as startLoginActivity, landing on LauncherActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	

    /**
     * Reuses a header the caller already has, and only inflates a fresh loading view, with no
     * parent, when given null.
     */
    public static View getHeaderLoadingView(View header, Context context) {
    	if (header == null) {
    		return LayoutInflater.from(context).inflate(R.layout.loading_view_layout, null);
    	}else {
    		return header;
    	}
    }

    /**
     * An empty email shows an error dialog and stops without navigating. Otherwise the email and
     * the chat-icon flag travel as fragment arguments, and the profile opens on the back stack.
     */
    public static void openFriendProfilePage(String email, Context context, boolean shouldShowChatIconInFrontOfToolBarIcon) {
        if (TaskUtils.isEmpty(email)) {
            FcsDialogHandler.showDialog(context, null, context.getResources().getString(R.string.email_not_found), "Ok", null, null, null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putBoolean("showChatIcon", shouldShowChatIconInFrontOfToolBarIcon);
        FriendsProfileFragment friendsProfileFragment = new FriendsProfileFragment();
        friendsProfileFragment.setArguments(bundle);
        launchFragmentKeepingInBackStack(context,friendsProfileFragment);

    }

    /**
     * Same as the email-only version, also passing the caller's user info string under
     * "USER_INFO_JSON".
     */
    public static void openFriendProfilePage(String email,String userInfo, Context context, boolean shouldShowChatIconInFrontOfToolBarIcon) {
        if (TaskUtils.isEmpty(email)) {
            FcsDialogHandler.showDialog(context, null, context.getResources().getString(R.string.email_not_found), "Ok", null, null, null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("USER_INFO_JSON", userInfo);
        bundle.putBoolean("showChatIcon", shouldShowChatIconInFrontOfToolBarIcon);
        FriendsProfileFragment friendsProfileFragment = new FriendsProfileFragment();
        friendsProfileFragment.setArguments(bundle);
        launchFragmentKeepingInBackStack(context,friendsProfileFragment);

    }

    /**
     * Goes through the drawer path, so opening the own profile clears the back stack.
     */
    public static void openProfilePage(Context context) {
        ViewUtils.openNavigationDrawerItems(context,new MeProfileFragment());
    }

    /**
     * Opens a conversation with the given user on the back stack, marking the source page as
     * "search". A NullPointerException during setup is printed and the page is not opened.
     */
    public static void openConversationPage(String suggestedUserName, Context context) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("SELECTED_FREN", suggestedUserName);
            bundle.putString("from_page","search");
            ConversationFragment conversationFragment = new ConversationFragment();
            conversationFragment.setArguments(bundle);
            ViewUtils.launchFragmentKeepingInBackStack(context,conversationFragment);
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Waits one second on a background thread, then starts SignupSecondActivity on the UI thread,
	 * since activities must be started from there. If the thread is interrupted during the sleep,
	 * the launch is skipped.
	 */
	public static void startSecondSignUpSecondActivity(final Activity activity) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity, SignupSecondActivity.class);
                            activity.startActivity(intent);

                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
	}

	/**
	 * The long snackbar's action opens this app's system details page, built from a "package"
	 * scheme URI of the app's package name, where storage permission can be granted by hand.
	 */
	public static void showSnackBarForPermission(View rootView, final AppCompatActivity activity) {
        final Snackbar snackbar = Snackbar.make(rootView, activity.getResources().getString(R.string.message_no_storage_permission_snackbar), Snackbar.LENGTH_LONG);
        snackbar.setAction(activity.getResources().getString(R.string.settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });

        snackbar.show();
	}


    /**
     * Activity-based twin of the fragment gallery picker; the result goes to the activity's
     * onActivityResult.
     */
    public static void takeImageFromGallery(Activity activity, String title, int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }

    /**
     * Activity-based twin of the fragment camera helper: same file, authority and EXTRA_OUTPUT
     * handling, and the caller must keep the returned File.
     */
    public static File takeImageFromCamera(Activity activity, int requestCode) {

        File file = TaskUtils.getNewImageFileForCamera();
        Uri photoURI = FileProvider.getUriForFile(activity,
                activity.getApplicationContext().getPackageName() + ".com.lanronia.cinta.provider",
                file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        activity.startActivityForResult(intent, requestCode);
        return file;
    }

    /**
     * Shows the loading placeholder until the download finishes, then draws the picture through
     * CircleTransform.
     */
    public static void loadProfilePicUsingPicasso(final Context context, String url, ImageView imageView) {
        Picasso picasso = Picasso.get();
        picasso.load(url)
                .placeholder(R.drawable.loading_profile_pic)
                .transform(new CircleTransform())
                .into(imageView);
    }

    /**
     * Same placeholder, without the circular transform.
     */
    public static void displayImageUsingPicasso(final Context context, String url, ImageView imageView) {
        Picasso picasso = Picasso.get();
        picasso.load(url)
                .placeholder(R.drawable.loading_profile_pic)
                .into(imageView);
    }

    public static void displayImageUsingPicasso(final Context context, File file, ImageView imageView) {
        Picasso picasso = Picasso.get();
        picasso.load(file)
                .placeholder(R.drawable.loading_profile_pic)
                .into(imageView);
    }

    /**
     * getCurrentFocus returns null when no view has focus. The resulting NullPointerException is
     * caught, so the keyboard state is left as it is.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            Log.d("Keyboard",  " called from " + activity.getClass().toString());
            InputMethodManager inputMethodManager =  (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the view's bounds in its parent's coordinates. For example, with left 10, right 110,
     * top 20 and bottom 120: x = 110 counts as outside, while y = 120 still counts as inside.
     */
    public static boolean isPointOutOfView(View view, float x, float y) {
        return (x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y  > view.getBottom());
    }


    /**
     * Width in pixels of the current display metrics, so it swaps with height when the orientation
     * changes.
     */
    public static int getScreenWidthInPixels(Context context) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeightInPixels(Context context) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        return displayMetrics.heightPixels;

    }

    /**
     * The view must already be laid out, since createBitmap throws for a zero width or height. The
     * background, or plain white when there is none, is painted first, and view.draw then renders
     * the view on top.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        } else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Renders the view to a JPEG at quality 85, writes it to the path from TaskUtils.getFileName,
     * and then asks MediaStore to copy it into the gallery. If the file can't be opened, nothing
     * is written and the insert's FileNotFoundException is only printed. The File is returned
     * either way, so callers can't tell whether it holds an image.
     */
    public static File saveImageToDevice(Context context, View rootView) {
        String fileName = TaskUtils.getFileName("FcDrawing");
        File file = new File(fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = getBitmapFromView(rootView);
        if (out != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void show_autostart_alert(final Context context,final int brand) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
            // Not cancelable, so the dialog closes only through OK, which also starts the matching
            // autostart screen. A brand value outside the handled ones leaves the dialog without a
            // message but still shows OK. All exceptions are swallowed.
            builder.setCancelable(false);
            // brand: 1 = Xiaomi, 2 = LeTV, 3 = Huawei
            if (brand == 1) {
                builder.setMessage(context.getString(R.string.autostart_msg_xiaomi));
            } else if (brand == 2) {
                builder.setMessage(context.getString(R.string.autostart_msg_letv));
            } else if (brand == 3) {
                builder.setMessage(context.getString(R.string.autostart_msg_huawei));
            }

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TaskUtils.start_autostart_activity(context, brand);
                    dialog.cancel();
                }
            });
            AlertDialog aDialog = builder.create();
            aDialog.show();
        } catch(Exception e) {

        }
    }

    /**
     * Yes closes this prompt before opening the subscription dialog, so only one dialog is visible
     * at a time. No just closes it. Being non-cancelable, the prompt ignores Back and outside
     * touches.
     */
    public static void show_inApp_purchase_prompt(final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
            builder.setCancelable(false);
            builder.setMessage(context.getString(R.string.inApp_purchase_prompt));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    showSubscriptionToChatAlertDialog(context);

                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog aDialog = builder.create();
            aDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * The software layer is required because BlurMaskFilter is not drawn under hardware
     * acceleration. The radius scales with text size; for example, 42 px text gives a 14 px blur.
     * The filter is set on the TextView's own paint, so it stays until removed.
     */
    public static void blurTextInTextView(TextView tv) {

            tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            float radius = tv.getTextSize() / 3;
            BlurMaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
            tv.getPaint().setMaskFilter(filter);

    }
    /**
     * Guard reference; while it holds a showing dialog, new requests to open the dialog are
     * ignored.
     */
    private static AlertDialog SEND_MESSAGE_ALL_USER_DIALOG;

    /**
     * Builds the dialog only when none is held or the held one is no longer showing, so a dialog
     * dismissed by Back or an outside touch, which leaves the field set, does not block the next
     * call. The Context must be a MainPageActivity, or the cast fails and the exception is
     * swallowed.
     */
    public static void show_alert_for_send_message_all_new_user(final Context context) {
        try {
            if (SEND_MESSAGE_ALL_USER_DIALOG == null || !SEND_MESSAGE_ALL_USER_DIALOG.isShowing()) {
                Activity activity = ((MainPageActivity) context);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
                builder.setCancelable(true);
                View alertView = activity.getLayoutInflater().inflate(R.layout.custom_alert_send_message_all_new_user, null);

                final EditText messageEditText = (EditText) alertView.findViewById(R.id.ed_message);
                builder.setPositiveButton(context.getText(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Blank input is never sent, but the dialog still closes and the guard is
                        // cleared.
                        if (TaskUtils.isNotEmpty(messageEditText.getText().toString()))
                            TaskUtils.sendMessageToAllNewUser(context, messageEditText.getText().toString());

                        SEND_MESSAGE_ALL_USER_DIALOG = null;
                    }
                });
                builder.setNegativeButton(context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        SEND_MESSAGE_ALL_USER_DIALOG = null;

                    }
                });
                builder.setView(alertView);
                SEND_MESSAGE_ALL_USER_DIALOG = builder.create();
                SEND_MESSAGE_ALL_USER_DIALOG.show();
            }
        } catch (Exception e) {

        }
    }

}
