package net.taltaria.lottery.widget.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.taltaria.common.R;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

/**
 * Scans a QR code with the camera and returns its text as extra "result" (RESULT_OK). Until a
 * frame with a code arrives it waits; a camera that cannot open ends the screen with RESULT_CANCELED.
 */
public class ScanActivity extends Activity implements QRCodeView.Delegate {

	private ZXingView zxingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		zxingView = (ZXingView) findViewById(R.id.zxingview);
		zxingView.setDelegate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		zxingView.startCamera();
		zxingView.startSpotAndShowRect();
	}

	@Override
	protected void onStop() {
		zxingView.stopCamera();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		zxingView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onScanQRCodeSuccess(String result) {
		Intent data = new Intent();
		data.putExtra("result", result);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onScanQRCodeOpenCameraError() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
