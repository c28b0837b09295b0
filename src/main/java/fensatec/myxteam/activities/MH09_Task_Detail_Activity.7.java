package fensatec.myxteam.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import com.github.clans.fab.FloatingActionMenu;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import fensatec.myxteam.chat.MH21_Chat_Group_And_User_Activity;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.LabelColorModel;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.chat.ChatRoom;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskFollowerModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;
import java.util.ArrayList;

/**
 * Task detail screen: label colors, emoji keyboard, @mentions in the comment box,
 * follower avatars and scrolling.
 */
public class MH09_Task_Detail_Activity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {

    AlertDialog dialog;
    FloatingActionMenu fMenu;

    private AppCompatActivity context = this;
    private ProjectTaskModel taskSelected;
    private long taskId = 0;
    private TextView[] txts;
    private FrameLayout layoutEmoji;
    private ImageView imgCommentOK;
    private EmojiconEditText txtComment;

    private int[] ids;
    private ArrayList<Integer> colorSelected;
    private TaskModel taskModel;
    private ImageView imgGroup4;
    private LinearLayout list4;
    private LinearLayout linearFollower;
    private LayoutInflater inflater;
    private AlertDialog alert1;
    private WebServices services;
    private static ArrayList<TaskFollowerModel> mentionUsers = new ArrayList<>();
    private static ArrayList<TaskFollowerModel> filterUsers = new ArrayList<>();
    private String oldContent;
    private ImageView imgBack;
    private NestedScrollView scrollView;
    private ArrayList<Long> followers;
    private ArrayList<TaskFollowerModel> listFollowers;



    /**
     * Show label color picker dialog
     */
    private void dialogChooseColor() {
        View view = getLayoutInflater().inflate(R.layout.activity_main_lable_color, null);
        txts = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            txts[i] = (TextView) view.findViewById(ids[i]);
            txts[i].setText("");
            txts[i].setBackgroundResource(R.color.transparent);
            final int x = i;
            txts[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (colorSelected.contains(x)) {
                        colorSelected.remove(Integer.valueOf(x));
                        setColorText();
                    } else {
                        // At most 7 label colors can be selected. A tap on an unselected cell is
                        // ignored once 7 are chosen, while a tap on a selected cell always
                        // deselects it.
                        if (colorSelected.size() < 7) {
                            colorSelected.add(x);
                            setColorText();
                        }
                    }
                }
            });
        }

        final ArrayList<LabelColorModel> colors = MyUtils.getColorFromFile(context);
        if (colors != null && colors.size() > 0) {
            for (int i = 0; i < ids.length; i++) {
                // Picker cells beyond the number of colors read from file are hidden, so an index
                // in colorSelected always refers to an entry in colors.
                if (i >= colors.size()) {
                    txts[i].setVisibility(View.GONE);
                } else {
                    try {
                        txts[i].setBackgroundColor(Color.parseColor(colors.get(i).getColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Set color selected:
        if (taskModel != null) {
            String labelColors = taskModel.getLabelColors();
            if (!TextUtils.isEmpty(labelColors)) {
                colorSelected.clear();
                String[] colorsString = labelColors.split(";");
                if (colorsString != null && colorsString.length > 0) {
                    for (int i = 0; i < colorsString.length; i++) {
                        // Maps each stored color string back to its index in colors. Stored values
                        // are joined with ';', so "A;B" gives the indices of A and B. A string
                        // that matches no entry is dropped, and a color listed twice in the file
                        // is selected at each of its indices.
                        for (int j = 0; j < colors.size(); j++) {
                            if (colors.get(j).getColor().equals(colorsString[i])) {
                                colorSelected.add(j);
                            }
                        }
                    }
                }
            }
        }
        // Set color text
        setColorText();
        AlertDialog.Builder builder;
        // The holo light theme is applied on Honeycomb and later, and older versions use the
        // default builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        }
        // Set a title for alert dialog
        builder.setTitle(getResources().getString(R.string.label_color));
        // Set view
        builder.setView(view);
        // Click ok.
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Save the selected label colors
                new AsyncTask<Void, Void, ReturnResult>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgress();
                    }

                    @Override
                    protected ReturnResult doInBackground(Void... voids) {
                        // Builds the saved value from the selected indices in selection order.
                        // With colorSelected = [2, 0], it gives colors[2] + ";" + colors[0].
                        String colorString = "";
                        for (int i = 0; i < colorSelected.size(); i++) {
                            if (i < colors.size()) {
                                colorString += colors.get(colorSelected.get(i)).getColor() + ";";
                            }
                        }
                        // Drops the trailing ';'. With nothing selected, the saved value is the
                        // empty string, which clears the labels.
                        if (colorString.length() > 0) {
                            colorString = colorString.substring(0, colorString.length() - 1);
                        }
                        if (taskModel != null) {
                            // The model is updated before the server replies, so it holds the new
                            // colors even if the update fails.
                            taskModel.setLabelColors(colorString);
                        }

                        return services.UpdateTaskLabelColors(taskId, colorString);
                    }

                    @Override
                    protected void onPostExecute(ReturnResult result) {
                        super.onPostExecute(result);
                        // The result can arrive after the screen has gone, so the UI is touched
                        // only while the activity is still live.
                        if (isLive()) {
                            closeProgress();
                            if (result != null && result.getErrorCode() == 0) {
                                MyUtils.showToast(context, R.string.update_success);
                                if (taskModel != null) {
                                    setColor(taskModel.getLabelColors());
                                    taskSelected = MyUtils.convertTaskModel(taskModel);
                                    updateUI(taskSelected);
                                }
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                dialog.dismiss();
            }
        });
        // Click Cancel.
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        // Opens a new picker only when none is showing, so repeated taps don't stack dialogs.
        if (alert1 == null) {
            alert1 = builder.show();
        } else {
            if (!alert1.isShowing()) {
                alert1 = builder.show();
            }
        }
    }

    /**
     * Mark the selected colors in the picker
     */
    private void setColorText() {
        for (int i = 0; i < ids.length; i++) {
            if (colorSelected.contains(i)) {
                // A selected cell shows the mark character and every other cell is blank, so the
                // picker always matches colorSelected.
                txts[i].setText(getResources().getString(R.string.char_mark));
            } else {
                txts[i].setText("");
            }
        }
    }

    /**
     * On emoji select
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(txtComment, emojicon);
    }

    /**
     * On backspace
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(txtComment);
    }

    /**
     * Setting Emoji Fragment
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    /**
     * Show or hide Emoji keyboard
     */
    private void controlEmojiKeyboard() {
        // Hide keyboard
        MyUtils.hideKeyboard(context);
        // Hide keyboard of the comment box
        MyUtils.hideKeyboard(txtComment, context);

        if (layoutEmoji.getVisibility() == View.VISIBLE) {
            layoutEmoji.setVisibility(View.GONE);
            fMenu.hideMenu(false);
        } else {
            fMenu.hideMenu(false);
            list4.setVisibility(View.GONE);
            setImageFollowList(list4, imgGroup4);
            // The emoji panel appears 200 ms later, after the soft keyboard has been asked to
            // hide, so the two don't show at the same time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutEmoji.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * On Key down Back for emoji keyboard
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (layoutEmoji.getVisibility() == View.VISIBLE) {
                layoutEmoji.setVisibility(View.GONE);
                fMenu.showMenu(true);
                return true;
            } else if (txtComment.isPopupShowing()) {
                txtComment.dismissDropDown();
                // After the drop-down closes, two delete key events are sent to the comment box,
                // removing two characters before the cursor.
                txtComment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                txtComment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                return true;
            } else {
                imgBack.performClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * find mention user by user id
     */
    private TaskFollowerModel findFollower(long id) {
        // Matches by user id and returns the first match, or null when no follower has that id.
        if (mentionUsers != null) {
            for (int i = 0; i < mentionUsers.size(); i++) {
                if (mentionUsers.get(i).getUserId() == id) {
                    return mentionUsers.get(i);
                }
            }
        }
        return null;
    }

    /**
     * find mention user by user name, ignoring case
     */
    private TaskFollowerModel findFollower(String userName) {
        if (mentionUsers != null) {
            for (int i = 0; i < mentionUsers.size(); i++) {
                // The name comparison ignores case, so "all" finds the "All" entry.
                if (userName.equalsIgnoreCase(mentionUsers.get(i).getUserName())) {
                    return mentionUsers.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Setting mention for edittext comment box
     */
    private void setupMention() {
        // The mention lists are static and shared by all instances, so they are cleared before
        // each rebuild.
        mentionUsers.clear();
        filterUsers.clear();
        if (taskModel != null) {
            ArrayList<TaskFollowerModel> listFollowers = taskModel.getFollowers();
            // A pseudo user "All" with id 0 always comes first in the list. A click on a mention
            // with id 0 never opens a chat, because only ids above 0 are looked up.
            TaskFollowerModel user = new TaskFollowerModel();
            user.setUserName("All");
            user.setEmail("all");
            user.setUserId(0);
            user.setAvatar("");
            mentionUsers.add(user);
            filterUsers.add(user);
            for (TaskFollowerModel model : listFollowers) {
                // contains relies on TaskFollowerModel equality, so duplicate followers are
                // skipped only if that class defines equals.
                if (!mentionUsers.contains(model)) {
                    mentionUsers.add(model);
                }
                if (!filterUsers.contains(model)) {
                    filterUsers.add(model);
                }
            }
        }

        setMentionForEdittext(txtComment);
    }

    /**
     * set mention item
     */
    private void setMentionForEdittext(final EmojiconEditText txtEditText) {
        final MentionUserAdapter adapter = new MentionUserAdapter(context, R.layout.mention_user_row_name_and_email, mentionUsers);
        // Suggestions start after a single typed character.
        txtEditText.setThreshold(1);
        txtEditText.setAdapter(adapter);
        txtEditText.addTextChangedListener(new TextWatcher() {

            String oldValue = "";
            boolean isFirst = true;

            @Override
            public void onTextChanged(CharSequence content, int arg1, int arg2, int arg3) {
                if (content.length() == 0) {
                    imgCommentOK.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence content, int arg1, int arg2, int arg3) {
                // oldValue keeps only the text from before the first edit made after this watcher
                // is attached.
                if (isFirst) {
                    oldValue = content.toString();
                    isFirst = false;
                }
                txtEditText.requestFocus();
                imgCommentOK.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable input) {
                if ((adapter != null)) {
                    String s = input.toString();
                    String query = "";
                    // Typing a second '@' right after one sends a delete, which removes the
                    // character before the cursor.
                    if (s.toString().contains("@@")) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        txtEditText.dispatchKeyEvent(event);
                    }
                    if (s.toString().contains("@")) {
                        // The query runs from the last '@' to the last space when that space comes
                        // after the '@', otherwise to the end. "hi @jo" gives "@jo", and "hi @jo
                        // x" also gives "@jo".
                        int index = s.lastIndexOf("@");
                        int indexSpace = s.lastIndexOf(" ");
                        if (indexSpace < index) {
                            indexSpace = s.length();
                        }

                        query = s.substring(index, indexSpace);
                        // Keeps the text as it was at the last filter, and the item click works on
                        // this copy.
                        oldContent = input.toString();

                        adapter.getFilter().filter(query);
                        Log.d("test", "test1: " + input);
                    }
                }
            }
        });

        txtEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                String content = oldContent;
                Log.e("test", "test2: " + content);
                String query = "";
                if (content.contains("@")) {
                    // On pick, the query is taken from the first '@' and the first space. With
                    // "@jo", choosing John gives "[John] ". replace changes every occurrence of
                    // that query in the text.
                    int index = content.indexOf("@");
                    int indexSpace = content.indexOf(" ");
                    if (indexSpace < index) {
                        indexSpace = content.length();
                    }
                    query = content.substring(index, indexSpace);
                }
                String output = content;

                // arg2 is the position in the filtered adapter, so getItem returns the user that
                // was shown and clicked.
                TaskFollowerModel user = adapter.getItem(arg2);
                if (!TextUtils.isEmpty(query)) {
                    output = content.replace(query, "[" + user.getUserName() + "] ");
                }
                txtEditText.setText(output);
                oldContent = txtEditText.getText().toString();
                // Puts the cursor at the end of the rewritten text.
                txtEditText.setSelection(txtEditText.length());
            }
        });
    }

    /**
     * Create follower of task
     */
    private void createFollowerList() {
        linearFollower.removeAllViews();
        // The follower row is rebuilt from scratch each time, one avatar per follower in list
        // order.
        if (listFollowers.size() > 0) {
            for (int i = 0; i < listFollowers.size(); i++) {
                final TaskFollowerModel taskFollower = listFollowers.get(i);
                View childView = inflater.inflate(R.layout.mh09_image_row, linearFollower, false);
                ImageView img1 = (ImageView) childView.findViewById(R.id.imageView1);
                // The avatar size dimension is passed to the image loader as its size.
                int padding = getResources().getDimensionPixelSize(R.dimen.avatar_size_small);
                if (context != null) {
                    try {
                        GlideUtils.Companion.loadImage(img1, taskFollower.getAvatar(), padding, true, R.drawable.ic_user_2, true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                linearFollower.addView(childView);
            }
        }
    }

    /**
     * Click Mention or Chat with user
     *
     * @param content comment html that may hold a user mention
     * @param txt     view that opens the chat when clicked
     */
    private void setOnClickMentionAndChatWithUser(final String content, EmojiconTextView txt) {
        if (txt != null && !TextUtils.isEmpty(content)) {
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first mention anchor in the content is used. The id is read from
                    // just after "data-userid='" up to the first ")'>".
                    String mention = "<a class='mention-user'";
                    if (content.contains(mention)) {
                        String userId = "data-userid='";
                        String endString = ")'>";
                        int iStart = content.indexOf(userId) + userId.length();
                        int iEnd = content.indexOf(endString);
                        // If the markers are absent or out of order, substring throws an exception
                        // that is not a NumberFormatException, and only parse failures are caught
                        // here.
                        String idString = content.substring(iStart, iEnd);
                        try {
                            int id = Integer.parseInt(idString);
                            if (id > 0) {
                                // Only users known to the mention list can be chatted with, and an
                                // unknown id does nothing.
                                TaskFollowerModel model = findFollower(id);
                                if (model != null) {
                                    ChatRoom chatRoom = new ChatRoom();
                                    chatRoom.setUserId(model.getUserId());
                                    chatRoom.setAvatar(model.getAvatar());
                                    chatRoom.setEmail(model.getEmail());
                                    chatRoom.setUserName(model.getUserName());
                                    if (MyUtils.checkInternetConnection(context)) {
                                        Intent intent = new Intent(context, MH21_Chat_Group_And_User_Activity.class);
                                        intent.putExtra("CHAT_ROOM", chatRoom);
                                        startActivity(intent);
                                        // This screen closes once the chat screen has been
                                        // started.
                                        finish();
                                    } else {
                                        // Shown when there is no connection, and no chat is
                                        // opened.
                                        MyUtils.showThongBao(context);
                                    }
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * Scroll Down
     */
    private void scrollDown() {
        // Posted so the scroll runs after the pending layout pass and reaches the real bottom of
        // the new content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
            }
        });
    }
}
