package com.i7391.i7391App.activity.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.activity.register.AccountScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest extends AccountScreens {

    /** A JPEG on the device, as the photo picker returns it. */
    private static Intent pickedPhoto() throws Exception {
        System.setProperty("java.awt.headless", "true");
        File f = File.createTempFile("idcard", ".jpg");
        ImageIO.write(new java.awt.image.BufferedImage(64, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
        PhotoItem2 item = new PhotoItem2();
        item.setPath(f.getAbsolutePath());
        ArrayList<PhotoItem2> list = new ArrayList<>();
        list.add(item);
        return new Intent().putExtra("EXTRA_IMAGE_LIST_SELECT", list);
    }

    /** HK user: ID number, photo, name → the request waits for review; a missing photo is refused first. */
    @Test
    public void verifyHongKongId() throws Exception {
        loginAs("hkuser", "hk123456");
        NewVerificationHKDActivity form = open(NewVerificationHKDActivity.class, new Intent());
        type(form, R.id.et_id_number, "A1234567");
        type(form, R.id.et_name, "李大文");
        tap(form, R.id.btn_submit_form);
        assertEquals(form.getString(2131624374), dialogText().trim());

        form.onActivityResult(200, Activity.RESULT_OK, pickedPhoto());
        tap(form, R.id.btn_submit_form);
        waitFor(() -> server.state().userByName("hkuser").idCard == 3);
        assertEquals("A1234567", server.state().idNumbers.get(1002));
    }
}
