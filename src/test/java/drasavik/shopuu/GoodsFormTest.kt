/*
 * Exercises the goods form that addGoods opens, starting each test with a name already typed. The
 * tests check the fields that save posts to Backend and the order in which the form's checks
 * refuse a save. They also check the form's padding below the status bar and its single-video
 * grid.
 */
package drasavik.shopuu

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import drasavik.shopuu.base.GridImagesView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class GoodsFormTest : ShopTest() {

    @Before
    fun openForm() {
        // JUnit runs ShopTest's @Before method before this one, so the backend is already reset
        // and the app started when the form opens.
        call("addGoods")
        phone.type("add_goods_name", "手提包")
    }

    @Test
    fun formSendsItsChoicesAndPickedProperties() {
        phone.tap("k_checkbox2")
        phone.tap("k_checkbox1")
        phone.tap("k_checkbox1")
        phone.tap("c_checkbox3")
        phone.tap("p_checkbox1")
        phone.tap("p_checkbox4")
        phone.tap("add_goods_button2")
        phone.tap("九成新")
        phone.tap("add_goods_button3")
        phone.tap("Gucci")
        assertEquals(listOf(true, false, false), (1..3).map { view<CheckBox>("k_checkbox$it").isChecked })
        assertEquals("九成新", view<Button>("add_goods_button2").text)
        assertEquals("Gucci", view<Button>("add_goods_button3").text)
        phone.type("size_edit", "30cm")
        phone.type("edit_remark", "无划痕")
        phone.tap("grid_image")
        phone.tap("bag.png")
        phone.tap("save_button")
        val goods = backend.goods.single()
        // Gson reads JSON numbers in a Map as Double, so choice 1 arrives as 1.0. parts holds the
        // labels of p_checkbox1 and p_checkbox4, in that order.
        assertEquals(1.0, goods["fitPeople"])
        assertEquals("2", goods["categoryType"])
        assertEquals("[包身, 五金]", goods["parts"])
        assertEquals("九成新", goods["quality"])
        // The brand button shows the picked name, but the post carries the picked item's uuid.
        assertEquals("b3", goods["brandUuid"])
        assertEquals("30cm", goods["size"])
        assertEquals("无划痕", goods["remark"])
        // With no video added, videoUrl is sent as an empty string rather than left out.
        assertEquals("", goods["videoUrl"])
    }

    @Test
    fun formRefusesAMissingNameThenMissingImages() {
        // The name is checked before the images, so an empty name gives the first message even
        // though no image is picked either.
        phone.type("add_goods_name", "")
        phone.tap("save_button")
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast())
        phone.type("add_goods_name", "手提包")
        phone.tap("save_button")
        assertEquals("请上传商品图片", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.goods.isEmpty())
    }

    @Test
    fun formKeepsBelowTheStatusBarAndTakesOneVideo() {
        val bar = phone.front.resources.getDimensionPixelSize(phone.front.resources.getIdentifier("status_bar_height", "dimen", "android"))
        assertTrue(bar > 0)
        // The expected top padding is an ImageButton's default padding plus the bar height, the
        // amount that setPaddingSmart adds to the existing padding.
        assertEquals(ImageButton(phone.front).paddingTop + bar, view<View>("back_button").paddingTop)
        val videos = view<GridImagesView>("grid_video")
        assertEquals(1, videos.mMaxItem)
        assertTrue(videos.isVideo)
    }
}
