/*
 * Opens SelectPropertyActivity in each SelectMode over the goods form and reads the rows its list
 * shows: a header row followed by item rows built from Backend's data. A refused list must leave
 * the picker open, with only the spinner hidden. A tap on an item row, but not on a header,
 * finishes the picker with result code 100 and the chosen Item.
 */
package drasavik.shopuu

import android.view.View
import drasavik.shopuu.activity.Adapter
import drasavik.shopuu.activity.Item
import drasavik.shopuu.activity.SelectMode
import drasavik.shopuu.activity.SelectPropertyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PickerTest : ShopTest() {

    private fun open(mode: SelectMode): SelectPropertyActivity {
        call("addGoods")
        SelectPropertyActivity.startActivity(phone.front, mode)
        phone.settle()
        return phone.front as SelectPropertyActivity
    }

    @Test
    fun qualityAndCategoryListAHeaderThenTheWholeEntries() {
        // Only map entries with a String name and a uuid are expected to show. The entry without a
        // uuid, the plain string and the numeric name are all dropped, leaving one row under the
        // header.
        backend.data["quality"] = listOf(mapOf("name" to "全新", "uuid" to "q1"), mapOf("name" to "缺 uuid"), "不是条目", mapOf("name" to 5, "uuid" to "q5"))
        open(SelectMode.Quality)
        assertEquals(listOf("成色", "全新"), rows())
        phone.back()
        open(SelectMode.Category)
        assertEquals(listOf("分类", "箱包", "鞋靴"), rows())
    }

    @Test
    fun brandListsEachGroupUnderItsOwnHeader() {
        // linkedMapOf keeps insertion order, so the rows follow C and then G, and the null group X
        // gets no header at all.
        backend.data["brandMap"] = linkedMapOf("C" to listOf(mapOf("name" to "Coach", "uuid" to "b1")), "X" to null, "G" to listOf(mapOf("name" to "Gucci", "uuid" to "b3")))
        open(SelectMode.Brand)
        assertEquals(listOf("C", "Coach", "G", "Gucci"), rows())
    }

    @Test
    fun refusedListOnlyHidesTheSpinner() {
        backend.data.remove("brandMap")
        val picker = open(SelectMode.Brand)
        // With brandMap removed, Backend refuses the request: the spinner hides, no rows appear
        // and the picker stays open.
        assertEquals(View.INVISIBLE, view<View>("progress").visibility)
        assertEquals(emptyList<String>(), rows())
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)
    }

    @Test
    fun onlyItemRowsAnswerATapWithTheirItem() {
        val picker = open(SelectMode.Quality)
        // This Adapter is built only to check view types, which are layout ids; the taps below go
        // to the rows the picker loaded itself.
        val adapter = Adapter(picker, arrayListOf(Item("成色", "", true), Item("全新", "q1", false)))
        assertEquals(R.layout.item_group, adapter.getItemViewType(0))
        assertEquals(R.layout.item_property, adapter.getItemViewType(1))
        phone.tap("成色")
        assertFalse(picker.isFinishing)
        phone.tap("八成新")
        assertTrue(picker.isFinishing)
        // An item tap sets result code 100 and puts the Item, which is Serializable, under the key
        // model.
        assertEquals(100, shadowOf(picker).resultCode)
        val item = shadowOf(picker).resultIntent.getSerializableExtra("model") as Item
        assertEquals(listOf("八成新", "q3", false), listOf(item.text, item.uuid, item.isGroup))
    }
}
