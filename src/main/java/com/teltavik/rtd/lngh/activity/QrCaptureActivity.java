/*
 * Runs a full-screen barcode scan with a torch toggle and a back button. The ZXing CaptureManager
 * does the scanning and is handed each of the activity's lifecycle calls (resume, pause, destroy
 * and saved state), so the camera follows the activity. The torch button asks the barcode view to
 * switch the torch. The view's callbacks then update torchOn and the button image, keeping the two
 * in step.
 */
package com.teltavik.rtd.lngh.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.teltavik.rtd.lngh.R;

public class QrCaptureActivity extends AppCompatActivity implements DecoratedBarcodeView.TorchListener {

    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeView;
    private Button lightButton;
    private Button backButton;

    /**
     * Set only in onTorchOn and onTorchOff, so it follows the torch state the view reports, not
     * button presses.
     */
    private boolean torchOn = false;

    /**
     * 设备是否有闪光灯
     */
    private boolean hasFlashlight() {
        return getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_capture);

        lightButton = findViewById(R.id.btn_light_switch);
        backButton = findViewById(R.id.btn_scan_back);
        // Without a camera flash, the torch button is removed from the layout.
        if (!hasFlashlight()){
            lightButton.setVisibility(View.GONE);
        }

        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        // Registered before scanning starts, so the first torch change already updates the button.
        barcodeView.setTorchListener(this);
        captureManager = new CaptureManager(this, barcodeView);
        // Scan settings come from the launching intent and any saved state; decode then starts a
        // single scan.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();

        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFlashlight(v);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view sees each key first; only keys it does not consume reach the default
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onTorchOff() {
        lightButton.setBackgroundResource(R.mipmap.btn_scan_close);
        torchOn = false;
    }

    @Override
    public void onTorchOn() {
        lightButton.setBackgroundResource(R.mipmap.btn_scan_open);
        torchOn = true;
    }

    /**
     * 手电筒切换
     */
    public void switchFlashlight(View view) {
        // Only requests the change; torchOn and the button image update later, when the view calls
        // onTorchOn or onTorchOff.
        if (torchOn) {
            barcodeView.setTorchOff();
        } else {
            barcodeView.setTorchOn();
        }
    }
}
