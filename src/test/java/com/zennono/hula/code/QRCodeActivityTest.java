package com.zennono.hula.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.utils.JsonUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeActivityTest {

    /**
     * The user's own card shows a code that reads back as the user, with the default avatar in
     * its middle, and saving puts it in the gallery.
     */
    @Test
    public void showsTheUsersCodeAndSavesItToTheGallery() throws Exception {
        AppData.onLogin(42, "s42", new Account(), new UserObject(JsonUtils.buildJson("uid", 42, "nickName", "Ann")));
        QRCodeActivity screen = Robolectric.buildActivity(QRCodeActivity.class, new Intent().putExtra("uid", 42)).setup().get();

        ImageView image = screen.findViewById(R.id.qr_code_image_iv);
        assertEquals(View.VISIBLE, image.getVisibility());
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals("42", Uri.parse(text).getQueryParameter("uid"));
        assertEquals("1", Uri.parse(text).getQueryParameter("type"));
        Bitmap logo = BitmapFactory.decodeResource(screen.getResources(), R.drawable.icon_default_avatar);
        assertEquals(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2), code.getPixel(code.getWidth() / 2, code.getHeight() / 2));

        assertEquals("Save picture", ((TextView) screen.findViewById(R.id.qr_code_save_tv)).getText().toString());
        screen.findViewById(R.id.qr_code_save_tv).performClick();
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(screen.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertTrue(new File(inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA)).length() > 0);
    }

    /** A user who has set no region gets no empty area row on the card. */
    @Test
    public void hidesTheAreaRowWithoutARegion() {
        AppData.onLogin(43, "s43", new Account(), new UserObject(JsonUtils.buildJson("uid", 43, "nickName", "Bo")));
        QRCodeActivity screen = Robolectric.buildActivity(QRCodeActivity.class, new Intent().putExtra("uid", 43)).setup().get();

        assertEquals(View.GONE, screen.findViewById(R.id.qr_code_area_tv).getVisibility());
    }
}
