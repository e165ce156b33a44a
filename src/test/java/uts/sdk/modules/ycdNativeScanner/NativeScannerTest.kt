/*
 * Tests openNativeScannerByJs with YCDScannerActivity on Robolectric, playing both host and
 * device. open makes a fixed host page current and records every callback in order. startScanner
 * builds the scanner page from the intent that open started and answers its camera permission.
 * barcode renders ZXing codes as PNGs. The tests cover a camera hit with the torch on, album
 * cancel, miss and hit, one page at a time, cancels by back and by destroy, refused permission,
 * and a missing host page. leavePage resets the shared bridge after each test.
 */
package uts.sdk.modules.ycdNativeScanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

import example.answerCameraRequest
import example.click
import example.nv21Frame
import example.pickFromAlbum

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class NativeScannerTest {
	@get:Rule
	val folder = TemporaryFolder()

	/**
	 * JUnit creates a new instance per test, so each test gets a fresh host page, and that page
	 * records the intents started from it.
	 */
	private val page = Robolectric.buildActivity(Activity::class.java).setup().get()

	@After
	fun leavePage() {
		UTSAndroid.uniActivity = null
		// The bridge outlives a test: a page left open in one must not refuse the next one's open.
		YCDScannerBridge.failure("", "")
	}

	/** The host's call; each callback's name and object land in calls. */
	private fun open(calls: MutableList<Pair<String, Any?>>) {
		UTSAndroid.uniActivity = page
		openNativeScannerByJs(OpenNativeScannerOptionsJSONObject().apply {
			success = UTSCallback { calls += "success" to it }
			fail = UTSCallback { calls += "fail" to it }
			complete = UTSCallback { calls += "complete" to it }
			onStateChange = UTSCallback { calls += "state" to it }
		})
	}

	/** The device: starts the page that open asked for, and answers its camera permission. */
	private fun startScanner(granted: Boolean = true): ActivityController<YCDScannerActivity> {
		// setup runs onCreate through onResume, so the page has already asked for permission or
		// opened the camera by the time it returns.
		val scanner = Robolectric.buildActivity(YCDScannerActivity::class.java, shadowOf(page).nextStartedActivity).setup()
		// Once granted, a later page asks no more.
		shadowOf(scanner.get()).lastRequestedPermission?.let { request ->
			assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
			// The permission request shows up as a started intent with this action; reading it
			// also consumes it, so the next startScanner gets the next scanner intent.
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).nextStartedActivity.action)
		}
		answerCameraRequest(scanner.get(), granted)
		return scanner
	}

	/** A PNG of the code, black on white; with no text, a plain black image. */
	private fun barcode(text: String = "", format: BarcodeFormat = BarcodeFormat.QR_CODE): File {
		// A new RGB image starts all black, which is the no-code image when text is empty.
		val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
		if (text.isNotEmpty()) {
			val matrix = MultiFormatWriter().encode(text, format, 240, 240)
			// Set matrix bits become black pixels and the rest white.
			for (x in 0 until 240) for (y in 0 until 240) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
		}
		return folder.newFile().also { ImageIO.write(image, "png", it) }
	}

	/**
	 * Absent fields print as empty strings, so "flash on  " means the reason and permission are
	 * both empty.
	 */
	private fun state(call: Pair<String, Any?>) = (call.second as NativeScannerState).let { "${it.event} ${it.result} ${it.reason} ${it.permission}" }

	@Test
	fun scansACodeFromACameraFrame() {
		val calls = mutableListOf<Pair<String, Any?>>()
		open(calls)
		val scanner = startScanner().get()
		click(scanner, "闪光灯")
		val camera = ReflectionHelpers.getField<Camera>(scanner, "camera")
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
		val size = camera.parameters.previewSize
		// A zeroed frame of width*height*3/2 bytes has no code; the page keeps scanning.
		shadowOf(camera).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2))
		assertFalse(scanner.isFinishing)
		shadowOf(camera).invokePreviewCallback(nv21Frame(barcode("YT1234567890", BarcodeFormat.QR_CODE), size.width, size.height))

		// The permission state comes first, then the torch state, then success and complete for
		// the frame with the code.
		assertEquals(listOf("state", "state", "success", "complete"), calls.map { it.first })
		assertEquals("permission granted  ${Manifest.permission.CAMERA}", state(calls[0]))
		assertEquals("flash on  ", state(calls[1]))
		val success = calls[2].second as NativeScannerSuccess
		assertEquals(listOf("openNativeScanner:ok", "YT1234567890", "YT1234567890", "QR_CODE", "camera"),
			listOf(success.errMsg, success.result, success.trackingNo, success.scanType, success.source))
		// complete receives the same object as success.
		assertSame(success, calls[3].second)
		assertTrue(scanner.isFinishing)
	}

	@Test
	fun readsTheAlbumAndStaysOpenWithoutACode() {
		val calls = mutableListOf<Pair<String, Any?>>()
		open(calls)
		val scanner = startScanner().get()
		// Three picks in turn: null gives a cancel, the black image gives NOT_FOUND, and the
		// CODE_128 image gives success; the page stays open through the first two.
		for (image in listOf(null, barcode(), barcode("SF1402938475", BarcodeFormat.CODE_128))) {
			assertFalse(scanner.isFinishing)
			assertEquals(Intent.ACTION_PICK, pickFromAlbum(scanner, image).action)
		}

		assertEquals(listOf("permission granted  ${Manifest.permission.CAMERA}", "album cancel  ", "album fail NOT_FOUND "), calls.take(3).map(::state))
		val success = calls[3].second as NativeScannerSuccess
		assertEquals(listOf("SF1402938475", "CODE_128", "album"), listOf(success.result, success.scanType, success.source))
		assertTrue(scanner.isFinishing)
	}

	@Test
	fun opensOnePageAtATimeAndCancelsOnBackOrDestroy() {
		val first = mutableListOf<Pair<String, Any?>>()
		open(first)
		val scanner = startScanner()
		val second = mutableListOf<Pair<String, Any?>>()
		open(second)
		// A second open while the first page has not reported fails at once and starts no page.
		assertEquals("CUSTOM_SCAN_RUNTIME_FAILED", (second[0].second as NativeScannerFail).code)
		assertNull(shadowOf(page).nextStartedActivity)

		scanner.get().onBackPressed()
		// drop(1) skips the permission state event.
		assertEquals(listOf("fail", "complete"), first.drop(1).map { it.first })
		assertEquals("CUSTOM_SCAN_CANCELLED", (first[1].second as NativeScannerFail).code)

		// The old page, once it has reported, leaves a newer page's callbacks alone when it is destroyed;
		// a page destroyed before it reported cancels, and the next open starts a page again.
		val third = mutableListOf<Pair<String, Any?>>()
		open(third)
		val newer = startScanner()
		// The old page has already reported, so destroying it calls nothing, and the newer page's
		// callbacks stay empty.
		scanner.pause().stop().destroy()
		assertTrue(third.isEmpty())
		// The newer page is destroyed before reporting, so onDestroy reports a cancel, which frees
		// the bridge for the next open.
		newer.pause().stop().destroy()
		assertEquals("CUSTOM_SCAN_CANCELLED", (third[0].second as NativeScannerFail).code)
		open(mutableListOf())
		assertTrue(shadowOf(page).nextStartedActivity.component!!.className.endsWith("YCDScannerActivity"))
	}

	@Test
	fun failsWithoutPermissionOrPage() {
		val calls = mutableListOf<Pair<String, Any?>>()
		open(calls)
		// A refused permission gives a state event, then fail and complete with the same object,
		// and the page finishes.
		val scanner = startScanner(granted = false).get()
		assertEquals("permission denied  ${Manifest.permission.CAMERA}", state(calls[0]))
		assertEquals("CUSTOM_SCAN_PERMISSION_DENIED", (calls[1].second as NativeScannerFail).code)
		assertSame(calls[1].second, calls[2].second)
		assertTrue(scanner.isFinishing)

		// With no host page, open fails as unavailable through fail and complete, and no
		// onStateChange callback is needed.
		UTSAndroid.uniActivity = null
		val noPage = mutableListOf<Pair<String, Any?>>()
		openNativeScannerByJs(OpenNativeScannerOptionsJSONObject().apply {
			fail = UTSCallback { noPage += "fail" to it }
			complete = UTSCallback { noPage += "complete" to it }
		})
		assertEquals("CUSTOM_SCAN_UNAVAILABLE", (noPage[0].second as NativeScannerFail).code)
		assertSame(noPage[0].second, noPage[1].second)
	}
}
