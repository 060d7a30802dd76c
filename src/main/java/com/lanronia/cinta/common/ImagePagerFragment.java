/*
 * Builds a black ViewPager in code whose adapter makes one ImageView per URL, loaded through
 * FcsImageLoader, and opens it on the given index. All pages read the same argument list, and a
 * tap on any page pops the back stack. On first creation only, the whole pager scales from the
 * thumbnail's size up to full screen, pivoting on the thumbnail's screen position, so a restored
 * fragment shows without the animation.
 */
package com.lanronia.cinta.common;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.lanronia.cinta.proportionalimageviewer.FcsImageLoader;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures, one page each, opened over the current screen. It grows out of the thumbnail
 * that was tapped (its screen position and size); a tap on a picture closes it.
 */
public class ImagePagerFragment extends Fragment {

    private static final String ARG_URLS = "urls";
    private static final String ARG_INDEX = "index";
    private static final String ARG_POSITION = "position";
    private static final String ARG_WIDTH = "width";
    private static final String ARG_HEIGHT = "height";

    public static ImagePagerFragment newInstance(List<String> imageUrls, int index, int[] screenPosition,
                                                 int width, int height) {
        Bundle args = new Bundle();
        // A Bundle stores string lists only as ArrayList, so the list is copied into one.
        args.putStringArrayList(ARG_URLS, new ArrayList<String>(imageUrls));
        args.putInt(ARG_INDEX, index);
        // Read as {x, y} in pixels; a null array skips the animation.
        args.putIntArray(ARG_POSITION, screenPosition);
        args.putInt(ARG_WIDTH, width);
        args.putInt(ARG_HEIGHT, height);
        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<String> urls = getArguments().getStringArrayList(ARG_URLS);
        ViewPager pager = new ViewPager(getActivity());
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // match is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The activity is cast to AppCompatActivity, so the host must be one.
                new FcsImageLoader().displayImage((AppCompatActivity) getActivity(), urls.get(position), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.popBackStack(getActivity());
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are removed from it; a page that comes back is built and
                // loaded again.
                container.removeView((View) object);
            }
        });
        // Follows setAdapter because the pager has no items before it.
        pager.setCurrentItem(getArguments().getInt(ARG_INDEX));
        if (savedInstanceState == null) {
            growFromThumbnail(pager);
        }
        return pager;
    }

    private void growFromThumbnail(View view) {
        int[] position = getArguments().getIntArray(ARG_POSITION);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // A zero screen size would leave the scale factors below with a division by zero.
        if (position == null || screenWidth == 0 || screenHeight == 0) {
            return;
        }
        // Start scale is the thumbnail's share of the screen: a 270 px wide thumbnail on a 1080 px
        // screen starts at 0.25.
        float fromX = (float) getArguments().getInt(ARG_WIDTH) / screenWidth;
        float fromY = (float) getArguments().getInt(ARG_HEIGHT) / screenHeight;
        // Pivot values here are absolute pixels from the view's top-left, so a full-screen pager
        // grows out of the thumbnail's spot.
        ScaleAnimation animation = new ScaleAnimation(fromX, 1f, fromY, 1f, position[0], position[1]);
        animation.setDuration(250);
        view.startAnimation(animation);
    }
}
