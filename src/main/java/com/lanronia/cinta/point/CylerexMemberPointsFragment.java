package com.lanronia.cinta.point;

import com.lanronia.cinta.R;

/**
 * Member points, reached while no mobile number is verified: the number is entered here as on the
 * change-number page.
 */
public class CylerexMemberPointsFragment extends ChangeMobileNumberFragment {

    @Override
    protected int getPageTitle() {
        return R.string.member_points;
    }
}
