package com.lanronia.cinta.extras;

/**
 * Implemented by the activity that hosts FcsFragments; a fragment reports its name when it shows.
 */
public interface FragmentCallbacks {
    void onFragmentSelected(String fragmentName);
}
