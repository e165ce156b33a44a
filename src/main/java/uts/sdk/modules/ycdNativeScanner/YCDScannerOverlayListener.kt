/*
 * Declares the flash, album and back button callbacks for the scanner overlay.
 */
package uts.sdk.modules.ycdNativeScanner

/**
 *  统一全屏扫码页按钮
 */
internal interface YCDScannerOverlayListener {
    fun onScannerFlash();
    fun onScannerAlbum();
    fun onScannerBack();
}
