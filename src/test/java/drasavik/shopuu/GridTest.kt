/*
 * Checks the goods form's image grid with its limit lowered to two. Tapping the grid opens the
 * gallery for only the free slots, each picked image is uploaded, and the grid collects the
 * returned URLs. Preset URLs are shown without an upload, laid out in square cells in three
 * columns.
 */
package drasavik.shopuu

import android.view.View
import android.widget.ProgressBar
import com.luck.picture.lib.config.PictureSelectionConfig
import drasavik.shopuu.base.GlideEngine
import drasavik.shopuu.base.GridImageView
import drasavik.shopuu.base.GridImagesView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class GridTest : ShopTest() {
    private lateinit var grid: GridImagesView

    @Before
    fun openForm() {
        call("addGoods")
        grid = view("grid_image")
        // A limit of 2 lets the grid be filled with just two picks.
        grid.mMaxItem = 2
    }

    @Test
    fun gridOpensTheGalleryForTheFreeSlotsAndCollectsUrlsInScreenOrder() {
        phone.tap("grid_image")
        val config = PictureSelectionConfig.getInstance()
        // With nothing picked yet, the gallery may select both free slots.
        assertEquals(2, config.maxSelectNum)
        assertTrue(PictureSelectionConfig.imageEngine is GlideEngine)
        phone.tap("bag.png")
        phone.tap("grid_image")
        phone.tap("shoes.png")
        assertEquals(listOf("${backend.url}/file/2.jpg", "${backend.url}/file/1.jpg"), grid.getUrls())
        assertTrue((grid.getChildAt(0) as GridImageView).path!!.endsWith("shoes.png"))

        phone.tap("grid_image")
        // With the grid full, a tap only shows the toast. The first line of phone.screen() shows
        // that the form, not the gallery, is still in front.
        assertEquals("超过最多数量限制", ShadowToast.getTextOfLatestToast())
        assertEquals("GoodsAddActivity", phone.screen().lines().first())

        // Deleting the front image, 2.jpg, frees one slot, so the next gallery opens for one pick.
        phone.tap("item_delete_button")
        assertEquals(listOf("${backend.url}/file/1.jpg"), grid.getUrls())
        phone.tap("grid_image")
        assertEquals(1, PictureSelectionConfig.getInstance().maxSelectNum)
    }

    @Test
    fun defaultUrlsShowWithoutUploadInThreeSquareColumns() {
        grid.setDefaultUrls(listOf("http://img/a.jpg", "http://img/b.jpg", "http://img/c.jpg", "http://img/d.jpg"), false)
        phone.settle()
        assertEquals(listOf("http://img/a.jpg", "http://img/b.jpg", "http://img/c.jpg", "http://img/d.jpg"), grid.getUrls())
        // Preset URLs are not uploaded, so each cell's progress bar stays invisible and Backend
        // holds no files.
        assertEquals(View.INVISIBLE, (grid.getChildAt(0) as GridImageView).findViewById<ProgressBar>(R.id.item_progress).visibility)
        assertTrue(backend.files.isEmpty())

        grid.measure(View.MeasureSpec.makeMeasureSpec(680, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        grid.layout(0, 0, 680, grid.measuredHeight)
        // The numbers fit a 20 px gap between cells: three cells of 213 px and two gaps take 679
        // of the 680 px width. The fourth cell starts the second row at top 233 (213 + 20), and
        // two rows plus one gap give a height of 446.
        assertEquals(446, grid.measuredHeight)
        val cell = grid.getChildAt(3)
        assertEquals(listOf(213, 213, 0, 233), listOf(cell.width, cell.height, cell.left, cell.top))
    }
}
