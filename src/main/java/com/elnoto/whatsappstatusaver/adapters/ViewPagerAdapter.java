/*
 * Supplies the three tabs of a fragment pager: image statuses, video statuses and downloaded
 * statuses, each fragment created when the pager asks for its position and titled to match.
 */
package com.elnoto.whatsappstatusaver.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elnoto.whatsappstatusaver.fragments.DownloadedStatusFragment;
import com.elnoto.whatsappstatusaver.fragments.ImageStatusFragment;
import com.elnoto.whatsappstatusaver.fragments.VideoFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Both status fragments get the "path" argument through setArguments, so it survives the
        // framework recreating the fragment; the downloaded tab takes no arguments.
        if (position == 0) {
            Bundle args = new Bundle();
            args.putString("path", "WhatsApp");
            ImageStatusFragment imageStatusFragment = new ImageStatusFragment();
            imageStatusFragment.setArguments(args);
            return imageStatusFragment;
        } else if (position == 1) {
            Bundle args = new Bundle();
            args.putString("path", "WhatsApp");
            VideoFragment videoStatusFragment = new VideoFragment();
            videoStatusFragment.setArguments(args);
            return videoStatusFragment;
        } else if (position == 2) {
            return new DownloadedStatusFragment();
        }
        // Only reached for positions outside 0 to 2, which the pager does not request while
        // getCount returns 3; it yields an image fragment without arguments.
        return new ImageStatusFragment();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Falls back to "Images" for any position not matched below.
        String pageTitle = "Images";
        switch (position) {
            case 0:
                pageTitle = "Images";
                break;
            case 1:
                pageTitle = "Videos";
                break;
            case 2:
                pageTitle = "Downloaded";
                break;
        }
        return pageTitle;
    }
}
