/*
 * Supplies one ConversationFragment per chat session to a ViewPager, passing the session's id,
 * last message id, name, member id and token as arguments. Created fragments are cached by
 * position in a static map, so getItem returns the cached fragment for a position until
 * deleteAllFragments replaces the map.
 */
package com.lanronia.cinta.chat.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.chat.conversation.ConversationFragment;

import java.util.List;

public class ConversationViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<ChatSession> chatSessions;
    /**
     * Being static, this cache is shared by every adapter instance and outlives each one.
     */
    private static SparseArray<Fragment> fragments = new SparseArray<>();



    public ConversationViewPagerAdapter(FragmentManager fm, List<ChatSession> chatSessions) {
        super(fm);
        this.chatSessions = chatSessions;
    }


    @Override
    public Fragment getItem(int position) {
        if (fragments.get(position)!=null)
            return fragments.get(position);
        else {
            Bundle args = new Bundle();
            args.putInt("csid", chatSessions.get(position).getId());
            // Concatenating with an empty string turns these values into text, and a null becomes
            // the string "null".
            args.putString("lastmsgid", "" + chatSessions.get(position).getLastMsgId());
            args.putString("name", "" + chatSessions.get(position).getName());
            args.putString("friendid",""+chatSessions.get(position).getMemberId());
            args.putString("chatsessiontoken",chatSessions.get(position).getCsToken());

            Fragment myFragment = new ConversationFragment();
            myFragment.setArguments(args);

            fragments.append(position, myFragment);

            return myFragment;
        }
    }

    @Override
    public int getCount() {
        return chatSessions.size();
    }

    /**
     * Swaps in an empty map, so each later getItem builds a fresh fragment from the current
     * session list.
     */
    public static void deleteAllFragments(){
        fragments = new SparseArray<Fragment>();
    }
}
