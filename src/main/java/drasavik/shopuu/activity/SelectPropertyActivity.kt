/*
 * Shows a list of product properties (brands, categories or quality) to choose from, based on a
 * SelectMode passed in the launching intent. The companion launcher starts this screen for a
 * result, with a request code tied to the mode. initView reads the mode back and sets up the list.
 * start then fetches the endpoint for that mode and flattens the map-based response into heading
 * rows and entry rows. These rows are added to the shared items list, which the lazily built
 * adapter also holds, and then the adapter is refreshed.
 */
package drasavik.shopuu.activity

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_select_property.*

import drasavik.shopuu.R
import drasavik.shopuu.base.BaseActivity
import drasavik.shopuu.base.NetWork
import drasavik.shopuu.base.NetWorkCallback
import drasavik.shopuu.util.StatusBarUtil

class SelectPropertyActivity : BaseActivity(){

    companion object{
        fun startActivity(activity: Activity, type: SelectMode){
            val intent = Intent(activity, SelectPropertyActivity::class.java)
            intent.putExtra("type", type)
            // Each mode has its own request code (Category 100, Quality 101, Brand 102), so the
            // caller's onActivityResult can tell which kind of selection came back.
            val requestCode = when(type){
                SelectMode.Brand -> 102
                SelectMode.Category -> 100
                SelectMode.Quality -> 101
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_select_property
    }

    override fun initView() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this,toolbar)
        // If the extra is missing or is not a SelectMode, the mode falls back to Brand instead of
        // throwing.
        type = intent.getSerializableExtra("type") as? SelectMode ?: SelectMode.Brand
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Reading mAdapter here builds it for the first time, passing in the same items list that
        // start fills later.
        recyclerView.adapter = mAdapter
    }

    override fun start() {
        // The endpoint depends on type, which initView sets from the intent. Before that, type
        // still holds its Brand default.
        val url = when(type){
            SelectMode.Brand -> "${NetWork.baseUrl}/adapter/android/wareProps/brand"
            SelectMode.Category -> "${NetWork.baseUrl}/adapter/android/wareProps/category"
            SelectMode.Quality -> "${NetWork.baseUrl}/adapter/android/wareProps/props"
        }

        NetWork.get(url,null,object : NetWorkCallback{
            override fun onError(err: String) {
                // On error, only the spinner is hidden, and the list is left as it was.
                progress.visibility = View.INVISIBLE
            }

            override fun onSuccess(result: Any?) {
                progress.visibility = View.INVISIBLE
                when(type){
                    SelectMode.Quality -> {
                        // Quality gets one heading row (third argument true, empty uuid). Each
                        // entry of the "quality" array then follows as a row only if both name and
                        // uuid are Strings. Other entries are skipped without notice.
                        items.add(Item("成色","",true))
                        val list = ((result as? Map<*, *>)?.get("quality") as? List<*>)
                        list?.forEach {
                            val map = it as? Map<*,*>
                            if (map != null){
                                val name = map["name"] as? String
                                val uuid = map["uuid"] as? String
                                if (name != null && uuid != null){
                                    items.add(Item(name,uuid,false))
                                }
                            }
                        }
                        mAdapter.mItems = items
                        mAdapter.notifyDataSetChanged()
                    }
                    SelectMode.Brand -> {
                        // Each key of brandMap becomes a heading row, followed by the brands in
                        // its list. For example, {"A": [{name: "Acme", uuid: "1"}]} gives a
                        // heading "A" and then a row "Acme". Rows appear in the map's iteration
                        // order.
                        val brandMap = ((result as? Map<*, *>)?.get("brandMap") as? Map<*,*>)
                        brandMap?.entries?.forEach {entry->
                            if (entry.key != null && entry.value != null){
                                // The key is already known to be non-null here, so the empty
                                // string is used only when the key is not a String.
                                val groupName = entry.key as? String ?: ""
                                items.add(Item(groupName,"",true))
                                (entry.value as? List<*>)?.forEach {
                                    val map = it as? Map<*,*>
                                    if (map != null){
                                        val name = map["name"] as? String
                                        val uuid = map["uuid"] as? String
                                        if (name != null && uuid != null){
                                            items.add(Item(name,uuid,false))
                                        }
                                    }
                                }
                            }
                        }
                        mAdapter.mItems = items
                        mAdapter.notifyDataSetChanged()
                    }
                    SelectMode.Category -> {
                        // Category is flattened the same way as Quality, but it reads the "list"
                        // array under a single heading.
                        items.add(Item("分类","",true))
                        val list = ((result as? Map<*, *>)?.get("list") as? List<*>)
                        list?.forEach {
                            val map = it as? Map<*, *>
                            if (map != null){
                                val name = map["name"] as? String
                                val uuid = map["uuid"] as? String
                                if (name!= null && uuid != null){
                                    items.add(Item(name,uuid,false))
                                }
                            }
                        }
                        mAdapter.mItems = items
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }
        })

    }

    /**
     * This list is shared by the adapter and the success handler, which adds rows to it.
     */
    private var items = arrayListOf<Item>()

    /**
     * Holds the Brand default until initView replaces it with the mode from the intent.
     */
    var type: SelectMode = SelectMode.Brand

    private val mAdapter by lazy { Adapter(this,items) }

}
