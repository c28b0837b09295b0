/*
 * Backs a RecyclerView of recent chat rooms. It keeps the shown list in data and a second list,
 * root, which search filters read from. The constructor copies the given rooms into both;
 * beginSearch() refreshes root from data, filter() rebuilds data from root by room name, and
 * setListSearch() swaps in outside results. The update methods find a room by chat room id in both
 * lists, change it and notify its row, and most of them then re-sort data into favorites, unread,
 * then the rest. Row taps are passed on as broadcasts.
 */
package fensatec.myxteam.activities;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hall.emojimap.EmojiMapUtil;

import fensatec.myxteam.database.sqlite.Database;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.font.RobotoTextViewEmoji;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.chat.RecentChatRoom;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.RegexUtils;
import fensatec.myxteam.utils.Utils;
import fensatec.teamwork.R;

import java.util.ArrayList;

public class MH25_Fragment_1_Adapter extends RecyclerView.Adapter<MH25_Fragment_1_Adapter.ItemHolder> {

    private Context context;
    private Database db;
    /**
     * This is the list the RecyclerView shows; sort() and filter() replace it with a new list
     * rather than reordering it in place.
     */
    private ArrayList<RecentChatRoom> data = new ArrayList<>();
    /**
     * Snapshot used as the source for filter(). It holds the same room objects as data after
     * copying, so a setter call on such a room shows in both lists.
     */
    private ArrayList<RecentChatRoom> root = new ArrayList<>();
    /**
     * Placeholder sizes, overwritten with dimension resources in the constructor; the larger one
     * is for the room avatar and the smaller one for the last sender's avatar.
     */
    private int avatarSize = 80;
    private int avatarSizeSmall = 40;

    public MH25_Fragment_1_Adapter(Context context, ArrayList<RecentChatRoom> data) {
        this.context = context;
        this.data.addAll(data);
        this.root.addAll(data);
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_size);
        avatarSizeSmall = context.getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
        db = new Database(context);
    }

    /**
     * Returns the live list, not a copy; after sort() or filter() replace data, a reference taken
     * earlier no longer follows the adapter.
     */
    public ArrayList<RecentChatRoom> getData() {
        return data;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mh25_fragment_1_adapter_row, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // Any exception while binding is printed and swallowed, so a bad room leaves a partly
        // filled row instead of stopping the list.
        try {
            // Positions past the end of the list are skipped, leaving the recycled row with
            // whatever it showed before.
            if (position < data.size()) {
                final RecentChatRoom item = data.get(position);
                if (item != null) {

                    // Writes the deleted-message text into the room object itself, so the preview
                    // below shows it and the room keeps it afterwards.
                    if (item.isDelete()) {
                        item.setContent(context.getString(R.string.message_deleted));
                    }
                    long count = item.getLogNumber();
                    // Unread badge: a count of 3 shows the button with the text 3, while zero or
                    // below hides it and frees its space.
                    if (count > 0) {
                        holder.btn1.setVisibility(View.VISIBLE);
                        holder.btn1.setText(String.valueOf(count));
                    } else {
                        holder.btn1.setVisibility(View.GONE);
                    }

                    if (item.getRoomTypeId() == 1) {
                        holder.txt1.setText(item.getChatRoomName());
                        holder.txt2.setText(MyUtils.getDateChat(item.getLastReceived()));

                        String content = item.getContent();
                        // A content string that matches latitude/longitude shows as the sender
                        // name plus the sent-location text instead of raw coordinates.
                        if (RegexUtils.isLatLong(content)) {
                            String temp = item.getUserName() + " : " + context.getString(R.string.sent_location);
                            holder.txt4.setText(temp);
                        } else {
                            content = Utils.replaceAtMentionsWithLinksNewNotification(content);
                            content = EmojiMapUtil.replaceCheatSheetEmojis(content);
                            // Mentions and emoji cheat-sheet codes are rewritten first. The text
                            // is then HTML-escaped and parsed back, and concatenating the result
                            // into a String keeps only its plain text, without spans.
                            String temp = item.getUserName() + " : " + Html.fromHtml(TextUtils.htmlEncode(content));
                            holder.txt4.setText(temp);
                        }
                        String lastAvatar = item.getUserAvatar();
                        GlideUtils.Companion.loadImage(holder.img3,
                                lastAvatar,
                                avatarSizeSmall,
                                true,
                                R.drawable.ic_user_2,
                                false,
                                true);
                    } else {
                        // Other room types fill the title, date, preview and sender avatar in the
                        // same way as type 1.
                        holder.txt1.setText(item.getChatRoomName());
                        holder.txt2.setText(MyUtils.getDateChat(item.getLastReceived()));

                        String content = item.getContent();
                        if (RegexUtils.isLatLong(content)) {
                            String temp = item.getUserName() + " : " + context.getString(R.string.sent_location);
                            holder.txt4.setText(temp);
                        } else {
                            content = Utils.replaceAtMentionsWithLinksNewNotification(content);
                            content = EmojiMapUtil.replaceCheatSheetEmojis(content);
                            String temp = item.getUserName() + " : " + Html.fromHtml(TextUtils.htmlEncode(content));
                            holder.txt4.setText(temp);
                        }
                        String lastAvatar = item.getUserAvatar();
                        GlideUtils.Companion.loadImage(holder.img3,
                                lastAvatar,
                                avatarSizeSmall,
                                true,
                                R.drawable.ic_user_2,
                                false,
                                true);
                    }
                    String avatar = item.getChatRoomAvatar();
                    // The room avatar goes into img1 at the larger size, with the same placeholder
                    // as the sender avatar.
                    GlideUtils.Companion.loadImage(holder.img1,
                            avatar,
                            avatarSize,
                            true,
                            R.drawable.ic_user_2,
                            false,
                            true);
                    if (item.isFavorite()) {
                        holder.img4.setImageResource(R.drawable.ic_star_like);
                    } else {
                        holder.img4.setImageResource(R.drawable.ic_star_unlike);
                    }
                    holder.img4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the flag on the bound room. updateRoomFavorite() then applies
                            // it to both lists and re-sorts, the database row is updated, and a
                            // broadcast carries the room id and new state.
                            item.setFavorite(!item.isFavorite());
                            updateRoomFavorite(item.getChatRoomId(), item.isFavorite());
                            db.updateRecentChatRoom(item.getChatRoomId(), item.isFavorite());
                            Intent starInt = new Intent("ACTION_SET_ROOM_FAVORITE");
                            starInt.putExtra("RECENT_CHAT_ROOM_ID", item.getChatRoomId());
                            starInt.putExtra("", item.isFavorite());
                            context.sendBroadcast(starInt);
                        }
                    });
                    holder.linearRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent("ACTION_ROOM_CLICK");
                            // The whole room object travels in the broadcast, so RecentChatRoom
                            // must be storable as an Intent extra.
                            i.putExtra("RECENT_CHAT_ROOM", item);
                            context.sendBroadcast(i);
                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Returns the index of the first room with the given id. It returns -1 when the id is zero or
     * negative, the list is null or empty, or no room matches; with ids [5, 9, 9], id 9 gives 1.
     */
    private int isRoomExist(long chatRoomId, ArrayList<RecentChatRoom> data) {
        if (chatRoomId > 0 && data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                RecentChatRoom item = data.get(i);
                if (item.getChatRoomId() == chatRoomId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same search as isRoomExist(), but returns that room's chat log id, falling back to 0 when
     * nothing matches.
     */
    public long getLastLogId(long chatRoomId) {
        long result = 0;
        if (chatRoomId > 0 && data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                RecentChatRoom temp = data.get(i);
                if (temp.getChatRoomId() == chatRoomId) {
                    return temp.getChatLogId();
                }
            }
        }
        return result;
    }

    /**
     * Merges by id without re-sorting or touching root. With data ids [1, 2] and chats [2, 3],
     * room 2 is replaced in place at index 1 and room 3 is appended at index 2. Two entries with
     * one new id append the first and then replace it with the second.
     */
    public void replaceListItem(ArrayList<RecentChatRoom> chats) {
        if (chats != null && chats.size() > 0) {
            for (int i = 0; i < chats.size(); i++) {
                RecentChatRoom temp = chats.get(i);
                int pos = isRoomExist(temp.getChatRoomId(), data);
                if (pos >= 0) {
                    data.set(pos, temp);
                    notifyItemChanged(pos);
                } else {
                    data.add(temp);
                    notifyItemInserted(data.size() - 1);
                }
            }
        }
    }

    public void addMore(ArrayList<RecentChatRoom> chats) {
        if (chats != null && chats.size() > 0) {
            // The old size is the first inserted index: 10 rooms plus 5 new ones notifies
            // positions 10 to 14.
            int position = data.size();
            data.addAll(chats);
            notifyItemRangeInserted(position, chats.size());
        }
    }

    /**
     * Replaces data with search results; a null or empty result leaves the previous rows on
     * screen, and root is not changed.
     */
    public void setListSearch(ArrayList<RecentChatRoom> chats) {
        if (chats != null && chats.size() > 0) {
            data.clear();
            data.addAll(chats);
            notifyDataSetChanged();
        }
    }

    public void addMore(ArrayList<RecentChatRoom> chats, int position) {
        if (chats != null && chats.size() > 0) {
            // position must lie from 0 to the current size, or ArrayList throws
            // IndexOutOfBoundsException.
            data.addAll(position, chats);
            notifyItemRangeInserted(position, chats.size());
        }
    }

    /**
     * Returns the last-received value of the final row in data's current order, or an empty string
     * when data is empty.
     */
    public String getLastLogDate() {
        String result = "";
        if (data != null && data.size() > 0) {
            result = data.get(data.size() - 1).getLastReceived();
        }
        return result;
    }

    /**
     * Empties both lists; the refresh runs only when data had rows.
     */
    public void clear() {
        if (data != null && data.size() > 0) {
            data.clear();
            notifyDataSetChanged();
        }
        if (root != null && root.size() > 0) {
            root.clear();
        }
    }

    public void sort() {
        data = sortRecentList(data);
        notifyDataSetChanged();
    }

    // Favorites first, then rooms with unread logs, then the rest
    public ArrayList<RecentChatRoom> sortRecentList(ArrayList<RecentChatRoom> chats) {
        // Builds a new list in three passes over a copy, keeping input order inside each group: [A
        // fav, B 0 unread, C 3 unread, D fav 2 unread] becomes [A, D, C, B]. A non-favorite with a
        // negative log number matches no pass and is left out.
        ArrayList<RecentChatRoom> temp = new ArrayList<>();
        ArrayList<RecentChatRoom> result = new ArrayList<>();
        temp.addAll(chats);

        for (int i = 0; i < temp.size(); i++) {
            RecentChatRoom c = temp.get(i);
            if (c.isFavorite()) {
                result.add(c);
            }
        }
        for (int i = 0; i < temp.size(); i++) {
            RecentChatRoom c = temp.get(i);
            if (!c.isFavorite() && c.getLogNumber() > 0) {
                result.add(c);
            }
        }
        for (int i = 0; i < temp.size(); i++) {
            RecentChatRoom c = temp.get(i);
            if (!c.isFavorite() && c.getLogNumber() == 0) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Returns the same value as getLastLogDate(): the final row's last-received value, or an empty
     * string when the list is empty.
     */
    public String getLastDateReceived() {
        String result = "";
        if (data != null && data.size() > 0) {
            result = data.get(data.size() - 1).getLastReceived();
        }
        return result;
    }

    /**
     * Inserts and notifies, then sort() reorders everything, so the room ends up in its group
     * rather than at position; position must be 0 to size.
     */
    public void add(int position, RecentChatRoom item) {
        if (data != null) {
            data.add(position, item);
            notifyItemInserted(position);
            sort();
        }
    }

    public void endSearch() {

    }

    public void beginSearch() {
        if (root != null && root.size() > 0) {
            root.clear();
        } else {
            root = new ArrayList<>();
        }
        // Copies data into root so filter() can narrow the list and later widen it again from the
        // full set.
        ArrayList<RecentChatRoom> temp = new ArrayList<>(data);
        root.addAll(temp);
    }

    //filter function
    public void filter(String charText) {
        // Matches room names case-insensitively by substring, in root's order and without
        // re-sorting. An empty charText matches every room and restores the snapshot.
        ArrayList<RecentChatRoom> temp = new ArrayList<>();
        for (int i = 0; i < root.size(); i++) {
            RecentChatRoom item = root.get(i);
            String name = item.getChatRoomName();
            if (name.toLowerCase().contains(charText.toLowerCase())) {
                temp.add(item);
            }
        }
        data = new ArrayList<>();
        data.addAll(temp);
        notifyDataSetChanged();
    }

    /**
     * Counts rooms with unread logs, not the logs themselves: counts [0, 2, 5] give 2.
     */
    public int getNumberNotify() {
        int result = 0;

        try {
            if (data == null) {
                return 0;
            }
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getLogNumber() > 0) {
                    result++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Renaming does not change any sort group, so unlike the other updates this one does not
     * re-sort.
     */
    public void updateRoomName(long chatRoomId, String chatRoomName) {
        int posData = isRoomExist(chatRoomId, data);
        if (posData >= 0) {
            data.get(posData).setChatRoomName(chatRoomName);
            notifyItemChanged(posData);
        }
        int posRoot = isRoomExist(chatRoomId, root);
        if (posRoot >= 0) {
            root.get(posRoot).setChatRoomName(chatRoomName);
        }
    }

    /**
     * Changing the flag moves the room between groups, so data is re-sorted after both lists are
     * updated.
     */
    public void updateRoomFavorite(long chatRoomId, boolean isFavorite) {
        int posData = isRoomExist(chatRoomId, data);
        if (posData >= 0) {
            data.get(posData).setFavorite(isFavorite);
            notifyItemChanged(posData);
        }
        int posRoot = isRoomExist(chatRoomId, root);
        if (posRoot >= 0) {
            root.get(posRoot).setFavorite(isFavorite);
        }
        sort();
    }

    /**
     * A count going from 0 to 4 moves a non-favorite room from the last group into the unread
     * group, hence the sort.
     */
    public void updateLogNumber(long chatRoomId, int logNumber) {
        int posData = isRoomExist(chatRoomId, data);
        if (posData >= 0) {
            data.get(posData).setLogNumber(logNumber);
            notifyItemChanged(posData);
        }
        int posRoot = isRoomExist(chatRoomId, root);
        if (posRoot >= 0) {
            root.get(posRoot).setLogNumber(logNumber);
        }
        sort();
    }

    /**
     * Removing a room keeps the remaining order valid, so no re-sort follows.
     */
    public void remove(long chatRoomId) {
        int posData = isRoomExist(chatRoomId, data);
        if (posData >= 0) {
            data.remove(posData);
            notifyItemRemoved(posData);
        }
        int posRoot = isRoomExist(chatRoomId, root);
        if (posRoot >= 0) {
            root.remove(posRoot);
        }
    }

    /**
     * Swaps the object in both lists by id and re-sorts; a room whose id is in neither list is not
     * added.
     */
    public void replace(RecentChatRoom item) {
        if (item != null) {
            int posData = isRoomExist(item.getChatRoomId(), data);
            if (posData >= 0) {
                data.set(posData, item);
                notifyItemChanged(posData);
            }
            int posRoot = isRoomExist(item.getChatRoomId(), root);
            if (posRoot >= 0) {
                root.set(posRoot, item);
            }
            sort();
        }
    }

    /**
     * Row views filled by ButterKnife.bind() through the matching ViewBinding class, which assigns
     * these package-private fields directly.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imageView3)
        ImageView img3;
        @BindView(R.id.imageView1)
        ImageView img1;
        @BindView(R.id.textView1)
        RobotoTextView txt1;
        @BindView(R.id.textView2)
        TextView txt2;
        @BindView(R.id.textView4)
        RobotoTextViewEmoji txt4;
        @BindView(R.id.imageView4)
        ImageView img4;
        @BindView(R.id.linearRoot)
        LinearLayout linearRoot;
        @BindView(R.id.button1)
        Button btn1;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
