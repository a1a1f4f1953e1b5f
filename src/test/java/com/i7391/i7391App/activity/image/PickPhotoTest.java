/*
 * Runs the photo picker end to end with native graphics: a ContentProvider registered under the
 * media store's authority serves rows that point at real PNG files written to temp storage. The
 * test walks from the Me tab to an appeal form, opens the picker, chooses an album and two photos,
 * and then passes each activity's result back by hand. Robolectric does not return results between
 * activities, so the intents are peeked before each next activity is launched, and later replayed
 * with receiveResult in reverse order: grid to picker, then picker to form.
 */
package com.i7391.i7391App.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.message.OtherScreens;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Picking photos from the device's images for a form (an appeal, from the Me tab), with real image decoding. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickPhotoTest extends OtherScreens {

    /** The device's media store, holding the rows the test gives it. */
    public static class Images extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test must set the rows
         * before the app queries.
         */
        public static Object[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The columns come in this order (file path, bucket id, bucket name, display name),
            // and every row in rows must follow it.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The other provider operations do nothing: null or 0 for all calls.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a real 40×30 PNG, so decoding under native graphics reads actual pixels; returns the
     * file's path.
     */
    private static String photo(String name) throws Exception {
        File file = File.createTempFile("photo-" + name, ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Me tab → 申訴管理 → new appeal → 其他 → add photo → all photos → album → two photos → the form holds them. */
    @Test
    @SuppressWarnings("unchecked")
    public void pickTwoPhotosForAnAppeal() throws Exception {
        // Both photos share bucket "1", "Camera", so the picker shows them as one album.
        Images.rows = new Object[][] {{photo("a"), "1", "Camera", "a.png"}, {photo("b"), "1", "Camera", "b.png"}};
        // Registering under MediaStore.AUTHORITY routes the app's media-store queries to Images.
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
        // Grants camera and storage permissions up front, so no permission request interrupts the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn(1001);
        Activity manager = fromTab(R.id.btn_NaviSearch, "申訴管理");
        Activity types = open(manager, manager.findViewById(R.id.text_new_appeal));
        Activity form = open(types, "其他");
        RecyclerView images = form.findViewById(R.id.image_recycler_view);
        // The form's first image cell is the add-photo slot that opens the source dialog.
        tap(images.getChildAt(0).findViewById(R.id.image_view));
        tap(inDialog(R.id.allPhotoTV));
        // Peeks the intent without consuming it, so the picker's result can later be delivered
        // against it.
        Intent pickIntent = shadowOf(form).peekNextStartedActivity();
        PickPhotoActivity pick = next(form, PickPhotoActivity.class);

        ListView albums = pick.findViewById(R.id.pick_pic_list);
        Thread.sleep(310);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Intent gridIntent = shadowOf(pick).peekNextStartedActivity();
        ImageGridActivity grid = next(pick, ImageGridActivity.class);
        idle();
        GridView photos = grid.findViewById(R.id.grid_image_gridview);
        tap(photos.getChildAt(0).findViewById(R.id.image));
        tap(photos.getChildAt(1).findViewById(R.id.image));
        // The count label must show the two chosen photos.
        assertEquals("選擇(2)", ((TextView) grid.findViewById(R.id.grid_image_countTxt)).getText().toString());
        tap(grid, R.id.grid_image_countTxt);

        // Hands the grid's result to the picker, which then sets its own result intent.
        shadowOf(pick).receiveResult(gridIntent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        Intent picked = shadowOf(pick).getResultIntent();
        for (PhotoItem2 p : (List<PhotoItem2>) picked.getSerializableExtra("EXTRA_IMAGE_LIST_SELECT")) {
            // Each selected path must name a file that is not empty.
            assertTrue(new File(p.getPath()).length() > 0);
        }
        shadowOf(form).receiveResult(pickIntent, shadowOf(pick).getResultCode(), picked);
        settle();
        // Three cells: the two photos and the add slot.
        assertEquals(3, images.getAdapter().getItemCount());
    }
}
