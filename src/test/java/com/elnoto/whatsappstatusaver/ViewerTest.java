/*
 * Tests the full-screen viewer, StatusVideoPlayerActivity, which is opened with a list of STATUS
 * items, a start position and a title in a bundle under Constant.EXTRA_BUNDLE. The tests cover
 * paging, image fit and double-tap zoom, video playback across page changes, and the floating
 * save, share, repost and set-as buttons. They also cover deletes by media-store id. Statuses
 * whose path is an http URL are served by an in-process HttpServer, so downloads go over a real
 * local socket. The current page is found through its user-visible hint, and started intents are
 * unwrapped from any chooser before they are checked.
 */
package com.elnoto.whatsappstatusaver;

import static com.elnoto.whatsappstatusaver.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnoto.whatsappstatusaver.activity.MainActivity;
import com.elnoto.whatsappstatusaver.activity.StatusVideoPlayerActivity;
import com.elnoto.whatsappstatusaver.fragments.FullImageFragment;
import com.elnoto.whatsappstatusaver.fragments.FullVideoFragment;
import com.elnoto.whatsappstatusaver.helpers.Constant;
import com.elnoto.whatsappstatusaver.models.FragmentType;
import com.elnoto.whatsappstatusaver.models.STATUS;
import com.elnoto.whatsappstatusaver.models.Type;
import com.elnoto.whatsappstatusaver.utils.DownloadUtils;
import com.elnoto.whatsappstatusaver.views.zoom.ZoomableDraweeView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Uses the same MediaStoreHost.Scanner shadow as the list tests, installed again in setUp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreHost.Scanner.class)
public class ViewerTest {

    private File folder;

    @Before
    public void setUp() throws Exception {
        reset();
        grantStorage();
        MediaStoreHost.install();
        folder = statusFolder("WhatsApp");
    }

    /**
     * The file's path fills both the second and fourth arguments; the sixth stays null, unlike the
     * FragmentType.DOWNLOAD passed in downloadedStatusHasNoSaveButton.
     */
    private static STATUS status(File file, Type type) {
        return new STATUS(0, file.getPath(), file.getName(), file.getPath(), type, null, 1f);
    }

    private static StatusVideoPlayerActivity open(int pos, STATUS... items) {
        Bundle extras = new Bundle();
        // Copied into an ArrayList so the list can be stored as a Serializable extra under "list".
        extras.putSerializable("list", new ArrayList<>(Arrays.asList(items)));
        extras.putInt("pos", pos);
        extras.putString("title", "Images");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusVideoPlayerActivity.class)
                .putExtra(Constant.EXTRA_BUNDLE, extras);
        return Robolectric.buildActivity(StatusVideoPlayerActivity.class, intent).setup().get();
    }

    /**
     * The viewer's current page is the fragment whose user-visible hint is set; null if none has
     * it.
     */
    private static Fragment page(StatusVideoPlayerActivity viewer) {
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments())
            if (fragment.getUserVisibleHint())
                return fragment;
        return null;
    }

    private static void idle() {
        // One second of main-looper time lets delayed posts and short animations after a tap
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(StatusVideoPlayerActivity viewer, int id) {
        viewer.findViewById(id).performClick();
        idle();
    }

    /** The one intent started, taken out of its chooser. */
    private static Intent started(StatusVideoPlayerActivity viewer) {
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        // Fails if a second intent was started, so each tap must start exactly one.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    private static String stream(Intent send) {
        // The stream extra is a Uri; its string form is what the assertions match on.
        return send.getParcelableExtra(Intent.EXTRA_STREAM).toString();
    }

    @Test
    public void tapInDownloadedListOpensViewerThereAndSwipes() throws Exception {
        File saved = new File(DownloadUtils.getFolder());
        MediaStoreHost.scan(image(saved, "a.png", 40, 80, 2000000L).getPath());
        // b.mp4 at 1,000,000 ms is older than a.png at 2,000,000 ms, so in the newest-first list
        // it sits at position 1.
        MediaStoreHost.scan(video(saved, "b.mp4", 1000000L).getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Index 2 of the main pager is the downloaded page.
        pager.setCurrentItem(2);
        // instantiateItem returns the fragment the pager already holds for position 2, which gives
        // access to its list.
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Tapping position 1, the video, must open the viewer on that same index with a video
        // page.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        StatusVideoPlayerActivity viewer = Robolectric.buildActivity(StatusVideoPlayerActivity.class, next).setup().get();
        assertEquals("Downloaded", viewer.getSupportActionBar().getTitle());
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertTrue(page(viewer) instanceof FullVideoFragment);
        viewer.viewPager.setCurrentItem(0);
        idle();
        assertTrue(page(viewer) instanceof FullImageFragment);
        // The 40x80 picture is fitted, not cropped: all of it lies inside the view
        ZoomableDraweeView picture = page(viewer).getView().findViewById(R.id.iv_full);
        Rect bounds = new Rect(0, 0, picture.getWidth(), picture.getHeight());
        RectF shown = new RectF(0, 0, 40, 80);
        // Maps the image's 40 by 80 rectangle through the view's scale type into the view bounds,
        // centred at 0.5, 0.5.
        picture.getHierarchy().getActualImageScaleType().getTransform(new Matrix(), bounds, 40, 80, 0.5f, 0.5f).mapRect(shown);
        // Shrinks the mapped rectangle by a hundredth of a pixel per side so float rounding at the
        // edges cannot fail contains().
        shown.inset(0.01f, 0.01f);
        // A height over 100 shows the picture was scaled up, and containment shows no part of it
        // was cropped off.
        assertTrue(shown.height() > 100 && new RectF(bounds).contains(shown));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pagerFillsTheScreenBetweenToolbarAndBannerWhenOnline() throws Exception {
        StatusVideoPlayerActivity viewer = open(0, status(image(folder, "a.png", 40, 80, 1000L), Type.IMAGE));
        idle();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.adView).getVisibility());
        View content = viewer.findViewById(android.R.id.content);
        assertTrue(content.getHeight() > 500);
        // The pager takes the whole content height except the toolbar's.
        assertEquals(content.getHeight() - viewer.findViewById(R.id.toolbar_image).getHeight(), viewer.viewPager.getHeight());
    }

    @Test
    public void doubleTapZoomsImageInAndOut() throws Exception {
        StatusVideoPlayerActivity viewer = open(0, status(image(folder, "a.png", 40, 80, 1000L), Type.IMAGE));
        ZoomableDraweeView zoom = page(viewer).getView().findViewById(R.id.iv_full);
        doubleTap(zoom);
        assertTrue(zoom.getScale() > 1f);
        doubleTap(zoom);
        // Exactly 1 with no tolerance: the second double tap must restore the unzoomed scale.
        assertEquals(1f, zoom.getScale(), 0f);
    }

    private static void doubleTap(View view) {
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            // Down and up at the same point form one tap; two taps 100 ms apart fall inside the
            // platform's double-tap timeout.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Lets the zoom animation finish so the scale read next is final.
        idle();
    }

    @Test
    public void videoShowsPlayButtonPlaysOnTapAndPausesWhenPageLeaves() throws Exception {
        File picture = image(folder, "a.png", 40, 80, 1000L);
        // The video page comes first and two image pages follow, so moving two pages on takes the
        // video out of the pager's kept range.
        StatusVideoPlayerActivity viewer = open(0, status(wav(new File(folder, "b.mp4")), Type.VIDEO),
                status(picture, Type.IMAGE), status(picture, Type.IMAGE));
        FullVideoFragment video = (FullVideoFragment) page(viewer);
        // The play button appears once the player has prepared the WAV data.
        waitFor(() -> video.iv_play.getVisibility() == View.VISIBLE);
        video.iv_play.performClick();
        assertTrue(video.player.getPlayWhenReady());
        assertEquals(View.GONE, video.iv_play.getVisibility());
        viewer.viewPager.setCurrentItem(1);
        idle();
        // Leaving the page must pause playback without releasing the player yet.
        assertFalse(video.player.getPlayWhenReady());

        // Two pages on, the pager drops the video's view: its player ends with it
        Thread playback = video.player.getPlaybackLooper().getThread();
        viewer.viewPager.setCurrentItem(2);
        idle();
        // The join waits up to five seconds; a thread still alive afterwards means the player was
        // not released.
        playback.join(5000);
        assertFalse(playback.isAlive());
        viewer.viewPager.setCurrentItem(0);
        idle();
        // Coming back builds a new player, whose playback thread differs from the ended one.
        assertNotEquals(playback, video.player.getPlaybackLooper().getThread());
    }

    /** One second of silent PCM audio: media the player can make ready, unlike TestSupport.video. */
    private static File wav(File file) throws Exception {
        // A 44-byte WAV header plus 16,000 data bytes: 8,000 samples per second, one channel, 16
        // bits each, so 16,000 bytes per second is one second of sound.
        ByteBuffer b = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size, 36 + 16,000, is the file length minus its first 8 bytes; format 1 is PCM,
        // and the zero-filled data is silence.
        b.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16000);
        Files.write(file.toPath(), b.array());
        return file;
    }

    @Test
    public void saveCopiesIntoAppFolderOnceThenSaysAlreadyDownloaded() throws Exception {
        StatusVideoPlayerActivity viewer = open(0, status(image(folder, "a.png", 40, 80, 1000L), Type.IMAGE));
        click(viewer, R.id.fb_save);
        assertTrue(new File(DownloadUtils.getFolder(), "a.png").exists());
        assertEquals("Downloaded Successfully", ShadowToast.getTextOfLatestToast());
        // The copy from the first tap already exists, so the second tap must not save again.
        click(viewer, R.id.fb_save);
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsSavedCopyThroughFileProviderOncePerTap() throws Exception {
        StatusVideoPlayerActivity viewer = open(0, status(image(folder, "a.png", 40, 80, 1000L), Type.IMAGE));
        for (int tap = 0; tap < 2; tap++) {
            click(viewer, R.id.fb_share);
            Intent send = started(viewer);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The stream is the saved copy in the Status Saver folder, served through the app's
            // FileProvider, with the space in the folder name encoded as %20.
            assertTrue(stream(send), stream(send).matches("content://com\\.elnoto\\.whatsappstatusaver/.*/Status%20Saver/a\\.png"));
        }
    }

    @Test
    public void repostSendsToWhatsApp() throws Exception {
        StatusVideoPlayerActivity viewer = open(0, status(video(folder, "b.mp4", 1000L), Type.VIDEO));
        click(viewer, R.id.fb_repost);
        Intent send = started(viewer);
        // Setting the package sends the intent straight to WhatsApp, so started() gets it without
        // a chooser.
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(stream(send).endsWith("Status%20Saver/b.mp4"));
    }

    @Test
    public void setAsShowsOnlyForImageWithMenuOpenAndAttachesData() throws Exception {
        StatusVideoPlayerActivity viewer = open(0, status(image(folder, "a.png", 40, 80, 1000L), Type.IMAGE),
                status(video(folder, "b.mp4", 1000L), Type.VIDEO));
        View setAs = viewer.findViewById(R.id.fb_setas);
        // Opens the floating menu with open(false); the set-as button shows only while the menu is
        // open on an image page.
        viewer.floatMenu.open(false);
        idle();
        assertEquals(View.VISIBLE, setAs.getVisibility());
        click(viewer, R.id.fb_setas);
        Intent attach = started(viewer);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("com.elnoto.whatsappstatusaver", attach.getData().getAuthority());
        // After set-as the menu is closed again and the button hidden.
        assertFalse(viewer.floatMenu.isOpened());
        assertEquals(View.GONE, setAs.getVisibility());
        viewer.floatMenu.open(false);
        // With the menu open on the video page, set-as stays hidden.
        viewer.viewPager.setCurrentItem(1);
        idle();
        assertEquals(View.GONE, setAs.getVisibility());
    }

    @Test
    public void urlStatusDownloadsBehindProgressRingThenSavesSharesOrReposts() throws Exception {
        // Every request to the server below gets these 5,000 zero bytes with status 200.
        byte[] body = new byte[5000];
        // Port 0 lets the system pick a free local port, read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            // Each status gets its own URL, /s1, /s2 and /s3, with a local PNG as its thumbnail
            // and no type.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/s", thumb = image(folder, "t.png", 4, 4, 1L).getPath();
            StatusVideoPlayerActivity viewer = open(0, new STATUS(0, url + 1, "s1", thumb, null, null, 1f),
                    new STATUS(0, url + 2, "s2", thumb, null, null, 1f), new STATUS(0, url + 3, "s3", thumb, null, null, 1f));
            View progress = viewer.findViewById(R.id.progressView);

            viewer.findViewById(R.id.fb_save).performClick();
            // The progress ring shows at once, before the download completes.
            assertEquals(View.VISIBLE, progress.getVisibility());
            waitFor(() -> "Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, progress.getVisibility());
            // The download is saved under the status name plus ".mp4", with all 5,000 bytes.
            assertEquals(body.length, new File(DownloadUtils.getFolder(), "s1.mp4").length());

            viewer.viewPager.setCurrentItem(1);
            click(viewer, R.id.fb_share);
            // Share and repost start their intent only after the download, so the test waits for
            // it.
            waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
            assertTrue(stream(started(viewer)).endsWith("Status%20Saver/s2.mp4"));

            viewer.viewPager.setCurrentItem(2);
            click(viewer, R.id.fb_repost);
            waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
            Intent repost = started(viewer);
            assertEquals("com.whatsapp", repost.getPackage());
            assertTrue(stream(repost).endsWith("Status%20Saver/s3.mp4"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void urlStatusThatFailsToDownloadSavesAndSharesNothing() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // A length of -1 sends the 404 with no body.
            x.sendResponseHeaders(404, -1);
            x.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gone";
            StatusVideoPlayerActivity viewer = open(0, new STATUS(0, url, "s1", image(folder, "t.png", 4, 4, 1L).getPath(), null, null, 1f));
            viewer.findViewById(R.id.fb_share).performClick();
            // The ring must hide on failure as it does on success.
            waitFor(() -> viewer.findViewById(R.id.progressView).getVisibility() == View.GONE);
            assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
            // A failed download leaves no file behind and starts no share.
            assertFalse(new File(DownloadUtils.getFolder(), "s1.mp4").exists());
            assertNull(shadowOf(viewer).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadedStatusHasNoSaveButton() throws Exception {
        String img = image(new File(DownloadUtils.getFolder()), "a.png", 40, 80, 1000L).getPath();
        // The id 1 and FragmentType.DOWNLOAD mark this status as already downloaded.
        StatusVideoPlayerActivity viewer = open(0, new STATUS(1, img, "a.png", img, Type.IMAGE, FragmentType.DOWNLOAD, 1f));
        assertEquals(View.GONE, viewer.findViewById(R.id.fb_save).getVisibility());
    }

    @Test
    public void deletesByMediaStoreIdAndRemovesPage() throws Exception {
        File saved = new File(DownloadUtils.getFolder());
        File a = image(saved, "a.png", 40, 80, 1000L), b = video(saved, "b.mp4", 1000L), c = image(saved, "c.png", 40, 80, 1000L);
        StatusVideoPlayerActivity viewer = open(0, status(a, Type.IMAGE), status(b, Type.VIDEO), status(c, Type.IMAGE));
        // scan returns the file's media-store Uri, and its last segment is the id passed to the
        // delete.
        viewer.deleteImage((int) ContentUris.parseId(MediaStoreHost.scan(a.getPath())));
        viewer.deleteVideo((int) ContentUris.parseId(MediaStoreHost.scan(b.getPath())));
        assertFalse(a.exists() || b.exists());
        // The pattern "%" matches every _data value, so a count of 0 means no image or video row
        // is left.
        for (Uri uri : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI})
            assertEquals(0, viewer.getContentResolver().query(uri, new String[]{"_id"}, "_data LIKE ?", new String[]{"%"}, null).getCount());

        viewer.viewPager.setCurrentItem(1);
        idle();
        // Removes the page at index 1, the current one, the already deleted video.
        viewer.adapter.RemoveFragment(1);
        idle();
        assertEquals(2, viewer.list.size());
        // The viewer's list and the shared Constant.list must shrink together.
        assertEquals(viewer.list, Constant.list);
        assertEquals(1, viewer.viewPager.getCurrentItem());
        // The pager stays at index 1, which now holds c.png's page.
        assertEquals(c.getPath(), page(viewer).getArguments().getString("image"));
    }
}
