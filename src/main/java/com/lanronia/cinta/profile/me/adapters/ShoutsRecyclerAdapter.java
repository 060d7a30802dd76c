/*
 * Feeds a RecyclerView of shouts mixed with placeholder rows (loader, header, empty state) and
 * native ads, all kept in the one list mRecyclerViewItems. getItemViewType maps each entry's class
 * to a SHOUTS_ROW_TYPE ordinal, onCreateViewHolder inflates a layout for that ordinal, and
 * onBindViewHolder dispatches on the holder's class. Shouts arrive through addShouts, which for
 * each one reads the detail from the local database or fetches it from the server, caches it, and
 * passes it to updateList to replace a row with the same id or append a new one. Row buttons open
 * chat, edit, comment, image and profile screens, send likes and hugs, and hide or delete shouts
 * after a confirmation dialog. The shared isLoading flag decides whether placeholder rows draw as
 * a spinner or as the "no shout posted" message.
 */
package com.lanronia.cinta.profile.me.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cylerex.json.GetShoutDetailsResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.common.AsyncTaskResultHandler;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.GetShoutDetailsTask;
import com.lanronia.cinta.common.ImagePagerFragment;
import com.lanronia.cinta.common.LoggedInUser;
import com.lanronia.cinta.common.OnDrawerItemClickListener;
import com.lanronia.cinta.common.RecyclerViewDummyItem;
import com.lanronia.cinta.common.ResponseType;
import com.lanronia.cinta.dialogbox.DialogButtonListener;
import com.lanronia.cinta.dialogbox.FcsDialogHandler;
import com.lanronia.cinta.extras.FcsKeys;
import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.profile.shout.ShoutEditFragment;
import com.lanronia.cinta.proportionalimageviewer.FcsImageLoader;
import com.lanronia.cinta.shout.ShoutCommentsFragment;
import com.lanronia.cinta.shout.ShoutsFragment;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.ServerWarningResponseHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.User;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every position handled here (bind, like, edit, delete, hide) is an index into
 * mRecyclerViewItems. Click listeners capture the index at bind time, and each
 * notifyDataSetChanged rebinds the rows, so the listeners get current indexes again.
 */
public class ShoutsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ShoutsRecyclerAdapter";

    /**
     * Taken from the constructor's context by a cast, so the adapter can only be built with a
     * MainPageActivity.
     */
    OnDrawerItemClickListener itemClickListener;

    /**
     * Backing list for every row. Entries are Shout, RecyclerViewDummyItem, NativeAppInstallAd or
     * NativeContentAd, and getItemViewType decides the row type only by instanceof on these
     * classes.
     */
    private List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Native ads that have loaded but are not yet placed. addNativeAdd splices them into the row
     * list, taking them from the end of this list.
     */
    private List<Object> mAdsItems = new ArrayList<>();
    /**
     * Set to true by addNativeAdd when it starts loading ads from the network.
     */
    private boolean mNotAddedNativeAdd;
    /**
     * Static, so the count of opened images carries across every adapter instance. It counts
     * images opened outside the profile page; the profile page uses the personal counter below.
     */
    private static int mPublicAlbumImageViewCounter;
    /**
     * Counts images opened from the profile page list; it drives the every-third-image
     * interstitial there.
     */
    private static int mPersonalAlbumImageViewCounter;
    /**
     * Step between spliced ads, counted backwards from the last row. With 20 rows, ads go in at
     * 19, 15 and 11, then the loop stops because 7 is not above 10.
     */
    private int mNativeAdViewInterval = 4;
    /**
     * Integers so that null means "not chosen yet". deleteShout and editShout store the row index
     * here before opening the dialog or fragment that later reads it back.
     */
    private Integer toDeletePosition, toEditPosition;
    /**
     * Holds the most recent detail request; each getShoutDetailFromServer call replaces it.
     */
    private GetShoutDetailsTask getShoutDetailsTask;
    /**
     * Read by configureEmptyHeader; while it is true, each addShouts call appends one header
     * placeholder row.
     */
    private boolean emptyHeaderNeeded;
    /**
     * Kept as object references so the remove methods can take out the exact placeholder with
     * List.remove(Object), wherever other insertions have moved it.
     */
    private RecyclerViewDummyItem topLoaderItem, bottomItem;
    private final LayoutInflater layoutInflater;
    private Integer scrollToPosition;

    private boolean isNoShoutFound = false;
    private final Context context;
    int postCountToViewAd;
    /**
     * One flag for all placeholder rows: while it is true every non-header dummy row draws as a
     * spinner, otherwise as the "no shout posted" message.
     */
    private boolean isLoading = false;
    /**
     * On the profile page, tapping an avatar does not open a profile, the id lookup skips index 0,
     * and opened images count toward the personal album counter.
     */
    private boolean inUserProfilePage = false;
    FcsImageLoader imageLoader;

    public boolean isLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public boolean isNoShoutFound() {
        return isNoShoutFound;
    }

    public void setIsNoShoutFound(boolean isNoShoutFound) {
        this.isNoShoutFound = isNoShoutFound;
    }

    /**
     * The MainPageActivity cast throws ClassCastException for any other context. The image and
     * server calls later cast the same context again.
     */
    public ShoutsRecyclerAdapter(Context context, boolean isInProfilePage) {
        this.context = context;
        inUserProfilePage=isInProfilePage;
        this.itemClickListener = (MainPageActivity) context;
        this.postCountToViewAd = 0;
        this.layoutInflater = LayoutInflater.from(context);
        imageLoader = new FcsImageLoader();


    }

    /**
     * Must be set before addShouts runs, because configureEmptyHeader reads it there.
     */
    public void setEmptyHeaderNeeded(boolean emptyHeaderNeeded) {
        this.emptyHeaderNeeded = emptyHeaderNeeded;
    }

    /**
     * Also removes the loader and header placeholders. The topLoaderItem and bottomItem references
     * stay set, so a later remove call finds nothing and only resets isLoading.
     */
    public void clearShouts() {
        mRecyclerViewItems.clear();
        notifyDataSetChanged();

    }

    /**
     * A dummy row tagged EMPTY_HEADER always gives the header type. Any other dummy row gives
     * LOADING or NO_SHOUT_POSTED depending on isLoading, whatever type it was tagged with. For
     * example, a bottom loader left in the list after isLoading turns false draws as the empty
     * message. Entries that are neither dummies nor ads are treated as shouts.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = mRecyclerViewItems.get(position);
        if (item instanceof RecyclerViewDummyItem) {
            RecyclerViewDummyItem dummyItem=(RecyclerViewDummyItem)item;
            if(dummyItem.getItemType()==SHOUTS_ROW_TYPE.EMPTY_HEADER.ordinal())
                return SHOUTS_ROW_TYPE.EMPTY_HEADER.ordinal();
            return getRowViewTypeForEmptyItem();
        } else if (item instanceof NativeAppInstallAd) {
            return SHOUTS_ROW_TYPE.NATIVE_APP_INSTALL_AD_VIEW_TYPE.ordinal();
        } else if (item instanceof NativeContentAd) {
            return SHOUTS_ROW_TYPE.NATIVE_CONTENT_AD_VIEW_TYPE.ordinal();
        }

        return SHOUTS_ROW_TYPE.SHOUT.ordinal();
    }

    private int getRowViewTypeForEmptyItem() {
        if (isLoading) return SHOUTS_ROW_TYPE.LOADING.ordinal();

        return  SHOUTS_ROW_TYPE.NO_SHOUT_POSTED.ordinal();
    }

    /**
     * The ad holders cast the inflated root view, so the root views of ad_app_install and
     * ad_content must be NativeAppInstallAdView and NativeContentAdView. An unmatched ordinal
     * returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SHOUTS_ROW_TYPE.LOADING.ordinal()) {
            View view = layoutInflater.inflate(R.layout.loading_view_layout, parent, false);
            return new ProgressHolder(view);
        }
        else if (viewType == SHOUTS_ROW_TYPE.NO_SHOUT_POSTED.ordinal()) {
            View view = layoutInflater.inflate(R.layout.no_shout_view, parent, false);
            return new NoShoutPostedHolder(view);
        } else if (viewType == SHOUTS_ROW_TYPE.AD_VIEW.ordinal()) {
            View view = layoutInflater.inflate(R.layout.shout_list_row_ad_item, parent, false);
            return new ShoutAdViewHolder(view);
        } else if (viewType == SHOUTS_ROW_TYPE.SHOUT.ordinal()) {
            View view = layoutInflater.inflate(R.layout.shout_list_row_card_item, parent, false);
            return new ShoutItemViewHolder(view);
        }
        else if (viewType == SHOUTS_ROW_TYPE.EMPTY_HEADER.ordinal()) {
            View view = layoutInflater.inflate(R.layout.view_header_placeholder, parent, false);
            return new HeaderViewHolder(view);
        }
        else if (viewType== SHOUTS_ROW_TYPE.NATIVE_APP_INSTALL_AD_VIEW_TYPE.ordinal()){
            View adView=LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_app_install,parent,false);
            return new NativeAppInstallAdViewHolder(adView);
        }
        else if (viewType== SHOUTS_ROW_TYPE.NATIVE_CONTENT_AD_VIEW_TYPE.ordinal()){
            View adView=LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_content,parent,false);
            return new NativeContentAdViewHolder(adView);
        }
        return null;
    }



    /**
     * Item type and holder type agree because both come from getItemViewType, so the ad branches
     * can cast the list entry at the same position directly.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressHolder) {
            showProgressLoader((ProgressHolder) holder);
        }
        else if (holder instanceof NoShoutPostedHolder) {
            showNoShoutPostedView((NoShoutPostedHolder) holder);
        }
        else if (holder instanceof ShoutAdViewHolder) {
            showAdItem((ShoutAdViewHolder) holder, position);
        }
        else if (holder instanceof ShoutItemViewHolder) {
            showShoutItem((ShoutItemViewHolder) holder, position);
        }
        else if (holder instanceof NativeAppInstallAdViewHolder) {
            populateAppInstallAdView((NativeAppInstallAd) mRecyclerViewItems.get(position), (NativeAppInstallAdView) holder.itemView);
        }
        else if (holder instanceof NativeContentAdViewHolder) {
            populateContentAdView((NativeContentAd) mRecyclerViewItems.get(position), (NativeContentAdView) holder.itemView);
        }
    }

    /**
     * Fills the asset views that NativeAppInstallAdViewHolder registered. Optional price, store
     * and rating use INVISIBLE rather than GONE, so the layout keeps their space when they are
     * missing. setNativeAd is called last, after every asset is in place.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // A recycled view may hold the previous ad's price, so visibility is set on both branches.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            Log.v("alexmorgan", "rating is " + nativeAppInstallAd.getStarRating().floatValue());
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAppInstallAd);
    }

    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        // Only the first image is used. If the list is empty, the image view is not set.
        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo is optional. Visibility is set both ways, because a recycled view may come from
        // an ad that had a logo.
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Registers the filled view with the content ad, as done for app install ads.
        adView.setNativeAd(nativeContentAd);
    }

    // ShoutAdViewHolder class represents the row cell in the recyclerview
    public class ShoutAdViewHolder extends RecyclerView.ViewHolder {

        ImageView shoutAdImageView;

        /**
         * Looks up the ad image view once per created holder.
         */
        public ShoutAdViewHolder(View itemView) {
            super(itemView);
            shoutAdImageView = (ImageView) itemView.findViewById(R.id.shout_ad_image_view);

        }
    }

    interface ShoutLoadedCallback {
        void shoutLoaded();
    }

    // NoShoutPostedHolder class represents the row cell in the recyclerview
    private class NoShoutPostedHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        public NoShoutPostedHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.shoutPostStatusTextView);
            imageView = (ImageView) itemView.findViewById(R.id.noShoutPostedImageView);

        }
    }

    /**
     * Only the text is set on each bind; the image comes from the layout.
     */
    private void showNoShoutPostedView(NoShoutPostedHolder holder) {
        holder.textView.setText(context.getString(R.string.no_shout_posted));
    }

    // HeaderViewHolder class represents the row cell in the recyclerview
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    // ProgressHolder class represents the row cell in the recyclerview when data is loading from server
    private class ProgressHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        View progressView;

        /**
         * The whole row is the progress view; the spinner is found inside it by id.
         */
        public ProgressHolder(View itemView) {
            super(itemView);
            progressView = itemView;
            progressBar = (ProgressBar) progressView.findViewById(R.id.loaderDefault);
        }
    }

    /**
     * Registers each asset view with the ad view once per created holder, so
     * populateAppInstallAdView can fetch them through the ad view's getters on every bind.
     */
    private class NativeAppInstallAdViewHolder extends RecyclerView.ViewHolder {
        NativeAppInstallAdViewHolder(View view) {
            super(view);
            NativeAppInstallAdView adView = (NativeAppInstallAdView) view;

            MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
            adView.setMediaView(mediaView);

            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        }
    }

    /**
     * The {@link NativeContentAdViewHolder} class. Used to display native content ad assets in a
     * RecyclerView.
     */
    private class NativeContentAdViewHolder extends RecyclerView.ViewHolder {
        NativeContentAdViewHolder(View view) {
            super(view);
            NativeContentAdView adView = (NativeContentAdView) view;

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setImageView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            adView.setLogoView(adView.findViewById(R.id.contentad_logo));
            adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        }
    }

    /**
     * Called on each bind, so a recycled loader row shows an indeterminate spinner.
     */
    private void showProgressLoader(ProgressHolder holder) {
        holder.progressBar.setIndeterminate(true);
    }

    /**
     * Counts every row, including loaders, headers and ads, not only shouts.
     */
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    public Integer getToDeletePosition() {
        return toDeletePosition;
    }

    public void setToDeletePosition(Integer toDeletePosition) {
        this.toDeletePosition = toDeletePosition;
    }

    // ShoutItemViewHolder class represents the row cell in the recyclerview
    public class ShoutItemViewHolder extends RecyclerView.ViewHolder {
        TextView shoutText, shoutTimeTextView, userName;
        Spinner spinnerEditDelete;
        ProgressBar shoutLoadingView, profileLoadingView;
        ImageView shoutImageView, shoutImageFullscreenIcon;
        ImageView profilePicture;
        View deleteView, editView, layoutStartChat, startChatView, editDeleteView, main_view;
        View imgBtnOverflow;
        Button btnShoutLike, btnShoutHug, btnShoutComment;
        ImageButton btnShoutHide, btnShoutAdminPin;

        public ShoutItemViewHolder(View itemView) {
            super(itemView);
            this.main_view = itemView;

            shoutText = (TextView) itemView.findViewById(R.id.listItemShoutPostText);
            shoutTimeTextView = (TextView) itemView.findViewById(R.id.listItemShoutPostTime);
            profilePicture = (ImageView) itemView.findViewById(R.id.listItemShoutProfilePicture);
            profileLoadingView = (ProgressBar) itemView.findViewById(R.id.progress_bar_profile);
            userName = (TextView) itemView.findViewById(R.id.listItemShoutUserName);
            deleteView = itemView.findViewById(R.id.btnDeleteShout);
            editView = itemView.findViewById(R.id.btnEditShout);
            startChatView = itemView.findViewById(R.id.btnShoutListStartChat);
            layoutStartChat = itemView.findViewById(R.id.layoutShoutListStartChat);
            imgBtnOverflow = itemView.findViewById(R.id.imgBtnOverflow);
            btnShoutLike = (Button) itemView.findViewById(R.id.btnShoutLike);
            btnShoutHug = (Button) itemView.findViewById(R.id.btnShoutHug);
            btnShoutComment = (Button) itemView.findViewById(R.id.btnShoutComment);
            editDeleteView = itemView.findViewById(R.id.layoutEditDelete);
            shoutImageView = (ImageView) itemView.findViewById(R.id.shoutImageView);
            shoutLoadingView = (ProgressBar) itemView.findViewById(R.id.progress_bar_shout);
            shoutImageFullscreenIcon = (ImageView) itemView.findViewById(R.id.shoutImageFullscreenIcon);
            btnShoutHide = (ImageButton) itemView.findViewById(R.id.listItemShoutHideButton);
            btnShoutAdminPin = (ImageButton) itemView.findViewById(R.id.listItemShoutAdminPin);
        }
    }

    /**
     * Ordinals serve as RecyclerView view-type ids and as the type stored in
     * RecyclerViewDummyItem. Reordering the constants changes the numbers, but every use goes
     * through ordinal(), so the two stay consistent.
     */
    private enum SHOUTS_ROW_TYPE {
        LOADING, NO_SHOUT_POSTED, SHOUT, EMPTY_HEADER, AD_VIEW,NATIVE_APP_INSTALL_AD_VIEW_TYPE,NATIVE_CONTENT_AD_VIEW_TYPE
    }

    /**
     * Works in three stages. If the detail is not loaded (empty post time), it shows a blank card
     * with the profile spinner. If there is no user profile, it shows a blank card. Otherwise it
     * fills the whole card. Holders are recycled, so each branch sets every visibility it depends
     * on.
     */
    public void showShoutItem(final ShoutItemViewHolder holder, final int position) {

        final Shout shout = (Shout) mRecyclerViewItems.get(position);

        // Returns early, so no listeners are attached until the detail has arrived and updateList
        // rebinds the row.
        if (shoutDetailNotExist(shout)) {
            showEmptyView(holder);
            showLoadingShoutDetailView(holder, true);

            return;
        }
        showLoadingShoutDetailView(holder, false);
        final User userProfile = shout.getUserProfile();
        if (userProfile == null) {
            showEmptyView(holder);
            return;
        }
        setUserProfile(holder, userProfile);
        String shoutTextString = shout.getText();
        if (TaskUtils.isEmpty(shoutTextString)) {
            holder.shoutText.setVisibility(View.GONE);

        } else {
            holder.shoutText.setVisibility(View.VISIBLE);
            holder.shoutText.setText(shoutTextString);
        }

        // The post time is a string of a long. Empty strings were turned away above, but a
        // non-numeric value would throw NumberFormatException here.
        long postTime = Long.parseLong(shout.getPostTime());
        holder.shoutTimeTextView.setText(TaskUtils.getTimeDifferenceFromNow(context,postTime));

        // The drawable is cleared before the asynchronous load, so a recycled card does not show
        // the previous shout's picture while the new one loads. The fullscreen icon and click
        // listener appear only when there is a URL.
        String imageURL = shout.getImageURL();
        if (!TaskUtils.isEmpty(imageURL)) {
            holder.shoutLoadingView.setVisibility(View.GONE);
            holder.shoutImageView.setVisibility(View.VISIBLE);
            holder.shoutImageView.setImageDrawable(null);
            holder.shoutImageFullscreenIcon.setVisibility(View.VISIBLE);
            imageLoader.displayImage((MainPageActivity)context, imageURL, holder.shoutImageView, holder.shoutLoadingView);
            initImageClickListener(holder.shoutImageView, imageURL);
        }
        else {
            holder.shoutLoadingView.setVisibility(View.GONE);
            holder.shoutImageView.setVisibility(View.GONE);
            holder.shoutImageFullscreenIcon.setVisibility(View.GONE);
        }
        // The user id is checked as the logged-in user's email. Own shouts get the overflow and
        // edit/delete controls; other users' shouts get chat plus either a hide button or the
        // admin pin.
        final String userMail = shout.getUserId();
        if (TaskUtils.isLoggedInUserEmail(userMail)) {
            holder.editDeleteView.setVisibility(View.VISIBLE);
            holder.layoutStartChat.setVisibility(View.GONE);
            holder.btnShoutHide.setVisibility(View.INVISIBLE);
            holder.btnShoutAdminPin.setVisibility(View.INVISIBLE);
            initPopupView(position, holder);
            initShoutDeleteView(position, holder);
            initShoutEditView(position, holder);
        } else {
            // shout_type 1 shows the pin icon and offers no hide option; every other type can be
            // hidden.
            if (shout.getShout_type() == 1) {
                holder.btnShoutHide.setVisibility(View.INVISIBLE);
                holder.btnShoutAdminPin.setVisibility(View.VISIBLE);
                initStartChatView(holder, userMail);
            } else {
                holder.btnShoutHide.setVisibility(View.VISIBLE);
                holder.btnShoutAdminPin.setVisibility(View.INVISIBLE);
                initShoutHideOption(position, holder);
                initStartChatView(holder, userMail);
            }

        }

        // On the profile page the avatar gets no profile-opening listener here.
        if (!inUserProfilePage) {
            initViewProfile(holder, userMail);
        }

        initShoutLikeCommentButtons(position, holder);
        Log.d("Shout Adapter", "" + shout.getText() + ",  isliked= " + shout.getLikeCount());
    }

    /**
     * Clears every text and image so a recycled card shows no leftover content. Both the
     * edit/delete and chat areas are left visible.
     */
    private void showEmptyView(final ShoutItemViewHolder holder) {
        holder.userName.setText("");
        holder.profileLoadingView.setVisibility(View.VISIBLE);
        holder.profilePicture.setVisibility(View.VISIBLE);
        holder.profilePicture.setImageResource(R.drawable.profile_pic_round);

        holder.shoutText.setText("");
        holder.shoutTimeTextView.setText("");
        holder.shoutLoadingView.setVisibility(View.GONE);
        holder.shoutImageView.setVisibility(View.GONE);
        holder.shoutImageFullscreenIcon.setVisibility(View.GONE);
        holder.editDeleteView.setVisibility(View.VISIBLE);
        holder.layoutStartChat.setVisibility(View.VISIBLE);
        holder.btnShoutComment.setText("");
        holder.btnShoutLike.setText("");
        holder.btnShoutHug.setText("");
    }

    /**
     * Only the profile spinner is toggled; the rest of the card is set by the caller.
     */
    private void showLoadingShoutDetailView(final ShoutItemViewHolder holder, boolean visible) {
        holder.profileLoadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty post time means only the shout id is known and the detail has not been loaded yet.
     * check_for_empty_shout_item uses the same test.
     */
    private boolean shoutDetailNotExist(Shout shout) {
        return TaskUtils.isEmpty(shout.getPostTime());
    }

    /**
     * The position is captured at bind time and passed to the popup, whose actions index the list
     * with it.
     */
    private void initPopupView(final int position, final ShoutItemViewHolder viewHolder) {
        viewHolder.imgBtnOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Shout Adapter", "" + ",  clicked= ");
                showEditDeletePopup(position, viewHolder, viewHolder.imgBtnOverflow);
            }
        });
    }

    /**
     * The popup is the screen width minus 20 pixels wide. Focusable plus a background drawable and
     * outside touchable let a tap outside close it. Each menu choice dismisses the popup before
     * acting, so the edit fragment or delete dialog is not covered by it.
     */
    private void showEditDeletePopup(final int position, final ShoutItemViewHolder holder, View anchorView) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = li.inflate(R.layout.shout_edit_row, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView, TaskUtils.getScreenWidth(context) - 20, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        View editLinearLayout = popupView.findViewById(R.id.editShoutLinearLayout);
        editLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                editShout(position);
            }
        });

        View deleteLinearLayout = popupView.findViewById(R.id.deleteShoutLinearLayout);
        deleteLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                deleteShout(position);
            }
        });

        popupWindow.showAsDropDown(anchorView, 10, -20);
    }

    /**
     * Sets both layouts' visibility again because the card may be recycled from an own shout. The
     * conversation fragment receives the other user's email under "friendid" and is kept in the
     * back stack, so Back returns to the list.
     */
    private void initStartChatView(final ShoutItemViewHolder holder, final String mUserEmail) {
        holder.editDeleteView.setVisibility(View.GONE);
        holder.layoutStartChat.setVisibility(View.VISIBLE);
        holder.startChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("friendid", mUserEmail);
                Fragment fragment = new ConversationFragment();
                fragment.setArguments(args);
                ViewUtils.launchFragmentKeepingInBackStack(context, fragment);
            }
        });
    }

    /**
     * An own avatar saves ME as the selected drawer item, opens the profile page and reports the
     * ME ordinal to the activity, so the drawer selection matches the screen. Any other avatar
     * opens that friend's profile.
     */
    private void initViewProfile(final ShoutItemViewHolder holder, final String mUserEmail) {
        holder.profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TaskUtils.isLoggedInUserEmail(mUserEmail)) {

                    TaskUtils.saveNavigationDrawerSelectedItem(context, FcsKeys.DRAWER_ITEMS.ME);
                    ViewUtils.openProfilePage(context);
                    itemClickListener.onDrawerItemClick(FcsKeys.DRAWER_ITEMS.ME.ordinal());

                } else {
                    ViewUtils.openFriendProfilePage(mUserEmail, context, true);
                }
            }
        });
    }

    private void initShoutEditView(final int position, final ShoutItemViewHolder holder) {
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editShout(position);
            }
        });
    }

    /**
     * Stores the position, then reads it back through the getter to find the shout. The edit
     * fragment receives the id, text and image URL.
     */
    private void editShout(final int position) {
        setToEditPosition(position);
        Bundle args = new Bundle();
        Shout shout = (Shout) mRecyclerViewItems.get(getToEditPosition());
        args.putLong("shoutId", shout.getId());
        args.putString("shoutText", shout.getText());
        args.putString("shoutImages", shout.getImageURL());
        Fragment fragment = new ShoutEditFragment();
        fragment.setArguments(args);
        ViewUtils.launchFragmentKeepingInBackStack(context, fragment);
    }

    /**
     * Counts show only when above zero, so 0 comments gives a blank label and 3 gives "3". The
     * click listeners re-read the shout from the list when tapped, not the object captured at
     * bind.
     */
    private void initShoutLikeCommentButtons(final int position, final ShoutItemViewHolder viewHolder) {
        final Shout shout = (Shout) mRecyclerViewItems.get(position);
        int commentCount = shout.getCommentCount();
        viewHolder.btnShoutComment.setText(commentCount > 0 ? commentCount + "" : "");
        viewHolder.btnShoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shout shout = (Shout) mRecyclerViewItems.get(position);
                ViewUtils.launchFragmentKeepingInBackStack(context, ShoutCommentsFragment.newInstance(shout.getId(),null));
            }
        });

        final Shout aShout = (Shout) mRecyclerViewItems.get(position);
        final int likeCount = aShout.getLikeCount();
        viewHolder.btnShoutLike.setCompoundDrawablesWithIntrinsicBounds(aShout.isLiked() ? R.drawable.ic_liked_24px :
                R.drawable.ic_like_24px, 0, 0, 0);
        viewHolder.btnShoutLike.setText(likeCount > 0 ? likeCount + "" : "");

        viewHolder.btnShoutHug.setCompoundDrawablesWithIntrinsicBounds(aShout.isHugged() ? R.drawable.ic_hugged_24px :
                R.drawable.ic_hug_24px, 0, 0, 0);
        viewHolder.btnShoutHug.setText(aShout.getHugCount() > 0 ? aShout.getHugCount() + "" : "");


        // Acts only while the shout is not yet liked, so a tap takes it from unliked to liked and
        // the count from 3 to 4. A second tap does nothing. The new state is saved to the local
        // database before the like is sent to the server.
        viewHolder.btnShoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shout shout = (Shout) mRecyclerViewItems.get(position);
                int likeCount = shout.getLikeCount();
                if (!shout.isLiked()) {
                    Shout aShout = (Shout) mRecyclerViewItems.get(position);
                    aShout.setIsLiked(!aShout.isLiked());
                    viewHolder.btnShoutLike.setCompoundDrawablesWithIntrinsicBounds(aShout.isLiked() ? R.drawable.ic_liked_24px :
                            R.drawable.ic_like_24px, 0, 0, 0);
                    likeCount = shout.isLiked() ? likeCount + 1 : likeCount - 1;
                    shout.setLikeCount(likeCount);
                    viewHolder.btnShoutLike.setText(likeCount > 0 ? likeCount + "" : "");
                    updateShoutToLocalDB(shout);
                    ((MainPageActivity) context).insertLikeHugToServer(context, shout.getId() + "", ResponseType.likeOnShout);

                }
            }
        });

        // Same one-way pattern as the like button: a tap only counts while the shout is not yet
        // hugged, raises the hug count by one, stores it locally, and sends hugOnShout to the
        // server.
        viewHolder.btnShoutHug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shout shout = (Shout) mRecyclerViewItems.get(position);
                int hugCount = shout.getHugCount();
                if (!shout.isHugged()) {
                    Shout aShout = (Shout) mRecyclerViewItems.get(position);
                    aShout.setIsHugged(!aShout.isHugged());
                    hugCount = shout.isHugged() ? hugCount + 1 : hugCount - 1;
                    shout.setHugCount(hugCount);
                    viewHolder.btnShoutHug.setCompoundDrawablesWithIntrinsicBounds(shout.isHugged() ? R.drawable.ic_hugged_24px :
                            R.drawable.ic_hug_24px, 0, 0, 0);
                    viewHolder.btnShoutHug.setText(hugCount > 0 ? hugCount + "" : "");
                    updateShoutToLocalDB(shout);
                    if (shout.isHugged()) {
                        ((MainPageActivity) context).insertLikeHugToServer(context, shout.getId() + "", ResponseType.hugOnShout);
                    } else {
                        ((MainPageActivity) context).insertLikeHugToServer(context, shout.getId() + "", ResponseType.hugOnShout);
                    }
                }
            }
        });
    }

    /**
     * Writes the changed like/hug state and counts to the local database so later loads from it
     * show them.
     */
    private void updateShoutToLocalDB(Shout shout) {
        DBRequestHandler.updateShout(shout);
    }

    private void initShoutDeleteView(final int position, final ShoutItemViewHolder holder) {
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteShout(position);
            }
        });
    }

    /**
     * Bound only for other users' shouts whose type is not 1.
     */
    private void initShoutHideOption(final int position, final ShoutItemViewHolder holder) {
        holder.btnShoutHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShout(position);
            }
        });
    }

    /**
     * The index is kept in a field because the dialog's positive callback calls
     * processShoutDeletion with no arguments.
     */
    private void deleteShout(final int position) {
        setToDeletePosition(position);
        showDeleteConfirmationDialog();
    }

    /**
     * Hiding is local only. The shout's approval status becomes 0 in the database and the row is
     * removed by object identity. updateList only adds shouts with approval status 1. The list
     * entry is read when "Yes" is pressed, using the position captured at bind.
     */
    private void hideShout(final int position) {
        String title = null;
        String message = context.getString(R.string.shout_hide_confirmation);
        String positiveButton = context.getString(R.string.yes);
        DialogButtonListener positiveButtonListener = new DialogButtonListener() {
            @Override
            public void onDialogButtonClick() {
                Shout shout = (Shout) mRecyclerViewItems.get(position);
                shout.setApprovalStatus(0);
                DBRequestHandler.updateShout(shout);
                mRecyclerViewItems.remove(shout);
                notifyDataSetChanged();
            }
        };
        String negativeButton = context.getString(R.string.no);
        DialogButtonListener negativeButtonListener = null;
        FcsDialogHandler.showDialog(context, title, message, positiveButton, positiveButtonListener, negativeButton, negativeButtonListener);
    }

    /**
     * "Yes" starts the server delete through processShoutDeletion. "No" has no listener of its own
     * here.
     */
    private void showDeleteConfirmationDialog() {
        String title = null;
        String message = context.getString(R.string.shout_delete_confirmation);
        String positiveButton = context.getString(R.string.yes);
        DialogButtonListener positiveButtonListener = new DialogButtonListener() {
            @Override
            public void onDialogButtonClick() {
                processShoutDeletion();
            }
        };
        String negativeButton = context.getString(R.string.no);
        DialogButtonListener negativeButtonListener = null;
        FcsDialogHandler.showDialog(context, title, message, positiveButton, positiveButtonListener, negativeButton, negativeButtonListener);
    }

    /**
     * The displayed name is the nickname, or a name derived from the email when the nickname is
     * empty. The logged-in user gets the LoggedInUser picture. For others, a friend profile
     * already in the database supplies both the name and the photo token. Otherwise a new friend
     * profile is inserted with the name just displayed, which is why userName is set before the
     * insert.
     */
    private void setUserProfile(final ShoutItemViewHolder holder, final User aUserProfile) {

        if (aUserProfile != null) {
            String mUserNick = aUserProfile.getNickName();
            holder.userName.setText(TaskUtils.isEmpty(mUserNick) ? TaskUtils.getNameFromEmail(aUserProfile.getEmail()) : mUserNick);
            holder.profileLoadingView.setVisibility(View.GONE);
            holder.profilePicture.setVisibility(View.VISIBLE);
            holder.profilePicture.setImageDrawable(null);
            String profilePictureLink;
            if (TaskUtils.isLoggedInUserEmail(aUserProfile.getEmail())) {
                profilePictureLink = LoggedInUser.getInstance().getProfilePictureLink();
                imageLoader.displayImage((MainPageActivity) context, profilePictureLink, holder.profilePicture, holder.profileLoadingView);
            } else {
                profilePictureLink = ServerRequestHandler.getPictureLink(aUserProfile.getPhotoToken());
                if (DBRequestHandler.isFriendProfileInserted(aUserProfile.getEmail())) {
                    holder.userName.setText(DBRequestHandler.getFriendProfileNN(aUserProfile.getEmail()));
                    profilePictureLink = ServerRequestHandler.getPictureLink(DBRequestHandler.getFriendProfilePToken(aUserProfile.getEmail()));
                } else {
                    DBRequestHandler.insertFriendProfile(aUserProfile.getEmail(), holder.userName.getText().toString(),
                            aUserProfile.getPhotoToken(), "null", TaskUtils.getCurrentSystemTime());
                }
                imageLoader.displayImage((MainPageActivity) context, profilePictureLink, holder.profilePicture, holder.profileLoadingView);
            }
        }
    }

    private void showAdItem(ShoutAdViewHolder holder, final int pos) {
    }

    /**
     * Appends the header placeholder first. Then each shout goes to the server when forced or
     * missing from the database, to the server again when the database says its row needs
     * updating, and otherwise to the database copy. Server results arrive asynchronously, so row
     * order follows completion order. The position passed on only feeds updateList's
     * notifyItemChanged; placement comes from the id lookup or an append.
     */
    public void addShouts(List<Shout> shouts, boolean forceUpdate) {
        Log.d(TAG, "addShouts shouts to add= " + shouts.size());
        configureEmptyHeader();
        for (int i = 0; i < shouts.size(); i++) {
            Shout aShout = shouts.get(i);
            Log.d(TAG, "addShouts shout id= " + aShout.getId() + ", text= " + aShout.getText());
            boolean shoutDetailExist = DBRequestHandler.isShoutDetailExistInDB(aShout.getId());
            int recyclerViewPosition = shouts.size() - 1;
            if (forceUpdate || !shoutDetailExist) {
                Log.d(TAG, "addShouts load shout from server shoutDetailExist= " + shoutDetailExist + ", forceUpdate= " + forceUpdate);
                getShoutDetailFromServer(aShout, recyclerViewPosition);
            } else {
                boolean shoutUpdateNeeded = DBRequestHandler.isShoutRowUpdateNeeded(aShout.getId());
                Log.d(TAG, "addShouts shoutUpdateNeeded= " + shoutUpdateNeeded);
                if (shoutUpdateNeeded) getShoutDetailFromServer(aShout, recyclerViewPosition);
                else
                    addShoutDetailFromLocalDB(aShout, recyclerViewPosition);
            }
            Log.d(TAG, "position to add new Shout= " + recyclerViewPosition);
        }
    }

    /**
     * If at least count ads are cached, it splices them in from the end of the row list backwards,
     * as in the mNativeAdViewInterval example, and never at index 10 or below. Otherwise it starts
     * one load for both ad formats. Every loaded ad is cached and the method re-enters itself, so
     * splicing happens once enough ads have arrived. A failed load also re-enters and starts
     * another request.
     */
    private void addNativeAdd(final int count) {
        if(mAdsItems.size()>=count)
        {
            int adsListIndex=mAdsItems.size()-1;
            int i=mRecyclerViewItems.size()-1;
            while (i > 10 && adsListIndex>=0 ) {//save first 10 list position for shouts.
                mRecyclerViewItems.add(i, mAdsItems.get(adsListIndex));
                adsListIndex--;
                i-=mNativeAdViewInterval;
            }
        }
        else {
            AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-3940256099942544/2247696110");
            mNotAddedNativeAdd = true;
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    mAdsItems.add(ad);
                    addNativeAdd(count);

                }
            }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    mAdsItems.add(ad);
                    addNativeAdd(count);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    addNativeAdd(count);
                }
            }).build().loadAd(new AdRequest.Builder().build());
        }


    }

    /**
     * The index advances only when nothing was removed, so the element that shifts into slot i is
     * tested too. A single refresh follows all removals.
     */
    private void check_for_empty_shout_item() {
        for (int i = 0; i < mRecyclerViewItems.size(); ) {
            Shout aShout = (Shout) mRecyclerViewItems.get(i);
            if (shoutDetailNotExist(aShout)) {
                mRecyclerViewItems.remove(i);
            } else {
                i++;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the index of the shout with this id, or -1 if it is not in the list. updateList uses
     * it to replace a shout in place instead of adding a duplicate.
     */
    private int mRecyclerViewItems_contains_by_id(long shout_id) {

        // On the profile page index 0 is skipped because it holds the header row. Loader and
        // header rows elsewhere are passed over.
        for (int i = inUserProfilePage ? 1 : 0; i < mRecyclerViewItems.size(); i++) {
            Object item = mRecyclerViewItems.get(i);
            if (item instanceof Shout && ((Shout) item).getId() == shout_id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 0 for an empty list, and getLastShoutId also returns 0 when the last row is not a
     * shout, for example a bottom loader.
     */
    public long getLastLoadedShoutId() {
        if (mRecyclerViewItems.size() > 0) {
            return getLastShoutId();
        }
        return 0L;
    }

    private long getLastShoutId()
    {
        Object object= mRecyclerViewItems.get(mRecyclerViewItems.size()-1);
        if(object instanceof Shout)
        {
            Shout shout=(Shout)object;
            return shout.getId();
        }
        return 0L;
    }

    /**
     * A missing database row gives null, which updateList ignores.
     */
    private void addShoutDetailFromLocalDB(final Shout aShout, final int position) {
        Log.d(TAG, "addShoutDetailFromLocalDB ShoutExistCheckById id= " + aShout.getId());
        Shout shout = DBRequestHandler.getShoutDetailById(aShout.getId());
        updateList(shout, position);
    }

    /**
     * The task's result is cached and then read back through addShoutDetailFromLocalDB, so the
     * list shows the database copy. Only the single-shout processResult does any work.
     */
    private void getShoutDetailFromServer(final Shout aShout, final int position) {
        Log.d(TAG, "getShoutDetailFromServer Shout NOT ExistCheckById id= " + aShout.getId());
        getShoutDetailsTask = new GetShoutDetailsTask(context, position, new AsyncTaskResultHandler() {
            @Override
            public void processResult(Object shout, int mPosition) {
                Shout thisShout = (Shout) shout;
                insertOrUpdateToLocalDB(thisShout);
                addShoutDetailFromLocalDB(thisShout, mPosition);
            }

            public void processResult(List<?> shouts, String lastShoutId, boolean forceRefresh, int genPref) {
            }

            @Override
            public void updateShoutType(List<String> shoutIdList) {

            }

            @Override
            public void deletedShouts(List<String> deletedShoutIdList) {
            }
        });
        getShoutDetailsTask.execute(aShout);
    }

    /**
     * Appends the header rather than inserting it at index 0, so it ends up on top only when the
     * list is empty at the time. Each call while the flag is set adds another header.
     */
    public void configureEmptyHeader() {
        if (emptyHeaderNeeded) {
            RecyclerViewDummyItem dummyItem=new RecyclerViewDummyItem();
            dummyItem.setItemType(SHOUTS_ROW_TYPE.EMPTY_HEADER.ordinal());
            mRecyclerViewItems.add(dummyItem);
            notifyDataSetChanged();
        }
    }

    /**
     * True when there is more than one row and the first is a placeholder, either a top loader or
     * a header.
     */
    private boolean needToRemoveLoadingView() {
        return mRecyclerViewItems.size() > 1 &&
                mRecyclerViewItems.get(0) instanceof RecyclerViewDummyItem;
    }

    /**
     * Inserting at index 0 shifts every existing row down by one.
     */
    public void addLoaderAtTop() {
        topLoaderItem =new RecyclerViewDummyItem();
        topLoaderItem.setItemType(SHOUTS_ROW_TYPE.LOADING.ordinal());
        mRecyclerViewItems.add(0, topLoaderItem);
        setIsLoading(true);
        notifyDataSetChanged();
    }

    public void addLoaderAtBottom() {
        bottomItem = new RecyclerViewDummyItem();
        bottomItem.setItemType(SHOUTS_ROW_TYPE.LOADING.ordinal());
        mRecyclerViewItems.add(bottomItem);
        setIsLoading(true);
        notifyDataSetChanged();
    }

    /**
     * Removes the placeholder by reference; if it is already gone, nothing is removed, but
     * isLoading is still reset and the list refreshed.
     */
    public void removeLoaderAtBottom() {
        mRecyclerViewItems.remove(bottomItem);
        setIsLoading(false);
        notifyDataSetChanged();
    }

    public void removeLoaderAtTop() {
        mRecyclerViewItems.remove(topLoaderItem);
        setIsLoading(false);
        notifyDataSetChanged();
    }

    /**
     * Loads one shout's detail off the main thread and caches it, then adds it to the list on the
     * main thread. A null result (cancelled, or an invalid response) skips the list update.
     */
    class ShoutDetailsRequestTask extends CustomAsyncTask<Shout, Void, Shout> {
        Context context;
        int position;

        public ShoutDetailsRequestTask(Context context1, int position1) {
            super(context1, false);
            context = context1;
            position = position1;
        }

        @Override
        protected Shout doInBackground(Shout... params) {
            final Shout aShout = params[0];
            if (isCancelled()) {
                return null;
            }
            Log.d(TAG, "GetShoutDetailResponse loading for " + aShout.getId());
            GetShoutDetailsResponse shoutDetailsResponse = ServerRequestHandler.getShoutDetails(aShout.getId() + "", UserPreferences.getToken(context));
            if (!TaskUtils.isValidShoutDetailsResponse(shoutDetailsResponse)) return null;

            Log.d(TAG, "GetShoutDetailResponse shout text " + shoutDetailsResponse.getShouttext());
            aShout.setText(shoutDetailsResponse.getShouttext());
            // The photo section is a comma-separated list of image ids, such as "id1,id2". Only
            // the first id becomes the image link, and the literal text "null" means there is no
            // image.
            String unsplittedPhotuSection = shoutDetailsResponse.getPhotosection();

            if (TaskUtils.isNotEmpty(unsplittedPhotuSection)) {
                String[] imageIds = unsplittedPhotuSection.split(",");
                if (imageIds.length > 0) {
                    String imageId = imageIds[0];
                    if (!imageId.equalsIgnoreCase("null")) {
                        String imageURL = ServerRequestHandler.getPictureLink(imageId);
                        aShout.setImageURL(imageURL);
                    }

                }
            }

            User user = new User();
            String userEmail = user.getEmail();
            Log.d(TAG, "GetShoutDetailResponse shout userEmail  " + userEmail);
            Log.d(TAG, "GetShoutDetailResponse UserPreferences.getEmail(context) = " + UserPreferences.getEmail(context));
            if (TaskUtils.isLoggedInUserEmail(userEmail)) {
                String pictureLink = LoggedInUser.getInstance().getProfilePictureLink();
                user.setProfilePictureLink(pictureLink);
                Log.d(TAG, "GetShoutDetailResponse getProfilePictureLink  " + LoggedInUser.getInstance().getProfilePictureLink());
            }
            aShout.setUserProfile(user
            );
            insertOrUpdateToLocalDB(aShout);

            Log.d(TAG, "GetShoutDetailResponse shout .getUserProfile().getEmail()  " + aShout.getUserProfile().getEmail());
            return aShout;
        }

        @Override
        protected void onPostExecute(Shout aShout) {
            if (aShout != null) {
                addShoutDetailFromLocalDB(aShout, position);
            }
        }
    }// ShoutDetailsRequestTask

    /**
     * Sends the delete request in the background with the stored token. The response is read on
     * the main thread, where a missing or malformed response ends in one of the catch blocks.
     */
    class ShoutDeleteRequestTask extends CustomAsyncTask<String, Void, JSONObject> {
        private final Shout aShout;

        public ShoutDeleteRequestTask(Context context, Shout aShout) {
            super(context);
            this.aShout = aShout;
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject response = ServerRequestHandler.deleteShout(params[0], UserPreferences.getToken(ShoutsRecyclerAdapter.this.context));

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject aResponse) {
            try {
                // Only a shout that the server deleted leaves the list; otherwise the user is told why.
                if (!aResponse.getString("result").equals("1")) {
                    ServerWarningResponseHandler.handleResult(context, aResponse.getInt("result"));
                    return;
                }
                // The Shout object captured when the delete started is removed by identity, so
                // rows that moved since the tap do not matter. The database copy is marked with
                // approval status 0, as when hiding a shout.
                aShout.setApprovalStatus(0);
                DBRequestHandler.updateShout(aShout);
                mRecyclerViewItems.remove(aShout);
                notifyDataSetChanged();
                Toast.makeText(context, context.getString(R.string.shout_delete_success), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }// ShoutDeleteRequestTask


    /**
     * toDeletePosition must have been set by deleteShout first; a null Integer fails on unboxing.
     * The row is removed and the toast shown once the server has deleted the shout.
     */
    public void processShoutDeletion() {
        // The shout is captured here, before the request starts, so the later removal does not
        // depend on the position still being valid.
        Shout aShout = (Shout) mRecyclerViewItems.get(getToDeletePosition());
        new ShoutDeleteRequestTask(context, aShout).execute(aShout.getId() + "");
    }

    public void cancelShoutDetailsRequestingTask() {
    }

    /**
     * Set by editShout just before it reads the shout at this index.
     */
    public void setToEditPosition(Integer toEditPosition) {
        this.toEditPosition = toEditPosition;
    }

    public Integer getToEditPosition() {
        return toEditPosition;
    }

    /**
     * Only shouts with loaded detail and approval status 1 are shown. A shout already in the list
     * is replaced at its index with a single-item notify; a new one is appended with a full
     * refresh. The given position is then notified whatever the branch, and any exception is
     * printed rather than thrown.
     */
    private void updateList(Shout shout, int position) {
        if (shout == null) return;
        Log.d(TAG, "updateList position to add new Shout= " + position);
        try {
            if (!shoutDetailNotExist(shout) && shout.getApprovalStatus() == 1) {
                int contains_by_id_position = mRecyclerViewItems_contains_by_id(shout.getId());
                if (contains_by_id_position > -1) {
                    mRecyclerViewItems.set(contains_by_id_position, shout);
                    notifyItemChanged(contains_by_id_position);
                } else {
                    mRecyclerViewItems.add(shout);
                    notifyDataSetChanged();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyItemChanged(position);
    }

    /**
     * Requires a non-null user profile on the shout. Its user row is inserted only when the email
     * is not yet in the database, so an existing user row is not updated here.
     */
    private void insertOrUpdateToLocalDB(Shout aShout) {
        DBRequestHandler.insertOrUpdateShout(aShout);
        Log.d(TAG, "insertOrUpdateToLocalDB aShout.getId()=" + aShout.getId());
        boolean isUserInDb = DBRequestHandler.isUserInDb(aShout.getUserProfile().getEmail());
        if (!isUserInDb) {
            Log.d(TAG, "insertOrUpdateToLocalDB aShout.getId()=" + aShout.getUserProfile().getEmail());
            DBRequestHandler.insertUser(aShout.getUserProfile());
        }
    }

    /**
     * Each tap opens a one-image pager starting at index 0. The image's screen position and size
     * are passed to the fragment.
     */
    private void initImageClickListener(final ImageView shoutImageView, final String imageURL) {
        shoutImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> imageUrls = new ArrayList<>();
                imageUrls.add(imageURL);

                // Every third image opened shows an interstitial ad
                if (inUserProfilePage) {
                    // The static counters make every third opened image show an interstitial (3rd,
                    // 6th, ...). The ShoutsFragment flag is set before the ad is requested.
                    // Profile and public lists keep separate counts and pass different values to
                    // showAdmobInterstitialAd.
                    mPersonalAlbumImageViewCounter++;
                    if (mPersonalAlbumImageViewCounter % 3 == 0) {
                        ShoutsFragment.is_InterstitialAd_showing = true;
                        TaskUtils.showAdmobInterstitialAd(context, 5);
                    }
                } else {
                    mPublicAlbumImageViewCounter++;
                    if (mPublicAlbumImageViewCounter % 3 == 0) {
                        ShoutsFragment.is_InterstitialAd_showing = true;
                        TaskUtils.showAdmobInterstitialAd(context, 6);
                    }
                }

                final int[] rectPos = new int[2];
                shoutImageView.getLocationOnScreen(rectPos);
                ImagePagerFragment fragment = ImagePagerFragment.newInstance(imageUrls, 0, rectPos, shoutImageView.getWidth(),
                        shoutImageView.getHeight());
                ViewUtils.launchPopUpFragment(context, fragment);
            }
        });
    }

}
