/*
 * Takes a new account through registration to the pictures step, or through the Facebook login to
 * the city confirmation, then drives each screen. Pictures are real JPEG files written under the
 * app's external pictures folder, handed back through the file provider as a gallery result or
 * written where a registered fake camera was told to write. The city tests switch between zip mode
 * and region mode by editing the backend config before the app opens, and check the country, zip
 * or region and city stored on the member. Two tests recreate the shell to check that a pending
 * camera result and a city search survive.
 */
package com.zenneto.ui.fragment.launch

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import org.robolectric.shadows.ShadowEnvironment
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.zenneto.AumApp
import com.zenneto.R
import com.zenneto.ui.activity.main.Ac_Logged
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/**
 * The onboarding after registration: pictures (gallery, camera, cover, delete, Instagram) and
 * the city confirmation in zip and region modes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingTest : LaunchFlowTest() {

    /** The file provider keeps the roots it resolved once per process: each test's files live elsewhere. */
    @Before @After
    fun forgetProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Goes through each registration step in order with fixed answers: female, born 1990, the
     * given e-mail, Secret123 twice, geolocation skipped. pageLoads is called on each web page
     * before moving on, since under Robolectric the WebView never reports a finished page by
     * itself.
     */
    private fun registerToPictures(email: String) {
        openLaunch()
        click(R.id.home_signup)
        tap(view(R.id.inscription_female))
        click(R.id.next)
        (view(R.id.inscription_date_years) as WheelPicker).turn(1990)
        click(R.id.next)
        type(R.id.inscription_mail, email)
        click(R.id.next)
        type(R.id.inscription_password, "Secret123")
        type(R.id.inscription_password_confirm, "Secret123")
        click(R.id.next)
        click(R.id.next)
        click(R.id.inscription_geoloc_skip)
        pageLoads(R.id.webview)
        click(R.id.next)
        pageLoads(R.id.webview)
        click(R.id.inscription_rgpd_sensible_data_text)
        click(R.id.next)
        waitTop("Launch_Registration_Pictures")
    }

    /** A photo of the device, as a JPEG file under the app's pictures folder, shared through its provider. */
    private fun photo(name: String, width: Int, height: Int, write: Uri? = null): Uri {
        // Encodes a width by height RGB JPEG with its left half filled, so the file is a decodable
        // image of the asked size; 3000 by 4000 and 800 by 600 are used below.
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().apply { color = java.awt.Color(200, 80, 40); fillRect(0, 0, width / 2, height) }
        }, "jpg", it) }.toByteArray()
        // The camera writes the file behind the address the app gave it (its provider's "pictures" root).
        val file = File(launch.getExternalFilesDir(Environment.DIRECTORY_PICTURES), write?.path?.removePrefix("/pictures/") ?: name)
        file.apply { parentFile!!.mkdirs(); writeBytes(jpeg) }
        // With write given, the camera's own URI comes back unchanged; otherwise a content URI for
        // the new file under the package's .provider authority, as a gallery app would return.
        return write ?: FileProvider.getUriForFile(launch, launch.packageName + ".provider", file)
    }

    private fun gridItem(position: Int): View {
        val grid = view(R.id.inscription_photos_list) as RecyclerView
        // The RecyclerView makes view holders only once measured and laid out, so this is done by
        // hand at 720 wide and up to 1280 high before the row at position is looked up.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
        grid.layout(0, 0, 720, grid.measuredHeight)
        return grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.layout)
    }

    /**
     * Counts every row, stored pictures and loading tiles alike.
     */
    private fun gridSize() = (view(R.id.inscription_photos_list) as RecyclerView).adapter!!.itemCount

    /** The grid's rows that show a stored picture (view type 0), not a loading tile. */
    private fun gridPictures() = (view(R.id.inscription_photos_list) as RecyclerView).adapter!!.let { a -> (0 until a.itemCount).count { a.getItemViewType(it) == 0 } }

    @Test
    fun picturesFromGalleryAndCameraThenCoverAndDelete() {
        registerToPictures("nina@example.test")
        val nina = backend.state.byEmail("nina@example.test")!!
        // With no pictures, skip shows and next is hidden; the first picture swaps them.
        assertTrue(shown(R.id.inscription_photos_skip))
        assertFalse(shown(R.id.inscription_photos_next))

        // From the gallery.
        click(R.id.inscription_photos_add)
        // Item 0 of the add dialog is the gallery, which starts a chooser for a result; the result
        // carries the test photo's URI.
        pickItem(0)
        val gallery = shadowOf(launch).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.action)
        shadowOf(launch).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(photo("gallery.jpg", 3000, 4000)))
        waitFor { nina.pictures.size == 1 && shown(R.id.inscription_photos_next) }
        assertFalse(shown(R.id.inscription_photos_skip))
        // One picture leaves the grid hidden: that picture is the cover, which is not one of the
        // grid's rows.
        assertFalse(shown(R.id.inscription_photos_list))

        // From the camera, which writes where the app asks.
        val capture = camera()
        // The camera's result has no data; the app reads the file it asked the camera to write.
        shadowOf(launch).receiveResult(capture.intent, Activity.RESULT_OK, null)
        // The upload's answer turns its loading tile into the picture.
        waitFor { nina.pictures.size == 2 && gridSize() == 1 && gridPictures() == 1 }
        val (first, second) = nina.pictures
        // The first upload became the cover.
        assertEquals(first.id, nina.cover!!.id)

        // The second picture becomes the cover; the first then shows in the grid.
        tap(gridItem(0))
        // In a picture's dialog, item 0 makes it the cover and item 1 deletes it.
        pickItem(0)
        waitFor { nina.coverId == second.id && lastToast() == "This picture is now your main picture" }
        // The cover's answer asks for the list again, answered before the delete.
        waitForAnswers()
        // Then the first one goes.
        tap(gridItem(0))
        pickItem(1)
        // After the delete only the cover remains, so the grid is empty and hidden again.
        waitFor { nina.pictures.size == 1 && gridSize() == 0 }
        assertEquals(second.id, nina.pictures.single().id)
        assertFalse(shown(R.id.inscription_photos_list))
        // The last picture stays.
        click(R.id.inscription_photos_cover)
        // The toast is compared with the resource string, so the test follows the wording kept in
        // resources.
        assertEquals(AumApp.getString(R.string.last_picture_delete_error), lastToast())

        // The city is still to confirm.
        click(R.id.inscription_photos_next)
        assertEquals("Launch_Registration_Confirmcity", topTag())
    }

    /** The camera chosen from the add dialog takes a photo where the app asks. */
    private fun camera(): ShadowActivity.IntentForResult {
        // Robolectric's package manager knows no camera app, so one is registered with an
        // ACTION_IMAGE_CAPTURE filter, and external storage is marked mounted before the app
        // chooses where the photo goes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val camera = ComponentName("test.camera", "test.camera.Capture")
        shadowOf(launch.packageManager).addActivityIfNotPresent(camera)
        shadowOf(launch.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        click(R.id.inscription_photos_add)
        pickItem(1)
        val capture = shadowOf(launch).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // Writes an 800 by 600 photo at the EXTRA_OUTPUT URI the app put in the capture intent, as
        // a camera app does before it returns.
        photo("", 800, 600, write = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
        return capture
    }

    /** The system recreates the shell, as after a rotation or the process's death in the background. */
    private fun recreate() {
        // recreate(launch) gives back the new activity, which replaces the field so every helper
        // reads the recreated screen.
        launch = recreate(launch)
        idle()
    }

    @Test
    fun cameraPhotoArrivesAfterTheShellIsRecreatedMeanwhile() {
        registerToPictures("pia@example.test")
        val capture = camera()
        recreate()
        // The result reaches the new activity with the old request code and no data; the upload
        // arriving on the server shows the photo's target outlived the recreation.
        shadowOf(launch).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null)
        waitFor { backend.state.byEmail("pia@example.test")!!.pictures.size == 1 && shown(R.id.inscription_photos_next) }
    }

    @Test
    fun instagramConnectsThroughItsPageAndDisconnects() {
        registerToPictures("olga@example.test")
        val olga = backend.state.byEmail("olga@example.test")!!
        assertFalse(shown(R.id.instagram_bloc))
        click(R.id.inscription_pictures_instagram_connect)
        assertEquals("Minor_WebviewInsta", topTag())
        val web = top().requireView() as WebView
        // The connect page loads Instagram's OAuth authorize address.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://api.instagram.com/oauth/authorize"))
        assertTrue(instagramAnswers(web, "AbC123"))
        idle()
        assertEquals("Launch_Registration_Pictures", topTag())
        // The bloc shows with the connection's answer, its pictures with the account's that follows.
        waitFor { olga.instagram != null && shown(R.id.instagram_bloc) && (view(R.id.instagram_list) as RecyclerView).adapter != null }
        assertEquals(3, (view(R.id.instagram_list) as RecyclerView).adapter!!.itemCount)
        assertTrue(shown(R.id.inscription_pictures_instagram_disconnect))
        assertFalse(shown(R.id.inscription_pictures_instagram_connect))

        click(R.id.inscription_pictures_instagram_disconnect)
        // Disconnecting asks for confirmation first; only the positive button sends it.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor { olga.instagram == null && shown(R.id.inscription_pictures_instagram_connect) }
        assertFalse(shown(R.id.instagram_bloc))

        // Without pictures, skipping goes to the city still to confirm.
        click(R.id.inscription_photos_skip)
        assertEquals("Launch_Registration_Confirmcity", topTag())
    }

    private fun facebookToConfirmCity() {
        openLaunch()
        click(R.id.home_facebook)
        waitTop("Launch_Registration_Confirmcity")
    }

    /**
     * The wheel of the select-list screen; its data holds the choices offered.
     */
    private fun list(): WheelPicker = view(R.id.select_list) as WheelPicker

    @Test
    fun confirmCityByZipWithThePickers() {
        facebookToConfirmCity()
        val member = backend.state.members.values.single { it.facebookToken != null }
        // France is the starting country, and in zip mode the region row is hidden.
        assertEquals("France", text(R.id.inscription_confirm_city_country))
        assertFalse(shown(R.id.inscription_confirm_city_region))

        // Two towns share this zip: the list offers both.
        type(R.id.inscription_confirm_city_zipcode, "13100")
        // The first town for the zip fills in by itself; the list offers the other.
        waitFor { text(R.id.inscription_confirm_city_city) == "Aix-en-Provence" }
        click(R.id.inscription_confirm_city_city)
        assertEquals("Launch_Registration_Selectlist", topTag())
        assertEquals(listOf("Aix-en-Provence", "Le Tholonet"), list().data)
        list().turn("Le Tholonet")
        click(R.id.select_validate)
        idle()
        assertEquals("Launch_Registration_Confirmcity", topTag())
        assertEquals("Le Tholonet", text(R.id.inscription_confirm_city_city))

        // Another country: its four-digit zip finds its city.
        click(R.id.inscription_confirm_city_country)
        assertEquals(listOf("France", "Belgique", "Suisse"), list().data)
        list().turn("Belgique")
        click(R.id.select_validate)
        assertEquals("Belgique", text(R.id.inscription_confirm_city_country))
        // Changing the country clears the city found for the French zip.
        assertEquals("", text(R.id.inscription_confirm_city_city))
        type(R.id.inscription_confirm_city_zipcode, "1000")
        waitFor { text(R.id.inscription_confirm_city_city) == "Bruxelles" }
        click(R.id.validate)
        assertEquals(Ac_Logged::class.java.name, startedActivity())
        // The member stores the country code, not its name, with the zip and the city.
        assertEquals(listOf("be", "1000", "Bruxelles"), listOf(member.country, member.zip, member.city))
    }

    /** The configuration without its zip field: the city is confirmed by region. */
    private fun regionMode() {
        // Removes the zip field and every page's zip relationship from the config before
        // openLaunch fetches it, so the confirm screen has no zip to ask for and shows the region
        // row.
        val config = backend.state.config
        config.getAsJsonArray("fields").let { fields -> fields.remove(fields.first { it.asJsonObject["id"].asString == "zip" }) }
        config.getAsJsonArray("pages").forEach { page ->
            page.asJsonObject.getAsJsonArray("relationships").let { r -> r.firstOrNull { it.asJsonObject["id"].asString == "zip" }?.let { r.remove(it) } }
        }
    }

    @Test
    fun confirmCityByRegionWithThePickers() {
        regionMode()
        facebookToConfirmCity()
        val member = backend.state.members.values.single { it.facebookToken != null }
        assertFalse(shown(R.id.inscription_confirm_city_zipcode))
        assertTrue(shown(R.id.inscription_confirm_city_region))

        // The region list has arrived once a tap opens it.
        waitFor { click(R.id.inscription_confirm_city_region); topTag() == "Launch_Registration_Selectlist" }
        list().turn("Auvergne-Rhône-Alpes")
        click(R.id.select_validate)
        assertEquals("Auvergne-Rhône-Alpes", text(R.id.inscription_confirm_city_region))

        click(R.id.inscription_confirm_city_city)
        assertEquals("Launch_Registration_Selectcity", topTag())
        // The search runs on the letters typed within the chosen region, and its answer comes
        // later, hence the wait on the wheel's data.
        type(R.id.select_city, "vil")
        waitFor { list().data.isNotEmpty() }
        assertEquals(listOf("Villeurbanne"), list().data)
        click(R.id.select_validate)
        assertEquals("Launch_Registration_Confirmcity", topTag())
        assertEquals("Villeurbanne", text(R.id.inscription_confirm_city_city))

        click(R.id.validate)
        assertEquals(Ac_Logged::class.java.name, startedActivity())
        // In region mode the member gets a region id and no zip.
        assertEquals(listOf("fr", "84", "Villeurbanne"), listOf(member.country, member.regionId, member.city))
    }

    @Test
    fun confirmCityByRegionInAnotherCountryThenSearchesItsCitiesAfterARecreation() {
        regionMode()
        facebookToConfirmCity()
        waitFor { click(R.id.inscription_confirm_city_region); topTag() == "Launch_Registration_Selectlist" }
        list().turn("Île-de-France")
        click(R.id.select_validate)
        click(R.id.inscription_confirm_city_country)
        list().turn("Belgique")
        click(R.id.select_validate)
        // The French region shown goes; the Belgian ones are offered.
        assertEquals("", text(R.id.inscription_confirm_city_region))
        waitForAnswers()
        click(R.id.inscription_confirm_city_region)
        assertEquals(listOf("Bruxelles-Capitale", "Wallonie"), list().data)
        list().turn("Wallonie")
        click(R.id.select_validate)
        assertEquals("Wallonie", text(R.id.inscription_confirm_city_region))

        // The city search keeps its region when the system recreates it.
        click(R.id.inscription_confirm_city_city)
        // Recreated while the city search is on top, the screen comes back with its region, as
        // "li" then finds only a Walloon city.
        recreate()
        assertEquals("Launch_Registration_Selectcity", topTag())
        type(R.id.select_city, "li")
        waitFor { list().data == listOf("Liège") }
    }

    @Test
    fun confirmCityRefusesEmptyAndShortZips() {
        facebookToConfirmCity()
        // Validating with no zip shows confirm_country_error.
        click(R.id.validate)
        assertEquals(AumApp.getString(R.string.confirm_country_error), disclaimer())
        type(R.id.inscription_confirm_city_zipcode, "75001")
        waitFor { text(R.id.inscription_confirm_city_city) == "Paris" }
        // Too short: the city found before goes.
        type(R.id.inscription_confirm_city_zipcode, "750")
        // Three digits are too short: the city found for 75001 is cleared as soon as the field
        // changes.
        assertEquals("", text(R.id.inscription_confirm_city_city))
        click(R.id.validate)
        assertEquals(AumApp.getString(R.string.confirm_country_error), disclaimer())
        assertEquals("Launch_Registration_Confirmcity", topTag())
        // The member's city stays null, so nothing was saved.
        assertEquals(null, backend.state.members.values.single { it.facebookToken != null }.city)
    }
}
