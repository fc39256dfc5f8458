/*
 * Renders a list of Item rows in a RecyclerView, with one layout for group headers and another for
 * selectable entries. The layout resource id serves as the view type, so onCreateViewHolder
 * inflates it directly and ItemVH picks the matching title view. Tapping a non-group row returns
 * that Item to the host Activity and finishes it.
 */
package drasavik.shopuu.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import drasavik.shopuu.R

class Adapter(
    var mContext: Activity,
    var mItems: ArrayList<Item>
) : RecyclerView.Adapter<Adapter.ItemVH>() {

    override fun getItemViewType(position: Int) =
        if (mItems[position].isGroup) R.layout.item_group else R.layout.item_property

    override fun getItemCount(): Int = mItems.size

    override fun onBindViewHolder(holder: ItemVH, position: Int) {
        val item = mItems[position]
        holder.apply {
            textView?.text = item.text
            // Group rows get no click listener, so a header can never be returned as a choice.
            if (!item.isGroup) {
                itemView.setOnClickListener {
                    val intent = Intent()
                    intent.putExtra("model", item)
                    // Result code 100; the Item travels under the "model" key, which works because
                    // Item is Serializable.
                    mContext.setResult(100, intent)
                    mContext.finish()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemVH {
        val view = LayoutInflater.from(mContext).inflate(viewType, parent, false)
        return ItemVH(view, viewType == R.layout.item_group)
    }

    /**
     * 视图控件复用类
     */
    class ItemVH(item: View, private val isGroup: Boolean) : RecyclerView.ViewHolder(item) {
        var textView: TextView? = if (isGroup) {
            itemView.findViewById(R.id.item_group_title)
        } else {
            itemView.findViewById(R.id.item_pro_title)
        }
    }
}
