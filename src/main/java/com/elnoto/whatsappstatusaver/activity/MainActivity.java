/*
 * Hosts the status pages in a ViewPager once Dexter reports storage permissions granted, and runs
 * a contextual action mode over them. A page's long press starts the mode. Its selection changes
 * come back through onStatusSelected. The mode's delete, share or save item goes to the page shown
 * as a command string through onFragmentRefresh. The Downloaded page, at position 2, is refreshed
 * through the shared Constant.downloadRefresh flag when a status is saved.
 */
package com.elnoto.whatsappstatusaver.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.elnoto.whatsappstatusaver.R;
import com.elnoto.whatsappstatusaver.adapters.ViewPagerAdapter;
import com.elnoto.whatsappstatusaver.helpers.Constant;
import com.elnoto.whatsappstatusaver.interfaces.OnDwnloadedRefreshListener;
import com.elnoto.whatsappstatusaver.interfaces.OnFragmentRefreshListener;
import com.elnoto.whatsappstatusaver.models.STATUS;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The main screen: the messaging app's image and video statuses and the saved ones, as pages with
 * their titles as tabs. A long press selects statuses for saving, sharing or deleting.
 */
public class MainActivity extends AppCompatActivity implements OnDwnloadedRefreshListener, ActionMode.Callback {

    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private ActionMode imageMode;
    /**
     * The latest selection reported by a page; each report replaces it rather than merging into
     * it.
     */
    private HashMap<String, STATUS> selectedStatusList = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.viewPager);

        // The pages read the status folders, so they load only once storage may be read.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // The null check keeps a later report from building a second adapter and
                        // dropping the pages already loaded; if any permission is denied, no pages
                        // are loaded.
                        if (report.areAllPermissionsGranted() && viewPagerAdapter == null) {
                            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
                            viewPager.setAdapter(viewPagerAdapter);
                            // Every page stays attached, so the refreshes below reach the page shown.
                            viewPager.setOffscreenPageLimit(viewPagerAdapter.getCount());
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Lets the system permission dialog appear again without first showing an
                        // explanation.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A status saved in the viewer shows on the Downloaded page.
        if (Constant.downloadRefresh && viewPagerAdapter != null)
            page(2).onFragmentRefresh("download");
    }

    /**
     * Gets the fragment the adapter holds at a position and casts it; every page must implement
     * OnFragmentRefreshListener or this throws ClassCastException. Position 2 is the Downloaded
     * page.
     */
    private OnFragmentRefreshListener page(int position) {
        return (OnFragmentRefreshListener) viewPagerAdapter.instantiateItem(viewPager, position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_business) {
            startActivity(new Intent(this, WABusinessStatusActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStatusLongClick(ArrayList<STATUS> status, int position) {
        // Starts the selection action mode with this activity as its callback; the list and
        // position are not used here.
        imageMode = startSupportActionMode(this);
    }

    @Override
    public void onStatusClick(ArrayList<STATUS> statusList, int position) {
    }

    @Override
    public void onStatusSelected(HashMap<String, STATUS> statusHashMap, int position) {
        // The page sends its whole selection each time, so the copy is replaced, not added to.
        selectedStatusList.clear();
        selectedStatusList.putAll(statusHashMap);
        // With no action mode open, a report only updates the map.
        if (imageMode == null) {
            return;
        }
        if (selectedStatusList.size() > 0) {
            imageMode.setTitle(String.valueOf(selectedStatusList.size()));
        } else {
            // An emptied selection closes the mode, which leads to onDestroyActionMode and then
            // the page's onFragmentBack.
            imageMode.setTitle("");
            imageMode.finish();
        }
    }

    @Override
    public void onDownloadedStatusRefresh() {
        // Sets the shared flag so that onResume refreshes the Downloaded page again when this
        // screen returns.
        Constant.downloadRefresh = true;
        page(2).onFragmentRefresh("download");
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_status_actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu does not change after creation, so false tells the mode that nothing was
        // updated.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Any item other than delete and share is treated as save. Returning true marks the click
        // as handled, and the mode is not finished here.
        if (item.getItemId() == R.id.action_delete) {
            page(viewPager.getCurrentItem()).onFragmentRefresh("delete");
        } else if (item.getItemId() == R.id.action_share) {
            page(viewPager.getCurrentItem()).onFragmentRefresh("share");
        } else {
            page(viewPager.getCurrentItem()).onFragmentRefresh("save");
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared so that later selection reports no longer touch a closed mode; the page shown is
        // then told the selection has ended.
        imageMode = null;
        page(viewPager.getCurrentItem()).onFragmentBack();
    }
}
