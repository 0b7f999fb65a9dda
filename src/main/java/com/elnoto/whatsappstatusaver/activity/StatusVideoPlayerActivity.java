/*
 * Shows a swipeable pager of saved or incoming statuses, one image or video page per list entry,
 * with a floating menu to save, repost, share or set the current item as wallpaper. onCreate fills
 * the shared list from the launch bundle before building the pager, because the adapter, the start
 * page and the button state all read that list. Menu actions first request storage permissions,
 * then either copy a local file, start a remote download through DownloadStatusHelper, or reuse a
 * copy already saved. Download callbacks drive a progress overlay and, once the media scanner
 * indexes the file, run the share or repost that started the download.
 */
package com.elnoto.whatsappstatusaver.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.elnoto.whatsappstatusaver.R;
import com.elnoto.whatsappstatusaver.adhelper.AdHelper;
import com.elnoto.whatsappstatusaver.adhelper.InterNetConnection;
import com.elnoto.whatsappstatusaver.appcontroller.AppHelperController;
import com.elnoto.whatsappstatusaver.fragments.FullImageFragment;
import com.elnoto.whatsappstatusaver.fragments.FullVideoFragment;
import com.elnoto.whatsappstatusaver.helpers.Constant;
import com.elnoto.whatsappstatusaver.helpers.DownloadStatusHelper;
import com.elnoto.whatsappstatusaver.helpers.GoTo;
import com.elnoto.whatsappstatusaver.helpers.ViewPagerListener;
import com.elnoto.whatsappstatusaver.interfaces.OnDownloadStatusListener;
import com.elnoto.whatsappstatusaver.models.FragmentType;
import com.elnoto.whatsappstatusaver.models.STATUS;
import com.elnoto.whatsappstatusaver.models.Type;
import com.elnoto.whatsappstatusaver.utils.DownloadUtils;
import com.elnoto.whatsappstatusaver.views.CircularProgressBar;
import com.elnoto.whatsappstatusaver.views.DynamicHeightImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatusVideoPlayerActivity extends AppCompatActivity implements View.OnClickListener, ViewPagerListener.OnViewPagerListener, OnDownloadStatusListener, InterNetConnection {

    /**
     * Its open state is one input of onPage, which shows the wallpaper button only while the menu
     * is open.
     */
    public FloatingActionMenu floatMenu;
    private FloatingActionButton fb_save, fb_repost, fb_setas, fb_share;
    private RelativeLayout progressView;
    private DynamicHeightImageView iv_preview;
    /**
     * Backs both the pager and every menu action: page index n shows list.get(n), and actions read
     * the entry at the pager's current item.
     */
    public ArrayList<STATUS> list = new ArrayList<>();
    private Toolbar toolbar;
    public ViewPager viewPager;
    public ViewPagerAdapter adapter;
    private AVLoadingIndicatorView loadingBar;
    private LinearLayout progressbar_fragment;
    /**
     * Start page taken from the bundle's "pos"; it stays 0 when no list was passed.
     */
    private int position = 0;
    private Bundle bundle;
    private CircularProgressBar circleProgress;
    /**
     * Built with this activity as both context and listener, so its start, progress, finish and
     * failure events arrive in the OnDownload* methods below.
     */
    public DownloadStatusHelper downloadStatusHelper;

    View layAddView;
    com.google.android.gms.ads.AdView mAdView;
    private LinearLayout adContainer;
    AdView fbAdView;

    /**
     * Example: "folder/clip.mp4" gives extension "mp4" and type "video/mp4"; a path without a
     * known extension leaves the result null, and setWallpaper passes that null on as the intent
     * type.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        downloadStatusHelper = new DownloadStatusHelper(this, this);

        // The list must be filled before initAppUI, since the adapter's getCount and the
        // setCurrentItem and onPage calls there all read it.
        bundle = GoTo.getIntent(StatusVideoPlayerActivity.this);
        if (bundle != null && bundle.getSerializable("list") != null) {
            list.addAll((Collection<? extends STATUS>) bundle.getSerializable("list"));
            position = bundle.getInt("pos");
        }

        initAppUI();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            if (bundle != null) {
                getSupportActionBar().setTitle(bundle.getString("title"));
            }

        }

        try {
            // The bounds check keeps a bad "pos" from throwing; an item whose fragment type is
            // DOWNLOAD is already saved, so the save button is hidden for it.
            if (!list.isEmpty() && (position >= 0 && position < list.size())) {
                if (list.get(position).getFragmentType() == FragmentType.DOWNLOAD) {
                    fb_save.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        layAddView = findViewById(R.id.layAddView);
        mAdView = findViewById(R.id.adView);
        adContainer = findViewById(R.id.banner_container);
        fbAdView = new AdView(this, getResources().getString(R.string.facebook_banner_ad), AdSize.BANNER_HEIGHT_50);

        // Registers for network changes so the banner can react; onDestroy removes it again.
        AppHelperController.getMyInstence().addConnectionListenr(this);
        AdHelper.getInstance().initBannerAddView(this, mAdView, fbAdView, adContainer);

        if (AdHelper.getInstance().isShowInterstitialAd()) {
            AdHelper.getInstance().displayInterstitialAd(this);
        }


        fb_save.setOnClickListener(this);
        fb_repost.setOnClickListener(this);
        fb_setas.setOnClickListener(this);
        fb_share.setOnClickListener(this);

        ViewPagerListener.set(viewPager, this);

        // Opening or closing the menu re-runs onPage, because the wallpaper button's visibility
        // depends on the menu being open.
        floatMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                onPage(viewPager.getCurrentItem());
            }
        });

    }

    /**
     * Must run before the toolbar is set and the click listeners are attached, since it assigns
     * those views; it also sets the pager to the start position before the first onPage call.
     */
    private void initAppUI() {
        toolbar = findViewById(R.id.toolbar_image);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

        floatMenu = findViewById(R.id.image_floatingMenu);
        fb_save = findViewById(R.id.fb_save);
        fb_repost = findViewById(R.id.fb_repost);
        fb_setas = findViewById(R.id.fb_setas);
        fb_share = findViewById(R.id.fb_share);
        progressView = findViewById(R.id.progressView);
        iv_preview = findViewById(R.id.iv_preview);
        progressbar_fragment = findViewById(R.id.progressbar_fragment);
        loadingBar = findViewById(R.id.loading_indicator_recent);
        circleProgress = findViewById(R.id.circleProgress);
        circleProgress.setProgressWidth(8);
        circleProgress.setProgressColor(getResources().getColor(R.color.white));
        circleProgress.useRoundedCorners(true);
        circleProgress.showProgressText(false);

        onPage(position);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {

        // The status is taken when the button is pressed, so the permission callback acts on that
        // item even if the page changes meanwhile.
        final STATUS status = list.get(viewPager.getCurrentItem());
        // Permissions are checked on every press; the action inside runs only when all of them are
        // granted, otherwise the press does nothing.
        Dexter.withActivity(this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {

                    switch (view.getId()) {
                        // Each branch checks three things: whether the status path exists locally,
                        // and whether a saved copy exists under the path's file name or under the
                        // status name plus ".mp4".
                        case R.id.fb_repost:

                            // Nothing local and no saved copy: a download tagged "repost" starts,
                            // and the repost follows in OnDownloadFinished. Entries with a
                            // non-null type start no download here; only the menu closes.
                            if (!DownloadUtils.isExistPath(status.getPath()) && !DownloadUtils.isExist(new File(status.getPath()).getName()) && !DownloadUtils.isExist(status.getName() + ".mp4")) {
                                if (list.get(viewPager.getCurrentItem()).getType() == null) {
                                    downloadStatusHelper.startDownload(status.getPath(), status.getName() + ".mp4", DownloadUtils.getFolder(), "repost");
                                }
                                floatMenu.close(true);
                                return;
                            } else {
                                // The source is local but not yet saved: it is copied first and
                                // the copy is reposted from the save callback.
                                if (!DownloadUtils.isExist(new File(status.getPath()).getName()) && !DownloadUtils.isExist(status.getName() + ".mp4")) {
                                    DownloadUtils.saveFile(StatusVideoPlayerActivity.this, status.getPath(), new DownloadUtils.OnSaveListener() {
                                        @Override
                                        public void onSaved(String path) {
                                            repost(path);
                                        }
                                    });
                                    floatMenu.close(true);
                                } else {
                                    // A saved copy exists; the name taken from the path wins, and
                                    // the status name plus ".mp4" is the fallback.
                                    File file = DownloadUtils.getImage(new File(status.getPath()).getName());
                                    if (!DownloadUtils.isExist(new File(status.getPath()).getName())) {
                                        file = DownloadUtils.getImage(status.getName() + ".mp4");
                                    }
                                    repost(file.getAbsolutePath());
                                    floatMenu.close(true);
                                }
                            }
                            break;
                        case R.id.fb_save:

                            // Either saved name counts as already downloaded; in that case only
                            // the toast appears and the menu stays open.
                            if (!DownloadUtils.isExist(new File(status.getPath()).getName()) && !DownloadUtils.isExist(status.getName() + ".mp4")) {
                                if (DownloadUtils.isExistPath(status.getPath())) {
                                    DownloadUtils.saveFile(StatusVideoPlayerActivity.this, status.getPath(), new DownloadUtils.OnSaveListener() {
                                        @Override
                                        public void onSaved(String path) {
                                            Toast.makeText(StatusVideoPlayerActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                                            onPage(viewPager.getCurrentItem());
                                        }
                                    });
                                } else {
                                    // Remote items with a null type are downloaded with the tag
                                    // "down", which makes OnDownloadFinished show the success
                                    // toast.
                                    if (list.get(viewPager.getCurrentItem()).getType() == null) {
                                        downloadStatusHelper.startDownload(status.getPath(), status.getName() + ".mp4", DownloadUtils.getFolder(), "down");
                                    }
                                }
                                floatMenu.close(true);
                            } else {
                                Toast.makeText(StatusVideoPlayerActivity.this, "Already Downloaded", Toast.LENGTH_SHORT).show();
                            }

                            break;
                        case R.id.fb_setas:
                            // Acts only on a local source; for a remote item the menu simply
                            // closes. onPage shows this button only for IMAGE items.
                            if (DownloadUtils.isExistPath(status.getPath())) {

                                if (!DownloadUtils.isExist(new File(status.getPath()).getName()) && !DownloadUtils.isExist(status.getName() + ".mp4")) {
                                    DownloadUtils.saveFile(StatusVideoPlayerActivity.this, status.getPath(), new DownloadUtils.OnSaveListener() {
                                        @Override
                                        public void onSaved(String path) {
                                            setWallpaper(path);
                                        }
                                    });
                                } else {
                                    File file = DownloadUtils.getImage(new File(status.getPath()).getName());
                                    if (!DownloadUtils.isExist(new File(status.getPath()).getName())) {
                                        file = DownloadUtils.getImage(status.getName() + ".mp4");
                                    }
                                    setWallpaper(file.getAbsolutePath());
                                }
                            }
                            floatMenu.close(true);
                            break;
                        case R.id.fb_share:
                            // Same three-way choice as repost, with the tag "share" so the
                            // finished download is shared.
                            if (!DownloadUtils.isExistPath(status.getPath()) && !DownloadUtils.isExist(new File(status.getPath()).getName()) && !DownloadUtils.isExist(status.getName() + ".mp4")) {
                                if (list.get(viewPager.getCurrentItem()).getType() == null) {
                                    downloadStatusHelper.startDownload(status.getPath(), status.getName() + ".mp4", DownloadUtils.getFolder(), "share");
                                }
                                floatMenu.close(true);
                            } else {
                                if (!DownloadUtils.isExist(new File(status.getPath()).getName()) && !DownloadUtils.isExist(status.getName() + ".mp4")) {
                                    DownloadUtils.saveFile(StatusVideoPlayerActivity.this, status.getPath(), new DownloadUtils.OnSaveListener() {
                                        @Override
                                        public void onSaved(String path) {
                                            shareStatus(path);
                                        }
                                    });
                                    floatMenu.close(true);
                                } else {
                                    File file = DownloadUtils.getImage(new File(status.getPath()).getName());
                                    if (!DownloadUtils.isExist(new File(status.getPath()).getName())) {
                                        file = DownloadUtils.getImage(status.getName() + ".mp4");
                                    }
                                    shareStatus(file.getAbsolutePath());
                                    floatMenu.close(true);
                                }
                            }

                            break;
                    }
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continues straight to the system prompt without showing any explanation first.
                token.continuePermissionRequest();
            }
        }).check();

    }

    /**
     * Deletes the media-store image row with this id through the content resolver.
     */
    public void deleteImage(int id) {
        Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        getContentResolver().delete(contentUri, null, null);
    }

    public void deleteVideo(int id) {
        Uri contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        getContentResolver().delete(contentUri, null, null);
    }


    /**
     * Refreshes the button state, then sends the file to the one app named by setPackage, wrapped
     * by the chooser.
     */
    public void repost(String selectedImagePath) {
        onPage(viewPager.getCurrentItem());
        System.out.println(selectedImagePath);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage("com.whatsapp");
        share.setType("*/*");
        // The FileProvider authority is the app's package name; it must match a provider declared
        // for the app or getUriForFile throws.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                StatusVideoPlayerActivity.this,
                this.getPackageName(),
                DownloadUtils.getImage(String.valueOf(selectedImagePath))));
        startActivity(Intent.createChooser(share, "Repost.."));
    }

    public void setWallpaper(String selectedImagePath) {
        onPage(viewPager.getCurrentItem());
        System.out.println(selectedImagePath);
        Intent share = new Intent();
        // ATTACH_DATA lets the user pick a target such as a wallpaper setter; the read grant lets
        // that target open the content URI.
        share.setAction(Intent.ACTION_ATTACH_DATA);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // Uses a fixed authority string instead of getPackageName(); it has to name a provider
        // declared for the app.
        share.setDataAndType(FileProvider.getUriForFile(
                StatusVideoPlayerActivity.this,
                "com.elnoto.whatsappstatusaver",
                DownloadUtils.getImage(String.valueOf(selectedImagePath))), getMimeType(selectedImagePath));
        startActivity(share);
    }

    /**
     * Sends the file with a text recommending the app and a store link built from the package
     * name.
     */
    public void shareStatus(String selectedImagePath) {
        String mHopingAppDescription = "Let me Recommend you this application, " + getResources().getString(R.string.app_name) +
                " for more Status like this: " + "http://play.google.com/store/apps/details?id=" + getPackageName();
        System.out.println(selectedImagePath);
        onPage(viewPager.getCurrentItem());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_TEXT, mHopingAppDescription);
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                StatusVideoPlayerActivity.this,
                this.getPackageName(),
                DownloadUtils.getImage(String.valueOf(selectedImagePath))));
        startActivity(Intent.createChooser(share, "Share Using.."));
    }


    @Override
    public void onPage(int position) {
        if (position >= list.size())
            return;
        if (list.get(position).getType() != null) {
            if (Type.IMAGE == list.get(position).getType() && floatMenu.isOpened()) {
                fb_setas.setVisibility(View.VISIBLE);
            } else {
                fb_setas.setVisibility(View.GONE);
            }
        } else {
            fb_setas.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnDownloadFinished(String type, String folder, String fileName, final String extra) {
        progressView.setVisibility(View.GONE);
        // Resetting to 0 means the next download's overlay starts from an empty circle.
        circleProgress.setProgress(0);
        onPage(viewPager.getCurrentItem());
        // The new file is scanned into the media store before any follow-up, and the scanner's
        // path is what share or repost receive.
        MediaScannerConnection.scanFile(this, new String[]{folder + "/" + fileName}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    // The scanner reports from a background thread, so the page refresh, the toast
                    // and the share are posted to the UI thread.
                    @Override
                    public void onScanCompleted(final String path, final Uri uri) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPage(viewPager.getCurrentItem());

                                // "down" shows a toast, "share" and "repost" hand the path on; any
                                // other tag only refreshes the page.
                                if (extra.equals("down")) {
                                    Toast.makeText(StatusVideoPlayerActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                                } else if (extra.equals("share")) {
                                    shareStatus(path);
                                } else if (extra.equals("repost")) {
                                    repost(path);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void OnDownloadFailed(String url) {
        // Nothing was saved: the progress overlay closes and nothing is shared or reposted.
        progressView.setVisibility(View.GONE);
        circleProgress.setProgress(0);
        Toast.makeText(this, "Download Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnDownloadStart(String extra) {
        floatMenu.close(true);
        // Reads the current page at start time, so the preview matches the item that was on screen
        // when the button was pressed.
        String path = list.get(viewPager.getCurrentItem()).getImage();
        Log.e("showData", path);
        iv_preview.setImageURI(path);
        circleProgress.setProgress(0);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnDownloadProgress(String type, int progress) {
        // The value goes to the progress bar unchanged.
        circleProgress.setProgress(progress);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ad views follow the activity lifecycle through AdHelper: paused here, resumed in
        // onResume, released in onDestroy.
        AdHelper.getInstance().onPause(mAdView, fbAdView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdHelper.getInstance().onDestroy(mAdView, fbAdView);
        // Unregistering stops the controller from calling onNetworkChange on this destroyed
        // activity.
        AppHelperController.getMyInstence().removeConnectionListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.getInstance().onResume(mAdView, fbAdView);
    }

    @Override
    public void onNetworkChange(int active) {
        // Forwards the connectivity change with the ad views and container so AdHelper can update
        // the banner.
        AdHelper.getInstance().onNetworkChange(active, mAdView, fbAdView, adContainer);
    }

    /**
     * Serves one fragment per list entry and forces pages to be rebuilt after removals by changing
     * item ids.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Offset added to every item id; it only grows, so ids issued after a removal differ from
         * those of fragments cached before it.
         */
        private long baseId = 0;

        ViewPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            FullVideoFragment fullVideoFragment = null;
            FullImageFragment fullImageFragment = null;
            Bundle b = null;
            String type = "";
            if (list.get(position).getType() != null)
                type = list.get(position).getType().name();

            switch (type) {
                // Image pages get the path under "image"; pages for both IMAGE and VIDEO also get
                // the "type" argument.
                case "IMAGE":
                    fullImageFragment = new FullImageFragment();
                    b = new Bundle();
                    b.putString("image", list.get(position).getPath());
                    b.putString("type", "Download");
                    fullImageFragment.setArguments(b);
                    return fullImageFragment;

                case "VIDEO":
                    fullVideoFragment = new FullVideoFragment();
                    b = new Bundle();
                    b.putString("link", list.get(position).getPath());
                    b.putString("type", "Download");
                    fullVideoFragment.setArguments(b);
                    return fullVideoFragment;
                // Entries without a type still get a video fragment, but no "type" argument.
                default:
                    fullVideoFragment = new FullVideoFragment();
                    b = new Bundle();
                    b.putString("link", list.get(position).getPath());
                    fullVideoFragment.setArguments(b);
                    return fullVideoFragment;


            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Removes the entry at this index, shifts the ids so no cached fragment is reused, and
         * keeps the pager at the same index, which now shows the following item.
         */
        public void RemoveFragment(int position) {
            destroyItem(null, position, getItem(position));
            list.remove(position);
            // Example: removing index 2 from five entries leaves getCount at 4, so baseId becomes
            // 0 + 4 + 2 = 6 and the pages take ids 6 to 9, none of them among the old ids 0 to 4.
            notifyChangeInPosition(position);

            notifyDataSetChanged();
            viewPager.setCurrentItem(position, false);
            // If the last entry was removed the index can equal the list size; onPage returns
            // early in that case.
            onPage(viewPager.getCurrentItem());

            // Constant.list is made a copy of the updated list, so both keep the same entries in
            // the same order.
            Constant.list.clear();
            Constant.list.addAll(list);

        }

        @Override
        public long getItemId(int position) {
            return baseId + position;
        }

        public void notifyChangeInPosition(int n) {
            baseId += getCount() + n;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
