/*
 * Drives the status lists of the main and business screens end to end under Robolectric. The tests
 * build an activity and find its page fragments by class. They wait until each list holds the
 * expected count and its progress bar is gone, then act as a person would: long-press selection,
 * action-mode menu items, dialog buttons and started intents. setUp writes two images and two
 * videos with spaced modification times into the WhatsApp status folder, so the newest-first lists
 * read b.jpg,a.jpg and d.mp4,c.mp4 unless a test changes the folder. Background loading is waited
 * out by pumping the main looper through TestSupport.waitFor.
 */
package com.elnoto.whatsappstatusaver;

import static com.elnoto.whatsappstatusaver.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnoto.whatsappstatusaver.activity.MainActivity;
import com.elnoto.whatsappstatusaver.activity.WABusinessStatusActivity;
import com.elnoto.whatsappstatusaver.fragments.DownloadedStatusFragment;
import com.elnoto.whatsappstatusaver.fragments.ImageStatusFragment;
import com.elnoto.whatsappstatusaver.fragments.VideoFragment;
import com.elnoto.whatsappstatusaver.models.STATUS;
import com.elnoto.whatsappstatusaver.phonemediamanager.GetStatuse;
import com.elnoto.whatsappstatusaver.utils.DownloadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Every test here runs with the MediaStoreHost.Scanner shadow in place, and setUp calls
 * MediaStoreHost.install; downloaded-page tests register saved files through MediaStoreHost.scan
 * before the screen loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreHost.Scanner.class)
public class StatusListTest {
    /**
     * The WhatsApp status folder filled by setUp; tests add files to it, empty it, or check that a
     * deleted status is gone from it.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        // Runs first so static refresh flags, Constant.list and FileProvider's cached roots from
        // an earlier test cannot change what this test's screens load.
        reset();
        grantStorage();
        MediaStoreHost.install();
        folder = statusFolder("WhatsApp");
        // Times of 1,000,000 to 4,000,000 ms order the files a < c < b < d, so newest first gives
        // b.jpg,a.jpg and d.mp4,c.mp4; a.jpg is 40 wide by 80 tall, b.jpg the reverse.
        image(folder, "a.jpg", 40, 80, 1000000L);
        image(folder, "b.jpg", 80, 40, 3000000L);
        video(folder, "c.mp4", 2000000L);
        video(folder, "d.mp4", 4000000L);
    }

    /**
     * Matches the exact class with ==, so a subclass of the requested type is not returned; a
     * missing page fails the test at once instead of yielding null.
     */
    private static <T extends Fragment> T page(AppCompatActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.getClass() == type)
                return type.cast(fragment);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static RecyclerView list(Fragment fragment) {
        // Needs the fragment's view to exist, so it is only called after the activity has been set
        // up.
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /**
     * With a count of 0 the adapter already matches before any load has run, so the progress bar
     * being GONE is also required to know the load has ended.
     */
    private static void waitForItems(final Fragment fragment, final int count) throws Exception {
        waitFor(() -> list(fragment).getAdapter().getItemCount() == count
                && fragment.getView().findViewById(R.id.progressbar_fragment).getVisibility() == View.GONE);
    }

    /** Long-presses the first item, taps the others, as a person selects them. */
    private static void select(Fragment fragment, int... positions) {
        // Without a measure and layout pass no view holders are bound and
        // findViewHolderForAdapterPosition returns null; the 1080 by 4000 box gives the list a
        // size to lay its items out in.
        RecyclerView recyclerView = list(fragment);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1080, 4000);
        for (int i = 0; i < positions.length; i++) {
            View item = recyclerView.findViewHolderForAdapterPosition(positions[i]).itemView;
            // The long press starts the selection, which the action-mode title then counts; the
            // later plain clicks add to it, as select(images, 0, 1) yielding a title of "2" shows.
            if (i == 0)
                item.performLongClick();
            else
                item.performClick();
        }
    }

    private static MainActivity main() {
        // setup() takes the activity through create, start and resume, so its pager fragments
        // exist when the helper returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void imagesAndVideosListedNewestFirst() throws Exception {
        MainActivity main = main();
        ImageStatusFragment images = page(main, ImageStatusFragment.class);
        VideoFragment videos = page(main, VideoFragment.class);
        waitForItems(images, 2);
        waitForItems(videos, 2);
        assertEquals("b.jpg,a.jpg", names(list(images)));
        assertEquals("d.mp4,c.mp4", names(list(videos)));
        // Index 1 of the newest-first list is a.jpg, 40 by 80, so an expected ratio of 2 means
        // height over width, 80 / 40; b.jpg would give 0.5.
        assertEquals(2f, images.list.get(1).getRatio(), 0.01f);
        assertEquals(View.GONE, images.no_status.getVisibility());
    }

    @Test
    public void emptyFolderSaysNoImagesAndNoVideos() throws Exception {
        // Only the files are removed; the folder itself stays, so the screens find an existing but
        // empty status folder.
        for (File file : folder.listFiles())
            file.delete();
        MainActivity main = main();
        ImageStatusFragment images = page(main, ImageStatusFragment.class);
        VideoFragment videos = page(main, VideoFragment.class);
        waitForItems(images, 0);
        waitForItems(videos, 0);
        assertEquals(View.VISIBLE, images.no_status.getVisibility());
        assertEquals("No images", images.no_status.getText().toString());
        assertEquals(View.VISIBLE, videos.no_status.getVisibility());
        assertEquals("No videos", videos.no_status.getText().toString());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        ImageStatusFragment images = page(main(), ImageStatusFragment.class);
        waitForItems(images, 2);
        // At 5,000,000 ms e.jpg is newer than every file from setUp, so after the reload it must
        // come first.
        image(folder, "e.jpg", 40, 40, 5000000L);
        // Calls the refresh callback directly rather than simulating a swipe gesture; the spinner
        // must still be stopped afterwards.
        images.onRefresh();
        waitForItems(images, 3);
        assertEquals("e.jpg,b.jpg,a.jpg", names(list(images)));
        assertFalse(images.swipeRefresh.isRefreshing());
    }

    @Test
    public void saveSelectedCopiesThemAndDownloadedPageListsThem() throws Exception {
        MainActivity main = main();
        ImageStatusFragment images = page(main, ImageStatusFragment.class);
        DownloadedStatusFragment downloaded = page(main, DownloadedStatusFragment.class);
        waitForItems(images, 2);
        // Waiting for the empty downloaded page first ensures its later count of 2 comes from the
        // save, not from the initial load.
        waitForItems(downloaded, 0);
        select(images, 0, 1);
        // The action-mode bar's title shows how many items are selected.
        ActionBarContextView actionMode = main.findViewById(androidx.appcompat.R.id.action_mode_bar);
        assertEquals("2", actionMode.getTitle().toString());
        // Only the menu item id is supplied; the ActionMode argument is passed as null.
        main.onActionItemClicked(null, new RoboMenuItem(R.id.action_save));
        // The copies keep their file names inside DownloadUtils.getFolder().
        waitFor(() -> new File(DownloadUtils.getFolder(), "a.jpg").exists() && new File(DownloadUtils.getFolder(), "b.jpg").exists());
        waitForItems(downloaded, 2);
        assertTrue(images.selectedStatusList.isEmpty());
        assertEquals(View.GONE, actionMode.getVisibility());
    }

    @Test
    public void shareSelectedSendsOneIntentWithContentUris() throws Exception {
        MainActivity main = main();
        VideoFragment videos = page(main, VideoFragment.class);
        waitForItems(videos, 2);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        select(videos, 0, 1);
        main.onActionItemClicked(null, new RoboMenuItem(R.id.action_share));
        // The first started intent is checked directly for ACTION_SEND_MULTIPLE, so it must not be
        // wrapped in a chooser.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // An authority equal to the application id marks both streams as content URIs rather than
        // file paths.
        assertEquals("com.elnoto.whatsappstatusaver", uris.get(0).getAuthority());
        // A second started intent would mean the share ran more than once.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static void answer(int button) {
        // Casts to the appcompat AlertDialog, so this only works for dialogs built with that
        // class.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
    }

    @Test
    public void deleteAsksThenDeletesOnYesOnly() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ImageStatusFragment images = page(main, ImageStatusFragment.class);
        waitForItems(images, 2);
        // Position 1 is a.jpg, the older image.
        select(images, 1);
        main.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        // Answering No must leave the file in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(folder, "a.jpg").exists());

        // Deleting again without selecting shows that the No answer left the selection active.
        main.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !new File(folder, "a.jpg").exists());
        waitForItems(images, 1);
        assertEquals("b.jpg", names(list(images)));

        // The screen closes while the delete runs: it still ends without a crash
        select(images, 0);
        main.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The activity is destroyed before the background delete can finish and report back.
        controller.pause().stop().destroy();
        waitFor(() -> !new File(folder, "b.jpg").exists());
        // The sleep and the final idle let any late main-thread callback from the delete run
        // against the destroyed activity; the test passes if none throws.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageViewMadeAgainListsEachStatusOnceInsertedFromTheTop() throws Exception {
        // Registers a saved image so the downloaded page has one entry, s.jpg.
        MediaStoreHost.scan(image(new File(DownloadUtils.getFolder()), "s.jpg", 40, 40, 1000000L).getPath());
        MainActivity main = main();
        FragmentManager fragments = main.getSupportFragmentManager();
        for (Fragment page : new Fragment[]{page(main, ImageStatusFragment.class), page(main, VideoFragment.class), page(main, DownloadedStatusFragment.class)}) {
            // Expected names per page: setUp's files for images and videos, the single saved image
            // for the downloaded page.
            String shown = page instanceof ImageStatusFragment ? "b.jpg,a.jpg" : page instanceof VideoFragment ? "d.mp4,c.mp4" : "s.jpg";
            waitFor(() -> names(list(page)).equals(shown));
            // As a pager drops a page's view and makes it again for the same fragment
            fragments.beginTransaction().detach(page).commitNow();
            fragments.beginTransaction().attach(page).commitNow();
            // Holds the start and count of the last range insertion the new adapter reports; the
            // observer is registered after attach so it sees the reload.
            int[] inserted = new int[2];
            list(page).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) {
                    inserted[0] = start;
                    inserted[1] = count;
                }
            });
            waitFor(() -> page.getView().findViewById(R.id.progressbar_fragment).getVisibility() == View.GONE);
            assertEquals(shown, names(list(page)));
            // A single insertion at the top with the full count, for example {0, 2} for images and
            // {0, 1} for the downloaded page; a duplicated list would read b.jpg,a.jpg,b.jpg,a.jpg
            // and fail the name check.
            assertArrayEquals(new int[]{0, shown.split(",").length}, inserted);
        }
    }

    @Test
    public void downloadedPageListsSavedAndDeletesThem() throws Exception {
        File saved = image(new File(DownloadUtils.getFolder()), "s.jpg", 40, 40, 1000000L);
        File savedVideo = video(new File(DownloadUtils.getFolder()), "s.mp4", 2000000L);
        MediaStoreHost.scan(saved.getPath());
        MediaStoreHost.scan(savedVideo.getPath());
        MainActivity main = main();
        DownloadedStatusFragment downloaded = page(main, DownloadedStatusFragment.class);
        waitForItems(downloaded, 2);
        // s.mp4, modified at 2,000,000 ms, is newer than s.jpg at 1,000,000 ms, so it is listed
        // first.
        assertEquals("s.mp4,s.jpg", names(list(downloaded)));

        select(downloaded, 0, 1);
        // Starts the delete through the fragment's own callback instead of the activity's menu.
        downloaded.onFragmentRefresh("delete");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !saved.exists() && !savedVideo.exists());
        waitForItems(downloaded, 0);
        assertEquals(View.VISIBLE, downloaded.no_status.getVisibility());
    }

    /**
     * The business screen's not-installed text is hidden when this package is present and shown
     * without it, as the tests below assert.
     */
    private static void installBusinessApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp.w4b";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static WABusinessStatusActivity business(boolean installed) {
        if (installed)
            installBusinessApp();
        return Robolectric.buildActivity(WABusinessStatusActivity.class).setup().get();
    }

    @Test
    public void businessScreenListsBusinessStatusesAndSwitchesFolder() throws Exception {
        // The business folder holds one image, so the first load must show only w.jpg.
        File businessFolder = statusFolder("WhatsApp Business");
        image(businessFolder, "w.jpg", 40, 40, 1000000L);
        WABusinessStatusActivity activity = business(true);
        ImageStatusFragment images = page(activity, ImageStatusFragment.class);
        waitForItems(images, 1);
        assertEquals("w.jpg", names(list(images)));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_bus_not_install).getVisibility());

        // Switches the same page to the WhatsApp folder, whose two images from setUp replace
        // w.jpg.
        images.onBusinessStatus("WhatsApp");
        waitForItems(images, 2);
        assertEquals("b.jpg,a.jpg", names(list(images)));
    }

    @Test
    public void businessScreenShowsItsPagesWhenStorageIsGrantedInSettings() throws Exception {
        image(statusFolder("WhatsApp Business"), "w.jpg", 40, 40, 1000000L);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Storage is denied before the screen is built, overriding the grant made in setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        installBusinessApp();
        ActivityController<WABusinessStatusActivity> controller = Robolectric.buildActivity(WABusinessStatusActivity.class).setup();
        WABusinessStatusActivity activity = controller.get();
        // Drops the permission request from the started-activity queue so the next intent read is
        // the one for settings.
        shadowOf(activity).getNextStartedActivity(); // the system's permission request, denied:
        activity.onRequestPermissionsResult(110, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Confirming the dialog that follows the denial is what leads to the app-details settings
        // intent.
        answer(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // No page fragments are added while storage is denied.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        // The grant happens while the screen is stopped, and the settings result comes back
        // cancelled, so the pages must appear from the permission now held, not from the result
        // code.
        controller.pause().stop();
        grantStorage();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        controller.restart().start().resume();
        ImageStatusFragment images = page(activity, ImageStatusFragment.class);
        waitForItems(images, 1);
        assertEquals("w.jpg", names(list(images)));
    }

    @Test
    public void businessScreenSavesAndDeletesTheSelection() throws Exception {
        File businessFolder = statusFolder("WhatsApp Business");
        image(businessFolder, "w.jpg", 40, 40, 1000000L);
        image(businessFolder, "x.jpg", 40, 40, 2000000L);
        WABusinessStatusActivity activity = business(true);
        ImageStatusFragment images = page(activity, ImageStatusFragment.class);
        DownloadedStatusFragment downloaded = page(activity, DownloadedStatusFragment.class);
        waitForItems(images, 2);
        // Position 0 is x.jpg, the newer business image at 2,000,000 ms.
        select(images, 0);
        activity.onActionItemClicked(null, new RoboMenuItem(R.id.action_save));
        waitForItems(downloaded, 1);
        assertTrue(new File(DownloadUtils.getFolder(), "x.jpg").exists());

        // Position 1 is w.jpg, which the delete must remove from the business folder.
        select(images, 1);
        activity.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForItems(images, 1);
        assertEquals("x.jpg", names(list(images)));
        assertFalse(new File(businessFolder, "w.jpg").exists());
    }

    @Test
    public void businessScreenFromMainMenuAfterASaveShowsItsTextWithoutTheApp() throws Exception {
        MainActivity main = main();
        ImageStatusFragment images = page(main, ImageStatusFragment.class);
        waitForItems(images, 2);
        select(images, 0);
        main.onActionItemClicked(null, new RoboMenuItem(R.id.action_save));
        waitFor(() -> new File(DownloadUtils.getFolder(), "b.jpg").exists());
        // Opens the business screen through the main menu; the package is not installed in this
        // test, so the screen shows its not-installed text.
        shadowOf(main).clickMenuItem(R.id.action_business);
        Intent next = shadowOf(main).getNextStartedActivity();
        WABusinessStatusActivity business = Robolectric.buildActivity(WABusinessStatusActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, business.findViewById(R.id.tv_bus_not_install).getVisibility());
    }

    @Test
    public void businessScreenWithoutTheAppShowsOnlyItsTextAndAds() {
        WABusinessStatusActivity activity = business(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_bus_not_install).getVisibility());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        // The banner stays visible even though the screen has no status pages.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // The interstitial finds no fill, so its loading dialog closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void fetchSkipsOtherFilesAndARevokedFetchDeliversNothing() throws Exception {
        // Neither file is an image or video, so the image fetch must still find only a.jpg and
        // b.jpg.
        new File(folder, ".nomedia").createNewFile();
        new File(folder, "notes.txt").createNewFile();
        final ArrayList<ArrayList<STATUS>> deliveries = new ArrayList<>();
        GetStatuse media = new GetStatuse(main());
        // Collects every list the fetcher delivers, in order.
        media.setListener(deliveries::add);
        media.getImageStatuses("WhatsApp");
        waitFor(() -> deliveries.size() == 1);
        assertEquals(2, deliveries.get(0).size());

        // The video fetch started before revoke must deliver nothing; the fetch of a missing
        // folder after it delivers one empty list.
        media.getVideoStatuses("WhatsApp");
        media.revoke();
        media.getImageStatuses("Missing");
        waitFor(() -> deliveries.size() == 2);
        // Waits past the second delivery so that any late one from the revoked video fetch would
        // show up as a third.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, deliveries.size());
        assertTrue(deliveries.get(1).isEmpty());
    }
}
