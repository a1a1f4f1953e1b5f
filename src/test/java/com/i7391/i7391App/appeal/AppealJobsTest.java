/*
 * Drives the appeal screens by taps as signed-in user 1001 and checks what the server fake stores.
 * The flows covered are a general appeal from the appeal centre, an appeal about a listed order,
 * following an appeal and replying to it, and an appeal on a store payment code. The shared helper
 * appeal walks the type screen and the form; takePhoto and pickPhoto put photos on a form through
 * a stubbed camera app and a stubbed album. Each test then reads server.state() (complaints,
 * orders, codeAppeals) to see what the screens sent.
 */
package com.i7391.i7391App.appeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.appeal.AppealActivity;
import com.i7391.i7391App.activity.appeal.AppealManagerActivity;
import com.i7391.i7391App.activity.appeal.AppealReplyActivity;
import com.i7391.i7391App.activity.appeal.AppealTWLActivity;
import com.i7391.i7391App.activity.image.PickPhotoActivity;
import com.i7391.i7391App.activity.image.PickPhotoTest;
import com.i7391.i7391App.activity.image.utils.ImageManager;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.fragment.main.MeMenuItem;
import com.i7391.i7391App.orderhandle.OrderScreens;
import com.i7391.i7391App.storage.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.Json;

/** Appeals: a general one from the appeal centre, one about an order, following and replying, a store payment code. */
public class AppealJobsTest extends OrderScreens {

    @Before
    public void buyer() {
        // Runs before every test, so each test acts as user 1001; the complaint seeded in
        // followAnAppealAndReply uses the same user so that it shows up in the list.
        signIn(1001, false);
    }

    /** Picks the type and its sub-type on the type screen, fills the appeal form and submits it. */
    private void appeal(Activity types, String type, String subType) throws Exception {
        // Files the appeal without photos.
        appeal(types, type, subType, false);
    }

    private void appeal(Activity types, String type, String subType, boolean photo) throws Exception {
        // A null type skips the first tap, for type screens that start at the sub-types, as when
        // reached from an order.
        if (type != null) {
            tap(row(types, R.id.recommend_list, type));
        }
        tap(row(types, R.id.recommend_list, subType));
        Activity form = next(types);
        assertTrue(form instanceof AppealActivity);
        // Submitting before any description is typed must be refused with the description-length
        // message, which checks the form's validation before the real submit.
        tap(form.findViewById(R.id.btn_submit));
        assertTrue(dialogText().contains(form.getString(R.string.appeal_description_length)));
        type((EditText) form.findViewById(R.id.description_edit), "賣家一直沒有回應");
        // With photos, one is shot and one picked, so the strip holds the add slot at position 0
        // and the two photos at positions 1 and 2.
        if (photo) {
            takePhoto(form);
            pickPhoto(form, R.id.image_recycler_view, R.id.image_view, R.id.allPhotoTV);
            RecyclerView images = form.findViewById(R.id.image_recycler_view);
            for (int i = 1; i <= 2; i++) {
                View tile = images.findViewHolderForAdapterPosition(i).itemView;
                int[] at = new int[2];
                tile.getLocationOnScreen(at);
                // Each photo tile must be shown and must end at or before the strip's right edge.
                assertTrue("photo " + i + " off screen", tile.isShown() && at[0] + tile.getWidth() <= images.getRight());
            }
        }
        tap(form.findViewById(R.id.btn_submit));
    }

    /** The form's add-photo slot → the dialog's album entry → the album screen answers with one photo of the device. */
    private static void pickPhoto(Activity form, int strip, int slot, int albumEntry) throws Exception {
        // Writes a real JPEG so the form has a readable file at the path the album returns.
        File photo = jpeg("proof.jpg");
        PickPhotoTest.Images.rows = new Object[][] {{photo.getPath(), "1", "Camera", "proof.jpg"}};
        // Registers the fake media provider under the MediaStore authority, so the rows set just
        // above are what the device's image store returns.
        Robolectric.buildContentProvider(PickPhotoTest.Images.class).create(MediaStore.AUTHORITY);
        // Asks the image manager for its album list once the provider is in place.
        ImageManager.getInstance(form).getAlbumList(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView images = form.findViewById(strip);
        // Position 0 of the strip is the add-photo slot; the slot id differs per form, so callers
        // pass it in.
        tap(images.findViewHolderForAdapterPosition(0).itemView.findViewById(slot));
        tap(dialog().findViewById(albumEntry));
        Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
        // The album must be started for a result, and it must be PickPhotoActivity.
        assertEquals(PickPhotoActivity.class.getName(), album.getComponent().getClassName());
        // Feeds the album's answer back to the form as if the user had picked the one photo.
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, picked(photo));
        settle();
    }

    /** The add-photo slot → 拍攝照片 → the phone's camera app writes its shot to the output the form asked for. */
    private static void takePhoto(Activity form) throws Exception {
        // Without a resolvable ACTION_IMAGE_CAPTURE handler the package manager would find no
        // camera app, so a stub camera activity is registered.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Storage is reported mounted, so the form can use external storage for the shot.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One storage as on a phone: the app resolved its folder once, Robolectric gives each test another.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppStorage.appDirectory).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView images = form.findViewById(R.id.image_recycler_view);
        tap(images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view));
        tap(dialog().findViewById(R.id.takePhotoTV));
        Intent shot = shadowOf(form).getNextStartedActivityForResult().intent;
        // Writes a 20x20 JPEG to the EXTRA_OUTPUT Uri the form put in its capture intent, as a
        // camera app would.
        try (OutputStream out = form.getContentResolver().openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null because the shot is already at the output the form asked for.
        shadowOf(form).receiveResult(shot, Activity.RESULT_OK, null);
        settle();
    }

    /** A photo of the device. */
    private static File jpeg(String name) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /** The album screen's answer: the photo picked. */
    private static Intent picked(File photo) {
        // The album answers with a list of PhotoItem2 under EXTRA_IMAGE_LIST_SELECT, each carrying
        // only a file path.
        PhotoItem2 item = new PhotoItem2();
        item.setPath(photo.getPath());
        ArrayList<PhotoItem2> picked = new ArrayList<>();
        picked.add(item);
        return new Intent().putExtra("EXTRA_IMAGE_LIST_SELECT", picked);
    }

    @Test
    public void fileAGeneralAppealFromTheAppealCentre() throws Exception {
        Activity centre = meEntry(114);
        assertTrue(centre instanceof AppealManagerActivity);
        tap(centre.findViewById(R.id.text_new_appeal));
        // The new-appeal entry opens the type screen, which is then walked with photos.
        appeal(next(centre), "帳號問題", "無法登入", true);
        assertEquals(1, server.state().complaints.size());
        // Two photos were added, one shot and one picked, and the stored record's vcRecordUrl is
        // expected to read "2".
        assertEquals("2", server.state().complaints.get(0).get("vcRecordUrl"));
        assertEquals("帳號問題", server.state().complaints.get(0).get("nvTypeName"));
        // An appeal from the centre belongs to no order, so its order number is empty.
        assertEquals("", server.state().complaints.get(0).get("vcOrderNo"));
    }

    @Test
    public void appealAnOrderFromTheOrderList() throws Exception {
        Activity list = meEntry(1);
        View row = row(list, R.id.order_list, "20240101000005");
        // The first operation button on the order's row opens the appeal.
        tap(row.findViewById(R.id.operation_first_button).findViewById(R.id.navibutton_rlayout));
        // No type is passed, since this path starts at the sub-types.
        appeal(next(list), null, "賣家未移交");
        assertEquals("20240101000005", server.state().complaints.get(0).get("vcOrderNo"));
        // Filing the appeal also flags the stored order at index 4 with bIsServiceIn.
        assertEquals(true, server.state().orders.get(4).get("bIsServiceIn"));
    }

    @Test
    public void followAnAppealAndReply() throws Exception {
        // Seeds one appeal for user 1001 with an empty replies list, so the reply under test
        // becomes entry 0.
        server.state().complaints.add(Json.obj("user", 1001, "iID", 1, "bOperaterState", 0, "nvTypeName", "其他",
                "vcAppalTitle", "帳號被盜", "vcAppalContent", "請協助", "dAppalDateTime", "2024-01-06 10:00:00", "vcOrderNo", "",
                "vcRecordUrl", "", "replies", new ArrayList<Object>()));
        Activity centre = meEntry(114);
        tap(centre.findViewById(R.id.text_feedback));
        Activity appeals = next(centre);
        tap(row(appeals, R.id.list, "帳號被盜").findViewById(R.id.layout_detail));
        Activity thread = next(appeals);
        assertTrue(shows(thread.findViewById(R.id.appealContentView), "請協助"));
        assertTrue(shows(thread.findViewById(R.id.mainlandPhoneView), "400-123-4567"));
        tap(thread.findViewById(R.id.replyButton));
        Activity reply = next(thread);
        assertTrue(reply instanceof AppealReplyActivity);
        // An empty reply must be refused with the content-valid message before anything is stored.
        tap(reply.findViewById(R.id.submit));
        assertTrue(dialogText().contains(reply.getString(R.string.appeal_content_valid)));
        type((EditText) reply.findViewById(R.id.img_message), "已更改密碼，請再查看");
        tap(reply.findViewById(R.id.submit));
        List<?> replies = (List<?>) server.state().complaints.get(0).get("replies");
        // The reply text is read back from the field vcCounent of the stored reply.
        assertEquals("已更改密碼，請再查看", ((Map<?, ?>) replies.get(0)).get("vcCounent"));
    }

    /** Me tab → wallet's recharge-records cell → store codes → the code's record → 申訴. */
    @Test
    public void appealAStorePaymentCode() throws Exception {
        // Inserted at index 0 so this code leads the stored payment codes.
        server.state().payCodes.add(0, Json.obj("user", 1001, "channel", "openpay", "tiPayCates", 3, "VcTakeNum", "LL123456", "vcTakeNo", "LL123456",
                "vcJournalNo", "4410000000001234", "iValidMoney", 1500, "iFee", 30, "tiChargeStatus", 8, "dOverdueTime", "2026-12-20 23:59:59",
                "dOverdue", "2026-12-20 23:59:59", "dRequestTime", "2026-12-18 08:30:00", "vcOrderNo", ""));
        Activity main = mainTab(R.id.btn_NaviSearch);
        ViewGroup wallet = main.findViewById(R.id.gmgv_wallet);
        String records = new MeMenuItem(118, 13, main).getNameStr();
        View cell = null;
        // Keeps the last wallet cell showing the records name; if no cell matches, cell stays null
        // and the test fails at the next line.
        for (int i = 0; i < wallet.getChildCount(); i++) {
            cell = shows(wallet.getChildAt(i), records) ? wallet.getChildAt(i) : cell;
        }
        Activity hub = open(main, cell.findViewById(R.id.ll_menu_item));
        Activity codes = open(hub, hub.findViewById(R.id.twlText));
        // The record's row is picked by the text "1530", which equals the code's iValidMoney 1500
        // plus its iFee 30.
        Activity detail = open(codes, row(codes, R.id.interactable_content, "1530"));
        Activity form = open(detail, detail.findViewById(R.id.btn_appeal));
        assertTrue(form instanceof AppealTWLActivity);
        type((EditText) form.findViewById(R.id.etContent), "已繳費但未入帳");
        tap(form.findViewById(R.id.btnSubmit));
        // Submitting with text but no picture must be refused with the picture error.
        assertTrue(dialogText().contains(form.getString(R.string.error_dialog_appeal_pic)));
        // The same album path as the general form, with this form's own strip, slot and entry ids.
        pickPhoto(form, R.id.rvPhotoList, R.id.ivPhoto, R.id.tvChoose);
        tap(form.findViewById(R.id.btnSubmit));
        assertEquals("已繳費但未入帳", server.state().codeAppeals.get(0).get("ncContent"));
        // The stored appeal carries the code's take number LL123456 as its order number, although
        // the seeded code's own vcOrderNo is empty.
        assertEquals("LL123456", server.state().codeAppeals.get(0).get("vcOrderNo"));
    }
}
