/*
 * Publishes three dynamic launcher shortcuts (scan, batch and my_numbers) and reads back which one
 * opened the activity. register builds each shortcut through buildShortcut and points it at the
 * component that resolveLaunchComponent finds. Each shortcut's intent carries the action twice: as
 * an extra and as the last segment of its URI. currentAction reads the extra first, then the URI
 * segment. Either value passes through normalizeAction, so callers only ever see one of the three
 * known actions or an empty string.
 */
package uts.sdk.modules.ycdAppShortcuts

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build

import java.util.Locale

object YCDAppShortcutsNative {
  private const val EXTRA_ACTION = "ycd_shortcut_action"
  private const val URI_PREFIX = "jalmezo://app-shortcut/"

  @JvmStatic
  fun register(activity: Activity): Boolean {
    // Shortcut APIs start at API 25 (N_MR1), so older devices get false.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
      return false
    }
    return try {
      val shortcutManager = activity.getSystemService(ShortcutManager::class.java) ?: return false
      val launchComponent = resolveLaunchComponent(activity) ?: return false
      val max = shortcutManager.maxShortcutCountPerActivity
      if (max <= 0) {
        return false
      }
      val shortcuts = listOf(
        buildShortcut(activity, launchComponent, "ycd_scan", "scan", "扫码查单", "扫描快递单号", R.drawable.ycd_shortcut_scan, 0),
        buildShortcut(activity, launchComponent, "ycd_batch", "batch", "批量查询", "批量查询快递", R.drawable.ycd_shortcut_batch, 1),
        buildShortcut(activity, launchComponent, "ycd_my_numbers", "my_numbers", "我的单号", "查看我的单号", R.drawable.ycd_shortcut_numbers, 2)
      )
      // Truncates the list to the launcher's per-activity limit, keeping the lowest ranks first:
      // with a max of 2, my_numbers (rank 2) is dropped. The boolean from setDynamicShortcuts
      // becomes the result.
      shortcutManager.setDynamicShortcuts(shortcuts.take(max))
    } catch (_: Throwable) {
      // Any exception from the system service or from building a shortcut yields false instead of
      // propagating.
      false
    }
  }

  @JvmStatic
  fun currentAction(activity: Activity): String {
    val fromExtra = activity.intent?.getStringExtra(EXTRA_ACTION)
    if (fromExtra != null) {
      return normalizeAction(fromExtra)
    }
    // Fall back to the last path segment of the shortcut URI
    val data = activity.intent?.data
    return normalizeAction(data?.lastPathSegment ?: "")
  }

  private fun buildShortcut(
    activity: Activity,
    launchComponent: ComponentName,
    id: String,
    action: String,
    shortLabel: String,
    longLabel: String,
    iconRes: Int,
    rank: Int
  ): ShortcutInfo {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(URI_PREFIX + action)).apply {
      component = launchComponent
      putExtra(EXTRA_ACTION, action)
      // With CLEAR_TOP plus SINGLE_TOP, a running instance of the target at the top of the task
      // receives the intent rather than a new instance being stacked.
      addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
    return ShortcutInfo.Builder(activity, id)
      .setShortLabel(shortLabel)
      .setLongLabel(longLabel)
      .setIcon(Icon.createWithResource(activity, iconRes))
      .setIntent(intent)
      .setRank(rank)
      .build()
  }

  private fun resolveLaunchComponent(activity: Activity): ComponentName? {
    val launchIntent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
    // Prefers the package's launcher entry point and falls back to the calling activity's own
    // component when there is no launch intent.
    return launchIntent?.component ?: activity.componentName
  }

  private fun normalizeAction(value: String): String {
    // Trims and case-folds the input, so " My-Numbers " maps to my_numbers. Anything unrecognised,
    // including the empty fallback, becomes an empty string.
    return when (value.trim().lowercase(Locale.ROOT)) {
      "scan" -> "scan"
      "batch" -> "batch"
      "my_numbers", "my-numbers" -> "my_numbers"
      else -> ""
    }
  }
}
