/*
 * Lists project members as rows with an avatar, a name and an email, narrows them by search text,
 * and announces a tapped member through an in-app broadcast. Two lists are kept: users is what the
 * rows show, and usersRoot is a snapshot of the starting list that filter searches, so narrowing
 * the text and then widening it brings members back. Only the constructor fills usersRoot;
 * setUsers and the add methods change users alone.
 */
package fensatec.myxteam.activities;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;

import java.util.ArrayList;
import java.util.List;

public class MH44_Team_Member_Suggest_Adapter extends RecyclerView.Adapter<MH44_Team_Member_Suggest_Adapter.MyViewHolder> {
    /**
     * Holds the caller's list object itself, so filter and the add methods change that list too.
     */
    private List<ProjectMemberModel> users = new ArrayList<>();
    private ArrayList<ProjectMemberModel> usersRoot = new ArrayList<>();


    /**
     * Avatar edge in pixels, used both for the holder's square image size and for the Glide load
     * size.
     */
    private int width = 0;
    private Context context;

    public MH44_Team_Member_Suggest_Adapter(List<ProjectMemberModel> stackList, Context context) {
        if (stackList == null) {
            stackList = new ArrayList<>();
        }
        this.users = stackList;
        usersRoot.addAll(stackList);
        this.context = context;
        width = context.getResources().getDimensionPixelOffset(R.dimen.avatar_size_medium);
    }


    /**
     * Swaps the shown list without notifying the view; a later filter clears this new list and
     * refills it from usersRoot.
     */
    public void setUsers(ArrayList<ProjectMemberModel> users) {
        this.users = users;
    }

    /**
     * Rows appended here are not added to usersRoot, so the next filter drops them.
     */
    public void addListItems(ArrayList<ProjectMemberModel> items) {
        int positionStart = users.size();
        users.addAll(items);
        // The new rows are reported as inserted after the ones already shown.
        notifyItemRangeInserted(positionStart, items.size());
    }


    /**
     * Replaces the member at an existing position rather than inserting one; a position outside
     * the list throws, and the catch prints it and leaves the list unchanged.
     */
    public void addItem(ProjectMemberModel item, int position) {
        try {
            users.set(position, item);
            notifyItemChanged(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Like addListItems, this does not touch usersRoot, and it redraws every row rather than just
     * the new one.
     */
    public void addItem(ProjectMemberModel item) {
        users.add(item);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imgAvatar)
        ImageView img1;
        @BindView(R.id.txt1)
        TextView txt1;
        @BindView(R.id.txt2)
        TextView txt2;
        @BindView(R.id.linearRoot)
        LinearLayout linearRoot;
        @BindView(R.id.linear2)
        LinearLayout linear2;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // Forces each avatar into a width by width square and center-crops the image to fill
            // it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            img1.setLayoutParams(params);
            img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mh44_team_members_suggest_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ProjectMemberModel item = users.get(position);

        // A null or empty avatar URL loads the placeholder instead of a network image.
        if (!TextUtils.isEmpty(item.getAvatar())) {
            GlideUtils.Companion.loadImage(holder.img1, item.getAvatar(), width,
                    true, R.drawable.icon_no_image, false, true);
        } else {
            GlideUtils.Companion.loadAvatarHolder(holder.img1, width, R.drawable.icon_no_image);
        }

        holder.txt1.setText(item.getUserName());
        holder.txt2.setText(item.getEmail());
        holder.linearRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whoever listens for ACTION_ADD_CHIP in this app reads the member from the
                // MEMBER_MODEL extra; the package keeps the broadcast inside the app.
                Intent intent = new Intent("ACTION_ADD_CHIP");
                intent.setPackage(context.getPackageName());
                intent.putExtra("MEMBER_MODEL", item);
                context.sendBroadcast(intent);
            }
        });
        // The name, the email and the inner layout each forward their click to the root, so a tap
        // anywhere on the row sends the same broadcast.
        holder.txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.linearRoot.performClick();
            }
        });
        holder.txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.linearRoot.performClick();
            }
        });
        holder.linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.linearRoot.performClick();
            }
        });

    }



    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Case-insensitive substring match on name or email; an empty text keeps every member. Names
     * and the query go through getUnsignedString.
     */
    public void filter(String text) {
        ArrayList<ProjectMemberModel> list = new ArrayList<>();
        for (int i = 0; i < usersRoot.size(); i++) {
            ProjectMemberModel user = usersRoot.get(i);
            // Only the name passes through getUnsignedString; the email is just lowercased. For
            // example, filter("BOB") searches emails for "bob", so a member with email bob@x stays
            // even when the name does not match.
            String userName = MyUtils.getUnsignedString(user.getUserName().toLowerCase());
            String email = user.getEmail().toLowerCase();
            boolean isContainName = userName.contains(MyUtils.getUnsignedString(text.toLowerCase()));
            boolean isContainEmail = email.contains(text.toLowerCase());
            if (isContainName || isContainEmail) {
                list.add(user);
            }
        }

        // Clearing and refilling keeps the same list object, so anyone holding it sees the
        // filtered result.
        users.clear();
        users.addAll(list);
        notifyDataSetChanged();
    }
}
