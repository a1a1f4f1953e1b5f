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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.activity.register.AccountScreens;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Picking photos from the device's images, as the forms of other areas start it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PickPhotoTest extends AccountScreens {

    /** The device's media store, holding the rows the test gives it. */
    public static class Images extends ContentProvider {
        public static Object[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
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

    private static String photo(String name) throws Exception {
        File file = File.createTempFile("photo-" + name, ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Album → grid → one photo (a second one over the limit shows the app's message) → preview → returned to the form. */
    @Test
    public void pickOnePhotoAndPreviewIt() throws Exception {
        Images.rows = new Object[][] {{photo("a"), "1", "Camera", "a.png"}, {photo("b"), "1", "Camera", "b.png"}};
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);

        PickPhotoActivity pick = open(PickPhotoActivity.class, new Intent().putExtra("EXTRA_IMAGE_NUM_LIMIT", 1));
        ListView albums = pick.findViewById(R.id.pick_pic_list);
        Thread.sleep(310);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Intent gridIntent = shadowOf(pick).peekNextStartedActivity();
        ImageGridActivity grid = next(pick, ImageGridActivity.class);
        GridView photos = grid.findViewById(R.id.grid_image_gridview);
        idle();
        tap(photos.getChildAt(0).findViewById(R.id.image));
        tap(photos.getChildAt(1).findViewById(R.id.image));
        assertEquals("最多只能選擇1張圖片", ShadowToast.getTextOfLatestToast());
        assertEquals("選擇(1)", ((TextView) grid.findViewById(R.id.grid_image_countTxt)).getText().toString());

        tap(grid, R.id.grid_image_PreviewTxt);
        PreviewActivity preview = next(grid, PreviewActivity.class);
        assertEquals(1, ((LinearLayout) preview.findViewById(R.id.preview_list)).getChildCount());

        tap(grid, R.id.grid_image_countTxt);
        Intent picked = shadowOf(grid).getResultIntent();
        shadowOf(pick).receiveResult(gridIntent, Activity.RESULT_OK, picked);
        @SuppressWarnings("unchecked")
        List<PhotoItem2> result = (List<PhotoItem2>) shadowOf(pick).getResultIntent().getSerializableExtra("EXTRA_IMAGE_LIST_SELECT");
        assertEquals(1, result.size());
        assertTrue(new File(result.get(0).getPath()).length() > 0);
    }
}
