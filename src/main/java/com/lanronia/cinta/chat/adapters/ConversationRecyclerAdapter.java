/*
 * Binds a list of chat messages to RecyclerView rows. Each message gets a sent-row or received-row
 * layout depending on whether its uid equals the user's stored QR code value. Binding branches on
 * content type: gifts, images and drawings show a loaded picture with a timestamp, and other
 * messages show a text bubble. Correct-guess draw-game messages on the sent side show nothing.
 * Received rows also resolve the sender's profile picture and record that friend in the local
 * database. Long presses and the received-row delete icon open dialogs that delete the message
 * from the database, drop it from the shared list and refresh the adapter. The context must be a
 * MainPageActivity, because image loading casts it.
 */
package com.lanronia.cinta.chat.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.chat.content.Message.MESSAGE_CONTENT_TYPE;
import com.lanronia.cinta.chat.conversation.drawthis.GuessFragment;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.common.ImagePagerFragment;
import com.lanronia.cinta.dialogbox.DialogButtonListener;
import com.lanronia.cinta.dialogbox.FcsDialogHandler;
import com.lanronia.cinta.proportionalimageviewer.FcsImageLoader;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter itself is the long-click listener registered on every text bubble, so one
 * onLongClick serves both row kinds.
 */
public class ConversationRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnLongClickListener {

    Context context;
    /**
     * The caller's list is stored by reference, not copied. The delete handlers remove entries
     * from it directly, and its order is the display order.
     */
    List<Message> messages;
    LayoutInflater inflater;

    /**
     * View type ids returned by getItemViewType and tested again in onCreateViewHolder to pick the
     * layout.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int ROW_ME = 0;
    @SuppressWarnings("FieldCanBeLocal")
    private final int ROW_YOU = 1;

    private FcsImageLoader imageLoader;

    /**
     * friendName is trimmed into the gift captions. friendUid is written during received-row
     * binding and read by the profile picture click listener when the picture is tapped.
     */
    String friendName, friendUid = "";
    /**
     * Chat session id handed to GuessFragment and to the time-based existence check used by media
     * deletion.
     */
    int csid;

    /**
     * One image loader and one inflater are created here and reused for every row this adapter
     * binds.
     */
    public ConversationRecyclerAdapter(Context context, List<Message> messages, String friendName,int csid) {
        this.context = context;
        this.messages = messages;
        this.friendName = friendName;
        this.csid=csid;

        this.imageLoader = new FcsImageLoader();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // The stored value is read on every call. For example, a message whose uid equals it
        // yields ROW_ME (0), and any other uid yields ROW_YOU (1).
        String myQRCodeData = UserPreferences.getQrCode(context);
        return messages.get(position).getUid().equals(myQRCodeData) ? ROW_ME : ROW_YOU;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // i is the view type from getItemViewType, so each layout is paired with its own holder
        // class.
        if (i == ROW_ME) {
            View view = inflater.inflate(R.layout.fragment_conversation_row_me, viewGroup, false);
            return new RowMeViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.fragment_conversation_row_you, viewGroup, false);
            return new RowYouViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatch uses the holder's class rather than the view type; the two always agree because
        // onCreateViewHolder pairs them.
        if (viewHolder instanceof RowMeViewHolder) {
            showMeRow((RowMeViewHolder) viewHolder, position);
        } else {
            showYouRow((RowYouViewHolder) viewHolder, position);
        }
    }

    /**
     * Fills a sent-message row. Every branch sets the visibility of both the text layout and the
     * media layout, because a recycled holder may still show the other kind of content.
     */
    private void showMeRow(RowMeViewHolder meViewHolder, int position) {
        MESSAGE_CONTENT_TYPE contentType = messages.get(position).getContentType();
        final String guessKeyword = messages.get(position).getDrawKeyword();
        final String guessTargetLanguage = messages.get(position).getDrawLanguage();
        // Media branch: gifts, images and drawings all render a picture inside imageCoverLayout.
        if (contentType == MESSAGE_CONTENT_TYPE.GIFT || contentType == MESSAGE_CONTENT_TYPE.IMAGE
                || contentType == MESSAGE_CONTENT_TYPE.DRAWING) {

            final String pictureLink;
            // For an image or drawing whose message text passes TaskUtils.isAnImage, that text is
            // used as the link unchanged. Anything else, including every gift, is trimmed and
            // passed through getPictureLink.
            if ((contentType == MESSAGE_CONTENT_TYPE.IMAGE ||contentType == MESSAGE_CONTENT_TYPE.DRAWING)
                    && TaskUtils.isAnImage(messages.get(position).getMessage()))
                pictureLink = messages.get(position).getMessage();
            else
                pictureLink = ServerRequestHandler.getPictureLink(messages.get(position).getMessage().trim());

            meViewHolder.rowLayout.setVisibility(View.GONE);
            meViewHolder.layoutMedia.setVisibility(View.VISIBLE);

            // Passing isSender as true means a drawing on the sender's side opens the image
            // viewer, not the guessing page.
            initImageClickListener(meViewHolder.mediaImageView, pictureLink,guessKeyword,guessTargetLanguage,contentType, true);

            // The long-press delete handler is bound with this row's msgId, replacing any handler
            // left on a recycled view.
            ImageLongClickListener(meViewHolder.mediaImageView, messages.get(position).getMsgId());

            if (contentType == MESSAGE_CONTENT_TYPE.IMAGE || contentType == MESSAGE_CONTENT_TYPE.DRAWING) {
                // Images take their bound from the chat_image_width resource and drawings from a
                // fixed 220. Either value goes through dpToPx, and the one result caps both height
                // and width. With adjustViewBounds and CENTER_INSIDE, the picture keeps its aspect
                // ratio within that square.
                int maxSize=TaskUtils.dpToPx((contentType == MESSAGE_CONTENT_TYPE.IMAGE )? context.getResources().getDimension(R.dimen.chat_image_width):(220.0F),context);
                meViewHolder.imageCoverLayout.setBackgroundResource(R.drawable.chat_bubble_me_9);
                // Padding and minimum sizes are in raw pixels and keep small pictures inside a
                // visible bubble.
                meViewHolder.imageCoverLayout.setPadding(20, 20, 20, 20);
                meViewHolder.imageCoverLayout.setMinimumHeight(200);
                meViewHolder.imageCoverLayout.setMinimumWidth(200);
                meViewHolder.mediaImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                meViewHolder.mediaImageView.setMaxHeight(maxSize);
                meViewHolder.mediaImageView.setMaxWidth(maxSize);
                meViewHolder.mediaImageView.setAdjustViewBounds(true);
                meViewHolder.tvMediaMessage.setVisibility(View.GONE); // for images
            } else {
                // Resource 0 removes the bubble background so gifts render unframed. The reset is
                // needed because the holder may previously have shown an image.
                meViewHolder.imageCoverLayout.setBackgroundResource(0);
                meViewHolder.imageCoverLayout.setPadding(5, 5, 5, 5);
                // Gifts are capped to a square of the chat_gift_width resource, converted through
                // dpToPx.
                final int gift_width = TaskUtils.dpToPx(context.getResources().getDimension(R.dimen.chat_gift_width), context);
                meViewHolder.mediaImageView.setMaxWidth(gift_width);
                meViewHolder.mediaImageView.setMaxHeight(gift_width);
                meViewHolder.mediaImageView.setAdjustViewBounds(true);
                meViewHolder.mediaImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                meViewHolder.tvMediaMessage.setText("You sent " + friendName.trim() + " a gift");
                meViewHolder.tvMediaMessage.setVisibility(View.VISIBLE);
            }

            // The progress bar is hidden first and then handed to the loader together with the
            // image view.
            meViewHolder.imageLoadingView.setVisibility(View.GONE);
            meViewHolder.mediaImageView.setVisibility(View.VISIBLE);
            // Without this, a recycled row would keep showing the previous message's picture until
            // the new load completes.
            meViewHolder.mediaImageView.setImageDrawable(null); // clears previous image on the imageview
            // The cast requires the context to be a MainPageActivity; any other context throws
            // ClassCastException here.
            imageLoader.displayImage((MainPageActivity) context, pictureLink,
                    meViewHolder.mediaImageView, meViewHolder.imageLoadingView); // loads the media
            meViewHolder.tvTimeMedia.setText(getTime(position));

        } else if (contentType == MESSAGE_CONTENT_TYPE.DRAW_GAME_CORRECT_GUESS) {

            //if the user has correctly guessed, don't show anything
            meViewHolder.rowLayout.setVisibility(View.GONE);
            // Hiding both layouts leaves an empty row. On the received side this content type is
            // not special-cased and falls through to the text branch.
            meViewHolder.layoutMedia.setVisibility(View.GONE);

        } else {
            // Text branch: the message id goes into the tag, where onLongClick reads it back as a
            // Long to find what to delete.
            meViewHolder.rowLayout.setVisibility(View.VISIBLE);
            meViewHolder.layoutMedia.setVisibility(View.GONE);
            // The bubble background is set again on every bind rather than relying on the layout's
            // default.
            meViewHolder.tvMessage.setBackgroundResource(R.drawable.chat_bubble_me_9);
            meViewHolder.tvMessage.setText(messages.get(position).getMessage());
            meViewHolder.tvTime.setText(getTime(position));
            meViewHolder.tvMessage.setTag(messages.get(position).getMsgId());
            meViewHolder.tvMessage.setOnLongClickListener(this);
        }

    }

    /**
     * Fills a received-message row. It has the same media and text split as showMeRow, plus a
     * delete icon for media and the sender's profile picture for every row.
     */
    private void showYouRow(RowYouViewHolder youViewHolder, int position) {
        final MESSAGE_CONTENT_TYPE contentType = messages.get(position).getContentType();
        final String guessKeyword = messages.get(position).getDrawKeyword();
        final String guessTargetLanguage = messages.get(position).getDrawLanguage();
        if (contentType == MESSAGE_CONTENT_TYPE.GIFT || contentType == MESSAGE_CONTENT_TYPE.IMAGE
                || contentType == MESSAGE_CONTENT_TYPE.DRAWING) {
            // Unlike the sent side, the received side always passes the trimmed message through
            // getPictureLink, even for images.
            final String pictureLink = ServerRequestHandler.getPictureLink(messages.get(position).getMessage().trim());

            youViewHolder.layoutMessage.setVisibility(View.GONE);
            youViewHolder.layoutMedia.setVisibility(View.VISIBLE);

            // Passing isSender as false makes a received drawing open the guessing page instead of
            // the viewer.
            initImageClickListener(youViewHolder.mediaImageView, pictureLink,guessKeyword,guessTargetLanguage,contentType, false);

            ImageLongClickListener(youViewHolder.mediaImageView,messages.get(position).getMsgId());
            // Only received media rows get the delete icon, which asks for confirmation before
            // deleting.
            deleteMediaIconClick(youViewHolder.deleteMediaImageView,messages.get(position).getMsgId());

            if (contentType == MESSAGE_CONTENT_TYPE.IMAGE || contentType == MESSAGE_CONTENT_TYPE.DRAWING) {

                int maxSize=TaskUtils.dpToPx((contentType == MESSAGE_CONTENT_TYPE.IMAGE )? context.getResources().getDimension(R.dimen.chat_image_width):(220.0F),context);

                // for image only
                youViewHolder.imageCoverLayout.setBackgroundResource(R.drawable.chat_bubble_you_new);
                // The left padding is larger than the other three sides, so the picture sits
                // off-centre inside the received bubble.
                youViewHolder.imageCoverLayout.setPadding(33, 20, 20, 20);
                youViewHolder.imageCoverLayout.setMinimumHeight(200);
                youViewHolder.imageCoverLayout.setMinimumWidth(200);

                // New WRAP_CONTENT params replace the image's layout params and place it below the
                // media timestamp.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, youViewHolder.tvTimeMedia.getId());

                youViewHolder.mediaImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                youViewHolder.mediaImageView.setLayoutParams(params);
                youViewHolder.mediaImageView.setMaxHeight(maxSize);
                youViewHolder.mediaImageView.setMaxWidth(maxSize);
                youViewHolder.mediaImageView.setAdjustViewBounds(true);

                youViewHolder.tvMediaMessage.setVisibility(View.GONE);
            } else {
                // for gift only
                final int gift_width_dp = TaskUtils.dpToPx(context.getResources().getDimension(R.dimen.chat_gift_width), context);
                // As on the sent side, the bubble background and its padding are cleared for
                // gifts.
                youViewHolder.imageCoverLayout.setBackgroundResource(0);
                youViewHolder.imageCoverLayout.setPadding(5, 5, 5, 5);
                youViewHolder.mediaImageView.setMaxWidth(gift_width_dp);
                youViewHolder.mediaImageView.setMaxHeight(gift_width_dp);
                youViewHolder.mediaImageView.setAdjustViewBounds(true);
                youViewHolder.mediaImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The caption names the friend after trimming, for example a friendName of " Ana "
                // gives "Ana sent you a gift".
                youViewHolder.tvMediaMessage.setText(friendName.trim() + " sent you a gift");
                youViewHolder.tvMediaMessage.setVisibility(View.VISIBLE);
            }

            youViewHolder.imageLoadingView.setVisibility(View.GONE);
            youViewHolder.mediaImageView.setVisibility(View.VISIBLE);
            youViewHolder.mediaImageView.setImageDrawable(null); // clears previous image on the imageview
            imageLoader.displayImage((MainPageActivity) context, pictureLink, youViewHolder.mediaImageView, youViewHolder.imageLoadingView);
            Log.d("ChattingRecycler", "You - mediaImageView height*width=" + youViewHolder.mediaImageView.getHeight() + ",  " + youViewHolder.mediaImageView.getWidth());
            // The timestamp goes to the media time label; the text branch uses tvTime instead.
            youViewHolder.tvTimeMedia.setText(getTime(position));

        } else {
            youViewHolder.layoutMessage.setVisibility(View.VISIBLE);
            youViewHolder.layoutMedia.setVisibility(View.GONE);
            youViewHolder.tvMessage.setText(messages.get(position).getMessage());
            youViewHolder.tvTime.setText(getTime(position));
            youViewHolder.tvMessage.setTag(messages.get(position).getMsgId());
            youViewHolder.tvMessage.setOnLongClickListener(this);
        }


        // Profile picture lookup starts from the link built from the chat session token of this
        // message's session.
        String chatSessionToken = DBRequestHandler.getChatSessionToken(messages.get(position).getCsId());
        String showPicture = ServerRequestHandler.getPictureLink(chatSessionToken);

        // If a friend record already exists for this uid, its stored profile token overrides the
        // session-token link.
        if (DBRequestHandler.isFriendProfileInserted(messages.get(position).getUid()))
        {
            // if friend record exist in friendsDB
            showPicture = ServerRequestHandler.getPictureLink(DBRequestHandler.getFriendProfilePToken(messages.get(position).getUid()));
        } else {
            //save info in friendsDB
            final String nickName = DBRequestHandler.getChatSessionNN(messages.get(position).getCsId());
            // A new friend record is written only when both the link and the session nickname are
            // non-empty, with the literal text "null" and the current system time as its last
            // fields. If the nickname is empty nothing is stored, but a non-empty session link is
            // still shown below.
            if (TaskUtils.isNotEmpty(showPicture) && TaskUtils.isNotEmpty(nickName))
                DBRequestHandler.insertFriendProfile(messages.get(position).getUid(), nickName, chatSessionToken, "null", TaskUtils.getCurrentSystemTime());
        }

        // With a usable link, the picture loads and the click handler opens the friend profile for
        // the uid kept in friendUid.
        if (TaskUtils.isNotEmpty(showPicture)) {
            imageLoader.displayImage((MainPageActivity) context, showPicture, youViewHolder.ivProfilePicture);
            friendUid = messages.get(position).getUid();
            youViewHolder.ivProfilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TaskUtils.isNotEmpty(friendUid)) {
                        ViewUtils.openFriendProfilePage(friendUid, context, false);
                    }
                }
            });
        } else
            youViewHolder.ivProfilePicture.setImageResource(R.drawable.photo);
    }
    /**
     * Creates a GuessFragment from the drawing's language, keyword, picture link and session id,
     * and launches it through ViewUtils while keeping the back stack.
     */
    private void openGuessPage(final String guessTargetLanguage,
                               final String guessKeyword,
                               final String pictureLink, int csid){

        final FcsFragment fragment = GuessFragment.newInstance(guessTargetLanguage, guessKeyword,
                pictureLink,  csid);
        ViewUtils.launchFragmentKeepingInBackStack(context, fragment);

    }

    /**
     * Picks the tap behaviour for a media picture. Gifts get no handler, which also clears any
     * handler left on a recycled view. Received drawings open the guessing page. Images, and
     * drawings the user sent, open a pop-up image pager.
     */
    private void initImageClickListener(final ImageView imageView, final String pictureLink,final String guessKeyword,
                                        final String guessTargetLanguage,MESSAGE_CONTENT_TYPE contentType, final boolean isSender){
        if(contentType.equals(MESSAGE_CONTENT_TYPE.GIFT)){
            imageView.setOnClickListener(null);
        }else if( contentType.equals(MESSAGE_CONTENT_TYPE.DRAWING) && !isSender)
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openGuessPage(guessTargetLanguage,
                            guessKeyword,
                            pictureLink,  csid);

                }
            });
        else
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager gets a one-item list starting at index 0, plus the thumbnail's
                    // on-screen position and size.
                    final List<String> list = new ArrayList<String>();
                    list.add(pictureLink);
                    int[] startingLocation = new int[2];
                    // The location is read at tap time, so it reflects where the row sits after
                    // any scrolling.
                    imageView.getLocationOnScreen(startingLocation);
                    final ImagePagerFragment fragment = ImagePagerFragment.newInstance(list, 0, startingLocation,
                            imageView.getWidth(), imageView.getHeight());
                    ViewUtils.launchPopUpFragment(context, fragment);
                }
            });

    }

    /**
     * Shows the shared common-interest message from Message. Any exception is printed and
     * swallowed, leaving the text view unchanged.
     */
    private void showCupidMatchTextView(TextView tvCupidSentence) {
        try {
            Log.d("Adapter", "ChattingFragment.commonInterestMessage " + Message.getCommonMessage());
            tvCupidSentence.setText(Message.getCommonMessage());
            tvCupidSentence.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the message time in the local time zone as two lines: day, short month name and
     * year, then a 12-hour time with AM/PM.
     */
    private String getTime(int position) {
        return TaskUtils.getDateInFormat(messages.get(position).getTime(), "dd-MMM-yyyy\nhh:mm a", TaskUtils.LOCAL_TIME_ZONE);
    }

    @Override
    public int getItemCount() {
        // The count tracks the shared list, so deletions that remove entries and then call
        // notifyDataSetChanged shrink the list immediately.
        return messages.size();
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the two text bubble ids are handled. Returning false for any other view leaves the
        // long press unconsumed, while true consumes it once the dialog is shown.
        if (v.getId() == R.id.tvChatMeMassage || v.getId() == R.id.tvChatYouMessage) {
            final TextView selectedTextView = (TextView) v;
            final String text = selectedTextView.getText().toString();
            // The tag was set to the message id during binding. The unboxing cast fails if the tag
            // is null or not a Long.
            final long msgId = (Long) selectedTextView.getTag();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            // Option order matters: index 0 copies and index 1 deletes, matching the which checks
            // below.
            final CharSequence[] options = {context.getString(R.string.copy), context.getString(R.string.delete)};
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The bubble's text is used as both the clip label and the clip content.
                        ClipData clip = ClipData.newPlainText(text, text);
                        clipboard.setPrimaryClip(clip);
                    } else if (which == 1) {
                        // Deletion happens only when the id exists in the database; otherwise
                        // neither the database nor the list changes.
                        if (DBRequestHandler.messageAlreadyExist(msgId)) {
                            DBRequestHandler.deleteMessage(msgId);
                            // Only the first entry with a matching id is removed. The break stops
                            // the for-each right after the removal, which avoids a
                            // ConcurrentModificationException on the next iteration.
                            for (Message message : messages)
                                if (message.getMsgId() == msgId) {
                                    messages.remove(message);
                                    break;
                                }
                            // The whole list is refreshed rather than a single item, so every
                            // visible row is rebound.
                            notifyDataSetChanged();
                        }
                    }
                    // The dialog is closed after either option is chosen.
                    dialog.cancel();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
            return true;
        }
        return false;
    }

    /**
     * Registers a delete-only long-press dialog on a media picture. The id check lets it act only
     * on the sent or received media image views.
     */
    private void ImageLongClickListener(final ImageView imageView, final long msgId) {
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == R.id.ivChatMediaImageMe || v.getId() == R.id.ivChatMediaImageYou) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    final CharSequence[] options = {context.getString(R.string.delete)};
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // Media messages also count as existing if the session-and-id
                                // check by time finds them, not only the plain id lookup.
                                if (DBRequestHandler.messageAlreadyExist(msgId) ||
                                        DBRequestHandler.messageAlreadyExistCheckByTime(csid,msgId)) {
                                    DBRequestHandler.deleteMessage(msgId);
                                    for (Message message : messages)
                                        if (message.getMsgId() == msgId) {
                                            messages.remove(message);
                                            break;
                                        }
                                    notifyDataSetChanged();
                                }

                            }
                            dialog.cancel();
                        }
                    });
                    AlertDialog ad = builder.create();
                    ad.show();
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Wires the received-row delete icon to a confirmation dialog. The positive button runs the
     * same database-and-list deletion as the long press, and the negative button has no listener,
     * so it only dismisses.
     */
    private void deleteMediaIconClick(final ImageView imageView, final long msgId){
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogButtonListener dialogButtonListener = new DialogButtonListener() {
                    @Override
                    public void onDialogButtonClick() {
                        if (DBRequestHandler.messageAlreadyExist(msgId) ||
                                DBRequestHandler.messageAlreadyExistCheckByTime(csid,msgId)) {

                            DBRequestHandler.deleteMessage(msgId);
                            for (Message message : messages)
                                if (message.getMsgId() == msgId) {
                                    messages.remove(message);
                                    break;
                                }
                        // The refresh runs only inside the existence check, so nothing is rebound
                        // when the message was not found.
                        notifyDataSetChanged();
                        }
                    }
                };
                FcsDialogHandler.showDialog(context,
                        null,
                        context.getString(R.string.delete_photo_warning),
                        context.getString(R.string.ok),
                        dialogButtonListener,
                        context.getString(R.string.no),
                        null);

            }
        });
    }



    /**
     * Looks up the sent-row views once per inflated row. The text view id here is the one
     * onLongClick checks, and it is cast to EmojiconTextView.
     */
    public class RowMeViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rowLayout, layoutMedia;
        TextView tvMessage, tvTime, tvTimeMedia, tvMediaMessage, tvCupidSentence;
        ImageView mediaImageView;
        public RelativeLayout imageCoverLayout;
        ProgressBar imageLoadingView;

        public RowMeViewHolder(View itemView) {
            super(itemView);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.layout_chat_me_message);
            layoutMedia = (RelativeLayout) itemView.findViewById(R.id.layout_chat_me_media);
            imageCoverLayout = (RelativeLayout) itemView.findViewById(R.id.imageCoverLayout);
            mediaImageView = (ImageView) itemView.findViewById(R.id.ivChatMediaImageMe);
            imageLoadingView = (ProgressBar) itemView.findViewById(R.id.progress_bar_image_loading);
            tvMessage = (EmojiconTextView) itemView.findViewById(R.id.tvChatMeMassage);
            tvMediaMessage = (TextView) itemView.findViewById(R.id.tvChatMeMediaMessage);
            tvTime = (TextView) itemView.findViewById(R.id.tvChatMeTime);
            tvTimeMedia = (TextView) itemView.findViewById(R.id.tvChatMeTimeMedia);
            tvCupidSentence = (TextView) itemView.findViewById(R.id.tvCupidMatchMakerSentence);
        }
    }

    /**
     * Received-row counterpart that also holds the media delete icon and the sender's profile
     * picture view.
     */
    public class RowYouViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutMessage, layoutMedia, imageCoverLayout;
        TextView tvMessage, tvTime, tvTimeMedia, tvMediaMessage, tvCupidSentence;
        ImageView mediaImageView,deleteMediaImageView, ivProfilePicture;
        ProgressBar imageLoadingView;

        public RowYouViewHolder(View itemView) {
            super(itemView);
            layoutMessage = (RelativeLayout) itemView.findViewById(R.id.layout_chat_you_message);
            layoutMedia = (RelativeLayout) itemView.findViewById(R.id.layout_chat_you_media);
            imageCoverLayout = (RelativeLayout) itemView.findViewById(R.id.imageCoverLayout);
            deleteMediaImageView=(ImageView) itemView.findViewById(R.id.ivDeleteMediaImageYou);
            mediaImageView = (ImageView) itemView.findViewById(R.id.ivChatMediaImageYou);
            imageLoadingView = (ProgressBar) itemView.findViewById(R.id.progress_bar_image_loading);
            tvMessage = (EmojiconTextView) itemView.findViewById(R.id.tvChatYouMessage);
            tvMediaMessage = (TextView) itemView.findViewById(R.id.tvChatYouMediaMessage);
            tvTime = (TextView) itemView.findViewById(R.id.tvChatYouTime);
            tvTimeMedia = (TextView) itemView.findViewById(R.id.tvChatYouTimeMedia);
            ivProfilePicture = (ImageView) itemView.findViewById(R.id.profilePhotoListImageView);
            tvCupidSentence = (TextView) itemView.findViewById(R.id.tvCupidMatchMakerSentence);

        }
    }
}
