/*
 * Shows image, video and downloaded status items in a three-page pager when the package
 * com.whatsapp.w4b is installed, and a not-installed notice with ad banners when it is absent.
 * Both onCreate and onResume test for the package. The pager is built at once if storage
 * permission is already held. Otherwise a later grant, recorded in storageGranted by
 * onRequestPermissionsResult or onActivityResult, lets the next onResume build it. Fragments
 * report long clicks and selections back to this activity, which opens a contextual action mode
 * and forwards delete, save and back commands to the current page through
 * OnFragmentRefreshListener.
 */
package com.elnoto.whatsappstatusaver.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.elnoto.whatsappstatusaver.R;
import com.elnoto.whatsappstatusaver.adhelper.AdHelper;
import com.elnoto.whatsappstatusaver.adhelper.InterNetConnection;
import com.elnoto.whatsappstatusaver.appcontroller.AppHelperController;
import com.elnoto.whatsappstatusaver.fragments.DownloadedStatusFragment;
import com.elnoto.whatsappstatusaver.fragments.ImageStatusFragment;
import com.elnoto.whatsappstatusaver.fragments.VideoFragment;
import com.elnoto.whatsappstatusaver.helpers.Constant;
import com.elnoto.whatsappstatusaver.helpers.ViewPagerListener;
import com.elnoto.whatsappstatusaver.interfaces.OnDwnloadedRefreshListener;
import com.elnoto.whatsappstatusaver.interfaces.OnFragmentRefreshListener;
import com.elnoto.whatsappstatusaver.models.FragmentType;
import com.elnoto.whatsappstatusaver.models.STATUS;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own page listener, action-mode callback, tab click handler and network
 * listener, so all of these callbacks read and write the same fields.
 */
public class WABusinessStatusActivity extends AppCompatActivity implements ViewPagerListener.OnViewPagerListener, OnDwnloadedRefreshListener, ActionMode.Callback, View.OnClickListener, InterNetConnection {

    private Toolbar toolbar;
    private ViewPager viewPager;
    /**
     * Stays null until setUpViewPager runs. onResume checks for null before it sends refreshes
     * through it.
     */
    private ViewPagerAdapter viewPagerAdapter;
    private TextView tab1, tab2, tab3, tv_bus_app_not_install;
    /**
     * Set by startActionMode. onStatusSelected returns early while it is null, so a selection made
     * before any long click only updates the map.
     */
    private ActionMode imageMode;
    /**
     * Replaced wholesale on each onStatusSelected call, and its size becomes the action mode
     * title.
     */
    private HashMap<String, STATUS> selectedStatusList = new HashMap<>();
    /**
     * Matched against the requestCode in onRequestPermissionsResult. The settings screen uses a
     * separate code, 154, which onActivityResult checks.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 110;
    private View tabView1, tabView2, tabView3;
    /**
     * True between a granted storage request (or a grant in the settings screen) and the next
     * onResume, which then builds the pager once and clears the flag.
     */
    private boolean storageGranted = false;
    /**
     * Fragment type of the status item that was long-pressed to open the action mode.
     */
    private FragmentType fragmentType;
    private LinearLayout progressbar_fragment;
    private AVLoadingIndicatorView loadingBar;
    /**
     * mAdView, fbAdView, adContainer and layAddView are assigned only in the not-installed branch
     * of onCreate. In the other branch they are still null when onResume, onPause, onDestroy and
     * onNetworkChange hand them to AdHelper.
     */
    View layAddView;
    com.google.android.gms.ads.AdView mAdView;

    //Facebook banner
    private LinearLayout adContainer;
    AdView fbAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initAppUi, because findViewById returns null until
        // then.
        setContentView(R.layout.activity_business);

        initAppUi();
        // Runs after initAppUi so that toolbar already holds the inflated view.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (appInstalledOrNot("com.whatsapp.w4b")) {
            tv_bus_app_not_install.setVisibility(View.GONE);

            // checkPermission returns true only when storage access is already available.
            // Otherwise it starts a request, and the pager waits for onResume.
            if (checkPermission()) {
                setUpViewPager();
                // Registers this activity for page changes, so onPage keeps the tab underline and
                // colours in step with swipes.
                ViewPagerListener.set(viewPager, this);
            }
        } else {
            layAddView=findViewById(R.id.layAddView);
            mAdView = findViewById(R.id.adView);
            adContainer=findViewById(R.id.banner_container);
            // Creates the 50dp banner, with its placement id taken from string resources.
            fbAdView = new AdView(this, getResources().getString(R.string.facebook_banner_ad), AdSize.BANNER_HEIGHT_50);
            // Subscribes to connectivity changes that arrive in onNetworkChange. onDestroy removes
            // the subscription.
            AppHelperController.getMyInstence().addConnectionListenr(this);
            AdHelper.getInstance().initBannerAddView(WABusinessStatusActivity.this,mAdView,fbAdView,adContainer);
            // The interstitial is shown only when AdHelper reports that one should be shown now.
            if(AdHelper.getInstance().isShowInterstitialAd()){
                AdHelper.getInstance().displayInterstitialAd(WABusinessStatusActivity.this);
            }
            tv_bus_app_not_install.setVisibility(View.VISIBLE);
        }
    }

    private void initAppUi() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);
        progressbar_fragment = findViewById(R.id.progressbar_fragment);
        //Progress Bar
        loadingBar = findViewById(R.id.loading_indicator_recent);
        //Tabs
        tab1 = findViewById(R.id.tab_1);
        tab2 = findViewById(R.id.tab_2);
        tab3 = findViewById(R.id.tab_3);

        tv_bus_app_not_install = findViewById(R.id.tv_bus_not_install);
        //tabs lines
        tabView1 = findViewById(R.id.view_tab1);
        tabView2 = findViewById(R.id.view_tab2);
        tabView3 = findViewById(R.id.view_tab3);
    }

    /**
     * Returns true when the package manager resolves the package. NameNotFoundException means it
     * is not installed, and the method then returns false.
     */
    private boolean appInstalledOrNot(String appName) {
        try {
            getPackageManager().getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * onResume runs the install check again, so the notice follows installs or removals made while
     * the activity was in the background. It then asks the current page to refresh with
     * "deleteRefresh" if any of Constant's image, video or downloaded flags is set. Separately, it
     * asks page 2 to refresh with "download" when Constant.downloadRefresh is set.
     * FragmentPagerAdapter.instantiateItem returns the fragment already attached for that
     * position, so these calls reach live fragments.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Lets AdHelper resume both banner views whenever the activity returns.
        AdHelper.getInstance().onResume(mAdView,fbAdView);

        if (appInstalledOrNot("com.whatsapp.w4b")) {
            tv_bus_app_not_install.setVisibility(View.GONE);
            // storageGranted is set only by a granted permission result or settings screen. The
            // pager is built here because onResume runs again after the permission dialog closes.
            if (storageGranted) {
                setUpViewPager();
                ViewPagerListener.set(viewPager, this);
                storageGranted = false;
            }
        } else {
            tv_bus_app_not_install.setVisibility(View.VISIBLE);
        }
        //refresh after delete
        if ((Constant.refreshImages || Constant.refreshVideos || Constant.refreshDownloaded) && viewPagerAdapter != null) {
            ((OnFragmentRefreshListener) viewPagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).onFragmentRefresh("deleteRefresh");
        }
        //refresh Downloadedstatus
        if (Constant.downloadRefresh && viewPagerAdapter != null) {
            ((OnFragmentRefreshListener) viewPagerAdapter.instantiateItem(viewPager, 2)).onFragmentRefresh("download");
        }
    }


    /**
     * The offscreen limit equals getCount, 3, so all three fragments stay attached and
     * instantiateItem can find any of them for refresh calls. Tab click listeners are attached
     * only here, so the tabs do nothing until the pager exists.
     */
    private void setUpViewPager() {
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOffscreenPageLimit(viewPagerAdapter.getCount());
        tab1.setText(R.string.image);
        tab2.setText(R.string.video);
        tab3.setText(R.string.downloaded);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
    }

    /**
     * On API 23 and above, a request starts only when write and read are both not granted. For
     * example, with write denied and read granted, the first condition is false and the method
     * returns true. The rationale dialog appears only when the system says a rationale applies to
     * both permissions, and its Allow button sends the same request.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

                if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        && (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("Storage permission is required for status. Please allow to continue!");
                    alertBuilder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(WABusinessStatusActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CODE);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    // Request permission directly
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CODE);
                }
                // The permission is still being asked for, so the caller skips the pager. A grant
                // sets storageGranted and the pager is built in onResume.
                return false;
            } else {
                return true;
            }
        } else {
            // Below API 23, storage permissions are granted at install, so the pager can be built
            // at once.
            return true;
        }
    }

    /**
     * The grant is decided by results[0] only, which is the write permission because it is listed
     * first in each request. An empty results array, as when the request is interrupted, takes the
     * denial branch. That branch shows a dialog whose Allow button opens this app's settings page
     * with request code 154.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CODE:
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    storageGranted = true;
                } else {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("Storage permission is required for status. Please allow to continue!");
                    alertBuilder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(i, 154);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                    // only the first requested permission is checked
                    for (int i = 0, len = Math.min(1, results.length); i < len; i++) {
                        String permission = permissions[i];
                        if (results[i] == PackageManager.PERMISSION_DENIED) {
                            // shouldShowRequestPermissionRationale returns false once the user has
                            // chosen not to be asked again. In that case a second settings dialog
                            // opens on top of the first.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !shouldShowRequestPermissionRationale(permission)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(WABusinessStatusActivity.this);
                                builder.setCancelable(true);
                                builder.setTitle("Permission necessary");
                                builder.setMessage("Storage permission is required for status. Please allow to continue!");
                                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                        startActivityForResult(intent, 154);
                                    }
                                });
                                AlertDialog alert1 = builder.create();
                                alert1.show();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is tested here, matching the results[0] check in
     * onRequestPermissionsResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Storage granted in the settings screen that the denial dialogs open counts as a granted
        // request: the next onResume builds the pager.
        if (requestCode == 154 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            storageGranted = true;
    }


    /**
     * Pages 0 to 2 each show one underline in white text and set the other two tabs to
     * tabFontColor. Any other value leaves the tabs as they are. onClick applies the same styling
     * when a tab is tapped.
     */
    @Override
    public void onPage(int page) {
        if (page == 0) {
            tabView1.setVisibility(View.VISIBLE);
            tabView2.setVisibility(View.GONE);
            tabView3.setVisibility(View.GONE);

            tab1.setTextColor(Color.WHITE);
            tab2.setTextColor(getResources().getColor(R.color.tabFontColor));
            tab3.setTextColor(getResources().getColor(R.color.tabFontColor));

        } else if (page == 1) {
            tabView1.setVisibility(View.GONE);
            tabView3.setVisibility(View.GONE);
            tabView2.setVisibility(View.VISIBLE);

            tab2.setTextColor(Color.WHITE);
            tab1.setTextColor(getResources().getColor(R.color.tabFontColor));
            tab3.setTextColor(getResources().getColor(R.color.tabFontColor));

        } else if (page == 2) {
            tabView1.setVisibility(View.GONE);
            tabView2.setVisibility(View.GONE);
            tabView3.setVisibility(View.VISIBLE);

            tab3.setTextColor(Color.WHITE);
            tab1.setTextColor(getResources().getColor(R.color.tabFontColor));
            tab2.setTextColor(getResources().getColor(R.color.tabFontColor));
        }
    }


    /**
     * startSupportActionMode calls onCreateActionMode on this callback. The returned mode is kept
     * so that onStatusSelected can update its title.
     */
    public void startActionMode() {
        imageMode = startSupportActionMode(this);
    }

    /**
     * Records the type of the item at position, then opens the action mode. Each long click calls
     * startSupportActionMode again.
     */
    @Override
    public void onStatusLongClick(ArrayList<STATUS> status, int position) {
        fragmentType = status.get(position).getFragmentType();
        startActionMode();
    }

    @Override
    public void onStatusClick(ArrayList<STATUS> statusList, int position) {

    }

    /**
     * Copies the fragment's selection into this activity's own map, so later changes to the
     * fragment's map do not alter it. With three items selected the title reads "3". An empty
     * selection clears the title and finishes the mode, which leads to onDestroyActionMode and
     * onFragmentBack on the current page.
     */
    @Override
    public void onStatusSelected(HashMap<String, STATUS> statusHashMap, int position) {
        selectedStatusList.clear();
        selectedStatusList.putAll(statusHashMap);
        if (imageMode == null) {
            return;
        }

        if (selectedStatusList.size() > 0) {
            imageMode.setTitle(String.valueOf(selectedStatusList.size()));
        } else {
            imageMode.setTitle("");
            imageMode.finish();
        }
    }

    /**
     * Refreshes page 2 at once. Setting Constant.downloadRefresh also makes onResume refresh page
     * 2 for as long as the flag stays true.
     */
    @Override
    public void onDownloadedStatusRefresh() {
        Constant.downloadRefresh = true;
        ((OnFragmentRefreshListener) viewPagerAdapter.instantiateItem(viewPager, 2)).onFragmentRefresh("download");
    }

    /**
     * The toolbar's up arrow acts as back. True is returned for every item, so no item reaches the
     * superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Inflates menu_main2 into the contextual bar. Returning true lets the mode start.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.menu_main2, menu);
        return true;
    }

    /**
     * Returning false tells the framework the menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * action_delete sends "delete" to the current page, and any other item sends "save". The mode
     * is not finished here.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            ((OnFragmentRefreshListener) viewPagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).onFragmentRefresh("delete");
        } else {
            ((OnFragmentRefreshListener) viewPagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).onFragmentRefresh("save");
        }
        return true;
    }

    /**
     * Runs however the mode closes: back, the done button, or finish() from onStatusSelected. In
     * each case the current page is told to leave selection.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        ((OnFragmentRefreshListener) viewPagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).onFragmentBack();
    }


    /**
     * Switches on the tapped tab's id, scrolls the pager to the matching page with animation, and
     * applies the same underline and colour styling as onPage.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_1:
                viewPager.setCurrentItem(0, true);
                tabView1.setVisibility(View.VISIBLE);
                tabView2.setVisibility(View.GONE);
                tabView3.setVisibility(View.GONE);
                tab1.setTextColor(Color.WHITE);
                tab2.setTextColor(getResources().getColor(R.color.tabFontColor));
                tab3.setTextColor(getResources().getColor(R.color.tabFontColor));
                break;
            case R.id.tab_2:
                viewPager.setCurrentItem(1, true);
                tabView1.setVisibility(View.GONE);
                tabView3.setVisibility(View.GONE);
                tabView2.setVisibility(View.VISIBLE);
                tab2.setTextColor(Color.WHITE);
                tab1.setTextColor(getResources().getColor(R.color.tabFontColor));
                tab3.setTextColor(getResources().getColor(R.color.tabFontColor));
                break;
            case R.id.tab_3:
                viewPager.setCurrentItem(2, true);
                tabView1.setVisibility(View.GONE);
                tabView2.setVisibility(View.GONE);
                tabView3.setVisibility(View.VISIBLE);
                tab3.setTextColor(Color.WHITE);
                tab1.setTextColor(getResources().getColor(R.color.tabFontColor));
                tab2.setTextColor(getResources().getColor(R.color.tabFontColor));
                break;
        }
    }

    /**
     * Fixed three-page adapter. Pages 0 and 1 receive a "path" argument in their Bundle, and page
     * 2 gets no arguments. Positions outside 0 to 2 get an ImageStatusFragment without arguments.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("path", "WhatsApp Business");
                ImageStatusFragment imageStatusFragment = new ImageStatusFragment();
                imageStatusFragment.setArguments(bundle);
                return imageStatusFragment;
            } else if (position == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("path", "WhatsApp Business");
                VideoFragment videoFragment = new VideoFragment();
                videoFragment.setArguments(bundle);
                return videoFragment;
            } else if (position == 2) {
                return new DownloadedStatusFragment();
            } else
                return new ImageStatusFragment();
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Maps positions 0, 1 and 2 to their titles. Any other position keeps the initial
         * "Images".
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "Images";
            if (position == 0) {
                title = "Images";
            } else if (position == 1) {
                title = "Videos";
            } else if (position == 2) {
                title = "Downloaded";
            }
            return title;
        }
    }


    /**
     * Pauses both banner views through AdHelper while the activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AdHelper.getInstance().onPause(mAdView,fbAdView);

    }

    /**
     * Releases the banner views and removes the connectivity listener, whichever branch onCreate
     * took.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdHelper.getInstance().onDestroy(mAdView,fbAdView);
        AppHelperController.getMyInstence().removeConnectionListener(this);
    }

    /**
     * Passes the new network state, together with both banners and their container, to AdHelper.
     */
    @Override
    public void onNetworkChange(int networkState) {
        AdHelper.getInstance().onNetworkChange(networkState,mAdView,fbAdView,adContainer);
    }
}
