/*
 * Feeds a RecyclerView with search results shown as alternating left and right rows, with null
 * entries standing for loading rows that show an indeterminate progress bar. Each row's picture is
 * resolved as a token through the local friend-profile store. A token leads to a loaded image and
 * no token to a default drawable from a per-gender four-step rotation shared by all binds. The
 * row's name, gender with age and quoted about text are then filled in. Taps open the profile page
 * with the item's JSON, and long presses pass that JSON to the MainPageActivity dialog. Images
 * need the context to be an AppCompatActivity, and the dialog needs a MainPageActivity.
 */
package com.lanronia.cinta.search;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.proportionalimageviewer.FcsImageLoader;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchItemAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SearchItemAdapter.class.getName();
    private int mPreviousPosition = 0;
    /**
     * Rotation flags for the male default pictures; exactly one of maledefault1 to maledefault4 is
     * chosen per picture-less male bind, in a fixed cycle.
     */
    private boolean mfirstTimeLoad = true;
    private boolean mfirstPic = true;
    private boolean msecondPic = true;
    private boolean mthirdPic = true;
    private boolean mforthPic = true;

    /**
     * Independent rotation flags for the female default pictures, used for every gender value
     * other than "M".
     */
    private boolean firstTimeLoad = true;
    private boolean firstPic = true;
    private boolean secondPic = true;
    private boolean thirdPic = true;
    private boolean forthPic = true;

    public static final int LOADER = 0;
    /**
     * Row types alternate by position parity; onCreateViewHolder maps any other value, including
     * LOADER, to the progress row.
     */
    public static final int ITEM_LEFT = 1;
    public static final int ITEM_RIGHT = 2;


    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Left unset by the one-argument constructor, so setSearchItems has to run before the
     * RecyclerView queries the adapter.
     */
    private List<SearchItem> searchItems;
    private FcsImageLoader imageLoader;

    public SearchItemAdapter2(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        imageLoader = new FcsImageLoader();
    }

    public SearchItemAdapter2(Context context, List<SearchItem> searchItems) {
        this.context = context;
        this.searchItems = searchItems;
        this.layoutInflater = LayoutInflater.from(context);
        imageLoader = new FcsImageLoader();
    }

    /**
     * Replaces the reference only, without notifying the RecyclerView; callers must signal the
     * change themselves.
     */
    public void setSearchItems(List<SearchItem> searchItems) {
        this.searchItems = searchItems;
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("RecyclerView", "getItemViewType position " + position);
        if(searchItems.get(position) == null) return LOADER;
        else {
            // Parity uses the absolute position, with loader rows counted: position 0 gives
            // ITEM_LEFT, 1 gives ITEM_RIGHT and 4 gives ITEM_LEFT again.
            return position % 2 == 0 ? ITEM_LEFT : ITEM_RIGHT;
        }
    }

    @Override
    public int getItemCount() {
        return searchItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("RecyclerView", "onCreateViewHolder viewType " + viewType);
        // Both row types share RowViewHolder and differ only in layout, so both layouts need the
        // four view ids the holder looks up.
        if(viewType == ITEM_LEFT) {
            View itemsList = layoutInflater.inflate(R.layout.fragment_search_item_left, null);
            return new RowViewHolder(itemsList);
        } else if(viewType == ITEM_RIGHT) {
            View itemsList = layoutInflater.inflate(R.layout.fragment_search_item_right, null);
            return new RowViewHolder(itemsList);
        } else {
            View progressLoader = layoutInflater.inflate(R.layout.loading_view_layout, null);
            return new ProgressHolder(progressLoader);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d("RecyclerView", "onBindViewHolder position " + position);
        // Branches on the holder's class; both row types produce a RowViewHolder, so they take the
        // same bind path.
        if(holder instanceof RowViewHolder) {
            showSearchItem(holder, position);
        } else {
            showProgressLoader((ProgressHolder)holder);
        }
    }

    private class ProgressHolder extends RecyclerView.ViewHolder {
        View progressView;
        ProgressBar progressBar;

        public ProgressHolder(View progressLoader) {
            super(progressLoader);
            this.progressView = progressLoader;
            progressBar = (ProgressBar) progressLoader.findViewById(R.id.loaderDefault);
        }

    }

    /**
     * Click handlers read getAdapterPosition at event time, so a recycled holder always refers to
     * the item it is currently bound to.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder{
        ImageView profileImage;
        TextView profileName;
        TextView profileGenderAndAge;
        TextView profileAbout;

        public RowViewHolder(View itemView){
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, so it
                    // follows later inserts and removals; until the layout after such a change
                    // it may have none.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    String friendInfoJson = searchItems.get(getAdapterPosition()).getUserInfoJson();
                    try {
                        // A missing "qrC" key or invalid JSON is caught and printed, leaving the
                        // tap without effect.
                        String qrCode = new JSONObject(friendInfoJson).getString("qrC");
                        // The whole user-info JSON is passed to the profile page along with the
                        // "qrC" value.
                        ViewUtils.openFriendProfilePage(qrCode, friendInfoJson, context, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press is always consumed by returning true, so no plain click is
                    // fired afterwards.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
                    openDialogToChoose(v, getAdapterPosition());
                    return true;
                }
            });

            profileImage = (ImageView) itemView.findViewById(R.id.friendProfileImageView);
            profileName = (TextView) itemView.findViewById(R.id.friendProfileName);
            profileGenderAndAge = (TextView) itemView.findViewById(R.id.friendProfileGenderAge);
            profileAbout = (TextView) itemView.findViewById(R.id.friendProfileAbout);
        }
    }

    /**
     * A profile already stored for the item's "qrC" value supplies the token and overrides the one
     * passed in. Without one, a new profile is inserted when both the passed token and the "nn"
     * value are non-empty, and the passed token is returned. On any exception the passed token is
     * returned as is.
     */
    private String getPictureTokenFromDB(int position, String pictureToken) {
        String userInfoJson = searchItems.get(position).getUserInfoJson();

        try {
            JSONObject jsonObject = new JSONObject(userInfoJson);
            String qrCode = jsonObject.getString("qrC");
            String nickname = jsonObject.getString("nn");

            if (DBRequestHandler.isFriendProfileInserted(qrCode)) {
                pictureToken = DBRequestHandler.getFriendProfilePToken(qrCode);
            } else {
                if (TaskUtils.isNotEmpty(pictureToken) && TaskUtils.isNotEmpty(nickname)) {
                    // The fourth argument is the text "null", not a null reference, and the
                    // current system time goes in last.
                    DBRequestHandler.insertFriendProfile(qrCode, nickname, pictureToken, "null", TaskUtils.getCurrentSystemTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pictureToken;
    }

    private void showProgressLoader(ProgressHolder holder) {
        holder.progressBar.setIndeterminate(true);
    }

    private void showSearchItem(RecyclerView.ViewHolder holder, int position){
        mPreviousPosition = position;

        // The item's image source is used only when the local store holds no profile for that
        // item.
        String pictureToken = getPictureTokenFromDB(position, searchItems.get(position).getImageSrc());

        String link = ServerRequestHandler.getPictureLink(pictureToken);
        int width = TaskUtils.getScreenWidth(this.context);
        int layoutWidth = (width/2);

        if(TaskUtils.isEmpty(pictureToken)) {
            // No picture: cycle through the default images for the item's gender
            if(searchItems.get(position).getGender().equalsIgnoreCase("M")){
                // Runs only once per adapter and resets the rotation to its first image.
                if(mfirstTimeLoad){
                    mfirstPic = true;
                    mfirstTimeLoad = false;
                }
                if(mfirstPic) {
                    ((RowViewHolder) holder).profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.maledefault1));
                    mfirstPic = false;
                    msecondPic = true;
                } else if(msecondPic) {
                    ((RowViewHolder) holder).profileImage .setImageDrawable(context.getResources().getDrawable(R.drawable.maledefault2));
                    msecondPic = false;
                    mthirdPic = true;
                } else if(mthirdPic) {
                    ((RowViewHolder) holder).profileImage .setImageDrawable(context.getResources().getDrawable(R.drawable.maledefault3));
                    mthirdPic = false;
                    mforthPic = true;
                } else if(mforthPic) {
                    ((RowViewHolder) holder).profileImage .setImageDrawable(context.getResources().getDrawable(R.drawable.maledefault4));
                    // Re-arming the first flag makes the next picture-less male bind show
                    // maledefault1 again.
                    mforthPic = false;
                    mfirstPic = true;
                }

            } else {
                if(firstTimeLoad){
                    firstPic = true;
                    firstTimeLoad = false;
                }
                if(firstPic) {
                    ((RowViewHolder) holder).profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.femaledefault1));
                    firstPic = false;
                    secondPic = true;
                } else if(secondPic) {
                    ((RowViewHolder) holder).profileImage .setImageDrawable(context.getResources().getDrawable(R.drawable.femaledefault2));
                    secondPic = false;
                    thirdPic = true;
                } else if(thirdPic) {
                    ((RowViewHolder) holder).profileImage .setImageDrawable(context.getResources().getDrawable(R.drawable.femaledefault3));
                    thirdPic = false;
                    forthPic = true;
                } else if(forthPic) {
                    ((RowViewHolder) holder).profileImage .setImageDrawable(context.getResources().getDrawable(R.drawable.femaledefault4));
                    forthPic = false;
                    firstPic = true;
                }
            }

        } else {
            // Only reached with a non-empty token; the image loader receives the context cast to
            // AppCompatActivity.
            if(TaskUtils.isNotEmpty(link)){
                this.imageLoader.displayImage((AppCompatActivity)context, link, ((RowViewHolder) holder).profileImage);
            }
        }
        // The text fields are filled for every row after the picture, whichever picture branch
        // ran.
        RowViewHolder holder1 = (RowViewHolder) holder;
        holder1.profileName.setText(searchItems.get(position).getUserName());

        String genderStr = searchItems.get(position).getGender();
        // "M" and "F", case ignored, become the localized male and female strings; any other value
        // is shown as stored. Example: gender "X" and age 30 give "X, 30".
        if(genderStr.equalsIgnoreCase("M")) genderStr = context.getResources().getString(R.string.male);
        else if(genderStr.equalsIgnoreCase("F")) genderStr = context.getResources().getString(R.string.female);
        holder1.profileGenderAndAge.setText(genderStr + ", " + searchItems.get(position).getUserAge());

        // The about text is wrapped on both sides by the doule_quote string resource.
        holder1.profileAbout.setText(context.getResources().getString(R.string.doule_quote)
                + searchItems.get(position).getUserAbout() + context.getResources().getString(R.string.doule_quote));
    }

    /**
     * The context must be a MainPageActivity; the dialog gets the item's user-info JSON.
     */
    private void openDialogToChoose(View v, int position) {
        ((MainPageActivity)context).openDialog(v, searchItems.get(position).getUserInfoJson());
    }

    /**
     * Only a NullPointerException is caught here; an out-of-range position still throws.
     */
    public void openConversationPage(int position) {
        try {
            String friendInfoJson = searchItems.get(position).getUserInfoJson();
            Log.d(TAG, "friend info =" + friendInfoJson);
            ViewUtils.openConversationPage(friendInfoJson, context);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
