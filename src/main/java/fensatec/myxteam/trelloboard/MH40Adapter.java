/*
 * Adapter for a drag-and-drop list of project sections, where each item pairs a stable id with a
 * section. Each row shows the section name and carries the section model as its view tag. Ids come
 * from each pair's first value, so drags follow sections by id.
 */
package fensatec.myxteam.trelloboard;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.R;

import com.woxthebox.draglistview.DragItemAdapter;

import fensatec.myxteam.objects.project.ProjectSectionModel;

import java.util.ArrayList;

public class MH40Adapter extends DragItemAdapter<Pair<Long, ProjectSectionModel>, MH40Adapter.ViewHolder> {
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    public MH40Adapter(ArrayList<Pair<Long, ProjectSectionModel>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // Stable ids let the drag library follow a section across moves instead of tracking it by
        // position.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ProjectSectionModel projectSectionModel = mItemList.get(position).second;
        holder.mText.setText(projectSectionModel.getSectionName());
        // The whole section model is stored as the tag, so code holding only the row view can read
        // the section back.
        holder.itemView.setTag(projectSectionModel);
    }

    @Override
    public long getItemId(int position) {
        return mItemList.get(position).first;
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public TextView mText;
        public LinearLayout linearRoot;

        public ViewHolder(final View itemView) {
            // The grab view id and long-press flag tell the base holder how this row starts a
            // drag.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mText = itemView.findViewById(R.id.text);
            linearRoot = itemView.findViewById(fensatec.teamwork.R.id.linearRoot);
        }

        @Override
        public boolean onItemTouch(View view, MotionEvent e) {
            return super.onItemTouch(view, e);
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true reports every long press as handled.
            return true;
        }
    }
}
