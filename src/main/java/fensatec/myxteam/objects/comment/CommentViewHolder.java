/*
 * Holds direct references to the views of one row in a sectioned RecyclerView list, so an adapter
 * can fill them without looking each one up again. The constructor fills every annotated field
 * from the row's view in one pass.
 */
package fensatec.myxteam.objects.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

import fensatec.myxteam.autolink.CustomTextViewLink;
import fensatec.teamwork.R;

public class CommentViewHolder extends SectionedViewHolder {


    @BindView(R.id.linearRoot)
    public LinearLayout linearRoot;

    @BindView(R.id.linear1)
    public LinearLayout linear1;


    @BindView(R.id.img1)
    public ImageView img1;

    @BindView(R.id.imgMap)
    public ImageView imgMap;


    @BindView(R.id.txt1)
    public TextView txt1;

    @BindView(R.id.txt2)
    public CustomTextViewLink txt2;

    @BindView(R.id.txt3)
    public TextView txt3;


    @BindView(R.id.txt4)
    public TextView txt4;

    @BindView(R.id.txt5)
    public TextView txt5;

    @BindView(R.id.linearCountLike)
    public LinearLayout linearCountLike;

    @BindView(R.id.txtCountLike)
    public TextView txtCountLike;


    /**
     * itemView must contain a view of the matching type for each bound id, or the bind call fails
     * while the holder is being built.
     */
    public CommentViewHolder(View itemView) {
        super(itemView);
        // Runs after super so the base holder is ready first; the returned Unbinder is not kept,
        // so these references last as long as the holder.
        ButterKnife.bind(this, itemView);
    }

}
