/*
 * Robolectric tests of the gallery's share and set-as-wallpaper actions on the index and viewer
 * screens. Each test opens screens through BrowseTest helpers and fires a context item, found by
 * group, or an options item, found by id. It then takes the intents the activity started, in start
 * order, and checks their action, type and stream against the bundled asset bytes. A provider
 * double is registered under the media store authority before each test so the app's wallpaper
 * copies can be inserted. Permission cases drive the storage request with request code 2, its
 * rationale dialog and the result callback.
 */
package com.mivorio.dev811354.app940118;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mivorio.dev811354.app940118.provider.FileAssetProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperShareTest {
    /**
     * Asset folder path; it is joined with a file name both to open assets and to build the
     * expected FileAssetProvider URI path.
     */
    private static final String FOLDER = "Gallery196192/gallery_940118_811354_196192/";
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Robolectric's application, whose assets, content resolver, package manager and broadcasts
     * the tests share with the screens.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The device's media store, which takes a file by its _data path (Robolectric's refuses that);
     * it answers no query, like FileAssetProvider.
     */
    public static class MediaStoreDouble extends FileAssetProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id appended is the file's byte length, so a 1234-byte copy yields the table uri
            // plus /1234; ids need not be unique, and the tests check only the uri prefix.
            return ContentUris.withAppendedId(uri, new File(values.getAsString("_data")).length());
        }
    }

    @Before
    public void useMediaStoreDouble() {
        // Runs before each test, so every insert the app sends to MediaStore.AUTHORITY reaches the
        // double instead of Robolectric's provider.
        Robolectric.setupContentProvider(MediaStoreDouble.class, MediaStore.AUTHORITY);
    }

    /** Long-press: builds view's context menu and picks the item of group (1 wallpaper, 3 share). */
    private static MenuItem contextItem(View view, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        // Returns the first item whose group matches; if none does, the AssertionError fails the
        // test instead of returning null.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no context menu item in group " + group);
    }

    private byte[] bytes(InputStream in) throws IOException {
        // The try-with-resources closes the stream passed in, even when reading throws.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private Intent chooserTarget(Activity activity, String title) {
        // Each call takes the oldest started intent still queued, so repeated calls walk the
        // starts in order; with nothing queued, getAction throws on null.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The wrapped intent is what the chooser offers, so callers assert on the real share or
        // attach request.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static View viewerPhoto(Gallery196192_Content viewer) {
        // Takes the photo view of the page the pager currently shows.
        return BrowseTest.page(viewer, viewer.photoPager.getCurrentItem()).findViewById(R.id.photo);
    }

    @Test
    public void shareFromIndexServesAssetThroughFileAssetProvider() throws Exception {
        Gallery196192 index = BrowseTest.startIndex();
        // Group 3 is share, picked on the first row of the list.
        index.onContextItemSelected(contextItem(index.recyclerView.getChildAt(0), 3));
        Intent send = chooserTarget(index, "Share using");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The expected stream is the provider authority followed by the asset's path inside the
        // folder.
        assertEquals("content://com.mivorio.dev811354.app940118.provider.FileAssetProvider/" + FOLDER + "red_square.jpg", stream.toString());
        ContentResolver resolver = app.getContentResolver();
        assertEquals("image/jpeg", resolver.getType(stream));
        // Bytes served through the resolver must equal the raw asset bytes.
        assertArrayEquals(bytes(app.getAssets().open(FOLDER + "red_square.jpg")), bytes(resolver.openInputStream(stream)));
    }

    @Test
    public void shareFromViewerCopiesPhotoForFileProvider() throws Exception {
        Gallery196192_Content viewer = BrowseTest.viewer(1).get();
        byte[] green = bytes(app.getAssets().open(FOLDER + "green_circle.jpg"));
        // Shares twice, from the options menu and then from the photo's context menu; the loop
        // consumes the two choosers in that order.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        viewer.onContextItemSelected(contextItem(viewerPhoto(viewer), 3));
        for (int i = 0; i < 2; i++) {
            Intent send = chooserTarget(viewer, "Share using");
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // This authority differs from FileAssetProvider's, so the viewer shares a copy rather
            // than the asset itself.
            assertEquals("com.mivorio.dev811354.app940118.provider", stream.getAuthority());
            assertArrayEquals(green, bytes(app.getContentResolver().openInputStream(stream)));
        }

        // The copy fails (a file stands where the files folder was): no chooser, and no crash.
        File files = viewer.getFilesDir();
        // The folder is emptied first because File.delete removes only an empty directory.
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        // A plain file now takes the folder's path, so writing the copy into it must fail.
        assertTrue(files.delete() && files.createNewFile());
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // Null means the failed share started no activity.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionBothScreensAskOrExplainFirst() {
        Gallery196192 index = BrowseTest.startIndex();
        Gallery196192_Content viewer = BrowseTest.viewer(0).get();
        MenuItem indexItem = contextItem(index.recyclerView.getChildAt(0), 1);
        // Same action per screen, indexed in step with screens.
        Runnable[] setAsWallpaper = {
            () -> index.onContextItemSelected(indexItem),
            () -> viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper)),
        };
        Activity[] screens = {index, viewer};
        for (int i = 0; i < 2; i++) {
            ShadowActivity screen = shadowOf(screens[i]);
            // With no rationale due, the screen requests the permission straight away.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
            setAsWallpaper[i].run();
            ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
            assertEquals(2, asked.requestCode);
            assertEquals(STORAGE, asked.requestedPermissions[0]);

            // Declined before: the rationale first; its positive button asks again.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
            setAsWallpaper[i].run();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A new request object shows the rationale's positive button asked again.
            assertNotSame(asked, screen.getLastRequestedPermission());
            assertEquals(2, screen.getLastRequestedPermission().requestCode);

            // Clears queued starts so the next check sees only what the denied result would start.
            screen.clearNextStartedActivities();
            // A denied result must start nothing.
            screens[i].onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
            assertNull(screen.getNextStartedActivity());
        }
    }

    @Test
    public void grantedWallpaperIsCopiedToNumberedFilesAndOfferedToSetAs() throws Exception {
        Gallery196192 index = BrowseTest.startIndex();
        Gallery196192_Content viewer = BrowseTest.viewer(1).get();
        MenuItem indexItem = contextItem(index.recyclerView.getChildAt(0), 1);
        // Asked first, then granted: the request goes on.
        index.onContextItemSelected(indexItem);
        shadowOf(app).grantPermissions(STORAGE);
        index.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // A second pick on the same row copies again; the first name is taken, so the copy gets
        // the next number.
        index.onContextItemSelected(indexItem);
        viewer.onContextItemSelected(contextItem(viewerPhoto(viewer), 1));

        // Copies land in a "Halloween Wallpaper" folder under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Halloween Wallpaper");
        String[] copies = {"wallpaper.jpg", "wallpaper1.jpg", "wallpaper2.jpg"};
        String[] photos = {"red_square.jpg", "red_square.jpg", "green_circle.jpg"};
        Activity[] screens = {index, index, viewer};
        // The i-th copy holds the i-th photo's bytes and pairs with the i-th chooser in start
        // order: two from the index, then the viewer's.
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(bytes(app.getAssets().open(FOLDER + photos[i])), Files.readAllBytes(new File(folder, copies[i]).toPath()));
            Intent attach = chooserTarget(screens[i], "Set as");
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            assertEquals("image/*", attach.getType());
            // Only the prefix is checked, since the double's id is the copy's byte length.
            assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        }
    }

    @Test
    public void withNoChooserActivityWallpaperIsSetDirectlyAndToastedOnce() {
        shadowOf(app).grantPermissions(STORAGE);
        // With activity checking on, starting an intent that nothing resolves throws, so the
        // chooser cannot open and the test expects the wallpaper to be set directly.
        shadowOf(app).checkActivities(true);
        Gallery196192 index = BrowseTest.startIndex();
        Gallery196192_Content viewer = BrowseTest.viewer(2).get();
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        // A wallpaper-changed broadcast before any set by the app must not toast.
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        index.onContextItemSelected(contextItem(index.recyclerView.getChildAt(0), 1));
        // The system wallpaper bitmap shows the direct set happened.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(changed);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        // Two broadcasts after one set give a single toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        app.sendBroadcast(changed);
        app.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        // The viewer's set, followed by two more broadcasts, adds exactly one toast, for two in
        // all.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
