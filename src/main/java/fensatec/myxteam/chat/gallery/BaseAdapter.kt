/*
 * A generic RecyclerView adapter that keeps a mutable list and pairs each change with the matching
 * notify call, so only affected rows are redrawn. Subclasses return a layout resource id from
 * getItemViewType, which onCreateViewHolder inflates into a plain ViewHolder, and implement
 * configure to bind one position. Screen size and a corner radius in pixels are read from the
 * context at construction for subclasses to use.
 */
package fensatec.myxteam.chat.gallery

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager

import androidx.recyclerview.widget.RecyclerView

import fensatec.teamwork.R

abstract class BaseAdapter<T>(var context: Context, list: ArrayList<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var list: ArrayList<T> = list
    protected var inflater: LayoutInflater
    var corners = 8
    var screenWidth: Int
    var screenHeight: Int

    override fun getItemCount(): Int {
        return list.size
    }

    abstract fun configure(position: Int, holder: RecyclerView.ViewHolder)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is used as a layout id, so subclasses must return a valid layout resource from
        // getItemViewType.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        configure(position, holder)
    }

    /**
     * Replaces the list reference itself, so the caller's list is shared from then on, and every
     * row is rebound.
     */
    fun update(items: ArrayList<T>) {
        this.list = items
        notifyDataSetChanged()
    }

    fun add(item: T) {
        list.add(item)
        notifyItemInserted(list.size - 1)
    }

    /**
     * The start index is taken before adding: with 3 items and 2 new ones, rows 3 and 4 are
     * reported as inserted.
     */
    fun addAll(items: ArrayList<T>) {
        val size = this.list.size
        this.list.addAll(items)
        notifyItemRangeInserted(size, items.size)
    }

    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }

    fun addPosition(item: T, position: Int) {
        list.add(position, item)
        notifyItemInserted(position)
    }

    /**
     * indexOf gives -1 when the item is absent, which removerPosition ignores.
     */
    fun removerItem(item: T) {
        val position = list.indexOf(item)
        removerPosition(position)
    }

    fun removerPosition(position: Int) {
        if (list.size > 0 && position >= 0 && position < list.size) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Positions at or past the end are ignored.
     */
    fun updatePosition(item: T, position: Int) {
        if (position < list.size) {
            list[position] = item
            notifyItemChanged(position)
        }
    }

    val data: ArrayList<T>
        get() = this.list

    init {
        inflater = LayoutInflater.from(context)
        corners = 8
        val displayMetrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(displayMetrics)

        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
        // Overrides the 8 set above with the dimension's pixel value.
        corners = context.resources.getDimensionPixelOffset(R.dimen.margin_8dp)

        val currentLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0) // first locale
        } else {
            context.resources.configuration.locale // older than Android N
        }
    }
}
