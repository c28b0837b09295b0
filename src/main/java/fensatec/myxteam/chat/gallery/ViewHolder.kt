/*
 * A plain holder with no fields; BaseAdapter wraps every inflated layout in it.
 */
package fensatec.myxteam.chat.gallery

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
