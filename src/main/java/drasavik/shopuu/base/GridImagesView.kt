/*
 * Lays out its children as a grid of square cells in mSpan columns, and lets the user pick images
 * or videos to add as GridImageView cells. The add button created in init is the first child, and
 * each cell is inserted at index 0, so the button stays last and childCount counts the cells plus
 * one. picker opens the gallery for the free slots, each picked file becomes a cell that uploads
 * itself, and getUrls gathers the urls the cells hold.
 */
package drasavik.shopuu.base

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.content.res.AppCompatResources

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import drasavik.shopuu.MyApplication
import drasavik.shopuu.R
import drasavik.shopuu.util.showToast

class GridImagesView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ViewGroup(context, attrs, defStyleAttr) {
    private var mSpan = 3
    private var mHorizontalSpace = 20
    private var mVerticalSpace = 20
    var mMaxItem = 8
    var isVideo: Boolean = false

    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    init {
        val btnAdd = Button(context)
        btnAdd.background = AppCompatResources.getDrawable(context, R.mipmap.add_image_icon)
        btnAdd.setPadding(0, 10, 0, 0)
        addView(btnAdd)
        btnAdd.setOnClickListener {
            picker()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val contentWidth = widthSize - getPaddingLeft() - getPaddingRight()
        // Cell side comes from the content width. For 1080 px with no padding, three columns and
        // 20 px gaps, (1080 - 40) / 3 = 346 px. Every child, the add button included, is measured
        // at exactly this square size.
        val itemSize = (contentWidth - mHorizontalSpace * (mSpan - 1)) / mSpan
        val count = childCount
        if (count <= 0) {
            setMeasuredDimension(0, 0)
            return
        }
        var visibleIndex = 0
        for (i in 0 until count) {
            val view = getChildAt(i)
            if (view.visibility == VISIBLE) visibleIndex++
            val childWidthSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY)
            val childHeightSpec = childWidthSpec
            measureChild(view, childWidthSpec, childHeightSpec)
        }
        // Height is rows times itemSize plus one gap between each pair of rows, where rows =
        // ceil(visible / mSpan). For example, 4 visible children with itemSize 100 give 2 rows, so
        // 2*100 + 20*1 = 220. The measured width is the full spec size.
        val hSize = (visibleIndex % mSpan).let { rem ->
            (if (rem != 0) (visibleIndex / mSpan) + 1 else visibleIndex / mSpan) * itemSize
        } + mVerticalSpace * ((visibleIndex - 1) / mSpan)
        setMeasuredDimension(widthSize, hSize)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = childCount
        // Places children left to right from the left padding and wraps to a new row after each
        // mSpan-th child index; GONE children are not placed.
        var nowLeft = getPaddingLeft()
        var nowTop = 0
        for (i in 0 until count) {
            val view = getChildAt(i)
            if (view.visibility == GONE) continue
            val w = view.measuredWidth
            val h = view.measuredHeight
            view.layout(nowLeft, nowTop, nowLeft + w, nowTop + h)
            nowLeft += w + mHorizontalSpace
            if ((i + 1) % mSpan == 0) {
                nowLeft = getPaddingLeft()
                nowTop += h + mVerticalSpace
            }
        }
    }

    /**
     * These cells are not uploaded; each is inserted at the front, so they go in from the last url
     * and show in the given order.
     */
    fun setDefaultUrls(urls: List<String>, isVideo: Boolean) {
        for (item in urls.asReversed()) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_image, this, false)
                    as GridImageView
            view.url = item
            view.isVideo = isVideo
            view.update()
            insertImage(view)
        }
    }

    /**
     * Cells that are still uploading, or whose upload failed, have no url and are left out. The
     * list follows child order, so the most recently inserted cell comes first.
     */
    fun getUrls(): ArrayList<String> {
        val list = arrayListOf<String>()
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view is GridImageView) {
                view.url?.let { list.add(it) }
            }
        }
        return list
    }

    fun insertImage(view: GridImageView) {
        // Inserting at index 0 keeps the add button, added in init, as the last child.
        addView(view, 0)
    }

    private fun picker() {
        // childCount includes the add button, so mMaxItem + 1 children means mMaxItem cells are
        // already present.
        if (childCount >= mMaxItem + 1) {
            MyApplication.context?.showToast("超过最多数量限制")
            return
        }
        // The gallery opens only when the view's context is an Activity; with any other context
        // the click does nothing.
        val currentActivity = context
        if (currentActivity is Activity) {
            // maxSelectNum is the number of free slots. With mMaxItem 8 and 2 cells plus the
            // button (childCount 3), it is 8 - 3 + 1 = 6. The shared GlideEngine renders the
            // gallery thumbnails.
            PictureSelector.create(currentActivity)
                .openGallery(if (isVideo) PictureMimeType.ofVideo() else PictureMimeType.ofImage())
                .maxSelectNum(mMaxItem - childCount + 1)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        // The limit is checked again for each picked item, since each insert
                        // raises childCount, so no more than mMaxItem cells are added even if the
                        // result holds more. A null result adds nothing.
                        result?.forEach { media ->
                            if (childCount <= mMaxItem) {
                                val view = LayoutInflater.from(context)
                                    .inflate(R.layout.item_image, this@GridImagesView, false) as GridImageView
                                // Setting path makes update show the local file and start its
                                // upload.
                                view.path = media.path
                                view.isVideo = isVideo
                                view.update()
                                insertImage(view)
                            }
                        }
                    }
                    override fun onCancel() {}
                })
        }
    }
}
