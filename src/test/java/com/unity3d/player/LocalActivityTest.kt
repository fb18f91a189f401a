/*
 * Launches LocalActivity under Robolectric and checks its layout, its forwarding of push intents,
 * and how permission and activity results reach the game. Messages to the game are read as
 * UnitySendMessage lines under the Unity log tag. Started activities, services, permission
 * requests and toasts are read through Robolectric shadows. A custom ViewRootImpl shadow fakes a
 * display cutout, so the layout is tested with and without one.
 */
package com.unity3d.player

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.graphics.Insets
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.view.DisplayCutout
import android.view.WindowInsets
import android.widget.FrameLayout
import com.google.firebase.messaging.MessageForwardingService
import com.mavericks.molasdk.UnityHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocalActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A display whose cutout takes the top 90 px. */
    @Implements(className = "android.view.ViewRootImpl", isInAndroidSdk = false)
    class TopCutoutViewRootImpl : ShadowViewRootImpl() {
        // In a test using this shadow, each window sees a 90 px top cutout over a 100 px wide band
        // and no other insets.
        @Implementation
        protected fun getWindowInsets(forceConstruct: Boolean): WindowInsets = WindowInsets.Builder()
            .setDisplayCutout(DisplayCutout(Insets.of(0, 90, 0, 0), null, Rect(0, 0, 100, 90), null, null))
            .build()
    }

    private fun launch(): LocalActivity {
        // The launch uses the manifest's launcher intent; the !! fails here if no launcher
        // activity is declared.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(LocalActivity::class.java, launcher).setup().get()
        // Idles the main looper so work the activity posted has run before tests inspect its
        // views.
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * The activity's own root is the FrameLayout placed first in the content view.
     */
    private fun LocalActivity.root() = findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0) as FrameLayout

    private fun unityMessages() = ShadowLog.getLogsForTag("Unity").map { it.msg }

    @Test
    fun startsFullScreenWithTheUnityView() {
        val activity = launch()
        val root = activity.root()
        // Without a cutout, the root holds only the Unity view, starting at the top and filling
        // the full height.
        assertEquals(1, root.childCount)
        val unityView = root.getChildAt(0)
        assertEquals(activity.mUnityPlayer.view, unityView)
        assertEquals(0, unityView.top)
        assertEquals(root.height, unityView.height)
    }

    @Test
    @Config(shadows = [TopCutoutViewRootImpl::class])
    fun topCutoutMovesTheUnityViewBelowABlackMask() {
        val root = launch().root()
        // With the 90 px cutout, the Unity view starts 90 px down. A second child, a 90 px black
        // view, covers the cutout band and, being added later, draws above.
        assertEquals(2, root.childCount)
        assertEquals(90, root.getChildAt(0).top)
        val mask = root.getChildAt(1)
        assertEquals(90, mask.height)
        assertEquals(Color.BLACK, (mask.background as ColorDrawable).color)
    }

    @Test
    fun newIntentIsForwardedToFirebaseMessaging() {
        // Built without the launcher intent. onNewIntent must start MessageForwardingService with
        // the RECEIVE action, keeping the intent's data and extras.
        val controller = Robolectric.buildActivity(LocalActivity::class.java).setup()
        controller.newIntent(Intent().setData(Uri.parse("game://push")).putExtra("message_id", "m1"))
        val forwarded = shadowOf(app).nextStartedService
        assertEquals(MessageForwardingService::class.java.name, forwarded.component!!.className)
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.action)
        assertEquals("game://push", forwarded.dataString)
        assertEquals("m1", forwarded.getStringExtra("message_id"))
    }

    @Test
    fun savedImageReachesPicturesAfterTheStorageRequest() {
        val activity = launch()
        val image = File(app.cacheDir, "shot.png").apply { writeText("png") }
        UnityHelper.getInstance().SaveImageToGallery(image.path)
        // Saving first asks for the storage permission with request code 9527 and continues in
        // onRequestPermissionsResult.
        assertEquals(9527, shadowOf(activity).lastRequestedPermission.requestCode)

        // The shadow grants the permission as well as reporting PERMISSION_GRANTED, so later
        // permission checks agree with the result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(9527, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED))
        // The copy keeps its file name and content in the public Pictures folder, and the game
        // gets OnPhotoSaveCallback(true).
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png")
        assertEquals("png", saved.readText())
        assertEquals(listOf("UnitySendMessage UnityNativeInterface.OnPhotoSaveCallback(true)"), unityMessages())
    }

    @Test
    fun refusedSaveTellsTheGameAndOpensTheSettings() {
        val activity = launch()
        // A refused 9527 request opens this app's settings page, shows a toast and tells the game
        // false. The toast text must match exactly, including its full-width comma and double
        // space.
        activity.onRequestPermissionsResult(9527, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_DENIED))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals("Sorry，Image  save failed", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("UnitySendMessage UnityNativeInterface.OnPhotoSaveCallback(false)"), unityMessages())
    }

    @Test
    fun permissionResultsReachTheGame() {
        val activity = launch()
        // Request codes map to callbacks: 123 sends OnPhotoSaveCallback(false) when refused, 321
        // sends OnOpenCamera and 1321 sends OnPhotoRequestEnd with the result. A refused 132 sends
        // nothing.
        val results = listOf(123 to PERMISSION_DENIED, 321 to PERMISSION_GRANTED, 321 to PERMISSION_DENIED,
            132 to PERMISSION_DENIED, 1321 to PERMISSION_GRANTED, 1321 to PERMISSION_DENIED)
        results.forEach { (code, result) -> activity.onRequestPermissionsResult(code, arrayOf(Manifest.permission.CAMERA), intArrayOf(result)) }
        // A cancelled dialog gives no results: each request counts as refused.
        listOf(123, 321, 132, 1321).forEach { activity.onRequestPermissionsResult(it, arrayOf(), intArrayOf()) }
        // The empty results send each callback with false, again except for 132, which stays
        // silent.
        assertEquals(
            listOf("OnPhotoSaveCallback(false)", "OnOpenCamera(true)", "OnOpenCamera(false)", "OnPhotoRequestEnd(true)", "OnPhotoRequestEnd(false)",
                "OnPhotoSaveCallback(false)", "OnOpenCamera(false)", "OnPhotoRequestEnd(false)")
                .map { "UnitySendMessage UnityNativeInterface.$it" },
            unityMessages()
        )
        // No picker was started, as 132 was only ever refused.
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun pickedImageReachesTheGame() {
        val activity = launch()
        // A granted 132 opens the gallery picker with AddFeedbackItem's ordinal as the request
        // code.
        activity.onRequestPermissionsResult(132, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED))
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(UnityHelper.RequestMode.AddFeedbackItem.ordinal, pick.requestCode)

        val uri = Uri.parse("content://media/external/images/7")
        // The picked content URI must be readable, so its bytes are registered with the content
        // resolver shadow.
        shadowOf(app.contentResolver).registerInputStream(uri, "jpeg".byteInputStream())
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        val message = unityMessages().single()
        // The game receives a file path, not the URI, and that file must hold the picked bytes.
        val path = message.substringAfter("OnSelectImage(").removeSuffix(")")
        assertTrue(message, message.startsWith("UnitySendMessage UnityNativeInterface.OnSelectImage("))
        assertEquals("jpeg", File(path).readText())
    }
}
