/*
 * Supplies the picture selector's ImageEngine with Glide-backed loaders. Each override builds a
 * new Glide request from the given context and url and hands it a target view. The five-argument
 * loadImage reports progress through its optional callback and picks at load time between a plain
 * ImageView and a SubsamplingScaleImageView for tall images. Folder and grid thumbnails are
 * downscaled and center-cropped behind a placeholder, while loadAsGifImage decodes as a GIF. The
 * companion object hands out one shared engine, created on the first request.
 */
package drasavik.shopuu.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View
import android.widget.ImageView

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

import drasavik.shopuu.R

class GlideEngine : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .load(url)
            .into(imageView)
    }

    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // Decodes to a Bitmap rather than a Drawable so its width and height can be checked before
        // choosing which view shows it.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {
                override fun onLoadStarted(placeholder: android.graphics.drawable.Drawable?) {
                    super.onLoadStarted(placeholder)
                    // Fires when the request starts, before any bitmap arrives; onLoadFailed and
                    // setResource both call onHideLoading, so the indicator is cleared whether the
                    // load fails or succeeds.
                    callback?.onShowLoading()
                }

                override fun onLoadFailed(errorDrawable: android.graphics.drawable.Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    callback?.onHideLoading()
                }

                override fun setResource(resource: Bitmap?) {
                    callback?.onHideLoading()
                    resource?.let {
                        // isLongImg judges the bitmap from its width and height. On a true result
                        // the bitmap goes to longImageView and imageView is hidden; otherwise the
                        // reverse happens, so only one of the two views is visible. If
                        // longImageView is null and the image is long, imageView is still hidden
                        // and the bitmap is set on neither view.
                        val eqLongImage = com.luck.picture.lib.tools.MediaUtils.isLongImg(it.width, it.height)
                        longImageView?.setVisibility(if (eqLongImage) View.VISIBLE else View.GONE)
                        imageView.setVisibility(if (eqLongImage) View.GONE else View.VISIBLE)
                        if (eqLongImage) {
                            longImageView?.setQuickScaleEnabled(true)
                            longImageView?.setZoomEnabled(true)
                            longImageView?.setPanEnabled(true)
                            longImageView?.setDoubleTapZoomDuration(100)
                            longImageView?.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
                            longImageView?.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER)
                            // Passes the bitmap source together with a fixed ImageViewState of
                            // scale 0f, center at (0, 0) and orientation 0.
                            longImageView?.setImage(
                                ImageSource.bitmap(it),
                                ImageViewState(0f, PointF(0f, 0f), 0)
                            )
                        } else {
                            imageView.setImageBitmap(it)
                        }
                    }
                }
            })
    }
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Requests 180x180, and sizeMultiplier(0.5f) halves that target, so the thumbnail is
        // decoded at about 90x90 pixels and center-cropped; the placeholder shows until it is
        // ready.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .override(180, 180)
            .centerCrop()
            .sizeMultiplier(0.5f)
            .apply(RequestOptions().placeholder(R.drawable.picture_image_placeholder))
            .into(object : com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                override fun setResource(resource: Bitmap) {
                    // Overrides the default setResource so the bitmap is wrapped in a
                    // RoundedBitmapDrawable with an 8-pixel corner radius before it reaches the
                    // view.
                    val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, resource)
                    circularBitmapDrawable.cornerRadius = 8f
                    imageView.setImageDrawable(circularBitmapDrawable)
                }
            })
    }
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        // Grid cells load at a fixed 200x200 with center crop. Unlike loadFolderImage, this lets
        // Glide choose the resource type and applies no corner rounding.
        Glide.with(context)
            .load(url)
            .override(200, 200)
            .centerCrop()
            .apply(RequestOptions().placeholder(R.drawable.picture_image_placeholder))
            .into(imageView)
    }
    override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .asGif()
            .load(url)
            .into(imageView)
    }
    override fun loadImage(context: Context, url: String, imageView: ImageView, longImageView: SubsamplingScaleImageView) {
        // 可选：实现长图加载逻辑
    }

    companion object {
        private var instance: GlideEngine? = null

        fun createGlideEngine(): GlideEngine? {
            // Double-checked creation: the outer null test skips the lock once the engine exists,
            // and the inner test under the class lock keeps two first callers from each building
            // an engine.
            if (instance == null) {
                synchronized(GlideEngine::class.java) {
                    if (instance == null) {
                        instance = GlideEngine()
                    }
                }
            }
            return instance
        }
    }
}
