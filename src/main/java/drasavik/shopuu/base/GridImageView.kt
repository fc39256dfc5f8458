/*
 * Shows one grid cell from the item layout, with rounded corners, holding either a local file or a
 * remote url. Callers set isVideo and then url or path, and call update. When a path is set,
 * update shows the file and starts an upload, and the string the server returns becomes the cell's
 * url.
 */
package drasavik.shopuu.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.io.File

import drasavik.shopuu.R

class GridImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    RelativeLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    var isVideo: Boolean = false
    var url: String? = null
    var path: String? = null

    fun update() {
        val btnPlay = findViewById<ImageView>(R.id.item_play)
        btnPlay.visibility = if (isVideo) View.VISIBLE else View.INVISIBLE

        val options = RequestOptions.bitmapTransform(
            RoundedCorners(5)
        )

        // path takes precedence over url, and each update call made while a path is set starts a
        // new upload.
        if (path != null) {
            Glide.with(context).load(path).apply(options).into(findViewById<ImageView>(R.id.item_img))
            upload()
        } else if (url != null) {
            val progress = findViewById<ProgressBar>(R.id.item_progress)
            progress.visibility = View.INVISIBLE
            Glide.with(context)
                .load(if (isVideo) "$url?vframe/jpg/offset/0" else url)
                .apply(options)
                .into(findViewById<ImageView>(R.id.item_img))
        }

        val delBtn = findViewById<ImageButton>(R.id.item_delete_button)
        // Deleting removes the cell from its parent, so GridImagesView.getUrls no longer sees its
        // url.
        delBtn.setOnClickListener {
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    private fun upload() {
        if (path == null) return
        val progress = findViewById<ProgressBar>(R.id.item_progress)
        progress.visibility = View.VISIBLE
        NetWork.upload(File(path!!), isVideo, object : NetWorkCallback {
            override fun onSuccess(result: Any?) {
                // A non-String result leaves url null, and GridImagesView.getUrls then skips this
                // cell; on error, url keeps whatever value it held before.
                url = result as? String
                val progress = findViewById<ProgressBar>(R.id.item_progress)
                progress.visibility = View.INVISIBLE
            }
            override fun onError(err: String) {
                val progress = findViewById<ProgressBar>(R.id.item_progress)
                progress.visibility = View.INVISIBLE
            }
        })
    }
}
