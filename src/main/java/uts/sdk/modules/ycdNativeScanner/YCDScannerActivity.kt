/*
 * Runs a full-screen scan page that decodes barcodes with ZXing, either from camera preview frames
 * or from an image picked in the album. The camera opens in onResume when permission is already
 * granted, or in onRequestPermissionsResult once it is granted. Camera frames and album images
 * both go through decode, and a hit goes to finishWith. The reported flag lets finishWith report
 * only once, and it also stops the camera opening and frames decoding after that. onPause releases
 * the camera, so each resume opens it again, and onDestroy reports a cancel if nothing was
 * reported.
 */
package uts.sdk.modules.ycdNativeScanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

/**
 * 全屏扫码页：相机预览 + 闪光灯/相册/返回按钮。
 * 结果只通过 YCDScannerBridge 回传（success / failure / state），不使用 Activity result。
 */
@Suppress("DEPRECATION")
internal class YCDScannerActivity : Activity(), YCDScannerOverlayListener, SurfaceHolder.Callback, Camera.PreviewCallback {
	private lateinit var surfaceView: SurfaceView
	/**
	 * Set between surfaceCreated and surfaceDestroyed; openCamera uses it to decide whether it can
	 * attach the display at once or must leave that to surfaceCreated.
	 */
	private var surfaceReady = false
	private var camera: Camera? = null
	/**
	 * Captured when the camera opens and read by onPreviewFrame to interpret frame bytes; onPause
	 * does not clear it, but frames stop once the callback is detached.
	 */
	private var previewSize: Camera.Size? = null
	/**
	 * Mirrors the flash mode last set by onScannerFlash; onPause resets it because the released
	 * camera no longer holds that mode.
	 */
	private var torchOn = false
	// 本页自己的回调标记；不读 YCDScannerBridge.active，它可能已属于本页成功回调里打开的新扫码页。
	private var reported = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		surfaceView = SurfaceView(this)
		surfaceView.holder.addCallback(this)
		val buttons = LinearLayout(this)
		// Each pair binds a label to a method reference; width 0 with weight 1f splits the bottom
		// bar into three equal buttons.
		for ((word, click) in listOf("闪光灯" to ::onScannerFlash, "相册" to ::onScannerAlbum, "返回" to ::onScannerBack)) {
			val button = Button(this)
			button.text = word
			button.setOnClickListener { click() }
			buttons.addView(button, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
		}
		val root = FrameLayout(this)
		root.addView(surfaceView)
		root.addView(buttons, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
		setContentView(root)
		// The answer arrives in onRequestPermissionsResult; when permission is already held, no
		// request is made and onResume opens the camera instead.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
		}
	}

	override fun onResume() {
		super.onResume()
		// Both this call and onRequestPermissionsResult may reach openCamera; its camera != null
		// check keeps a second call from opening the camera again.
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera()
		}
	}

	override fun onPause() {
		super.onPause()
		// Detaches this page from preview frames before the camera is released; the next onResume
		// opens a fresh camera.
		camera?.setPreviewCallback(null)
		camera?.release()
		camera = null
		torchOn = false
	}

	override fun onDestroy() {
		// 回调前被销毁按取消处理，保证 YCDScannerBridge.active 被清除，下次 open 可用。
		if (!reported) {
			onScannerBack()
		}
		super.onDestroy()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		if (requestCode != REQUEST_CAMERA) {
			return
		}
		// An empty grantResults gives null from firstOrNull, which counts as denied.
		val granted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
		YCDScannerBridge.state("permission", result = if (granted) "granted" else "denied", permission = Manifest.permission.CAMERA)
		if (granted) {
			openCamera()
		} else {
			finishWith { YCDScannerBridge.failure("CUSTOM_SCAN_PERMISSION_DENIED", "未授予相机权限") }
		}
	}

	private fun openCamera() {
		// The reported check stops a page that has already reported, and is finishing, from
		// opening the camera again in a later onResume.
		if (camera != null || reported) {
			return
		}
		try {
			// Camera.open() returns null when there is no back-facing camera; throwing turns that
			// into the same CUSTOM_SCAN_UNAVAILABLE failure as any other open error.
			val opened = Camera.open() ?: throw IllegalStateException("no back-facing camera")
			camera = opened
			previewSize = opened.parameters.previewSize
			// Surface 尚未创建时先无画面预览，surfaceCreated 再补设画面。
			if (surfaceReady) {
				opened.setPreviewDisplay(surfaceView.holder)
			}
			opened.setPreviewCallback(this)
			opened.startPreview()
		} catch (error: Throwable) {
			finishWith { YCDScannerBridge.failure("CUSTOM_SCAN_UNAVAILABLE", "无法打开相机") }
		}
	}

	override fun surfaceCreated(holder: SurfaceHolder) {
		surfaceReady = true
		// Attaches the display to a camera opened before the surface existed; does nothing while
		// no camera is open.
		camera?.setPreviewDisplay(holder)
	}

	/**
	 * Size changes are ignored; frames are read at the preview size captured in openCamera.
	 */
	override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

	override fun surfaceDestroyed(holder: SurfaceHolder) {
		surfaceReady = false
	}

	override fun onPreviewFrame(data: ByteArray, camera: Camera) {
		// For a 640×480 preview, the luminance source reads bytes 0 to 307199 of the 460800-byte
		// frame as the whole image, unmirrored. Frames that arrive after a report are dropped.
		val size = previewSize
		if (size == null || reported) {
			return
		}
		// NV21 帧的前 width*height 字节就是亮度（Y）平面；没有码的帧继续扫描。
		val result = decode(PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)) ?: return
		finishWith { YCDScannerBridge.success(result.text, result.barcodeFormat.name, "camera") }
	}

	override fun onScannerFlash() {
		val camera = camera ?: return
		val parameters = camera.parameters
		// The flag flips before the new mode is written back through setParameters, and the state
		// event reports the flipped value.
		torchOn = !torchOn
		parameters.flashMode = if (torchOn) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
		camera.parameters = parameters
		YCDScannerBridge.state("flash", result = if (torchOn) "on" else "off")
	}

	override fun onScannerAlbum() {
		// The result comes back in onActivityResult under REQUEST_ALBUM; the picker in front
		// pauses this page, releasing the camera until onResume opens it again.
		startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM)
	}

	override fun onScannerBack() {
		finishWith { YCDScannerBridge.failure("CUSTOM_SCAN_CANCELLED", "用户取消扫码") }
	}

	/**
	 * System back takes the same cancel path as the back button.
	 */
	@Deprecated("Deprecated in Java")
	override fun onBackPressed() {
		onScannerBack()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode != REQUEST_ALBUM) {
			return
		}
		val uri = data?.data
		// A cancelled picker or a result without a URI only sends a state event, and the page
		// keeps scanning.
		if (resultCode != RESULT_OK || uri == null) {
			YCDScannerBridge.state("album", result = "cancel")
			return
		}
		// 相册图片没有码时页面保持打开。
		val result = decodeImage(uri)
		if (result == null) {
			YCDScannerBridge.state("album", result = "fail", reason = "NOT_FOUND")
			return
		}
		finishWith { YCDScannerBridge.success(result.text, result.barcodeFormat.name, "album") }
	}

	private fun decodeImage(uri: Uri): Result? {
		// A failure to open the stream or decode it gives null, as does decodeStream on bytes that
		// are not an image, and in each case decodeImage returns null.
		val bitmap = try {
			contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
		} catch (error: Exception) {
			null
		} ?: return null
		// getPixels fills one ARGB int per pixel, row by row with stride width; a 240×240 image
		// gives 57600 ints for RGBLuminanceSource to convert.
		val pixels = IntArray(bitmap.width * bitmap.height)
		bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
		return decode(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))
	}

	/**
	 * A fresh MultiFormatReader with no hints tries every format it supports; ReaderException
	 * becomes null, so callers treat it as no code, while other exceptions propagate.
	 */
	private fun decode(source: LuminanceSource): Result? = try {
		MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)))
	} catch (error: ReaderException) {
		null
	}

	// 只回调一次，然后以 open 相同的淡入淡出过渡关闭扫码页。
	private fun finishWith(report: () -> Unit) {
		// reported is set before report runs, so any call that re-enters this page during the
		// report finds it already set and returns.
		if (reported) {
			return
		}
		reported = true
		report()
		finish()
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
	}

	companion object {
		/**
		 * Request codes separating the permission answer from the album picker result.
		 */
		private const val REQUEST_CAMERA = 1
		private const val REQUEST_ALBUM = 2
	}
}
