/*
 * Robolectric tests that drive the about screen, the function introduction list and its details,
 * the recommend screen's QR code and share sheet, and two bridge calls a web page makes through
 * JsApi: recording an evidence video and starting face liveness. The tests share static state:
 * WebActivity.url holds the address a screen opens, and WhawkApplication.userInfoSave holds the
 * site, service and face-image data. Page stands in for the waiting JavaScript side and keeps the
 * single string the app completes the call with. page() must set the static url before it builds
 * the WebActivity that JsApi is given.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.jzrealestateregistrationapp.AppRun;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.CompletionHandler;
import com.selrovex.jzrealestateregistrationapp.utils.h5.JsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.nio.file.Files;

/** About, introduction, recommendation, evidence video and liveness, as the mine tab and the pages start them. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest extends AppRun {

    /** A page's pending bridge call: what the app answers it. */
    static class Page implements CompletionHandler<String> {
        /**
         * Stays null until complete is called, so a test that expects "" can tell an empty answer
         * from no answer at all.
         */
        String answer;

        @Override public void complete(String value) {
            answer = value;
        }
    }

    /**
     * WebActivity.url is static and keeps its value between tests, so it is set before the
     * activity is built to give the page a known address.
     */
    private WebActivity page() throws InterruptedException {
        WebActivity.url = "http://realestate.example/WeChat/Biz/Evidence";
        return Robolectric.buildActivity(WebActivity.class).setup().get();
    }

    @Test public void aboutShowsVersionUpdateAgreementAndIntroduction() throws Exception {
        // Put before the about screen is built, so the version answer already reports 1.0.1
        // against the installed 1.0.0, and the update row and the "V1.0.1" target can appear.
        server.versionInfo().put("Version", "1.0.1");
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("当前版本V1.0.0", text(about.getWindow().getDecorView(), R.id.currentVersion));
        // The update row shows only after the version answer has been handled, so the target text
        // is read only after the condition handed to waitFor holds.
        waitFor(() -> about.findViewById(R.id.go_update).isShown());
        assertEquals("可更新至V1.0.1", text(about.getWindow().getDecorView(), R.id.targetVersion));

        about.findViewById(R.id.accountAgreement).performClick();
        nextIntent(WebActivity.class);
        // Only the end of the address is checked: the notice link carries the current site code
        // from userInfoSave followed by the fixed ct value, so a site code of "S1" gives
        // "...NoticeContent?sc=S1&ct=103121".
        assertTrue(WebActivity.url, WebActivity.url.endsWith("/WeChat/Public/NoticeContent?sc=" + WhawkApplication.userInfoSave.currentSiteCode + "&ct=103121"));

        // lastClickTime is zeroed before each further click on the same screen, so this click is
        // not measured against the time of the one before it.
        about.lastClickTime = 0;
        about.findViewById(R.id.go_functionIntroduction).performClick();
        FunctionIntroductionActivity list = next(FunctionIntroductionActivity.class);
        // The expected text lists each entry's version and date, with the newest first.
        assertTrue(texts(list.getWindow().getDecorView()), texts(list.getWindow().getDecorView()).contains("V1.0.0 | 2020-09-26 | V0.9.0 | 2020-06-01"));
        // Tapping the V0.9.0 row opens the details for that version; the details start with the
        // version and then list its features.
        tap(list.getWindow().getDecorView(), "V0.9.0").performClick();
        FunctionIntroductionDetailsActivity details = next(FunctionIntroductionDetailsActivity.class);
        String shown = texts(details.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("V0.9.0 | ") && shown.contains("不动产登记业务办理、进度查询 | 证书查询、公告查询 | 短信验证码登录"));
    }

    @Test public void recommendShowsTheShareLinkAsQrCodeAndShares() throws Exception {
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        ImageView qr = (ImageView) recommend.findViewById(R.id.qrCode);
        waitFor(qr::isShown);
        // The QR bitmap is read back as ARGB pixels, width times height ints, and ZXing decodes it
        // to the link it encodes.
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String link = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("http://" + WhawkApplication.userInfoSave.serviceUrl.split("/")[2] + "/API/Upload/APP/jzrealestateregistrationapp.apk", link);

        recommend.findViewById(R.id.share_container).performClick();
        // The share sheet is the latest dialog shown, and its weixin option must be visible.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(sheet.findViewById(R.id.weixin).isShown());
    }

    @Test public void aPageRecordsAnEvidenceVideoAndItIsUploaded() throws Exception {
        grantStartPermissions();
        // A front-facing camera is registered at id 0 so the recording screen has one to find.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Page page = new Page();
        // The JSON gives the minimum time, the maximum time, the text shown on the recording
        // screen and the order id the upload carries.
        new JsApi(page(), null).takeVideo("{\"videoMinTime\":\"1\",\"videoTime\":\"10\",\"videoDes\":\"本人自愿办理登记\",\"onlyOrderId\":\"A100\"}", page);
        RecordVideoActivity record = next(RecordVideoActivity.class);
        assertEquals("本人自愿办理登记", text(record.getWindow().getDecorView(), R.id.videoDes));
        // Each callback registered on the fake holder is handed surfaceCreated by hand, so the
        // screen gets the surface before recording starts.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) record.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);

        record.findViewById(R.id.ll_start).performClick();
        // the camera's encoder writes the clip; here its bytes stand in for it
        Files.write(new File(Constants.SDCARD_VIDEO_PATH + "verify.mp4").toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The complete button shows only once recording has gone far enough, so the test waits for
        // it before clicking.
        waitFor(() -> record.findViewById(R.id.completeRecord).isShown());
        record.lastClickTime = 0;
        record.findViewById(R.id.completeRecord).performClick();
        assertTrue(record.findViewById(R.id.submit).isShown());
        record.lastClickTime = 0;
        // Submitting uploads the clip: the page is answered "ok", the screen finishes, and a
        // success toast follows.
        record.findViewById(R.id.submit).performClick();
        waitFor(() -> "ok".equals(page.answer));
        assertTrue(record.isFinishing());
        waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test public void livenessAnswersThePageWithNothingWhenTheLicenceIsRefused() throws Exception {
        Page page = new Page();
        // No face licence is set up here, so the liveness screen reports the authorization as
        // invalid.
        new JsApi(page(), null).getCertificationImage(null, page);
        FaceLivenessDetectImplActivity face = next(FaceLivenessDetectImplActivity.class);
        assertTrue(texts(face.getWindow().getDecorView()).contains("人脸识别授权无效"));
        face.findViewById(R.id.close).performClick();
        assertEquals("", page.answer);
        assertTrue(face.isFinishing());
        // Passes when bestImage is null or empty, so no face image is left behind after closing.
        assertFalse(WhawkApplication.userInfoSave.bestImage != null && !WhawkApplication.userInfoSave.bestImage.isEmpty());
    }

    @Test public void faceCaptureTimingOutAnswersThePageWithNothing() throws Exception {
        Page page = new Page();
        new JsApi(page(), null).getCertificationImage(null, page);
        FaceLivenessDetectImplActivity face = next(FaceLivenessDetectImplActivity.class);
        // The detector's completion is called directly with the timeout status and an empty image
        // map, as if capture had run out of time.
        face.onDetectCompletion(FaceStatusEnum.Error_DetectTimeout, "", new HashMap<String, String>());
        assertEquals("人脸图像采集超时", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_content));
        // Confirming the timeout dialog answers the page with an empty string and finishes the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals("", page.answer);
        assertTrue(face.isFinishing());
    }
}
