/*
 * Backs a mention suggestion list. It holds a private copy of every candidate user plus the list
 * currently shown, and counts, items and rows all come from the shown list rather than from
 * ArrayAdapter's own storage. Text that contains "@" runs ValueFilter, which drops the first
 * character, normalises the rest with MyUtils.getUnsignedString and lower case, and keeps users
 * whose normalised name or raw email contains it. publishResults swaps in the shown list and calls
 * notifyDataSetChanged, and getView then renders each match with its name, email and avatar.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.task.TaskFollowerModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;

import java.util.ArrayList;

public class MentionUserAdapter extends ArrayAdapter<TaskFollowerModel> implements Filterable {
    /**
     * Full candidate list that filtering always reads from; it is a copy, so replacing filterUsers
     * never loses users.
     */
    private ArrayList<TaskFollowerModel> mentionUsers = new ArrayList<>();
    /**
     * List read by getCount, getItem and getView, replaced as a whole by each filter result.
     */
    private ArrayList<TaskFollowerModel> filterUsers = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity context;
    private ValueFilter valueFilter;

    public MentionUserAdapter(Activity context, int resource, ArrayList<TaskFollowerModel> users) {
        // The resource id goes to the superclass, but getView inflates rows from a fixed layout.
        super(context, resource);
        this.context = context;
        this.inflater = context.getLayoutInflater();
        // Until the first filter result arrives, the shown list is the caller's own list object,
        // so every user is shown.
        this.filterUsers = users;
        this.mentionUsers = new ArrayList<>(users);
        // Builds the filter eagerly; getFilter creates it only once and returns the same instance
        // afterwards.
        getFilter();
    }

    @Override
    public int getCount() {
        return filterUsers.size();
    }

    @Override
    public TaskFollowerModel getItem(int i) {
        return filterUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id does not stay with a user once the filtered list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        UserHolder userHolder;
        // A new row inflates the layout and caches its three views in a holder stored as the tag;
        // a recycled row reads the holder back and skips the lookups.
        if (convertView == null) {
            userHolder = new UserHolder();
            convertView = inflater.inflate(R.layout.mention_user_row_name_and_email, null);
            userHolder.img1 = (ImageView) convertView.findViewById(R.id.imageView1);
            userHolder.txt1 = (TextView) convertView.findViewById(R.id.textView1);
            userHolder.txt2 = (TextView) convertView.findViewById(R.id.textView2);
            convertView.setTag(userHolder);
        } else
            userHolder = (UserHolder) convertView.getTag();
        // Views are recycled. When the email is empty txt2 is cleared, so a reused row does not
        // show an earlier user's email.
        TaskFollowerModel user = filterUsers.get(i);
        if (user != null) {
            userHolder.txt1.setText(user.getUserName());
            if (!TextUtils.isEmpty(user.getEmail()))
                userHolder.txt2.setText(user.getEmail());
            else
                userHolder.txt2.setText("");
            // Avatar size in pixels from the medium avatar dimension; a user without an avatar URL
            // gets the placeholder at the same size.
            int avatarSize = getContext().getResources().getDimensionPixelSize(R.dimen.avatar_size_medium);
            String avatar = user.getAvatar();
            if (!TextUtils.isEmpty(avatar))
                GlideUtils.Companion.loadImage(userHolder.img1, avatar, avatarSize, true);
            else
                GlideUtils.Companion.loadAvatarHolder(userHolder.img1, avatarSize);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null)
            valueFilter = new ValueFilter();
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty constraint, or one without "@", yields an empty list, so the dropdown shows
            // no suggestions.
            if (!TextUtils.isEmpty(constraint) && constraint.toString().contains("@")) {
                ArrayList<TaskFollowerModel> filterList = new ArrayList<>();
                // Drops the first character and normalises the rest, so for "@Ann" the key is
                // "ann", which matches a user named "Anna".
                String keySearch = MyUtils.getUnsignedString(constraint.toString().substring(1).toLowerCase());
                for (int i = 0; i < mentionUsers.size(); i++) {
                    TaskFollowerModel user = mentionUsers.get(i);
                    boolean contains1 = MyUtils.getUnsignedString(user.getUserName().toString().toLowerCase()).contains(keySearch);
                    String email = user.getEmail();
                    // Emails are compared as stored, without lower case or normalising, so a
                    // capitalised email matches only a key with the same capitals.
                    boolean contains2 = (!TextUtils.isEmpty(email) && user.getEmail().contains(keySearch));
                    if (user != null && (contains1 || contains2))
                        filterList.add(user);
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = 0;
                results.values = new ArrayList<>();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always stores an ArrayList in values.
            filterUsers = (ArrayList<TaskFollowerModel>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches one row's avatar image view and its two text views.
     */
    class UserHolder {
        ImageView img1;
        TextView txt1;
        TextView txt2;

        UserHolder() {
        }
    }
}
