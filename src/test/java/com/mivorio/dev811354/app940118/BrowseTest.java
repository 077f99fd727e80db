/*
 * Robolectric tests of browsing the gallery: the index's grid of thumbnails, tapping through to
 * the viewer, the viewer's pages, the caption toggle across pages and a recreate, the Up arrow,
 * and each screen's theme. The static helpers are shared with AdsTest and AppStart: startIndex and
 * viewer build a screen through setup(), page and thumbnail reach into its views, and idleUntil is
 * needed wherever a photo is checked, since Glide delivers bitmaps only through the main looper.
 */
package com.mivorio.dev811354.app940118;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** Runs the main looper, where Glide hands over its bitmaps, until done holds (5 s at most). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 250 passes of 20 ms give the 5 s limit; when done never holds, the loop just ends and
        // the caller's next assertion fails instead.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Gallery196192 startIndex() {
        return Robolectric.buildActivity(Gallery196192.class).setup().get();
    }

    static ActivityController<Gallery196192_Content> viewer(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery196192_Content.class);
        // index_position picks the page the viewer opens at.
        return Robolectric.buildActivity(Gallery196192_Content.class, intent.putExtra("index_position", position)).setup();
    }

    static View page(Gallery196192_Content viewer, int position) {
        // instantiateItem hands back the fragment for position, and its view is the page whose
        // widgets the tests read.
        return ((PhotoViewerFragment) viewer.pagerAdapter.instantiateItem(viewer.photoPager, position)).getView();
    }

    static ImageView thumbnail(Gallery196192 index, int position) {
        // Child index equals adapter position here because the three photos all fit in the first
        // row of four columns, so no cell is scrolled off.
        return index.recyclerView.getChildAt(position).findViewById(R.id.thumbnail);
    }

    /** Waits for view's photo and checks that its centre is the blue triangle's colour. */
    static void assertShowsBlueTriangle(ImageView view) throws InterruptedException {
        idleUntil(() -> view.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples 20 px below the centre, a point the test takes to lie inside the triangle.
        int centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2 + 20);
        // Blue is the low byte and red is bits 16 to 23: a pixel such as 0xFF2040E0 passes, with
        // blue 0xE0 above 0xB0 and red 0x20 below 0x60.
        assertTrue((centre & 0xff) > 0xb0 && (centre >> 16 & 0xff) < 0x60);
    }

    static int caption(Gallery196192_Content viewer, int position) {
        return page(viewer, position).findViewById(R.id.caption).getVisibility();
    }

    @Test
    public void indexShowsSquareThumbnailGrid() throws Exception {
        Gallery196192 index = startIndex();
        assertEquals("Photo Gallery", index.getTitle().toString());
        // Three photos in the gallery, one cell each.
        assertEquals(3, index.recyclerView.getAdapter().getItemCount());
        // The 320 px wide display: a third is 106, so 4 columns of 80 px fill it.
        assertEquals(4, ((GridLayoutManager) index.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(80, thumbnail(index, 2).getLayoutParams().width);
        assertEquals(80, thumbnail(index, 2).getLayoutParams().height);
        // 4 dp of spacing, half on each side of a cell.
        assertEquals(2, index.recyclerView.getLayoutManager().getLeftDecorationWidth(index.recyclerView.getChildAt(2)));
        // The third cell holds the blue triangle, the same photo as the viewer's page 2.
        assertShowsBlueTriangle(thumbnail(index, 2));
    }

    @Test
    public void tappingThumbnailOpensViewerAtThatPhoto() {
        Gallery196192 index = startIndex();
        index.recyclerView.getChildAt(1).performClick();
        // The intent is there without idling the looper, so this tap does not wait behind a
        // deferred start.
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery196192_Content.class.getName(), started.getComponent().getClassName());
        // The tapped cell's position travels as index_position; the -1 default would show that the
        // extra is missing.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void viewerPagesShowPhotoTitleAndCaption() throws Exception {
        Gallery196192_Content viewer = viewer(2).get();
        assertEquals(3, viewer.pagerAdapter.getCount());
        assertEquals(2, viewer.photoPager.getCurrentItem());
        // Gap between pages, in pixels.
        assertEquals(16, viewer.photoPager.getPageMargin());
        View page = page(viewer, 2);
        assertEquals("Blue Triangle", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A blue triangle on a pale ground.", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertShowsBlueTriangle(page.findViewById(R.id.photo));
    }

    @Test
    public void captionsToggleOnLivePagesFollowSwipesAndSurviveRotation() throws Exception {
        ActivityController<Gallery196192_Content> controller = viewer(1);
        Gallery196192_Content viewer = controller.get();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        // Toggling from page 1 hides the caption on every live page, not only on the current one.
        assertEquals(View.GONE, caption(viewer, 0));
        assertEquals(View.GONE, caption(viewer, 1));
        assertEquals(View.GONE, caption(viewer, 2));
        // Only the current page fades; page 2 changes without an animation.
        assertNotNull(page(viewer, 1).findViewById(R.id.caption).getAnimation());
        assertNull(page(viewer, 2).findViewById(R.id.caption).getAnimation());

        // A page out of step takes the state when the pager moves to it.
        ((PhotoViewerFragment) viewer.pagerAdapter.instantiateItem(viewer.photoPager, 2)).setCaptionVisible(true, false);
        // Moving to page 2 makes the viewer reapply its own caption state, which hides the caption
        // again.
        viewer.photoPager.setCurrentItem(2, false);
        assertEquals(View.GONE, caption(viewer, 2));

        // Recreate rebuilds the viewer and its pages from saved state: the hidden captions come
        // back from the fragments' arguments, and the restored page looks its photo up in
        // ImageCache again.
        controller.recreate();
        viewer = controller.get();
        assertEquals(View.GONE, caption(viewer, 2));
        assertShowsBlueTriangle(page(viewer, 2).findViewById(R.id.photo));
        // A second toggle shows the captions again on the restored pages.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, caption(viewer, 1));
        assertEquals(View.VISIBLE, caption(viewer, 2));
    }

    @Test
    public void upArrowOnlyInViewerAndItReturnsToIndex() {
        // The index shows no Up arrow; initActivityViews sets it from each screen's
        // isNavigationEnabled.
        assertEquals(0, startIndex().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        Gallery196192_Content viewer = viewer(0).get();
        assertNotEquals(0, viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Up starts the first of the viewer's getActivityClassNames, the index, and finishes the
        // viewer.
        viewer.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(Gallery196192.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerRunsUnderPinnedStyleIndexUnderUnpinned() {
        // onCreate applies each screen's getThemeStyle before the layout, so getThemeResId reports
        // the style that screen chose.
        assertEquals(R.style.DetailOverrides_UnpinnedNoImage, startIndex().getThemeResId());
        assertEquals(R.style.DetailOverrides_PinnedNoImage, viewer(0).get().getThemeResId());
    }
}
