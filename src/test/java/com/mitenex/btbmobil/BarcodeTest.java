/*
 * Checks the barcode flow from a server page that has the barcode reader on. The page's button
 * starts the scanner for a result, a synthetic QR preview frame is fed to the scanner's camera,
 * and the decoded text returns as a result that the page turns into JavaScript. A second test
 * drives the scanner's menu for flash and camera choice and checks that the camera choice outlives
 * the screen. The camera setup in @Before must come first, since the scanner opens a camera as
 * soon as it starts.
 */
package com.mitenex.btbmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mitenex.btbmobil.Activities.BarcodeActivity;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The barcode button, the scanner and the code put into the page. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
    @Rule
    public final ExternalResource listServer = App.listServer();

    @Before
    public void frontAndBackCamera() {
        // Camera id 0 is the back camera and id 1 the front one; the tests check these ids to tell
        // which camera the scanner opened.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    private static ZXingScannerView scannerView(Activity scanner) {
        // Assumes the scanner set a ZXingScannerView as its content view, so it is the first child
        // of the content frame.
        return (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The scanner's camera, once the scanner has opened it. */
    private static Camera camera(Activity scanner) throws InterruptedException {
        ZXingScannerView view = scannerView(scanner);
        // The camera is opened asynchronously, so the private field mCamera is polled until it is
        // set before it is read.
        App.waitFor(() -> ReflectionHelpers.getField(view, "mCamera") != null);
        return ReflectionHelpers.getField(view, "mCamera");
    }

    @Test
    public void scannedCodeGoesIntoThePage() throws Exception {
        Activity web = WebViewTest.openFromHome(1);
        // Position 1 is Depo, saved with barcode reader 1, so the button is shown.
        assertTrue(web.findViewById(R.id.barcodeButton).isShown());
        web.findViewById(R.id.barcodeButton).performClick();
        // The scanner is started for a result, so the request intent is kept to hand the result
        // back later.
        ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(BarcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        Activity scanner = App.start(scan.intent).get();

        Camera camera = camera(scanner);
        // The back camera, id 0, is opened first when no camera choice is stored.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Robolectric's preview surface never gets ready: do what its callback would.
        ((CameraPreview) ReflectionHelpers.getField(scannerView(scanner), "mPreview")).showCameraPreview();
        App.idle();
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("STK-0042", size.width, size.height));
        // Decoding ends the scanner screen, so finishing signals that the result has been set.
        App.waitFor(scanner::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("STK-0042", result.getStringExtra("code"));
        // Delivering the result makes the page screen load a JavaScript URL that writes the code
        // into the codesonuc field and fires its onchange handler.
        shadowOf(web).receiveResult(scan.intent, Activity.RESULT_OK, result);
        assertEquals("javascript: {document.getElementById('codesonuc').value = \"STK-0042\";"
                        + " document.getElementById('codesonuc').onchange(); };",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void menuTogglesFlashAndSwitchesCamera() throws Exception {
        Activity web = WebViewTest.openFromHome(1);
        web.findViewById(R.id.barcodeButton).performClick();
        Intent scan = shadowOf(web).getNextStartedActivityForResult().intent;
        Activity scanner = App.start(scan).get();
        Camera back = camera(scanner);
        Camera.Parameters parameters = back.getParameters();
        // The back camera is made to list torch among its flash modes before the menu is used; the
        // flash item is then expected to set torch.
        shadowOf(parameters).setSupportedFlashModes("off", "torch");
        back.setParameters(parameters);
        Menu menu = shadowOf(scanner).getOptionsMenu();
        MenuItem flash = menu.findItem(R.id.barcode_menu_flash);
        MenuItem switchCamera = menu.findItem(R.id.barcode_menu_camera);
        assertEquals(scanner.getString(R.string.camera_front), switchCamera.getTitle());

        scanner.onOptionsItemSelected(flash);
        assertEquals(scanner.getString(R.string.flash_on), flash.getTitle());
        assertEquals("torch", back.getParameters().getFlashMode());
        scanner.onOptionsItemSelected(flash);
        assertEquals(scanner.getString(R.string.flash_off), flash.getTitle());

        // Switching to the front camera shows the barcode_front_only_qr toast, flips the title to
        // offer the back camera, and reopens camera 1 asynchronously.
        scanner.onOptionsItemSelected(switchCamera);
        assertEquals(scanner.getString(R.string.barcode_front_only_qr), ShadowToast.getTextOfLatestToast());
        assertEquals(scanner.getString(R.string.camera_back), switchCamera.getTitle());
        App.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1);
        // On the front camera the flash request is refused with a toast and the title stays off.
        scanner.onOptionsItemSelected(flash);
        assertEquals(scanner.getString(R.string.barcode_front_no_flash), ShadowToast.getTextOfLatestToast());
        assertEquals(scanner.getString(R.string.flash_off), flash.getTitle());
        scanner.onOptionsItemSelected(menu.findItem(R.id.barcode_menu_go_back));
        assertTrue(scanner.isFinishing());

        // A new scanner from the same intent opens camera 1, so the choice is kept beyond the
        // finished screen.
        Activity again = App.start(scan).get();
        camera(again);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        MenuItem switchBack = shadowOf(again).getOptionsMenu().findItem(R.id.barcode_menu_camera);
        again.onOptionsItemSelected(switchBack);
        // Switching back stores 0 under barcodeCamera in btbPrefs; the default -1 makes a missing
        // key fail the check.
        assertEquals(0, again.getSharedPreferences("btbPrefs", 0).getInt("barcodeCamera", -1));
        App.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 0);
    }

    /** A camera preview frame (NV21) with a QR code of {@code text} in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 holds a luma plane of width*height bytes followed by interleaved chroma at half
        // resolution, width*height/2 bytes, hence 3/2. Every byte starts at 255, a white picture,
        // and only luma bytes of dark modules are set to 0.
        byte[] data = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(data, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        // The 160x160 code is centred; for a 640x480 preview left is 240 and top is 160, so module
        // (0,0) lands at byte 160*640+240 = 102640. The preview must be at least 160 on each side.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) data[(top + y) * width + left + x] = 0;
            }
        }
        return data;
    }
}
