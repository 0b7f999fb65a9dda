/*
 * Reduces a ViewPager page-change listener to the page-selected event: set registers a listener
 * whose onPageSelected forwards the new position to OnViewPagerListener.onPage, and it ignores
 * scroll and scroll-state events.
 */
package com.elnoto.whatsappstatusaver.helpers;

import androidx.viewpager.widget.ViewPager;

public abstract class ViewPagerListener {
    public static void set(final ViewPager viewPager, final OnViewPagerListener onViewPagerListener) {
        // addOnPageChangeListener adds rather than replaces, so each call to set registers one
        // more listener on the same pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onViewPagerListener.onPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public interface OnViewPagerListener {
        void onPage(int position);
    }
}
