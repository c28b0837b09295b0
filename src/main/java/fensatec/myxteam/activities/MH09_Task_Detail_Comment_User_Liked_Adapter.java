/*
 * Shows, in a RecyclerView, one row per user who liked a comment, with name, email and avatar. The
 * row layout is the quick-task member row. The view holder looks up its views once per inflated
 * row, and onBindViewHolder fills them from the list entry at that position. Avatars load through
 * GlideUtils at a pixel size that the constructor reads from a dimension resource.
 */
package fensatec.myxteam.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.comment.UserCommentLike;
import fensatec.teamwork.R;

import java.util.ArrayList;

public class MH09_Task_Detail_Comment_User_Liked_Adapter extends RecyclerView.Adapter<MH09_Task_Detail_Comment_User_Liked_Adapter.MyViewHolder> {

    private ArrayList<UserCommentLike> data = new ArrayList<>();
    private Context context;
    /**
     * 100 is only a default; the constructor replaces it with the avatar_size_medium dimension in
     * pixels.
     */
    private int imgSize = 100;
    @Override
    public MH09_Task_Detail_Comment_User_Liked_Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mh33_quick_task_member_row, parent, false);

        MH09_Task_Detail_Comment_User_Liked_Adapter.MyViewHolder vh = new MH09_Task_Detail_Comment_User_Liked_Adapter.MyViewHolder(itemView);
        return vh;
    }

    /**
     * The caller's list is kept as given and must not be null, since getItemCount calls size() on
     * it.
     */
    public MH09_Task_Detail_Comment_User_Liked_Adapter(Context ctx, ArrayList<UserCommentLike> userLike) {
        this.data = userLike;
        this.context = ctx;
        this.imgSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_size_medium);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        UserCommentLike model = data.get(position);
        // A null entry is skipped, so a recycled row keeps the text and image it last showed.
        if(model != null){
            holder.txt1.setText(model.getUserName());
            holder.txt2.setText(model.getEmail());
            String url = model.getAvatar();
            // A null or empty avatar URL gets the placeholder avatar at the same size instead of a
            // network load.
            if(!TextUtils.isEmpty(url)){
                GlideUtils.Companion.loadImage(holder.img1, url, imgSize, true, R.drawable.ic_user_2, false, false);
            }else{
                GlideUtils.Companion.loadAvatarHolder(holder.img1, imgSize);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img1;
        ImageView img2;
        TextView txt1;
        TextView txt2;

        public MyViewHolder(View v) {
            super(v);
            img1 = v.findViewById(R.id.img1);
            img2 = v.findViewById(R.id.img2);
            txt1 = v.findViewById(R.id.txt1);
            txt2 = v.findViewById(R.id.txt2);
        }
    }
}
