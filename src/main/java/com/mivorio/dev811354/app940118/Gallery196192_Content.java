/*
 * Pages full-screen through images bundled in assets, listed by a string-array resource, and lets
 * the user toggle captions, share the current image or set it as wallpaper. The pager adapter
 * builds one viewer fragment per asset and keeps weak references by position, so the caption
 * toggle can reach fragments that are still alive. captionState is shared by the adapter, the page
 * callbacks and the saved instance state, and every fragment is created or updated with it. A
 * wallpaper request first goes through a storage permission check. It then either streams the
 * asset into WallpaperManager, or copies it into the public Pictures folder, registers it with
 * MediaStore and offers it to other apps. A wallpaper-changed receiver is registered in onCreate
 * and unregistered in onDestroy, and it shows a success toast only when wallpaperSetPending was
 * set here.
 */
package com.mivorio.dev811354.app940118;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery196192_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int pendingIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    /**
     * When true, onCreate opens on the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once per instance; it gates the menu entries and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct setStream, and cleared on IOException or by the receiver after its
     * toast, so wallpaper changes made elsewhere show no toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Caption visibility applied to every fragment; it starts from captionsEnabled and is restored
     * from the "CaptionState" key.
     */
    private boolean captionState;
    /**
     * Static, so all instances of this activity share one set of display rules.
     */
    private static MivorioActivity.AdDisplayRules adHelper = new MivorioActivity.AdDisplayRules();
    /**
     * Set to 2 by requestStoragePermission; onRequestPermissionsResult matches the same value.
     */
    private int permissionRequestCode;
    /**
     * Null until onCreate fills it; getItem hands it to every new fragment.
     */
    private ImageCache imageCache;

    public Gallery196192_Content() {
        this.captionState = this.captionsEnabled;
        this.imageCache = null;
    }

    private Uri copyAssetToPictures(int index, boolean isWallpaper) {
        String assetPath = this.getPhotoPath(index);
        if(assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if(uri != null) {
                File appStorage;
                String fileName = uri.getLastPathSegment();
                // The extension includes the dot, taken from the last one, so "a.b.jpg" gives
                // ".jpg".
                String ext = fileName.substring(fileName.lastIndexOf("."));
                if(isWallpaper) {
                    if(fileName != null && !"".equals(fileName)) {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    }
                } else if(fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    ext = ".jpg";
                }

                // getExternalStoragePublicDirectory exists from API 8; older builds put together
                // the same path by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    appStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Halloween Wallpaper");
                } else {
                    appStorage = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Halloween Wallpaper");
                }

                // Creates the folder and any missing parents on first use.
                if(!appStorage.exists()) {
                    appStorage.mkdirs();
                }

                String storageFolder = appStorage.getAbsolutePath();
                if(storageFolder != null) {
                    storageFolder = uniqueFileUrl(storageFolder, fileName, ext);
                }

                File outFile = null;
                Uri outUriRef = null;
                if(storageFolder != null) {
                    outUriRef = Uri.parse(storageFolder);
                    if(outUriRef != null) {
                        outFile = new File(outUriRef.getPath());
                    }
                }

                if(outFile != null) {
                    try {
                        AssetFileDescriptor asset = this.getResources().getAssets().openFd(assetPath);
                        copyStream(asset, outFile);
                        // The scan lets gallery apps, and the MediaStore query in findMediaUri,
                        // see the new file.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUriRef);
                        this.sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return outUriRef;
            }
        }

        return null;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns the content Uri with its _ID appended. With no row, if the file exists, it inserts a
     * row holding just the path and returns the new Uri; otherwise it returns null. The cursor is
     * closed on every branch. The insert covers a scan that has not finished yet, since the
     * broadcast is asynchronous.
     */
    private static Uri findMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if(cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if(file.exists()) {
            if(cursor != null) {
                cursor.close();
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            if(cursor != null) {
                cursor.close();
            }

            return null;
        }
    }

    // Appends a counter to the file name until no file with that name exists.
    private static String uniqueFileUrl(String path, String fileName, String extension) {
        int i = 0;

        String fullFileName;
        // With "wallpaper" and ".jpg" it tries wallpaper.jpg, then wallpaper1.jpg, then
        // wallpaper2.jpg, because i is raised before each new name is built.
        for(fullFileName = fileName + extension; (new File(path, fullFileName)).exists(); fullFileName = fileName + i + extension) {
            ++i;
        }

        return "file://" + path + File.separator + fullFileName;
    }

    /**
     * Positions outside the adapter are ignored, such as position + 1 on the last page during a
     * scroll. The fragment comes from the adapter's instantiateItem, which also records it in
     * fragmentRefs. captionChanged is passed on as given; only the options-menu toggle passes
     * true.
     */
    private void updateFragmentCaption(int index, boolean captionOn, boolean captionChanged) {
        if(index >= 0 && index < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.photoPager, index);
            if(fragment != null) {
                fragment.setCaptionVisible(captionOn, captionChanged);
            }
        }

    }

    /**
     * Copies the asset in 8 KB reads until read returns -1. Both streams are closed in finally,
     * and an IOException from close is rethrown, replacing any error from the copy itself.
     */
    private static void copyStream(AssetFileDescriptor in, File outFile) throws IOException {
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;

        try {
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(in.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(outFile));

            int bytesread;
            while((bytesread = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesread);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(inStream != null) {
                    inStream.close();
                }

                if(outStream != null) {
                    outStream.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
                throw closeError;
            }

        }

    }

    @Override
    public final void loadContentAd() {
        super.loadContentAd();
        // Adds the content banner into contentAdLayout after the base class loads its ad.
        AdManager.loadBanner(this, this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickHandler) {
        // OK and Cancel share one handler, which tells them apart by the which argument.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickHandler).setNegativeButton(android.R.string.cancel, clickHandler).create().show();
    }

    /**
     * Copies the asset into the app-private files folder under a name made of the current time in
     * milliseconds plus the asset's extension. It then exposes the copy through the FileProvider
     * authority packageName + ".provider" as EXTRA_STREAM. Returns null when sharing is off, when
     * the index has no asset, or when any exception is thrown during the copy or the Uri lookup.
     */
    private Intent createShareIntent(int index) {
        if(this.shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetPath = this.getPhotoPath(index);
            if(assetPath != "") {
                String ext = assetPath.substring(assetPath.lastIndexOf("."));
                String newFilename = System.currentTimeMillis() + ext;
                File outFile = new File(this.getFilesDir(), newFilename);

                try (InputStream inStream = this.getAssets().open(assetPath);
                     FileOutputStream outStream = new FileOutputStream(outFile)) {
                    byte[] buffer = new byte[1024];

                    int length;
                    // Reads at most 1024 bytes at a time and stops once read returns 0 or -1.
                    while((length = inStream.read(buffer, 0, 1024)) > 0) {
                        outStream.write(buffer, 0, length);
                    }

                    Uri u = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", outFile);
                    // The read grant lets the receiving app open the provider Uri.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, u);
                    return shareIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a chooser titled share_using; a null intent gives null, so callers
     * skip startActivity.
     */
    private Intent createShareChooser(int index) {
        if(this.shareEnabled) {
            Intent shareIntent = this.createShareIntent(index);
            if(shareIntent != null) {
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Joins the asset folder and the photo_files entry at index, so an entry "a.jpg" becomes the
     * folder path followed by "a.jpg". Returns "" for an index out of range or an empty entry, and
     * callers test for that value.
     */
    private String getPhotoPath(int index) {
        String rootPath = "Gallery196192/gallery_940118_811354_196192/";
        String assetName = "";
        Resources res = this.getResources();
        String[] assetNames = res.getStringArray(R.array.Gallery196192_photo_files);
        if(index >= 0 && index < assetNames.length) {
            assetName = assetNames[index];
            if(!"".equals(assetName)) {
                return rootPath + assetName;
            }
        }

        return "";
    }

    /**
     * Below API 9, when PermissionHelper.useSetAsChooser() is false, streams the asset straight into
     * WallpaperManager. Otherwise it hands the image to another app through attachAsWallpaper.
     */
    private void setAsWallpaper(int index) {
        if(this.wallpaperEnabled) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.useSetAsChooser()) {
                String assetPath = this.getPhotoPath(index);
                if(assetPath != "") {
                    try {
                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast it causes
                        // shows the success toast.
                        this.wallpaperSetPending = true;
                        InputStream stream = this.getResources().getAssets().open(assetPath);
                        WallpaperManager mgr = WallpaperManager.getInstance(this);
                        try {
                            mgr.setStream(stream);
                        } finally {
                            // Closed even when setStream throws; the IOException still reaches the
                            // catch below.
                            stream.close();
                        }
                    } catch (IOException e) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                this.attachAsWallpaper(index);
            }
        }

    }

    /**
     * Copies the asset into Pictures, resolves its MediaStore Uri and sends ACTION_ATTACH_DATA
     * through a chooser, so another app can apply the image. When no app can take it, it falls
     * back to the PermissionHelper route or to a direct WallpaperManager stream.
     */
    private void attachAsWallpaper(int index) {
        if(this.wallpaperEnabled) {
            String assetPath = this.getPhotoPath(index);
            if(assetPath != "") {
                // wallpaperEnabled is true at this point, so the copy is named "wallpaper" plus
                // the extension.
                Uri fileUri = this.copyAssetToPictures(index, this.wallpaperEnabled);
                Uri mediaUri = findMediaUri(this, new File(fileUri.getPath()));
                // Without a MediaStore Uri nothing is sent and the user gets no message.
                if(mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Grants both read and write Uri permission to the chosen app.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        this.startActivity(chooser);
                    } catch (ActivityNotFoundException notFound) {
                        // No app can take the image: fall back to setting the wallpaper directly.
                        if(PermissionHelper.hasWallpaperFallback()) {
                            PermissionHelper.openWallpaperFallback(this);
                        } else {
                            try {
                                if(assetPath != "") {
                                    try {
                                        // Same direct stream as in setAsWallpaper, so the
                                        // receiver's toast and the failure toast behave the same
                                        // way.
                                        this.wallpaperSetPending = true;
                                        InputStream stream = this.getResources().getAssets().open(assetPath);
                                        WallpaperManager mgr = WallpaperManager.getInstance(this);
                                        try {
                                            mgr.setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                    } catch (IOException e) {
                                        this.wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ignored) {
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * If WRITE_EXTERNAL_STORAGE is already granted, it sets the current page as wallpaper at once.
     * Otherwise it shows the rationale dialog when the system advises one, or else requests the
     * permission directly. Both requests use code 2, and a grant comes back through
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        this.permissionRequestCode = 2;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any other button drops the request.
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery196192_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }

                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.setAsWallpaper(this.photoPager.getCurrentItem());
        }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // During a swipe, both the page being left and the one coming in from the right get the
        // current caption state.
        this.updateFragmentCaption(position, this.captionState, false);
        this.updateFragmentCaption(position + 1, this.captionState, false);
    }

    @Override
    protected final boolean isNavigationEnabled() {
        return true;
    }

    @Override
    public final void onPageSelected(int position) {
        this.photoPager.currentView = null;
        // The newly selected page gets the caption state without the changed flag.
        this.updateFragmentCaption(position, this.captionState, false);
    }

    @Override
    public final String[] getActivityClassNames() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getSectionName() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Gallery196192_activity_title);
    }

    @Override
    protected final boolean shouldShowInterstitial() {
        return adHelper.shouldShow(this, "none");
    }

    @Override
    protected final void applyLayout() {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    protected final int getThemeStyle() {
        // Maps the two Unpinned detail styles to their Pinned versions; any other theme is
        // returned unchanged.
        int themeId = super.getThemeStyle();
        if(themeId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            themeId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(themeId == R.style.DetailOverrides_UnpinnedNoImage) {
            themeId = R.style.DetailOverrides_PinnedNoImage;
        }

        return themeId;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
        // with no action, and any other group goes to super.
        int index = this.photoPager.getCurrentItem();
        if(index == -1) {
            return super.onContextItemSelected(item);
        } else {
            switch(item.getGroupId()) {
                case 1:
                    if(this.wallpaperEnabled) {
                        this.requestStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if(this.shareEnabled) {
                        Intent intent = this.createShareChooser(index);
                        if(intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initActivityViews();
        if(savedInstanceState != null) {
            // Uses the same key and default as onRestoreInstanceState.
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionState = this.captionsEnabled;
        }

        this.imageCache = ImageCache.getInstance(this);
        // Registered before any wallpaper can be set; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.photoPager = this.findViewById(R.id.pager);
        // A 16 dp page gap, e.g. 32 px on a density-2.0 screen.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
        this.photoPager.setPageMargin(pixels);
        this.photoPager.setAdapter(this.pagerAdapter);
        this.photoPager.setOnPageChangeListener(this);
        if(this.useIntentIndex) {
            // -1 means no start page was given, and the pager stays on page 0.
            int startIndex = -1;
            Bundle extras = this.getIntent().getExtras();
            if(extras != null) {
                startIndex = extras.getInt("index_position", -1);
            }

            if(startIndex != -1) {
                // false jumps straight to the page without a scroll animation.
                this.photoPager.setCurrentItem(startIndex, false);
            }
        }

        AdManager.loadBanner(this, this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Removes the entries for disabled features from the inflated menu.
        if(menu != null) {
            if(!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Share is added in code and always shown as an action, so it stays on the app bar.
        if(this.shareEnabled) {
            // The id R.id.share is what onOptionsItemSelected dispatches on.
            MenuItem mi = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(mi != null) {
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                mi.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                // Flips the state once, applies it to the current page with captionChanged set,
                // and then applies it to the other live pages without that flag.
                this.captionState = !this.captionState;
                int currItem = this.photoPager.getCurrentItem();
                this.updateFragmentCaption(currItem, this.captionState, true);

                // Only fragments that are still alive get the new caption state.
                for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment cached = null;
                    WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(i);
                    if(ref != null) {
                        cached = ref.get();
                    }

                    PhotoViewerFragment fragment = (PhotoViewerFragment)cached;
                    // The current page was already updated above with captionChanged set, so it is
                    // skipped here.
                    if(i != currItem && fragment != null) {
                        fragment.setCaptionVisible(this.captionState, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                this.requestStoragePermission();
                break;
            case R.id.share:
                Intent intent = this.createShareChooser(this.photoPager.getCurrentItem());
                if(intent != null) {
                    this.startActivity(intent);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A denial does nothing, and an empty result, as when the request is cancelled, is treated the
     * same way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the one requestStoragePermission uses; any other code goes to super.
        if(requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setAsWallpaper(this.photoPager.getCurrentItem());
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if(state != null) {
            // Same key and default as onCreate; a missing bundle leaves the state as it is.
            this.captionState = state.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // Written under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", this.captionState);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows one success toast per direct wallpaper set, then clears the flag.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if(Gallery196192_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery196192_Content.this.wallpaperSetPending = false;
            }

        }
    }

    /**
     * fragmentRefs maps each position to a weak reference. It does not keep alive fragments that
     * the state adapter has released, and a lookup returns null once a fragment is gone.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The key stays but its reference is cleared, so the caption loop in
            // onOptionsItemSelected finds null for that position.
            WeakReference<Fragment> iRef = this.fragmentRefs.get(position);
            if(iRef != null) {
                iRef.clear();
            }

        }

        @Override
        public final int getCount() {
            Resources res = Gallery196192_Content.this.getResources();
            // Reads the array on each call, so the page count always equals the number of entries
            // in photo_files.
            String[] fileNames = res.getStringArray(R.array.Gallery196192_photo_files);
            return fileNames.length;
        }

        @Override
        public final Fragment getItem(int i) {
            Resources res = Gallery196192_Content.this.getResources();
            if(res != null) {
                // titles and captions are indexed alongside fileNames, so position i must be valid
                // in all three arrays.
                String[] fileNames = res.getStringArray(R.array.Gallery196192_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery196192_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery196192_photo_captions);
                if(fileNames != null && titles != null && captions != null) {
                    String assetsPath = "Gallery196192/gallery_940118_811354_196192";
                    // Adds "/" because this path has no trailing slash; the result equals what
                    // getPhotoPath builds.
                    String fullFileName = assetsPath + "/" + fileNames[i];
                    return PhotoViewerFragment.newInstance(fullFileName, titles[i], captions[i], Gallery196192_Content.this.captionState, Gallery196192_Content.this.imageCache);
                }
            }

            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already attached for this position, or a new one from
            // getItem; its old weak reference is cleared and replaced.
            PhotoViewerFragment fragment = (PhotoViewerFragment)super.instantiateItem(container, position);
            if(fragment != null) {
                WeakReference<Fragment> iRef = this.fragmentRefs.get(position);
                if(iRef != null) {
                    iRef.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return fragment;
        }
    }
}
