/*
 * Binds each image string to the TouchImageView and progress bar of the item layout, relying on
 * BaseAdapter for list changes and holder creation.
 */
package fensatec.myxteam.chat.gallery

import android.content.Context
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import fensatec.myxteam.glide_utils.GlideUtils
import fensatec.teamwork.R

class ShowGalleryAdapter(context: Context, list: ArrayList<String>, val onClicked: OnClickImage) :
    BaseAdapter<String>(context, list) {

    /**
     * The generic holder keeps no view references, so views are looked up on every bind and the
     * click listener is set again each time.
     */
    override fun configure(position: Int, holder: RecyclerView.ViewHolder) {
        GlideUtils.loadImageFullscreen(holder.itemView.findViewById<View>(R.id.img1) as TouchImageView,
                holder.itemView.findViewById<ProgressBar>(R.id.progressBar)!!, list[position], screenHeight)
        (holder.itemView.findViewById<View>(R.id.img1) as TouchImageView).setOnClickListener { onClicked.onClicked() }
    }

    /**
     * Returned as the view type so BaseAdapter inflates this layout.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.mh24_show_image_activity_item
    }
}
