/*
 * Drives the member's own pictures screen. Each test signs in, opens the screen through the shell
 * and lays out its grid so items can be tapped; a tap opens a bottom sheet whose actions are found
 * by their text. Gallery and camera results go back to the shell as activity results, with JPEG
 * files written under the app's pictures folder. The tests then wait until the test backend's
 * member and the screen's list agree. The file provider's cached roots are cleared before and
 * after each test, so each test's folder is resolved afresh.
 */
package com.zenneto.ui.fragment.logged.acount

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.zenneto.AumApp
import com.zenneto.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/** The member's own pictures, with the smart choice switch and Instagram. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UserPicturesTest : LoggedScreenTest() {

    /**
     * Set by openPictures; the grid and list helpers read it.
     */
    private lateinit var pictures: F_UserPictures

    /** The file provider keeps the roots it resolved once per process: each test's files live elsewhere. */
    @Before @After
    fun forgetProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    private fun openPictures(email: String): F_UserPictures {
        openLogged(email)
        // Opened as the shell does it, then the fragment is found by its tag once the looper has
        // run.
        logged.toUserPictures()
        idle()
        pictures = frag("Logged_User_Pictures")
        assertTrue(pictures.isVisible)
        return pictures
    }

    /**
     * Unless it is measured and laid out, the RecyclerView has no children and
     * findViewHolderForAdapterPosition returns null; the height may grow up to 4000 px.
     */
    private fun grid(): RecyclerView = pictures.v<RecyclerView>(R.id.user_photos_list).apply {
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 720, measuredHeight)
    }

    /** The pictures the screen lists once the server's answers have arrived (no loading tile left). */
    private fun listed() = pictures.mPictures.takeIf { list -> list.none { it.loading } }?.count { it.url != null }

    /**
     * The !! fails when the position is not laid out within that height; the tap goes to the
     * item's layout view.
     */
    private fun tapGrid(position: Int) = grid().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.layout).click()

    /** Taps the action of the bottom sheet showing [text]. */
    private fun sheet(text: Int) {
        // The latest dialog is taken to be the sheet the tap just opened.
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // A depth-first search of the window's views for a TextView showing exactly that string.
        fun find(v: View): View? = if (v is TextView && v.text == AumApp.getString(text)) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.click()
    }

    /** A photo as a JPEG file under the app's pictures folder, at [write] (the camera's address) or shared through the provider. */
    private fun photo(name: String, write: Uri? = null): Uri {
        // A blank 400 by 300 RGB image encoded as real JPEG bytes, so the app can decode it.
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        // With write set, the file name is the URI path without its /pictures/ prefix, so a path
        // /pictures/a.jpg becomes a.jpg in the pictures folder.
        val file = File(logged.getExternalFilesDir(Environment.DIRECTORY_PICTURES), write?.path?.removePrefix("/pictures/") ?: name)
        file.apply { parentFile!!.mkdirs(); writeBytes(jpeg) }
        // Without write, a content URI from the app's provider is returned, as a gallery would
        // hand one back.
        return write ?: FileProvider.getUriForFile(logged, logged.packageName + ".provider", file)
    }

    @Test
    fun addFromGalleryAndCameraMakeMainAndDeleteButNotTheLast() {
        openPictures("bruno@example.test")
        val bruno = backend.state.members[111]!!
        waitUntil { grid().adapter!!.itemCount == 2 }
        // The stored pictures show first; the list's answer stores them before an upload adds to them.
        waitForAnswers()

        // From the gallery, through the add slot.
        tapGrid(1)
        // Position 1 is the add slot here; its sheet offers picking an image.
        sheet(R.string.bsa_pick_image)
        val gallery = shadowOf(logged).nextStartedActivityForResult
        // The pick goes out as a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.action)
        // The result is delivered as if the chooser had returned the photo's content URI.
        shadowOf(logged).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(photo("gallery.jpg")))
        // Both the backend and the screen must reach three pictures, the screen with no loading
        // tile left.
        waitUntil { bruno.pictures.size == 3 && listed() == 3 }

        // From the camera, which writes where the app asks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Storage is reported mounted, and a capture activity with the default category is
        // registered, so the capture intent has an activity to resolve to.
        val camera = ComponentName("test.camera", "test.camera.Capture")
        shadowOf(logged.packageManager).addActivityIfNotPresent(camera)
        shadowOf(logged.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        tapGrid(2)
        sheet(R.string.bsa_take_photo)
        val capture = shadowOf(logged).nextStartedActivityForResult
        // The photo is written at the EXTRA_OUTPUT address the app put in the intent; the result
        // then carries no data, as a camera writing to that address would return.
        photo("", capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
        shadowOf(logged).receiveResult(capture.intent, Activity.RESULT_OK, null)
        waitUntil { bruno.pictures.size == 4 && listed() == 4 }

        // The last one added becomes the main picture, then another one goes.
        val newest = bruno.pictures.last()
        // Position 2 now holds a picture; its sheet sets it as the main picture.
        tapGrid(2)
        sheet(R.string.bsa_in_cover)
        waitUntil { bruno.coverId == newest.id && lastToast() == "This picture is now your main picture" }
        // The cover's answer asks for the list again, answered before the delete.
        waitForAnswers()
        // The picture at position 0 is deleted, not the new main one.
        tapGrid(0)
        sheet(R.string.bsa_delete)
        waitUntil { bruno.pictures.size == 3 && listed() == 3 }
        assertEquals(3, grid().adapter!!.itemCount)
        // The deletion leaves the main picture unchanged.
        assertEquals(newest.id, bruno.coverId)
    }

    @Test
    fun aPickedFileThatIsNoPictureIsNotSent() {
        openPictures("bruno@example.test")
        waitUntil { grid().adapter!!.itemCount == 2 }
        tapGrid(1)
        sheet(R.string.bsa_pick_image)
        val gallery = shadowOf(logged).nextStartedActivityForResult
        // Text saved under a .jpg name, so it cannot be decoded as an image.
        val file = File(logged.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "broken.jpg").apply { parentFile!!.mkdirs(); writeText("no picture") }
        shadowOf(logged).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(logged, logged.packageName + ".provider", file)))
        waitForAnswers()
        assertTrue(lastToast()!!.contains("broken.jpg"))
        // The failed decode ends with a toast naming the file, and no upload request is sent.
        assertTrue(backend.requests.none { it.startsWith("POST /pictures") })
    }

    @Test
    fun theLastPictureCannotBeDeleted() {
        // Member 102 has a single picture, so the grid shows one item.
        openPictures("chloe@example.test")
        waitUntil { grid().adapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, pictures.v<View>(R.id.last_picture_error).visibility)
        // Tapping the cover view is refused with a toast, and the backend still holds the picture.
        pictures.v<View>(R.id.user_picture_cover).click()
        assertEquals(AumApp.getString(R.string.last_picture_delete_error), lastToast())
        assertEquals(1, backend.state.members[102]!!.pictures.size)
    }

    @Test
    fun smartChoiceSwitchAndInstagramConnectViewDisconnect() {
        openPictures("bruno@example.test")
        val bruno = backend.state.members[111]!!
        val switch = pictures.v<SwitchCompat>(R.id.picture_smartchoice_switch)
        assertEquals(View.VISIBLE, pictures.v<View>(R.id.picture_smartchoice).visibility)
        assertFalse(switch.isChecked)
        switch.click()
        // Each toggle waits for both the backend flag and the matching toast.
        waitUntil { bruno.smartchoice && lastToast() == "Smart choice is on" }
        switch.click()
        waitUntil { !bruno.smartchoice && lastToast() == "Smart choice is off" }

        pictures.v<View>(R.id.user_pictures_instagram_connect).click()
        // Connecting shows a web view screen on top, tagged Minor_WebviewInsta.
        assertEquals("Minor_WebviewInsta", top()?.tag)
        val web = top()!!.requireView() as WebView
        assertTrue(instagramAnswers(web, "Xy12"))
        idle()
        // Once the answer is handled, the web view screen is gone and the pictures screen is on
        // top again.
        assertEquals("Logged_User_Pictures", top()?.tag)
        // The count is read as 0 while the list has no adapter.
        waitUntil { bruno.instagram != null && (pictures.v<RecyclerView>(R.id.user_instagram_list).adapter?.itemCount ?: 0) > 0 }
        assertEquals(View.VISIBLE, pictures.v<View>(R.id.user_instagram_bloc).visibility)
        assertEquals(View.VISIBLE, pictures.v<View>(R.id.user_pictures_instagram_disconnect).visibility)
        // Laid out like the grid, so the first holder exists.
        val list = pictures.v<RecyclerView>(R.id.user_instagram_list).apply {
            measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            layout(0, 0, 720, measuredHeight)
        }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layout).click()
        assertTrue(top() is com.zenneto.ui.fragment.minor.F_PictureGallery)
        back()

        pictures.v<View>(R.id.user_pictures_instagram_disconnect).click()
        // ok() taps the confirmation's positive button.
        ShadowDialog.getLatestDialog().ok()
        // The account's answer, after the disconnection's (its loader gone), settles the blocks.
        waitUntil { bruno.instagram == null && pictures.v<View>(R.id.user_instagram_loader).visibility == View.GONE
            && pictures.v<View>(R.id.user_pictures_instagram_connect).visibility == View.VISIBLE }
        // The Instagram block is hidden again once disconnected.
        assertEquals(View.GONE, pictures.v<View>(R.id.user_instagram_bloc).visibility)
    }
}
