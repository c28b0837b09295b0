/*
 * Wraps Glide image loading for the app, taking the Glide context from the MyApplication singleton
 * instead of from the caller, so each method quietly does nothing when that context is null. Each
 * method turns optional size, shape and placeholder arguments into request options, then sends the
 * request to one of three places: an ImageView, a notification's RemoteViews, or a blocking
 * future. The methods share no state with each other.
 */
package fensatec.myxteam.glide_utils

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.NotificationTarget
import com.bumptech.glide.request.target.Target

import fensatec.myxteam.chat.gallery.TouchImageView
import fensatec.myxteam.database.realm.MyApplication
import fensatec.myxteam.utils.GlideCircleTransform
import fensatec.teamwork.R

import java.util.concurrent.ExecutionException

class GlideUtils {
    companion object {
        @JvmOverloads
        fun loadImage(img: ImageView, url: String, size : Int = 0, isCircle: Boolean = false, holder : Int = 0, isCenterCrop : Boolean = false, isFitCenter: Boolean = false) {
            MyApplication.getInstance().getContext()?.let { context ->
                if (url.isNotEmpty()) {
                    var options = RequestOptions().dontAnimate().dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
                    if (size > 0) options = options.override(size, size)
                    if (isCenterCrop) options = options.centerCrop()
                    if (isFitCenter) options = options.fitCenter()
                    if (holder > 0) options = options.placeholder(holder)
                    if (isCircle) options = options.transform(GlideCircleTransform(context))
                    Glide.with(context)
                            .load(url)
                            .apply(options)
                            .into(img)
                }
            }
        }
        @JvmOverloads
        fun loadAvatarHolder(img: ImageView, size: Int = 0, holder: Int= R.drawable.ic_user_2) {
            MyApplication.getInstance().getContext()?.let { context ->
                Glide.with(context)
                        .load(holder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(size, size)
                        .fitCenter()
                        .transform(GlideCircleTransform(context))
                        .into(img)
            }
        }

        fun setImageNotify(notify_id: Int, avatar: Any, remoteViews: RemoteViews, notification: Notification) {
            MyApplication.getInstance().getContext()?.let { context ->
                val drawable = ContextCompat.getDrawable(context, R.drawable.ic_launcher)
                if (drawable != null) {
                    // Width is used for both sides, so an icon 192 pixels wide makes Glide fetch a
                    // 192x192 bitmap.
                    val targetWidth = drawable.intrinsicWidth
                    // The target writes the bitmap into imageView1 of the given RemoteViews and
                    // re-posts the notification under notify_id, so notify_id must match the id
                    // the notification was shown with.
                    val imageTarget = NotificationTarget(context,
                            R.id.imageView1, remoteViews, notification,
                            notify_id);
                            // Glide's into must run on the main thread. Posting to the main looper
                            // lets this method be called from background threads, such as a
                            // messaging service.
                            Handler(Looper.getMainLooper()).post(Runnable {
                                Glide.with(context)
                                        .asBitmap()
                                        .override(targetWidth, targetWidth)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .load(avatar)
                                        .into(imageTarget)
                            })
                }
            }
        }
        @JvmOverloads
        fun getBitmap(url: String?, size : Int = 250, isCircle: Boolean = false): Bitmap? {
            try {
                MyApplication.getInstance().getContext()?.let { context ->
                    var options = RequestOptions().fitCenter().placeholder(R.drawable.ic_image).diskCacheStrategy(DiskCacheStrategy.ALL)
                    if (size > 0) options = options.override(size, size)
                    if (isCircle) options = options.transform(GlideCircleTransform(context))
                    return Glide.with(context)
                            .asBitmap()
                            .load(url)
                            .apply(options)
                            .submit()
                            .get()
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            }
            // Reached when the context is null or when the load is interrupted or fails, so
            // callers must handle a null bitmap.
            return null
        }

        fun loadImageFullscreen(img: TouchImageView, progress : ProgressBar, url: String, size : Int = 0) {
            MyApplication.getInstance().getContext()?.let { context ->
                if (url.isNotEmpty()) {
                    val options = RequestOptions()
                    options.error(R.drawable.no_media_transparent)
                    if (size > 0) options.override(size, size)
                    // The spinner is shown before the request starts, and each listener callback
                    // hides it again.
                    progress.visibility = View.VISIBLE
                    Glide.with(context)
                            .load(url)
                            .apply(options)
                            .listener(object : RequestListener<Drawable> {
                                override fun onResourceReady(
                                        resource: Drawable?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        dataSource: DataSource?,
                                        isFirstResource: Boolean
                                ): Boolean {
                                    // The drawable is set by hand as soon as it is ready.
                                    // Returning false still lets Glide deliver it to the target as
                                    // usual.
                                    img.setImageDrawable(resource)
                                    progress.visibility = View.GONE
                                    return false
                                }

                                override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        isFirstResource: Boolean
                                ): Boolean {
                                    progress.visibility = View.GONE
                                    // Returning false lets Glide go on with its normal failure
                                    // handling, such as showing the error drawable, after the
                                    // spinner is hidden.
                                    return false
                                }
                            })
                            .into(img)
                }
            }
        }
    }
}
