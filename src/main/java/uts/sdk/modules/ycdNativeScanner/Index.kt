/*
 * Plugin entry points: both availability checks return true unconditionally, and openNativeScanner
 * takes the current uni Activity and passes three lambdas to YCDScannerNative.open. Those lambdas
 * turn the raw strings into NativeScannerSuccess, NativeScannerFail or NativeScannerState objects
 * for the caller's callbacks. The JS variant wraps its UTSCallback fields in an
 * OpenNativeScannerOptions and forwards them.
 */
package uts.sdk.modules.ycdNativeScanner

import io.dcloud.uts.UTSAndroid

fun isNativeScannerAvailable(): Boolean {
	return true
}
fun isNativeScannerAvailableByJs(): Boolean {
	return isNativeScannerAvailable()
}
fun openNativeScanner(options: OpenNativeScannerOptions) {
	// 核心执行流程说明：
	// 1. 读取当前原生页面 Activity；如果插件运行环境没有 Activity，直接返回统一异常语义。
	// 2. Activity 可用时只调用 open；startActivity 和 runOnUiThread 都由 YCDScannerNative 内部统一处理。
	// 3. 成功和异常都通过 uniapp 回调返回。
	val activity = UTSAndroid.getUniActivity();
	if (activity == null) {
		val error = NativeScannerFail("无法获取当前原生页面", "CUSTOM_SCAN_UNAVAILABLE");
		options.fail?.invoke(error);
		// complete gets the same object that fail got, so complete fires on every final outcome,
		// including this early return.
		options.complete?.invoke(error);
		// 无 Activity 场景不触发状态回调。
		return;
	}
	// 通过桥接类启动 YCDScannerActivity。
	YCDScannerNative.open(activity, { value: String, format: String, source: String ->
		val payload = NativeScannerSuccess("openNativeScanner:ok", value, value, format, if (source == "album") "album" else "camera");
		options.success?.invoke(payload);
		options.complete?.invoke(payload);
	}, { code: String, message: String ->
		val error = NativeScannerFail(message, code);
		options.fail?.invoke(error);
		options.complete?.invoke(error);
	}, { event: String, result: String, action: String, reason: String, permission: String ->
		if (options.onStateChange == null) {
			// 保护：调用方未监听中间态时跳过构造事件对象。
			return@open;
		}
		val payload = NativeScannerState(event, result, action, reason, permission);
		options.onStateChange?.invoke(payload);
	})
}
fun openNativeScannerByJs(options: OpenNativeScannerOptionsJSONObject) {
	openNativeScanner(OpenNativeScannerOptions(
		success = { result ->
			options.success?.invoke(result);
		},
		fail = { error ->
			options.fail?.invoke(error);
		},
		complete = { result ->
			options.complete?.invoke(result);
		},
		onStateChange = { state ->
			options.onStateChange?.invoke(state);
		},
	));
}
