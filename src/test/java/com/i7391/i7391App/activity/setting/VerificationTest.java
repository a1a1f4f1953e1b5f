package com.i7391.i7391App.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.activity.register.AccountScreens;
import com.i7391.i7391App.activity.MainActivity;

import org.junit.Test;
import standin.server.AccountArea;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest extends AccountScreens {

    /** A JPEG on the device, as the photo picker returns it. */
    private static Intent pickedPhoto() throws Exception {
        return pickedPhoto(64, 40);
    }

    /** A JPEG of the given size, as the photo picker returns it. */
    private static Intent pickedPhoto(int width, int height) throws Exception {
        System.setProperty("java.awt.headless", "true");
        File f = File.createTempFile("idcard", ".jpg");
        ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
        PhotoItem2 item = new PhotoItem2();
        item.setPath(f.getAbsolutePath());
        ArrayList<PhotoItem2> list = new ArrayList<>();
        list.add(item);
        return new Intent().putExtra("EXTRA_IMAGE_LIST_SELECT", list);
    }

    /** Logged in → Me tab → 我要認證: the user's own verification screen (by user type and status). */
    private <T extends Activity> T openVerification(String name, String pwd, Class<T> screen) throws Exception {
        MainActivity main = loginAs(name, pwd);
        click(meRow(main, "我要認證"));
        return next(main, screen);
    }

    /** HK user: ID number, photo, name → the request waits for review; a missing photo is refused first. */
    @Test
    public void verifyHongKongId() throws Exception {
        NewVerificationHKDActivity form = openVerification("hkuser", "hk123456", NewVerificationHKDActivity.class);
        type(form, R.id.et_id_number, "A1234567");
        type(form, R.id.et_name, "李大文");
        tap(form, R.id.btn_submit_form);
        assertEquals(form.getString(2131624374), dialogText().trim());

        form.onActivityResult(200, Activity.RESULT_OK, pickedPhoto());
        tap(form, R.id.btn_submit_form);
        waitFor(() -> server.state().userByName("hkuser").idCard == 3);
        assertEquals("A1234567", server.state().idNumbers.get(1002));
    }

    /** A request the back office refused: the Me row says so, and the form shows the reason and takes a new request. */
    @Test
    public void refusedVerificationShowsItsReason() throws Exception {
        server.state().userByName("hkuser").idCard = 3;
        AccountArea.approveVerification(server.state(), 1002, false, "照片模糊");
        NewVerificationHKDActivity form = openVerification("hkuser", "hk123456", NewVerificationHKDActivity.class);
        assertTrue(shows(form, "失敗原因：照片模糊"));
    }

    /** TW page 2: the three photos and the name, submitted; the request waits for review. */
    private NewVerificationTWActivity2 submitTaiwanPhotos(NewVerificationTWActivity1 page1) throws Exception {
        tap(page1, R.id.submit_button);
        NewVerificationTWActivity2 page2 = next(page1, NewVerificationTWActivity2.class);
        for (int photo : new int[] {R.id.photo1, R.id.photo2, R.id.photo3}) {
            tap(page2, photo);
            page2.onActivityResult(200, Activity.RESULT_OK, pickedPhoto());
        }
        type(page2, R.id.item_name_input, "陳小明");
        tap(page2, R.id.btIdent);
        waitFor(() -> server.state().userByName("twuser").idCard == 3);
        waitFor(() -> page2.getString(R.string.verification_success).equals(String.valueOf(dialogText()).trim()));
        return page2;
    }

    /** TW adult: ID number, birthday, city and reason picked (a missing birthday is refused first), then page 2. */
    @Test
    public void verifyTaiwanAdultId() throws Exception {
        server.state().userByName("twuser").idCard = 0;
        NewVerificationTWActivity1 page1 = openVerification("twuser", "tw123456", NewVerificationTWActivity1.class);
        type(page1, R.id.passport_edit, "A123456789");
        tap(page1, R.id.submit_button);
        assertEquals(page1.getString(R.string.tw_1534), dialogText().trim());
        for (int field : new int[] {R.id.birthday_text, R.id.city_text, R.id.region_text}) {
            tap(page1, field);
            tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        }
        submitTaiwanPhotos(page1);
        assertEquals("A123456789", server.state().idNumbers.get(1001));
        java.util.Map<String, String> sent = server.state().idRequests.get(1001);
        assertEquals("false", sent.get("child"));
        assertTrue(!sent.get("year").isEmpty() && !sent.get("siteid").isEmpty() && !sent.get("applyreason").isEmpty());
    }

    /** TW under-age applicant: the box skips birthday, city and reason; page 2 sends the child request. */
    @Test
    public void verifyTaiwanChildId() throws Exception {
        server.state().userByName("twuser").idCard = 0;
        NewVerificationTWActivity1 page1 = openVerification("twuser", "tw123456", NewVerificationTWActivity1.class);
        type(page1, R.id.passport_edit, "B223456789");
        ((android.widget.CheckBox) page1.findViewById(R.id.child_checkbox)).setChecked(true);
        submitTaiwanPhotos(page1);
        assertEquals("B223456789", server.state().idNumbers.get(1001));
        assertEquals("true", server.state().idRequests.get(1001).get("child"));
    }

    /** Mainland user: ID number, front, back and in-hand photos, name → the request waits for review. */
    @Test
    public void verifyMainlandId() throws Exception {
        NewVerificationRMBActivity form = openVerification("cnuser", "cn123456", NewVerificationRMBActivity.class);
        type(form, R.id.edit_verification_id, "110101199003074518");
        for (int photo : new int[] {R.id.iv_verification_photo1, R.id.iv_verification_photo2, R.id.iv_verification_photo3}) {
            tap(form, photo);
            form.onActivityResult(200, Activity.RESULT_OK, pickedPhoto());
        }
        type(form, R.id.edit_verification_name_1, "王建國");
        tap(form, R.id.button_verification_submit);
        waitFor(() -> server.state().userByName("cnuser").idCard == 3);
        assertEquals("110101199003074518", server.state().idNumbers.get(1003));
        waitFor(() -> form.getString(R.string.verification_submit_success).equals(String.valueOf(dialogText()).trim()));
    }

    /** Malaysia user: IC number, photo, name → the request waits for review. */
    @Test
    public void verifyMalaysiaId() throws Exception {
        NewVerificationMalaysiaActivity form = openVerification("myuser", "my123456", NewVerificationMalaysiaActivity.class);
        type(form, R.id.id_card_editor, "900101145678");
        form.onActivityResult(200, Activity.RESULT_OK, pickedPhoto());
        type(form, R.id.name_editor, "林美玲");
        tap(form, R.id.complete_btn);
        waitFor(() -> server.state().userByName("myuser").idCard == 3);
        assertEquals("900101145678", server.state().idNumbers.get(1004));
        waitFor(() -> form.getString(R.string.info_do_validation_success).equals(String.valueOf(dialogText()).trim()));
    }

    /** Mainland user: a wide front, a square back and a tall in-hand photo each reach the server under their own name. */
    @Test
    public void mainlandPhotosAreSentUnderTheirOwnNames() throws Exception {
        NewVerificationRMBActivity form = openVerification("cnuser", "cn123456", NewVerificationRMBActivity.class);
        type(form, R.id.edit_verification_id, "110101199003074518");
        sendPhotosOfThreeShapes(form, new int[] {R.id.iv_verification_photo1, R.id.iv_verification_photo2, R.id.iv_verification_photo3},
                photo -> form.onActivityResult(200, Activity.RESULT_OK, photo),
                R.id.edit_verification_name_1, R.id.button_verification_submit);
    }

    /** The older mainland screen: the same three photos reach the server under their own names. */
    @Test
    public void olderMainlandScreenSendsPhotosUnderTheirOwnNames() throws Exception {
        loginAs("cnuser", "cn123456");
        VerificationRMBActivity form = open(VerificationRMBActivity.class, new Intent());
        sendPhotosOfThreeShapes(form, new int[] {R.id.front_button, R.id.back_button, R.id.hand_button},
                photo -> form.onActivityResult(200, Activity.RESULT_OK, photo),
                R.id.name_edit, R.id.submit_button);
    }

    /**
     * cnuser's mainland form: a wide, a square and a tall photo picked at the three photo buttons (each handed to the
     * form by photoPicked), the name typed and the form submitted; each photo reaches the server under its own name.
     */
    private void sendPhotosOfThreeShapes(Activity form, int[] photoButtons, java.util.function.Consumer<Intent> photoPicked,
            int nameField, int submitButton) throws Exception {
        int[][] sizes = {{90, 30}, {60, 60}, {30, 90}};
        for (int i = 0; i < photoButtons.length; i++) {
            tap(form, photoButtons[i]);
            photoPicked.accept(pickedPhoto(sizes[i][0], sizes[i][1]));
        }
        type(form, nameField, "王建國");
        tap(form, submitButton);
        assertPhotosSentUnderTheirOwnNames(sizes);
    }

    /** cnuser's request under review: frontimg, backimg and handleimg have the shapes of the front, back and in-hand photos. */
    private void assertPhotosSentUnderTheirOwnNames(int[][] sizes) throws Exception {
        waitFor(() -> server.state().userByName("cnuser").idCard == 3);
        java.util.Map<String, String> sent = server.state().idRequests.get(1003);
        String[] names = {"frontimg", "backimg", "handleimg"};
        for (int i = 0; i < names.length; i++) {
            java.awt.image.BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(
                    java.util.Base64.getMimeDecoder().decode(sent.get(names[i]))));
            assertEquals(names[i], sizes[i][0] * 1000 / sizes[i][1], img.getWidth() * 1000 / img.getHeight());
        }
    }
}
