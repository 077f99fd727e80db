/*
 * Shows bundled photo assets as a grid (or list) of square thumbnails and lets the user open a
 * photo, set it as wallpaper or share it. onCreate sizes the thumbnails from the display, picks
 * the layout manager and gives PhotoAdapter that size and this activity as click listener. Taps
 * reach onPhotoClicked. Long presses build a context menu whose item ids are adapter positions,
 * which onContextItemSelected decodes. Wallpaper requests pass a storage-permission check and keep
 * the position in pendingPosition until the result arrives. The wallpaper is then streamed to
 * WallpaperManager, or copied to public storage, registered with MediaStore and offered to an
 * attach-data chooser.
 */
package com.mivorio.dev811354.app940118;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Acts as the PhotoClickListener that its adapter's view holders call back into, so taps on
 * thumbnails land in onPhotoClicked here.
 */
public class Gallery196192 extends MivorioActivity implements PhotoClickListener {

    /**
     * Read from settings in onCreate only while it still holds -1, so a value assigned before
     * onCreate is kept.
     */
    int startIndex = -1;

    private int lastIndex = -1;
    /**
     * Both flags are computed once when the class loads and are shared by every instance; they
     * gate the context menu entries built by the holders and the handlers that act on them.
     */
    private static boolean isWallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static boolean isShareEnabled = true;

    // Meets ad display rules for this gallery.
    private static MivorioActivity.AdDisplayRules adHelper = new MivorioActivity.AdDisplayRules();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    PhotoAdapter photoAdapter;

    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on IOException;
     * WallpaperReceiver shows the success toast only while it is true, then clears it.
     */
    private boolean wallpaperPending = false;

    // Receives a message when we've made a wallpaper change.
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Request code for the storage permission; onContextItemSelected sets it to 2, which is the
     * code onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo waiting for the wallpaper action, kept across the asynchronous
     * permission request and dialog.
     */
    private int pendingPosition;

    /**
     * Both stay 0 until onCreate derives them from the display size.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    // 0 = linear list, 1 = grid
    private int layoutStyle = 1;

    /**
     * Adapter over the names in the photo index string array; each row is one square thumbnail
     * whose drawable comes from the shared ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        String[] photoNames;
        Resources resources;

        /**
         * Thumbnails come from this array, while the wallpaper and share actions read
         * R.array.Gallery196192_photo_files at the same position, so both arrays are expected to
         * list the photos in the same order.
         */
        int photoIndexArrayId = R.array.Gallery196192_photo_index_files;

        private PhotoClickListener listener;

        private ImageCache imageCache = null;
        private int thumbnailSize;

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private PhotoClickListener listener;

            /**
             * Forces the thumbnail ImageView to thumbSize by thumbSize pixels, so every cell is
             * square whatever the inflated layout says.
             */
            public ThumbnailViewHolder(View v, int thumbSize, PhotoClickListener l) {
                super(v);
                listener = l;

                v.setOnClickListener(this);

                // The context menu listener is attached only when at least one action can appear,
                // so with both disabled a long press builds no menu.
                if (Gallery196192.isWallpaperEnabled || Gallery196192.isShareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = v.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }


            @Override
            public final void onClick (View v) {
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while the holder is being
                    // unbound; the value is passed on unchanged.
                    int pos = getAdapterPosition();
                    listener.onPhotoClicked(pos);
                }
            }

            @Override
            public final void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int pos = getAdapterPosition();

                // Group ids carry the action (1 wallpaper, 3 share) and the item id carries the
                // adapter position; onContextItemSelected decodes both.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery196192.isWallpaperEnabled) {
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }

                if (Gallery196192.isShareEnabled) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }


        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener l) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);

            resources = context.getResources();

            // Read once here; getItemCount and binding both rely on this same array.
            photoNames = resources.getStringArray(photoIndexArrayId);

            thumbnailSize = thumbSize;

            listener = l;
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            ThumbnailViewHolder holder = (ThumbnailViewHolder)h;

            if (holder != null && holder.thumbnail != null) {
                // The asset path joins the gallery folder and the index entry, so an entry a.jpg
                // becomes Gallery196192/gallery_940118_811354_196192/a.jpg.
                String imageName = "Gallery196192/gallery_940118_811354_196192/" + photoNames[position];
                ImageLoadTask t = new ImageLoadTask(holder.thumbnail, imageName);

                // The view is tagged with the requested name before the lookup. When the cache
                // already holds the drawable, it is shown at once and the tag is cleared.
                // Otherwise the tag keeps the name of the image this view expects while the task
                // goes to the cache.
                holder.thumbnail.setTag(imageName);

                BitmapDrawable drawable = imageCache.getDrawable(imageName, t);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each inflated cell receives the adapter's thumbnail size and listener.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(v, thumbnailSize, listener);
        }
    }

    private Uri copyPhotoToStorage(int position, boolean isWallpaper)
    {
        // Make sure that we at least have something to set the wallpaper to
        String path = getPhotoAssetPath(position);
        if (path != "")
        {
            Uri originalUri = Uri.parse(path);
            if (originalUri != null)
            {
                String fileName = originalUri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                File wallpaperFile = null;
                Uri wallpaperUri = null;

                String baseName = null;
                // For wallpaper the copy is named wallpaper plus the asset's extension, e.g. an
                // asset ending in .png becomes wallpaper.png, or wallpaper1.png if that exists.
                // The only caller here, launchSetAsIntent, passes true because it returns early
                // when wallpaper is disabled.
                if (isWallpaper)
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                    else
                    {
                        baseName = "wallpaper";
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }
                }
                else
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        baseName = "image";
                        extension = ".jpg";
                    }
                    else
                    {
                        baseName = fileName;
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }
                }
                File root;

                // API 8 and later use the public Pictures directory call; older versions build the
                // same path from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Halloween Wallpaper");
                }
                else
                {
                    root = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Halloween Wallpaper");
                }

                // If the directory doesn't exist, create it
                if (!root.exists())
                    root.mkdirs();

                String uniqueFilePath = root.getAbsolutePath();
                if (uniqueFilePath != null)
                {
                    uniqueFilePath = uniqueFilePath(uniqueFilePath,
                            baseName, extension);
                }

                if (uniqueFilePath != null)
                {
                    wallpaperUri = Uri.parse(uniqueFilePath);
                    if (wallpaperUri != null)
                    {
                        wallpaperFile = new File(wallpaperUri.getPath());
                    }
                }
                if (wallpaperFile != null)
                {
                    try {
                        // openFd needs the asset stored uncompressed in the package, otherwise it
                        // throws an IOException, which is handled by the toast below.
                        copyAssetToFile(getResources().getAssets().openFd(path), wallpaperFile);

                        // Notify the media scanner that we've added a file
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
                // The URI is returned even when the copy failed; the failure is toasted above.
                return wallpaperUri;
            }
        }
        return null;
    }


    /**
     * Maps a file to a MediaStore content URI by matching the DATA column against its absolute
     * path. When no row matches but the file exists, a new row is inserted and its URI returned;
     * when neither holds, the result is null.
     */
    private static Uri findMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            // The row _ID is appended to the external images URI, e.g. id 42 gives the images
            // media URI ending in /42.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (imageFile.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
                return null;
            }
        }
    }

    private static String uniqueFilePath(String filePath, String baseName, String extension)
    {
        String newFileName = baseName + extension;

        File tempFile = new File(filePath, newFileName);
        int num = 0;
        while (tempFile.exists())
        {
            num++;
            newFileName = baseName + num + extension;
            tempFile = new File(filePath, newFileName);
        }

        return "file://" + filePath + File.separator + newFileName;
    }



    /**
     * Streams the asset into outFile in 8 KB chunks, creating or overwriting the file; an
     * IOException is printed and rethrown so the caller can report it, and the streams are closed
     * in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File outFile)
            throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            byte[] buf = new byte[8192];
            int len;
            input = new BufferedInputStream(asset.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(outFile));

            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Resolves position against the full-photo array; an empty entry yields an empty string, which
     * every caller treats as nothing to do, and a position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int position)
    {
        String path = "";

        String[] fileNames = getResources().getStringArray(R.array.Gallery196192_photo_files);

        if (!"".equals(fileNames[position]))
        {
            path = "Gallery196192/gallery_940118_811354_196192" + "/" + fileNames[position];
        }
        return path;
    }

    /**
     * On API 9 and later, or when PermissionHelper asks for the chooser, setting the wallpaper is
     * handed to launchSetAsIntent; only older devices stream the asset straight to
     * WallpaperManager here.
     */
    private void setAsWallpaper(int position)
    {
        if (!isWallpaperEnabled)
        {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || PermissionHelper.useSetAsChooser())
        {
            launchSetAsIntent(position);
            return;
        }

        String path = getPhotoAssetPath(position);
        if (path != "")
        {
            try {
                // Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast that follows
                // finds it and shows the success toast.
                wallpaperPending = true;
                InputStream in = getResources().getAssets().open(path);
                try {
                    WallpaperManager.getInstance(Gallery196192.this).setStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException ex) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the photo to shared storage, resolves its MediaStore URI and offers an
     * ACTION_ATTACH_DATA chooser so another app can apply it. If no activity handles the chooser,
     * it falls back to PermissionHelper's wallpaper screen when available, and otherwise sets the
     * wallpaper directly from the asset.
     */
    private void launchSetAsIntent(int position)
    {
        if (!isWallpaperEnabled)
        {
            return;
        }
        String path = getPhotoAssetPath(position);
        if (path != "")
        {
            Uri uri = copyPhotoToStorage(position, isWallpaperEnabled);
            Uri mediaUri = findMediaUri(this, new File(uri.getPath()));
            if (mediaUri != null) {
                Intent launchIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                // The data is the MediaStore content URI rather than the file URI, with read and
                // write grants so the receiving app can open it.
                launchIntent.setDataAndType(mediaUri, "image/*");
                launchIntent.putExtra("mimeType", "image/*");
                launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                                      Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent wrapperIntent = Intent.createChooser(launchIntent, getString(R.string.set_as_chooser_title));
                // The chooser wrapper gets FLAG_ACTIVITY_NEW_TASK so it starts as a separate task.
                wrapperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(wrapperIntent);
                } catch (ActivityNotFoundException ex) {
                    if (PermissionHelper.hasWallpaperFallback()) {
                        PermissionHelper.openWallpaperFallback(this);
                        return;
                    }
                    try {
                        if (path != "")
                        {
                            try {
                                wallpaperPending = true;
                                InputStream in = getResources().getAssets().open(path);
                                try {
                                    WallpaperManager.getInstance(Gallery196192.this).setStream(in);
                                } finally {
                                    in.close();
                                }
                            } catch (IOException ex2) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch (NullPointerException ignored)
                    {
                    }
                }
            }
        }
    }

    /**
     * Opens the detail screen, looked up by class name at run time, with the tapped position in
     * the index_position extra. CLEAR_TOP reuses an instance already in the back stack. If the
     * class cannot be found, the tap does nothing.
     */
    @Override
    public final void onPhotoClicked(int position) {
        try {
            Class cls = Class.forName("com.mivorio.dev811354.app940118" + ".Gallery196192_Content");
            Intent intent = new Intent(this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            IntentLauncher.start(this, intent);

        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected final boolean isNavigationEnabled() {
        return false;
    }

    /**
     * The base class receives the activity class list from a string array resource.
     */
    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getSectionName() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery196192_activity_title);
    }

    @Override
    protected final boolean shouldShowInterstitial() {
        // Whether an interstitial is shown is decided by the shared AdDisplayRules with the key
        // none.
        return  adHelper.shouldShow(this, "none");
    }

    @Override
    protected final void applyLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void loadContentAd() {
        super.loadContentAd();
        // The content banner is loaded into contentAdLayout after the base class's own ad loading.
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set when the context menu was built.
        // getAdapterPosition returns NO_POSITION while a holder is unbound or being laid out, so
        // that case goes to the default handling.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        // Group 1 is wallpaper and group 3 is share; group 2 is accepted and does nothing, and any
        // other group goes to the base class.
        switch (item.getGroupId()) {
            case 1:
                if (isWallpaperEnabled)
                {
                    // The request code and position are stored before any dialog or prompt, since
                    // the permission result arrives later in onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    pendingPosition = position;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                    {

                        // Explain why the permission is needed if the user declined it before
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = this.getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Only the OK button requests the permission; Cancel just
                                    // dismisses the dialog, leaving the wallpaper unset.
                                    if (i == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery196192.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener);
                            builder.create().show();
                        }
                        else
                        {
                            // Show permission request popup
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    }
                    else
                    {
                        // The permission is already granted, so the wallpaper is set at once from
                        // the stored position.
                        setAsWallpaper(pendingPosition);
                    }
                }
                return true;

            case 2:
                return true;

            case 3:
                if (isShareEnabled) {
                    String path = getPhotoAssetPath(position);

                    Intent intent = null;
                    if (isShareEnabled) {
                        intent = new Intent(Intent.ACTION_SEND);
                        // Every shared photo is typed image/jpeg, whatever its extension.
                        intent.setType("image/jpeg");

                        if (path != "") {
                            // The stream is a content URI to the app's asset provider with the
                            // asset path appended, so sharing needs no copy to storage and no
                            // storage permission.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev811354.app940118.provider.FileAssetProvider/".concat(String.valueOf(path))));

                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        } else {
                            // An empty asset path leaves intent null, so no chooser is started.
                            intent = null;
                        }
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;

            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver stays registered for the
        // whole life of the activity.
        registerReceiver(wallpaperReceiver, intentFilter);

        if (startIndex == -1) {
            startIndex = SettingsLoader.loadStartIndex(this);
        }

        initActivityViews();

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {

            // Get the display size and divide it proportional to the number of thumbnails
            // Choose the best value for the thumbnail size.
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // The starting size is a third of the shorter display side, e.g. 1080x1920 gives
            // min(360, 640) = 360 and 1920x1080 gives 360 too.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Round the column count up so the columns fill the display width,
            // then derive the size of each column from it.
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up: at width 1000 the size 333 gives 1000/333 = 3, but
            // 1000/333.0 is about 3.003, so there are 4 columns of 1000/4 = 250 px. At width 1080
            // the size 360 divides evenly into 3 columns of 360.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;

            // The image is square, so now set the layout manager.
            recyclerView.setHasFixedSize(true);

            // layoutStyle is initialised to 1 and not changed here, so the grid branch with
            // columnCount spans is taken.
            switch (layoutStyle) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            // The spacing decoration is added only for the grid, with 4.0F passed to
            // GridSpacingDecoration as is.
            if (layoutStyle == 1 ) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoAdapter);
        }
        // The content banner is requested once the views are in place.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the registration would
        // outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 2 is the wallpaper storage request. On grant, the stored pendingPosition is used;
        // on denial or an empty result array, nothing happens. Other codes go to the base class.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
            }
            return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
     * An inner class so it can read and clear the activity's wallpaperPending. Any wallpaper
     * change received while the flag is set, including one made by another app, is reported as
     * success.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
