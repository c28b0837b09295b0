/*
 * Edits an existing task comment. The signed-in user is read from file, and the follower list and
 * the comment come from intent extras. The stored text is turned into editable form, with
 * cheat-sheet emoji codes made into emoji and mentions made into bracketed names, and the user
 * edits it with an emoji panel and "@" autocomplete. On save the text is turned back, and
 * UpdateCommentTask sends it on a background thread. On success the model is updated,
 * ACTION_UPDATE_COMMENT is broadcast with the comment and the screen closes; otherwise the server
 * message or a connection toast is shown.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hall.emojimap.EmojiMapUtil;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.comment.TaskCommentModel;
import fensatec.myxteam.objects.task.TaskFollowerModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;

public class MH09_Task_Detail_Edit_Comment_Activity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * These are static, so they are shared by all instances and outlive this one; onCreate
     * replaces them whenever extras are present.
     */
    private static ArrayList<TaskFollowerModel> mentionUsers = new ArrayList<>();
    private static ArrayList<TaskFollowerModel> filterUsers = new ArrayList<>();
    private Activity context = this;
    private UserModel user;
    private WebServices services;
    private UpdateCommentTask updateCommentTask;
    /**
     * This is the text snapshot taken by afterTextChanged whenever the text holds an "@".
     * onItemClick splices the picked name into this snapshot, not into the live field.
     */
    private String oldContent = "";
    private TaskCommentModel comment;
    private long userId = 0;
    @BindView(R.id.txtComment)
    EmojiconEditText txtComment;
    @BindView(R.id.imgEmoji)
    ImageView imgEmoji;
    @BindView(R.id.imgSave)
    ImageView imgSave;
    @BindView(R.id.imgClose)
    ImageView imgClose;
    @BindView(R.id.emojicons)
    FrameLayout emojicons;
    @BindView(R.id.progressBarFirst)
    ProgressBar progressBar;
    private String commentString = "";
    private boolean isHaveComment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The requested orientation is left unspecified only on API 26 exactly; every other
        // version is locked to portrait.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.dialog_edit_comment);
        ButterKnife.bind(this);
        user = MyUtils.getUserModelFromFile(context);
        if (user != null) {
            userId = user.getUserId();
        } else {
            // finish() only schedules the close, so the rest of onCreate still runs;
            // doInBackground checks user again for this case.
            finish();
        }
        services = new WebServices(MH09_Task_Detail_Edit_Comment_Activity.this);
        // The emojicons container is filled with the emoji picker fragment, and false is passed as
        // useSystemDefault.
        setEmojiconFragment(false);

        imgEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtils.hideKeyboard(context);
                MyUtils.hideKeyboard(txtComment, context);
                if (emojicons.getVisibility() == View.VISIBLE) {
                    emojicons.setVisibility(View.GONE);
                } else {
                    // The keyboard is hidden first, and the panel is shown 100 ms later rather
                    // than at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojicons.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            // If extras exist, LIST_MODEL must be present, since the copy on the next line needs a
            // non-null list.
            mentionUsers = (ArrayList<TaskFollowerModel>) bd.getSerializable("LIST_MODEL");
            filterUsers = new ArrayList<>(mentionUsers);

            comment = (TaskCommentModel) bd.getSerializable("TASK_COMMENT_MODEL");
            if(comment != null){
                String text = comment.getContent();
                // The order is cheat-sheet codes to emoji first, then stored mentions to their
                // input form; the cursor then goes to the end.
                text = EmojiMapUtil.replaceCheatSheetEmojis(text);
                text = MyUtils.convertMentionUserNameWhenInput(text);
                txtComment.setText(text);
                txtComment.setSelection(txtComment.getText().length());
            }

            // Mention autocomplete is wired only when extras were passed.
            setMentionForEdittext(txtComment);
        }

        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed; an empty result makes the tap do nothing.
                commentString = txtComment.getText().toString().trim();
                if(!TextUtils.isEmpty(commentString)){
                    // Emoji are converted back with EmojiMapUtil, reversing the load step, before
                    // mentions are rebuilt.
                    commentString = EmojiMapUtil.replaceUnicodeEmojis(commentString);
                    ArrayList<String> names = MyUtils.findUserMention(commentString);
                    if (names.size() > 0) {
                        for (String name : names) {
                            // Each name is matched against every follower by exact user name, and
                            // each match replaces all "[name]" occurrences. For example, "hi
                            // [Ann]" with follower Ann, id 7, becomes "hi " plus getMention("Ann",
                            // 7). A bracketed name with no matching follower stays as typed.
                            for (int i = 0; i < mentionUsers.size(); i++) {
                                TaskFollowerModel model = mentionUsers.get(i);
                                if (model.getUserName().equals(name)) {
                                    String mention = MyUtils.getMention(name, model.getUserId());
                                    String oldMention = "[" + name + "]";
                                    commentString = commentString.replace(oldMention, mention);
                                }
                            }
                        }
                    }

                    updateComment(comment.getCommentId(), commentString);
                }
            }
        });

    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(txtComment);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(txtComment, emojicon);
    }

    private void setEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    private void setMentionForEdittext(final EmojiconEditText editText) {
        // Suggestions come from mentionUsers. A threshold of 1 lets the dropdown open after a
        // single typed character.
        final MentionUserAdapter adapter = new MentionUserAdapter(context, R.layout.mention_user_row_name_and_email, mentionUsers);
        editText.setThreshold(1);
        editText.setAdapter(adapter);

        editText.addTextChangedListener(new TextWatcher() {
            String oldValue = "";
            boolean isFirst = true;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (isFirst) {
                    oldValue = s.toString();
                    isFirst = false;
                }
                // Focus is requested again on every change.
                editText.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    String text = s.toString();
                    // A doubled "@" just before the cursor is undone by sending one delete key event.
                    int cursor = editText.getSelectionStart();
                    // With "hi @@" and the cursor at 5, the check starts at index 3 and matches,
                    // so one character is deleted.
                    if (cursor >= 2 && s.toString().startsWith("@@", cursor - 2)) {
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }

                    if (s.toString().contains("@")) {
                        // The term runs from the last "@" to the last space, or to the end if that
                        // space comes first. For "hello @an" the "@" is at 6 and the space at 5,
                        // so the term is "@an", "@" included.
                        int startElementPosition = s.toString().lastIndexOf("@");
                        int lastIndexOf = s.toString().lastIndexOf(" ");
                        if (lastIndexOf < startElementPosition) {
                            lastIndexOf = s.toString().length();
                        }
                        String atElement = s.toString().substring(startElementPosition, lastIndexOf);
                        // This snapshot is what onItemClick edits when a suggestion is picked.
                        oldContent = s.toString();
                        adapter.getFilter().filter(atElement);
                        Log.d("test", "test1: " + s);
                    }

                }
            }
        });
        editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // If the snapshot has no "@", atElement stays empty and the text is set back
                // unchanged.
                String atElement = "";
                String thisText = oldContent;
                int startElementPosition = -1;
                int endPosition = -1;
                Log.e("test", "test2: " + thisText);
                if (thisText.contains("@")) {
                    // This uses the last "@" and the last space, as afterTextChanged does, so the
                    // replaced span is the one being typed.
                    startElementPosition = thisText.lastIndexOf("@");
                    endPosition = thisText.lastIndexOf(" ");
                    if (endPosition < startElementPosition) {
                        endPosition = thisText.length();
                    }
                    atElement = thisText.substring(startElementPosition, endPosition);
                }
                TaskFollowerModel model = adapter.getItem(i);
                // For example, with "hi @an" and Ann picked: the start is 3 and the end is 6,
                // giving "hi " + "[Ann] " + "" = "hi [Ann] ".
                if (!TextUtils.isEmpty(atElement)) {
                    // Only the span of the term being typed is swapped.
                    thisText = thisText.substring(0, startElementPosition) + "[" + model.getUserName() + "] " + thisText.substring(endPosition);
                }
                // setText fires the watcher again; oldContent is then reset to the final text and
                // the cursor moved to the end.
                editText.setText(thisText);
                oldContent = editText.getText().toString();
                editText.setSelection(editText.length());
            }
        });

    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void closeProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A new task starts only when none exists or the last one has finished, so taps while one is
     * running are dropped.
     */
    private void updateComment(long commentId, String commentString) {
        isHaveComment = true;
        if (updateCommentTask == null) {
            updateCommentTask = new UpdateCommentTask(commentId, commentString);
            updateCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (updateCommentTask.getStatus() == AsyncTask.Status.FINISHED) {
            updateCommentTask = new UpdateCommentTask(commentId, commentString);
            updateCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class UpdateCommentTask extends AsyncTask<Void, Void, ReturnResult> {
        long commentId;
        String content;

        public UpdateCommentTask(long commentId, String content) {
            this.commentId = commentId;
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ReturnResult doInBackground(Void... voids) {
            // With no user the result is null, which onPostExecute treats as a connection failure.
            return user != null ? services.UpdateComment(commentId, content) : null;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            closeProgress();
            if (result != null) {
                // An error code of 0 means success; any other code shows the server's message in a
                // dialog.
                if (result.getErrorCode() == 0) {
                    MyUtils.showToast(context, R.string.update_success);
                    // The model takes the sent text, in code and mention form, before it is
                    // broadcast to listeners.
                    comment.setContent(content);
                    Intent intent = new Intent("ACTION_UPDATE_COMMENT");
                    intent.putExtra("TASK_COMMENT_MODEL", comment);
                    sendBroadcast(intent);
                    finish();
                } else {
                    MyUtils.showAlertDialog(context, result.getErrorMessage());
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu)
                        , Toast.LENGTH_SHORT).show();
            }
        }
    }
}
