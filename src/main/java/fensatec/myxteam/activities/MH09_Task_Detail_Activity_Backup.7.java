/*
 * Implements a task detail screen. It lets the user tick label colors for a task in a dialog and
 * upload them, write comments with an emoji panel and @-mention suggestions drawn from the task's
 * followers, show follower avatars, and open a chat with a user mentioned in a comment. The color
 * dialog keeps ticked palette indexes in colorSelected and joins their color strings with ";" in a
 * background task; on success it refreshes the screen through setColor and updateUI. Mention
 * lookups depend on setupMention having filled the static mentionUsers list. Back closes the emoji
 * panel or the suggestion popup before it triggers the back button.
 */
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
 * Implements both emoji fragment callbacks so that taps in the emoji grid insert into or delete
 * from txtComment.
 */
public class MH09_Task_Detail_Activity_Backup extends AppCompatActivity implements
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener {

    /**
     * View ids of the color cells in the label color layout. txts is built with the same length,
     * so index i in ids, txts and the palette all refer to the same cell.
     */
    private int[] ids;
    private TextView[] txts;
    private LayoutInflater inflater;
    private WebServices services;
    /**
     * Holds the last color dialog shown. dialogChooseColor opens a new one only when this is null
     * or no longer showing, so taps cannot stack dialogs.
     */
    private AlertDialog alert1;
    AlertDialog dialog;
    /**
     * Rebuilt from taskModel through MyUtils.convertTaskModel after a successful color upload,
     * then passed to updateUI.
     */
    private ProjectTaskModel taskSelected;
    private EmojiconEditText txtComment;
    private NestedScrollView scrollView;
    private FrameLayout layoutEmoji;
    private ArrayList<TaskFollowerModel> listFollowers;
    private LinearLayout linearFollower;
    private ImageView imgBack, imgCommentOK;

    private ImageView imgGroup4;

    private LinearLayout list4;
    FloatingActionMenu fMenu;
    /**
     * Static, so it is shared across instances of this activity; the latest setupMention call
     * clears and refills it.
     */
    private static ArrayList<TaskFollowerModel> mentionUsers = new ArrayList<>();
    /**
     * Filled by setupMention with the same entries as mentionUsers, in the same order.
     */
    private static ArrayList<TaskFollowerModel> filterUsers = new ArrayList<>();
    private AppCompatActivity context = this;
    private ArrayList<Long> followers;
    /**
     * Task id sent with UpdateTaskLabelColors; it stays 0 until assigned.
     */
    private long taskId = 0;
    private TaskModel taskModel;
    /**
     * Palette indexes currently ticked, in tap order. The cell click handler caps it at seven
     * entries.
     */
    private ArrayList<Integer> colorSelected;

    /**
     * Builds and shows the label color dialog. Each cell toggles its index, cells beyond the
     * palette are hidden, the task's saved colors are preselected, and OK uploads the selection.
     * ids, colorSelected, services and taskModel are read here, so they must be set before the
     * call.
     */
    private void dialogChooseColor() {
        View convertView = getLayoutInflater().inflate(
                R.layout.activity_main_lable_color, null);
        // Rebuilt on every open so that txts points at the views of the dialog just inflated;
        // setColorText writes to these.
        txts = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            txts[i] = (TextView) convertView.findViewById(ids[i]);
            txts[i].setText("");
            txts[i].setBackgroundResource(R.color.transparent);
            final int x = i;
            txts[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (colorSelected.contains(x)) {
                        colorSelected.remove(Integer.valueOf(x));
                        setColorText();
                    } else {
                        // Adding stops at seven ticked colors, so an eighth tap on an unticked
                        // cell does nothing. Removing works at any count.
                        if (colorSelected.size() < 7) {
                            colorSelected.add(x);
                            setColorText();
                        }
                    }
                }
            });

        }
        // Palette read from a file through MyUtils. When it is null or empty, every cell keeps its
        // transparent background and stays visible.
        final ArrayList<LabelColorModel> colors = MyUtils.getColorFromFile(context);
        if (colors != null && colors.size() > 0) {
            for (int i = 0; i < ids.length; i++) {
                // Example: with 12 ids and 9 palette colors, cells 9 to 11 are hidden.
                if (i >= colors.size()) {
                    txts[i].setVisibility(View.GONE);
                } else {
                    // A color string that Color.parseColor rejects only logs the exception. That
                    // cell stays transparent while the others are still colored.
                    try {
                        txts[i].setBackgroundColor(Color.parseColor(colors.get(i).getColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (taskModel != null) {
            String labels = taskModel.getLabelColors();
            // Saved labels are a ";"-separated list of color strings. Each one is matched against
            // the palette by exact string equality. Example: labels "red;blue" against palette
            // [blue, green, red] gives colorSelected [2, 0]. A saved color missing from the
            // palette is dropped, and a palette with a color listed twice adds both indexes. Empty
            // labels leave the previous selection in place.
            if (!TextUtils.isEmpty(labels)) {
                colorSelected.clear();
                String[] cors = labels.split(";");
                if (cors != null && cors.length > 0) {
                    for (int i = 0; i < cors.length; i++) {
                        for (int j = 0; j < colors.size(); j++) {
                            if (colors.get(j).getColor().equals(cors[i])) {
                                colorSelected.add(j);
                            }
                        }
                    }
                }
            }
        }
        // Draws the check marks once the preselection is known.
        setColorText();
        AlertDialog.Builder builder;
        // The holo light dialog theme is used only from API 11 upward. Older versions use the
        // default builder.
        if (Build.VERSION.SDK_INT < 11) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context,
                    AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle(getResources().getString(R.string.label_color));
        builder.setView(convertView);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Runs on the thread pool executor, so the upload does not queue behind other
                // AsyncTasks on the default serial executor.
                new AsyncTask<Void, Void, ReturnResult>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgress();
                    }

                    @Override
                    protected ReturnResult doInBackground(Void... arg0) {
                        // Joins the ticked colors in tap order and then strips the trailing ";".
                        // Example: indexes [2, 0] over palette [blue, green, red] give "red;blue".
                        // With nothing ticked, an empty string is still sent.
                        String colorText = "";
                        for (int i = 0; i < colorSelected.size(); i++) {
                            if (i < colors.size()) {
                                colorText += colors.get(colorSelected.get(i)).getColor() + ";";
                            }
                        }
                        if (colorText.length() > 0) {
                            colorText = colorText.substring(0, colorText.length() - 1);
                        }
                        // The local model takes the new colors before the server answers, so it
                        // keeps them even when the request fails.
                        taskModel.setLabelColors(colorText);
                        return services.UpdateTaskLabelColors(taskId, colorText);
                    }

                    @Override
                    protected void onPostExecute(ReturnResult result) {
                        super.onPostExecute(result);
                        // UI work runs only when isLive() returns true.
                        if (isLive()) {
                            closeProgress();
                            // Only error code 0 counts as success. A null result or any other code
                            // just closes the progress indicator, with no message.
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
                // Closes the dialog at once while the upload goes on in the background.
                dialog.dismiss();

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        // Shows a new dialog only when none has been shown yet or the previous one is closed.
        if (alert1 == null) {
            alert1 = builder.show();
        } else if (!alert1.isShowing()) {
            alert1 = builder.show();
        }

    }

    /**
     * Puts the char_mark string on every ticked cell and clears the rest. It loops over ids, so
     * txts must already be built by dialogChooseColor.
     */
    private void setColorText() {
        for (int i = 0; i < ids.length; i++) {
            if (colorSelected.contains(i)) {
                txts[i].setText(getResources().getString(R.string.char_mark));
            } else {
                txts[i].setText("");
            }
        }
    }


    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(txtComment, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(txtComment);
    }

    /**
     * Replaces whatever is in the emojicons container with a fresh emoji fragment. The flag is
     * passed straight to EmojiconsFragment.newInstance.
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons,
                        EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    /**
     * Toggles the emoji panel. The soft keyboard is hidden both ways first, and the floating menu
     * is hidden without animation in both branches. When the panel is opening, list4 is collapsed
     * and its icon updated through setImageFollowList, and the panel becomes visible 200 ms after
     * the hide calls rather than at once.
     */
    private void controlEmojiKeyboard() {
        MyUtils.hideKeyboard(context);
        MyUtils.hideKeyboard(txtComment, context);
        if (layoutEmoji.getVisibility() == View.VISIBLE) {
            layoutEmoji.setVisibility(View.GONE);
            fMenu.hideMenu(false);
        } else {
            fMenu.hideMenu(false);
            list4.setVisibility(View.GONE);
            setImageFollowList(list4, imgGroup4);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutEmoji.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in this order: close the emoji panel and bring the floating menu back
        // with animation, else close the mention popup, else click imgBack. Back is consumed in
        // every case, so only other keys reach super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layoutEmoji.getVisibility() == View.VISIBLE) {
                layoutEmoji.setVisibility(View.GONE);
                fMenu.showMenu(true);
                return true;
            }
            if (txtComment.isPopupShowing()) {
                txtComment.dismissDropDown();
                // After the popup is dismissed, two delete key presses go into the comment box,
                // each removing one character before the cursor.
                txtComment.dispatchKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                txtComment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL));
                return true;
            }
            imgBack.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Linear search by id; the first match wins, and null means no follower has that id. The
     * mention click handler calls it with the id parsed from the comment.
     */
    private TaskFollowerModel findFollower(long userId) {
        if (mentionUsers != null) {
            for (int i = 0; i < mentionUsers.size(); i++) {
                if (mentionUsers.get(i).getUserId() == userId) {
                    return mentionUsers.get(i);
                }
            }

        }
        return null;
    }

    /**
     * Case-insensitive name match. userName is the receiver of equalsIgnoreCase, so it must not be
     * null.
     */
    private TaskFollowerModel findFollower(String userName) {
        if (mentionUsers != null) {
            for (int i = 0; i < mentionUsers.size(); i++) {
                if (userName.equalsIgnoreCase(mentionUsers.get(i)
                        .getUserName())) {
                    return mentionUsers.get(i);
                }
            }

        }
        return null;
    }

    /**
     * Rebuilds both mention lists with an "All" entry (user id 0) first, followed by the task's
     * followers. contains, which relies on TaskFollowerModel.equals, skips repeats. When taskModel
     * is null the lists end up empty, but the adapter is still attached.
     */
    private void setupMention() {
        mentionUsers.clear();
        filterUsers.clear();
        if (taskModel != null) {
            ArrayList<TaskFollowerModel> follows = taskModel.getFollowers();
            // add "All" to mention
            TaskFollowerModel mention = new TaskFollowerModel();
            mention.setUserName("All");
            mention.setEmail("all");
            mention.setUserId(0);
            mention.setAvatar("");
            mentionUsers.add(mention);
            filterUsers.add(mention);

            for (TaskFollowerModel follow : follows) {
                if (!mentionUsers.contains(follow)) {
                    mentionUsers.add(follow);
                }
                if (!filterUsers.contains(follow)) {
                    filterUsers.add(follow);
                }
            }
        }
        setMentionForEdittext(txtComment);
    }

    /**
     * The last comment text seen by the watcher that contained "@". The suggestion click handler
     * rebuilds the text from it.
     */
    private String oldContent;


    /**
     * Attaches the suggestion adapter over mentionUsers, with suggestions starting after one typed
     * character. It also adds a watcher that filters on the text after the last "@" and a click
     * handler that swaps that text for "[name] ".
     */
    private void setMentionForEdittext(final EmojiconEditText txt) {
        final MentionUserAdapter adapter = new MentionUserAdapter(context,
                R.layout.mention_user_row_name_and_email, mentionUsers);
        txt.setThreshold(1);
        txt.setAdapter(adapter);
        txt.addTextChangedListener(new TextWatcher() {
            String oldValue = "";
            boolean isFirst = true;

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Hides the send icon when the box becomes empty. beforeTextChanged shows it again
                // on the next edit.
                if (arg0.length() == 0) {
                    imgCommentOK.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                if (isFirst) {
                    oldValue = arg0.toString();
                    isFirst = false;
                }
                txt.requestFocus();
                imgCommentOK.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable t) {
                if (adapter != null) {
                    String arg0 = t.toString();
                    // When "@@" appears, one delete key press removes the character before the
                    // cursor, trimming the doubled mark.
                    if (arg0.toString().contains("@@")) {
                        txt.dispatchKeyEvent(new KeyEvent(
                                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }
                    if (arg0.toString().contains("@")) {
                        // The search runs from the last "@" to the last space, or to the end when
                        // that space comes before the "@". Example: "hi @jo x" gives start 3, end
                        // 6 and filters on "@jo", with the "@" included.
                        int start = arg0.lastIndexOf("@");
                        int end = arg0.lastIndexOf(" ");
                        if (end < start) {
                            end = arg0.length();
                        }
                        String searchString = arg0.substring(start, end);
                        oldContent = t.toString();
                        adapter.getFilter().filter(searchString);

                        Log.d("test", "test1: " + t);
                    }
                }
            }
        });

        txt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This rebuild uses the first "@" and the first space. Example: oldContent "hi
                // @jo" has its first space at 2, before the "@" at 3, so end becomes 6 and find is
                // "@jo"; picking user John gives "hi [John] ". String.replace swaps every
                // occurrence of find.
                String arg0 = oldContent;
                Log.e("test", "test2: " + arg0);
                String find = "";
                if (arg0.contains("@")) {
                    int start = arg0.indexOf("@");
                    int end = arg0.indexOf(" ");
                    if (end < start) {
                        end = arg0.length();
                    }
                    find = arg0.substring(start, end);
                }
                TaskFollowerModel user = adapter.getItem(position);
                if (!TextUtils.isEmpty(find)) {
                    arg0 = arg0
                            .replace(
                                    find,
                                    "[" + user.getUserName()
                                            + "] ");
                }
                // setText fires the watcher again. oldContent is then reset to the new text, and
                // the cursor moves to the end.
                txt.setText(arg0);
                oldContent = txt.getText().toString();
                txt.setSelection(txt.length());

            }
        });

    }


    /**
     * Clears the row before adding views, so repeated calls do not duplicate avatars. Each
     * follower gets one small avatar with ic_user_2 as a placeholder, and a load error is only
     * logged.
     */
    private void createFollowerList() {
        linearFollower.removeAllViews();
        if (listFollowers.size() > 0) {
            int size = getResources().getDimensionPixelSize(
                    R.dimen.avatar_size_small);
            for (int i = 0; i < listFollowers.size(); i++) {
                final TaskFollowerModel follower = listFollowers.get(i);
                View view = inflater.inflate(R.layout.mh09_image_row, linearFollower,
                        false);
                ImageView image = (ImageView) view
                        .findViewById(R.id.imageView1);
                if (context != null) {
                    try {
                        GlideUtils.Companion.loadImage(image, follower.getAvatar(), size, true, R.drawable.ic_user_2, true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                linearFollower.addView(view);
            }
        }
    }

    /**
     * Makes a comment view open a chat with the user it mentions. The id between "data-userid='"
     * and ")'>" is parsed, e.g. "data-userid='42)'>" yields 42. Only the first mention in the
     * content is read. Ids of 0 or less, including the "All" entry, do nothing. Text that is not a
     * number is only logged.
     */
    private void setOnClickMentionAndChatWithUser(final String content,
                                                  EmojiconTextView txt) {
        if (txt != null && !TextUtils.isEmpty(content)) {
            txt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (content
                            .contains("<a class='mention-user'")) {
                        // skip past "data-userid='" to the id value
                        int start = content.indexOf("data-userid='");
                        start = start + 13;
                        int end = content.indexOf(")'>");
                        String userId = content
                                .substring(start, end);
                        try {
                            int userID = Integer.parseInt(userId);
                            if (userID > 0) {
                                TaskFollowerModel mention = findFollower(userID);
                                if (mention != null) {
                                    // The ChatRoom passed to the chat screen carries the
                                    // follower's id, avatar, email and name.
                                    ChatRoom chat = new ChatRoom();
                                    chat.setUserId(mention.getUserId());
                                    chat.setAvatar(mention.getAvatar());

                                    chat.setEmail(mention.getEmail());
                                    chat.setUserName(mention.getUserName());
                                    if (MyUtils
                                            .checkInternetConnection(context)) {
                                        Intent iChat = new Intent(context,
                                                MH21_Chat_Group_And_User_Activity.class);
                                        iChat.putExtra("CHAT_ROOM",
                                                chat);
                                        startActivity(iChat);
                                        // This screen is finished after the chat screen starts.
                                        // When there is no connection, a notice is shown instead
                                        // and nothing starts.
                                        finish();
                                    } else {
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
     * Posts the scroll to the view's message queue so it runs after the current work, such as
     * views just added, has been handled, then scrolls to the bottom.
     */
    private void scrollDown() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
            }
        });

    }

}
