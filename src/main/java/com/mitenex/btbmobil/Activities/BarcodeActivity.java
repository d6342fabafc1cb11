/*
 * Scans a barcode with the camera and returns its text to the caller as the "code" extra with
 * RESULT_OK. The camera to use is stored as an index under "barcodeCamera" in the "btbPrefs"
 * preferences: onCreate records the front and back camera indices and defaults the choice to the
 * back camera, and onResume starts the scanner with the stored index. The options menu switches
 * the flash and the camera, and onPause stops the camera so that it is released whenever the
 * activity leaves the foreground.
 */
package com.mitenex.btbmobil.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.mitenex.btbmobil.R;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    /**
     * Flash state as the menu shows it; it only changes when the back camera is active, because
     * the front camera has no flash.
     */
    private boolean mFlash;
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("btbPrefs", Context.MODE_PRIVATE).edit();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Each camera is checked in turn, so if several cameras face the same way, the last index
        // found is the one stored.
        for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++) {
            Camera.getCameraInfo(camNo, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                editor.putInt("frontCameraNo", camNo); editor.commit();
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                editor.putInt("backCameraNo", camNo); editor.commit();
            }
        }

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("btbPrefs", Context.MODE_PRIVATE);
        // This is read before the default below is written, so on a first run the logged value is
        // the fallback 0, not the back camera index.
        int barcodeCamera = prefs.getInt("barcodeCamera", 0);
        int frontCameraNo = prefs.getInt("frontCameraNo", 0);
        // With no back camera reported, the fallback 0 is used.
        int backCameraNo = prefs.getInt("backCameraNo", 0);

        // The back camera becomes the default only once; a choice made from the menu is kept on
        // later launches.
        if (!prefs.contains("barcodeCamera")) {
            editor.putInt("barcodeCamera", backCameraNo);
            editor.commit();
        }


        Log.i("barcodeCamera", String.valueOf(barcodeCamera));
        Log.i("ön kamera", String.valueOf(frontCameraNo));
        Log.i("arka kamera", String.valueOf(backCameraNo));

        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    public void onResume() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("btbPrefs", Context.MODE_PRIVATE);
        int barcodeCamera = prefs.getInt("barcodeCamera", 0);
        super.onResume();
        // Registered before the camera starts, so that decoded results reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(barcodeCamera);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem;
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("btbPrefs", Context.MODE_PRIVATE);

        menuItem = menu.add(0, R.id.barcode_menu_go_back, 0, R.string.go_back); MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (mFlash) {
            menuItem = menu.add(0, R.id.barcode_menu_flash, 0, R.string.flash_on); MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menuItem = menu.add(0, R.id.barcode_menu_flash, 0, R.string.flash_off); MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // The title offers the camera that is not in use: while the back camera scans, the item
        // offers the front one.
        if (prefs.getInt("barcodeCamera", 0) == prefs.getInt("backCameraNo", 0)) {
            menuItem = menu.add(0, R.id.barcode_menu_camera, 0, R.string.camera_front); MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else { menuItem = menu.add(0, R.id.barcode_menu_camera, 0, R.string.camera_back); MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS); }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("btbPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("btbPrefs", Context.MODE_PRIVATE).edit();

        int barcodeCamera = prefs.getInt("barcodeCamera", 0);
        int frontCameraNo = prefs.getInt("frontCameraNo", 0);
        int backCameraNo = prefs.getInt("backCameraNo", 0);

        switch (item.getItemId()) {
            case R.id.barcode_menu_flash:
                // The front camera has no flash, so only a toast is shown and the scanner flash and
                // mFlash are left unchanged.
                if (barcodeCamera == frontCameraNo) { Toast.makeText(this, getString(R.string.barcode_front_no_flash), Toast.LENGTH_SHORT).show(); }
                else {
                    mFlash = !mFlash;
                    if (mFlash) { item.setTitle(R.string.flash_on); }
                    else { item.setTitle(R.string.flash_off); }
                    mScannerView.setFlash(mFlash);
                }
                return true;

            case R.id.barcode_menu_go_back:
                finish();
                return super.onOptionsItemSelected(item);

            case R.id.barcode_menu_camera:
                // Switches to the other camera. The title is set to the camera that the next tap
                // would choose, the choice is saved for onResume, and the camera is stopped before
                // the new one is started.
                if (barcodeCamera == frontCameraNo) {
                    item.setTitle(R.string.camera_front); editor.putInt("barcodeCamera", backCameraNo); editor.commit();
                    mScannerView.stopCamera(); mScannerView.startCamera(backCameraNo);
                } else {
                    item.setTitle(R.string.camera_back); editor.putInt("barcodeCamera", frontCameraNo); editor.commit();
                    mScannerView.stopCamera(); mScannerView.startCamera(frontCameraNo);
                    Toast.makeText(this, getString(R.string.barcode_front_only_qr), Toast.LENGTH_SHORT).show();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Toast.makeText(this, getString(R.string.barcode_scanned), Toast.LENGTH_SHORT).show();
        Intent returnIntent = new Intent();
        // The decoded text goes back to the caller; finish() then closes the scanner after a
        // single scan.
        returnIntent.putExtra("code", rawResult.getText());
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }
}
