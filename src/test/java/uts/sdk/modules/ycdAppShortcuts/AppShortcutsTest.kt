/*
 * Tests the app-shortcut plug-in on Robolectric pages. Registration fails without a host page,
 * then publishes three dynamic shortcuts with fixed ids, labels, ranks, icons, actions and URIs,
 * capped by the launcher maximum. Reading the action looks at the page that was opened last: the
 * extra comes first, then the URI's last segment, normalised and limited to known actions. page()
 * makes each new page the host page, and leavePage clears it.
 */
package uts.sdk.modules.ycdAppShortcuts

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.Uri

import io.dcloud.uts.UTSAndroid

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import uts.sdk.modules.ycdLocalOcr.isLocalOcrAvailableByJs
import uts.sdk.modules.ycdNativeScanner.isNativeScannerAvailableByJs

@RunWith(RobolectricTestRunner::class)
class AppShortcutsTest {
  @After
  fun leavePage() {
    // Clears the host page so the next test starts without one, which the first assertions in two
    // tests rely on.
    UTSAndroid.uniActivity = null
  }

  private fun page(intent: Intent? = null): Activity =
    Robolectric.buildActivity(Activity::class.java, intent).setup().get().also { UTSAndroid.uniActivity = it }

  @Test
  fun registersTheShortcutsUpToTheLauncherMaximum() {
    // With no host page set, registration returns false.
    assertFalse(registerAppShortcutsByJs())
    val activity = page()
    val manager = activity.getSystemService(ShortcutManager::class.java)!!
    assertTrue(registerAppShortcutsByJs())
    val shortcuts = manager.dynamicShortcuts.sortedBy { it.rank }
    assertEquals(listOf("ycd_scan", "ycd_batch", "ycd_my_numbers"), shortcuts.map { it.id })
    assertEquals(listOf("扫码查单", "批量查询", "我的单号"), shortcuts.map { it.shortLabel })
    assertEquals(listOf(0, 1, 2), shortcuts.map { it.rank })
    val icons = listOf(R.drawable.ycd_shortcut_scan, R.drawable.ycd_shortcut_batch, R.drawable.ycd_shortcut_numbers)
    assertEquals(icons, shortcuts.map { it.icon!!.resId })
    icons.forEach { assertNotNull(activity.getDrawable(it)) }
    assertEquals(listOf("scan", "batch", "my_numbers"), shortcuts.map { it.intent!!.getStringExtra("ycd_shortcut_action") })
    assertEquals("jalmezo://app-shortcut/my_numbers", shortcuts[2].intent!!.dataString)

    // With a maximum of two, only ranks 0 and 1 stay, and registration still reports true.
    shadowOf(manager).setMaxShortcutCountPerActivity(2)
    assertTrue(registerAppShortcutsByJs())
    assertEquals(setOf("ycd_scan", "ycd_batch"), manager.dynamicShortcuts.map { it.id }.toSet())
  }

  @Test
  fun readsTheShortcutThatOpenedThePage() {
    // With no host page, the action is an empty string.
    assertEquals("", getCurrentAppShortcutActionByJs())
    page()
    registerAppShortcutsByJs()
    val shortcuts = UTSAndroid.uniActivity!!.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts
    for (shortcut in shortcuts) {
      // Each shortcut's intent launches a new page, which becomes the host page the action is read
      // from.
      page(shortcut.intent)
      assertEquals(shortcut.intent!!.getStringExtra("ycd_shortcut_action"), getCurrentAppShortcutActionByJs())
    }
    assertTrue(isNativeScannerAvailableByJs() && isLocalOcrAvailableByJs())
  }

  @Test
  fun takesTheExtraFirstThenTheLastUriSegment() {
    val uri = Uri.parse("jalmezo://app-shortcut/batch")
    page(Intent(Intent.ACTION_VIEW, uri))
    assertEquals("batch", getCurrentAppShortcutActionByJs())
    // " My-Numbers " becomes my_numbers: trimmed, lowercased, and the hyphen turned into an
    // underscore.
    page(Intent().putExtra("ycd_shortcut_action", " My-Numbers "))
    assertEquals("my_numbers", getCurrentAppShortcutActionByJs())
    // An unknown extra gives "" even though the URI names batch, so an extra that is present
    // overrides the URI.
    page(Intent(Intent.ACTION_VIEW, uri).putExtra("ycd_shortcut_action", "unknown"))
    assertEquals("", getCurrentAppShortcutActionByJs())
    // A segment that names no known action gives "".
    page(Intent(Intent.ACTION_VIEW, Uri.parse("jalmezo://app-shortcut/settings")))
    assertEquals("", getCurrentAppShortcutActionByJs())
  }
}
