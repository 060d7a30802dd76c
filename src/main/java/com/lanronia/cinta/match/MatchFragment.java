/*
 * Shows up to three matched users, one at a time, from a friend-list JSON string passed in the
 * arguments under "SELECTED_FREN". onCreateView parses that string and resets the static counter.
 * It keeps the object and the first three "friendid" values only when the list has at least three
 * entries, then calls updateView to display index 0. Next calls updateView again to step the
 * shared counter through indexes 0 to 2, and once the third match is showing it replaces the
 * content frame with a SearchFragment. Start chatting hands the entry at the current counter index
 * to a ConversationFragment.
 */
package com.lanronia.cinta.match;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.extras.CircleTransform;
import com.lanronia.cinta.extras.FcsKeys;
import com.lanronia.cinta.search.SearchFragment;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchFragment extends FcsFragment {

    private static String TAG=MatchFragment.class.getName();
    /**
     * Static, so the value is shared by every instance. Set to -1 when a page reads its matches,
     * because updateView increments before reading, so the first match shown is index 0.
     */
    public static int matchFragmentCounter=-1;
    Button buttonStartChatting,buttonNext;
    ImageView imageView;
    TextView textViewName,textViewInterest;
    String name;
    /**
     * Holds the whole received object only when its list has three or more entries; updateView and
     * the chat button read the list from it.
     */
    JSONObject mAllFrendJsonObject=null;
    /**
     * Gets the "friendid" of entries 0, 1 and 2, and updateView indexes it with the counter. It is
     * appended to and never cleared.
     */
    List<String>  friendId=new ArrayList<>();
    Fragment toLaunchFragment=null;
    private String interestName;
    private CharSequence mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_match_page, container, false);

        textViewName=(TextView) rootView.findViewById(R.id.textView_match_name_age);
        textViewInterest = (TextView) rootView.findViewById(R.id.textView_match_interest);

        buttonStartChatting = (Button) rootView.findViewById(R.id.button_start_chatting);
        buttonStartChatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray friendList = null;
                JSONObject fren = null;

                try {
                    // updateView advanced the counter last, so this index is the friend currently
                    // on screen; JSON errors are only logged.
                    friendList = getFriendList(mAllFrendJsonObject);
                    fren = friendList.getJSONObject(matchFragmentCounter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Bundle bundle=new Bundle();
                // The full friend object travels as a string under the same key this fragment
                // reads its own input from.
                bundle.putString("SELECTED_FREN",fren.toString());
                ConversationFragment conversationFragment= new ConversationFragment();
                conversationFragment.setArguments(bundle);
                ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, conversationFragment);
            }
        });

        buttonNext=(Button) rootView.findViewById(R.id.button_next_fren);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"click"+matchFragmentCounter);
                // At 0 or 1, updateView moves on to entry 1 or 2. At 2 the third match is showing,
                // and the button, now labeled Skip, opens search. With fewer than three matches
                // the counter still climbs from 0 while nothing is drawn, so the third tap opens
                // search. A counter of -1 makes taps do nothing.
                if(matchFragmentCounter >= 0 && matchFragmentCounter < 2){

                    updateView(mAllFrendJsonObject);

                }else if(matchFragmentCounter >=2){
                    Log.d(TAG,"click in skip "+matchFragmentCounter);
                    openSearchPage();
                }
            }
        });

        imageView=(RoundedImageView) rootView.findViewById(R.id.imageViewMatchPic);


        // getArguments() must be non-null here. Without the key nothing is loaded, and the static
        // counter keeps whatever value an earlier page left.
        if(getArguments().keySet().contains("SELECTED_FREN"))
        {
            String frenJSON=getArguments().getString("SELECTED_FREN");
            interestName = getArguments().getString(FcsKeys.JSON_FAST_QUESTION_INTEREST_NAME);

            JSONObject jsonObject=null;
            try {
                jsonObject=new JSONObject(frenJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            matchFragmentCounter = -1; // every match page starts at the first match
            updateAllFrenListAndFirst3FrenIdToShow(jsonObject);
            updateView(mAllFrendJsonObject);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hidden on every resume; the new-user page shows the bar again in its setActionBar.
        ownerActivity.getSupportActionBar().hide();
    }

    /**
     * Returns the "friendlist" array, or null when the object is null or the key is absent or not
     * an array (the exception is logged).
     */
    private JSONArray getFriendList(JSONObject allFrenlistCard) {
        JSONArray jsonArray=null;
        if(allFrenlistCard!=null){
            try {
                jsonArray=allFrenlistCard.getJSONArray("friendlist");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else
            Log.d(TAG,"There is no Friend in Friend List");
        return jsonArray;
    }

    @Override
    public void setFragmentName() {

    }

    /**
     * The replace is not added to the back stack, so Back does not return to this match page.
     */
    protected void openSearchPage() {
        Fragment fragment=new SearchFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,fragment).commit();
    }

    /**
     * Increments the shared counter before reading, then fills the views from the entry at that
     * index: name and age, the interest line, and a circular picture built from the entry's
     * iToken. An index above 2 or a null list leaves the views unchanged, but the counter still
     * advances.
     */
    public void updateView(JSONObject js){
        matchFragmentCounter++;
        Log.d(TAG,"updateView matchFragmentCounter"+matchFragmentCounter);

        String iToken,nickName,age,nameAage;
        JSONArray matchfriendList=null;
        try {
            // no friend list is kept when too few matches were found
            if(js!=null) {
                matchfriendList=js.getJSONArray("friendlist");
                Log.d(TAG,"updateView matchfriendList "+matchfriendList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(matchFragmentCounter <=2 && matchfriendList!=null){

            String fId="";
            // If a lookup throws, these defaults stay, so getPictureLink receives the string
            // "null" and the name line may be empty.
            iToken="null";
            age="";
            nickName="";
            nameAage="";
            try {
                fId=friendId.get(matchFragmentCounter);
                nickName=matchfriendList.getJSONObject(matchFragmentCounter).getString("nn");
                age=matchfriendList.getJSONObject(matchFragmentCounter).getString("age");
                // An empty "nn" falls back to a name that TaskUtils.getNameFromEmail derives from
                // the friend id.
                if(TaskUtils.isEmpty(nickName)){
                    nickName=TaskUtils.getNameFromEmail(fId);
                }
                // Example: nn "Ana" with age "25" gives "Ana, 25"; an empty age gives just "Ana".
                if(TaskUtils.isEmpty(age)){
                    nameAage=nickName;
                }
                else{
                    nameAage=nickName+", "+age;
                }
                name=nickName;
                iToken=matchfriendList.getJSONObject(matchFragmentCounter).getString("iToken");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            textViewName.setText(nameAage);
            String message = "Wow! Both of you love "+ interestName+ "! Let's start chatting! ";
            textViewInterest.setText(message);
            Log.d(TAG,"FRIEND_PICTURE_KEY "+ServerRequestHandler.getPictureLink(iToken));
            Picasso.get().load(ServerRequestHandler.getPictureLink(iToken)).placeholder(R.drawable.loading).transform(new CircleTransform()).into(imageView);
            // Only index 2 gets the Skip label, matching the click handler, which opens search at
            // counter 2.
            if(matchFragmentCounter==2)
            {
                buttonNext.setText(R.string.button_skip);
            }
            else {
                buttonNext.setText(R.string.button_next_fren_match);
            }
        }
    }

    // whenever data from server will be received,
    // take all frenlist and take first 3 friend id from friend list
    public void updateAllFrenListAndFirst3FrenIdToShow(JSONObject jsonObject)
    {
        JSONArray friendList = null;
        try {
            friendList = jsonObject.getJSONArray("friendlist");
            // Needs three entries. With fewer, mAllFrendJsonObject stays null and friendId stays
            // empty, so updateView shows nothing.
            if(friendList.length() >= 3)
            {
                mAllFrendJsonObject = jsonObject;
                // Ids come from the first three entries in list order. Entries past index 2 stay
                // in the object but are never displayed.
                JSONArray frenlist = jsonObject.getJSONArray("friendlist");
                friendId.add(frenlist.getJSONObject(0).getString("friendid"));
                friendId.add(frenlist.getJSONObject(1).getString("friendid"));
                friendId.add(frenlist.getJSONObject(2).getString("friendid"));
                Log.d(TAG," friendIds: " + friendId.get(0)+", "+ friendId.get(1)+", "+ friendId.get(2));
            }
            else
            {
                // no match was found
                Toast.makeText(getActivity(), R.string.message_no_match_found, Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
