/*
 * Shows a list of image strings, one per page, each loaded by GlideUtils into a TouchImageView
 * with its progress bar and sized by the screen height read once at construction. Each holder sets
 * a touch listener that keeps the parent from intercepting gestures the image should handle, and
 * sends taps to the shared OnClickImage.
 */
package fensatec.myxteam.chat.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import fensatec.myxteam.glide_utils.GlideUtils
import fensatec.myxteam.utils.MyUtils
import fensatec.teamwork.R

class AdapterImages(val context: Context, val list: ArrayList<String>, val onClicked: OnClickImage) : RecyclerView.Adapter<AdapterImages.ViewHolder>() {
    /**
     * Computed once in init and reused for every bind.
     */
    val screenHeight: Int

    init {
        screenHeight = MyUtils.getScreenHeight(context)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.mh24_show_image_activity_item, parent, false)
        return ViewHolder(v, onClicked)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        GlideUtils.loadImageFullscreen(holder.img, holder.progressBar, item, screenHeight)
    }

    /**
     * Ids are just positions, so an item's id changes when items shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A single view type, so any holder can be reused for any position.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }


    class ViewHolder(view: View, onClicked: OnClickImage) : RecyclerView.ViewHolder(view) {
        val img: TouchImageView
        val progressBar: ProgressBar

        init {
            img = view.findViewById<View>(R.id.img1) as TouchImageView
            progressBar = view.findViewById<ProgressBar>(R.id.progressBar)!!

            // While pinching or while the image can still scroll, keep the parent from taking over the touch
            img.setOnTouchListener { v, event ->
                var allow = true
                // && binds before ||, so this is true for multi-touch or when the image can scroll
                // both left and right.
                if (event.pointerCount >= 2 || v.canScrollHorizontally(1) && img.canScrollHorizontally(-1)) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                            img.parent.requestDisallowInterceptTouchEvent(true)
                            // Returning false lets the image's own touch handling run for the
                            // gesture; in every other case the listener returns true and reports
                            // the event as consumed.
                            allow = false
                        }
                        // Releasing on lift hands interception back to the parent for the next
                        // gesture.
                        MotionEvent.ACTION_UP ->
                            img.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                allow
            }

            img.setOnClickListener { onClicked.onClicked() }
        }
    }
}
