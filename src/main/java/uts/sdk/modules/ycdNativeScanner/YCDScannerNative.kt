/*
 * Launches the scanner screen from a caller's Activity. On the UI thread, open refuses a second
 * launch while YCDScannerBridge is active, and otherwise binds the callbacks and then starts
 * YCDScannerActivity with a fade transition. The three-argument overload forwards with no state
 * listener.
 */
package uts.sdk.modules.ycdNativeScanner

import android.app.Activity
import android.content.Intent

// 原生扫码启动入口，是连接前端和Android原生界面的入口
object YCDScannerNative {

    @JvmStatic
    fun open(
        activity: Activity,
        onSuccess: (result: String, format: String, source: String) -> Unit,
        onFailure: (code: String, message: String) -> Unit
    ) {
        open(activity, onSuccess, onFailure, null);
    }

    @JvmStatic
    fun open(
        activity: Activity,
        onSuccess: (result: String, format: String, source: String) -> Unit,
        onFailure: (code: String, message: String) -> Unit,
        onState: ((event: String, result: String, action: String, reason: String, permission: String) -> Unit)?
    ) {
        // 核心执行流程说明：
        // 1. 用 runOnUiThread 把入口逻辑放到 Android 主线程。
        // 2. 已有 active 扫码页时直接失败返回，防止重复 startActivity 叠出多个扫码页。
        // 3. 先写 YCDScannerBridge，再启动扫码页。
        // 4. startActivity 本身不 finish 当前页面。
        // 5. fade 过渡只影响页面动画。
        activity.runOnUiThread {
            // 防护：避免重复调用导致多个扫描页面同时存在。
			if (YCDScannerBridge.active) {
				// This rejection calls onFailure directly without touching the bridge, so the
				// callbacks of the scan already in progress stay bound.
				onFailure("CUSTOM_SCAN_RUNTIME_FAILED", "原生扫码页已经打开");
				return@runOnUiThread;
			}
			// 扫码成功或失败时都会走统一回调，前端不需要自己处理Activity返回结果。
			YCDScannerBridge.bind(onSuccess, onFailure, onState);
			// 以淡入淡出过渡启动扫码页，启动失败时走失败回调
			try {
				activity.startActivity(Intent(activity, YCDScannerActivity::class.java));
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} catch (error: Throwable) {
				// failure clears the binding just made, so active resets and the error reaches the
				// onFailure passed in.
				YCDScannerBridge.failure("CUSTOM_SCAN_UNAVAILABLE", "无法打开原生扫码页");
			}
        }
    }
}
