/*
 * Checks the promotion screen. With a login it shows three counts of 0 and a QR code for the
 * invite link carrying the user's uid, and its share panel lists five targets. Logged out, each
 * count shows the not-logged-in text and the link has no uid. The QR code is read back by decoding
 * the ImageView's bitmap with ZXing, so the test compares the encoded text rather than the image.
 */
package net.taltaria.ks.activity;

import static net.taltaria.server.Screens.chooseLottery;
import static net.taltaria.server.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

import net.taltaria.ks.R;
import net.taltaria.server.ServerRule;
import net.taltaria.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class PromotionActivityTest {

    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Waits until the image holds a bitmap, copies its pixels, and binarizes them for ZXing's
     * MultiFormatReader. It decodes first with TRY_HARDER. Only if no code is found does it add
     * PURE_BARCODE, which treats the image as a bare code, and try again. A second
     * NotFoundException fails the test.
     */
    private static String qrcode(Activity promotion) throws Exception {
        ImageView image = promotion.findViewById(R.id.iv_qrcode);
        ServerRule.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One int per pixel, filled in row order because getPixels is given the width as the
        // stride.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(binary, hints).getText();
        } catch (NotFoundException e) {
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            return new MultiFormatReader().decode(binary, hints).getText();
        }
    }

    @Test
    public void showsTheUsersCountsTheInviteQrCodeAndSharesIt() throws Exception {
        chooseLottery("jlk3");
        Store.User user = rule.login("promoter", "abc12345");
        Activity promotion = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        ServerRule.settle();
        assertEquals("0", text(promotion, R.id.tv_share_times));
        assertEquals("0", text(promotion, R.id.tv_service_times));
        assertEquals("0", text(promotion, R.id.tv_reminder_times));
        // The uid appended as a query parameter ties the invite link to this login.
        assertEquals("https://service.lottery.example/k3/other/promotion.html?uid=" + user.uid, qrcode(promotion));

        promotion.findViewById(R.id.iv_more).performClick();
        AlertDialog share = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(share);
        assertEquals(5, share.getListView().getAdapter().getCount());
        // Picking the first target must fail with a toast, because the WeChat share service is not
        // available here.
        shadowOf(share).clickOnItem(0);
        assertEquals("分享失败：微信分享服务不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutShowsNoCountsAndTheBareLink() throws Exception {
        // Without a login the counts show the not-logged-in text at once, with no server wait.
        Activity promotion = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        assertEquals("未登录", text(promotion, R.id.tv_share_times));
        assertEquals("未登录", text(promotion, R.id.tv_service_times));
        assertEquals("未登录", text(promotion, R.id.tv_reminder_times));
        assertEquals("https://service.lottery.example/k3/other/promotion.html", qrcode(promotion));
    }
}
