/*
 * Binds workspace members to rows showing an avatar, name, email, an admin check box and a remove
 * icon. The member list is the caller's own list, changed in place by add, deleteItem and
 * updateAdmin, and each of these tells the RecyclerView which single row changed. Row clicks never
 * change the list themselves; they only send a broadcast, so a row changes only when deleteItem or
 * updateAdmin is called.
 */
package fensatec.myxteam.activities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.WorkspaceMemberModel;
import fensatec.teamwork.R;

import java.util.ArrayList;

/**
 * Team members. The owner and admins get an admin box and a remove button on the other rows; both
 * are sent to MH43_Team_Member_Activity as broadcasts.
 */
public class MH43_Team_Member_Adapter extends RecyclerView.Adapter<MH43_Team_Member_Adapter.MyViewHolder> {
    private ArrayList<WorkspaceMemberModel> members;
    private Context context;
    /**
     * The ownerId row is always shown checked and is never manageable; userId is the viewer, whose
     * own row is never manageable either.
     */
    private long ownerId;
    private long userId;
    private boolean isAdmin;
    /**
     * Avatar size in pixels from the avatar_size dimension, fixed at construction.
     */
    private int width;

    public MH43_Team_Member_Adapter(ArrayList<WorkspaceMemberModel> members, Context context, long ownerId, long userId, boolean isAdmin) {
        this.members = members;
        this.context = context;
        this.ownerId = ownerId;
        this.userId = userId;
        this.isAdmin = isAdmin;
        width = context.getResources().getDimensionPixelOffset(R.dimen.avatar_size);
    }

    public void add(WorkspaceMemberModel member) {
        members.add(member);
        // The new member is appended, so the inserted position is the last index.
        notifyItemInserted(members.size() - 1);
    }

    /**
     * Removes only the first member with that userId. For example, with ids [5, 9, 3],
     * deleteItem(9) removes index 1 and notifies position 1. An unknown id changes nothing.
     */
    public void deleteItem(long userId) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getUserId() == userId) {
                members.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Sets the flag on the first matching member and rebinds just that row, which refreshes its
     * check box.
     */
    public void updateAdmin(long userId, boolean isAdmin) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getUserId() == userId) {
                members.get(i).setIsAdmin(isAdmin);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img1;
        TextView txt1;
        TextView txt2;
        CheckBox checkBox1;
        ImageView imgRemove;

        public MyViewHolder(View view) {
            super(view);
            img1 = view.findViewById(R.id.imgAvatar);
            txt1 = view.findViewById(R.id.txt1);
            txt2 = view.findViewById(R.id.txt2);
            checkBox1 = view.findViewById(R.id.checkBox1);
            imgRemove = view.findViewById(R.id.imgRemove);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mh43_team_members_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final WorkspaceMemberModel item = members.get(position);

        if (!TextUtils.isEmpty(item.getAvatar())) {
            GlideUtils.Companion.loadImage(holder.img1, item.getAvatar(), width,
                    true, R.drawable.ic_user_2, false, false);
        } else {
            GlideUtils.Companion.loadAvatarHolder(holder.img1, width, R.drawable.ic_user_2);
        }
        holder.txt1.setText(item.getUserName());
        holder.txt2.setText(item.getEmail());

        // The owner always shows as checked, whatever its admin flag is.
        holder.checkBox1.setChecked(item.getUserId() == ownerId || item.isAdmin());
        // A row is manageable when the viewer is the owner or an admin and the row is neither the
        // owner nor the viewer. Example: ownerId 1, userId 7 and isAdmin true give true for user 3
        // but false for users 1 and 7; a non-admin viewer 7 gets false on every row.
        boolean canManage = (userId == ownerId || isAdmin) && item.getUserId() != ownerId && item.getUserId() != userId;
        holder.checkBox1.setEnabled(canManage);
        holder.imgRemove.setVisibility(canManage ? View.VISIBLE : View.GONE);

        // Listeners are set anew on each bind, so a recycled holder acts on its current item.
        holder.checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MH43_Team_Member_Activity.ACTION_UPDATE_ADMIN);
                intent.putExtra("USER_ID", item.getUserId());
                // Sends the state the click just toggled to, then puts the box back to the model's
                // flag. The box keeps showing the stored value until updateAdmin changes it and
                // rebinds the row.
                intent.putExtra("IS_ADMIN", holder.checkBox1.isChecked());
                context.sendBroadcast(intent);
                holder.checkBox1.setChecked(item.isAdmin());
            }
        });
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(context)
                        .title(item.getUserName())
                        .positiveText(R.string.remove)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Only the user ID is sent; the row stays until deleteItem is
                                // called.
                                Intent intent = new Intent(MH43_Team_Member_Activity.ACTION_REMOVE_USER_TEAM);
                                intent.putExtra("USER_ID", item.getUserId());
                                context.sendBroadcast(intent);
                            }
                        }).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }
}
