package com.google.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.activity.MainActivity;
import com.obroto.iliferobot.base.BackBaseActivity;

/**
 * Scans a shared robot's code to bind it.
 */
public class CaptureActivity extends BackBaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tv_title;

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void initView() {
        tv_title.setText(R.string.title_capture);
        if (!canUseCamera()) {
            // Nothing opens the camera here; onResume does that once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    /** The camera opens once it may: at once, or on return from the permission dialog. */
    @Override
    protected void onResume() {
        super.onResume();
        if (canUseCamera()) startScan();
    }

    private boolean canUseCamera() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Decodes the camera's preview frames until one holds a QR code, then binds the robot that
     * share code names.
     */
    void startScan() {
        CameraManager.get().startPreview(new CameraManager.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, int width, int height) {
                // Called for every preview frame; a frame without a code is skipped and scanning
                // goes on.
                String shareCode = decode(data, width, height);
                if (shareCode == null) return;
                // Stopped before binding so later frames cannot start a second bind for the same
                // code.
                CameraManager.get().stopPreview();
                bind(shareCode);
            }
        });
    }

    /**
     * The text of the QR code in a luminance frame, or null when the frame holds none.
     */
    static String decode(byte[] data, int width, int height) {
        // ReaderException also covers checksum and format errors, so a blurred or partial code
        // counts as no code.
        try {
            // Reads only the first width * height luminance bytes, the whole frame as the crop and
            // not mirrored; a shorter array throws IllegalArgumentException.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void bind(String shareCode) {
        AC.bindMgr().bindDeviceWithShareCode(shareCode, new PayloadCallback<ACUserDevice>() {
            @Override
            public void success(ACUserDevice device) {
                Toast.makeText(CaptureActivity.this, R.string.bind_suc_title, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(CaptureActivity.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to the existing MainActivity and closes the
                // screens above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                removeActivity();
            }

            @Override
            public void error(ACException e) {
                // A code that does not bind (expired, unknown): tell the user and scan on.
                Toast.makeText(CaptureActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                startScan();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops frames from reaching the callback of a destroyed activity.
        CameraManager.get().stopPreview();
        super.onDestroy();
    }
}
