/*
 * Shows one project section as an editable name above a list of its tasks, and sends section and
 * task changes to the server through WebServices on background AsyncTasks. newInstance puts the
 * section and the task list straight into fields. onCreateView reads the PROJECT_PERMISSION role
 * from shared preferences and uses it to decide which controls can be edited, and TaskAdapter
 * renders mTasks row by row. The create, update and delete jobs show a progress dialog, call the
 * service off the main thread, then update mTasks and the adapter or send a broadcast. A
 * BroadcastReceiver registered in onCreateView keeps mTasks in step with task updates and
 * deletions announced elsewhere, and onDestroyView unregisters it.
 */
package fensatec.myxteam.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.holders.TaskHolder;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectSectionModel;
import fensatec.myxteam.objects.project.ProjectTaskModel;
import fensatec.myxteam.objects.task.TaskModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.permission.Permission;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class MH00_Section_Fragment extends Fragment {
    private static final String KEY_CONTENT = "TestFragment:Content";

    /**
     * The section being shown. When it is null, onCreateView returns no view and registers no
     * receiver.
     */
    private ProjectSectionModel mSection;
    /**
     * The list the adapter reads. newInstance replaces it with the caller's list object, so the
     * tasks added and removed here change that same list.
     */
    private ArrayList<ProjectTaskModel> mTasks = new ArrayList<ProjectTaskModel>();
    /**
     * Broadcast action whose extra PROJECT_TASK_MODEL replaces the task in mTasks that has the
     * same id.
     */
    public static final String ACTION_UPDATE_TASK = "ACTION_UPDATE_TASK";

    /**
     * Created and registered in onCreateView through registerReceiver. Unregistered in
     * onDestroyView only when it is non-null.
     */
    private BroadcastReceiver receiver;
    private TaskAdapter taskAdapter;
    /**
     * Serves as the overflow-menu button, and as the OK button while the section name is being
     * edited. imgMenuOldState switches it back to the menu.
     */
    private ImageView imgMenu = null;
    /**
     * Shown once the section name changes. Tapping it restores the name captured before the first
     * edit.
     */
    private ImageView imgSectionClear = null;
    /**
     * imgTaskClear and imgTaskOK are visible only while the new-task field has focus.
     */
    private ImageView imgTaskClear = null;
    private ImageView imgTaskOK = null;

    private EditText txtSectionName;
    private EditText txtTaskName;

    private SharedPreferences sp;

    /**
     * Holds the trimmed text of the new-task field, not the section's name. CreateTask sends it as
     * the new task's name.
     */
    private String sectionName = "";
    /**
     * Project role from the PROJECT_PERMISSION preference. 5 enables section editing, 5 or 4
     * enables task creation, and 0 hides every task row.
     */
    private int roleProject = 0;
    /**
     * Loaded from file in onCreateView. The adapter passes its user id to Permission.getRoleTASK
     * for each row.
     */
    private UserModel user;
    /**
     * Built in onCreate. Only CreateTask uses this instance; the other jobs build their own
     * WebServices.
     */
    private WebServices services;

    /**
     * One reference per kind of job. The starter methods keep them so that a new job of that kind
     * starts only when none exists or the previous one has FINISHED.
     */
    private CreateTask task;
    private UpdateSectionTask updateSectionTask;
    private DeleteTask deleteTask;
    private DeleteSectionTask deleteSectionTask;

    /**
     * The section and list live only in fields, not in the arguments bundle. A fragment built by
     * the no-argument constructor therefore has a null section and shows no view.
     */
    public static MH00_Section_Fragment newInstance(ProjectSectionModel section, ArrayList<ProjectTaskModel> taskOfSection) {
        MH00_Section_Fragment fragment = new MH00_Section_Fragment();
        fragment.mSection = section;
        fragment.mTasks = taskOfSection;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView, with the activity as context.
        services = new WebServices(getActivity());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Hides the soft keyboard once the activity exists. When onCreateView returned null,
            // getView() is null, so the call throws and the catch prints the exception.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the section header and task list only when mSection is set. It wires the editing
     * controls according to roleProject, and installs the text and focus listeners that drive
     * taskOldState and imgMenuOldState.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mSection != null) {
            // Registration happens here, on each view creation, and is paired with the unregister
            // call in onDestroyView.
            registerReceiver();
            sp = getActivity().getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // Defaults to 0 when the preference is missing, and role 0 makes getView hide every
            // task row.
            roleProject = sp.getInt("PROJECT_PERMISSION", 0);
            user = MyUtils.getUserModelFromFile(getActivity());
            View result = getActivity().getLayoutInflater().inflate(R.layout.activity_main_content_section_item, null);
            ListView listView = (ListView) result.findViewById(R.id.lv);
            txtSectionName = (EditText) result.findViewById(R.id.txtSectionName);
            txtTaskName = (EditText) result.findViewById(R.id.txtTaskName);
            imgMenu = (ImageView) result.findViewById(R.id.imgMenu);
            imgSectionClear = (ImageView) result.findViewById(R.id.imgSectionClear);
            imgTaskClear = (ImageView) result.findViewById(R.id.imgTaskClear);
            imgTaskOK = (ImageView) result.findViewById(R.id.imgTaskOK);
            // The clear and OK buttons start hidden. The text watcher and the focus listener below
            // reveal them when editing begins.
            imgSectionClear.setVisibility(View.GONE);
            imgTaskClear.setVisibility(View.GONE);
            imgTaskOK.setVisibility(View.GONE);
            taskAdapter = new TaskAdapter();
            listView.setAdapter(taskAdapter);
            // The name is filled in before the TextWatcher is attached, so this first setText does
            // not switch imgMenu into OK mode.
            txtSectionName.setText(mSection.getSectionName());
            // The overflow menu offers section deletion, which goes through a confirmation dialog
            // first.
            imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupMenu menu = new PopupMenu(getActivity(), v);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only R.id.delete has an action. Returning true marks every item
                            // click as handled.
                            switch (item.getItemId()) {
                                case R.id.delete:
                                    confirmDeleteSection();
                                    break;

                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                    MenuInflater inflater = menu.getMenuInflater();
                    inflater.inflate(R.menu.menu_sections, menu.getMenu());
                    menu.show();
                }
            });
            imgTaskClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Discards whatever was typed and puts the placeholder text back.
                    taskOldState();
                }
            });
            imgTaskOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank input creates nothing, and the field is reset either way. For example,
                    // "  Buy milk " becomes "Buy milk", which CreateTask later reads from
                    // sectionName on its background thread.
                    sectionName = txtTaskName.getText().toString().trim();
                    if (!sectionName.equals(""))
                        createTask();
                    taskOldState();
                }
            });
            // 5 = project owner
            if (roleProject == 5) {
                // Only role 5 sees the section menu and can edit the section name.
                imgMenu.setVisibility(View.VISIBLE);
                txtSectionName.setEnabled(true);
                // The first change to the name turns imgMenu into an OK button and shows the clear
                // button. oldValue is captured only on the first change this watcher sees and is
                // not updated afterwards.
                txtSectionName.addTextChangedListener(new TextWatcher() {
                    String oldValue = "";
                    boolean isFirst = true;

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // isFirst makes oldValue record the text as it was before the very first
                        // change, not before the latest keystroke.
                        if (isFirst) {
                            oldValue = s.toString();
                            isFirst = false;
                        }
                        // Every change sets fresh click listeners on both buttons, so they always
                        // act on the current oldValue and field text.
                        imgSectionClear.setVisibility(View.VISIBLE);
                        imgSectionClear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // setText fires this watcher again, which shows the clear button
                                // and sets OK mode. The next lines then hide the button and
                                // restore the menu, so this order must be kept.
                                txtSectionName.setText(oldValue);
                                if (imgSectionClear != null) {
                                    imgSectionClear.setVisibility(View.GONE);
                                }
                                imgMenuOldState();
                            }
                        });

                        imgMenu.setImageResource(R.drawable.ic_ok);
                        imgMenu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A trimmed, non-blank name is stored in mSection before
                                // updateSection runs, because UpdateSectionTask reads the name
                                // from mSection. A blank name puts oldValue back instead.
                                String s = txtSectionName.getText().toString().trim();
                                if (!s.equals("")) {
                                    mSection.setSectionName(s);
                                    updateSection();
                                } else {
                                    txtSectionName.setText(oldValue);
                                }
                                imgMenuOldState();
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            } else {
                // INVISIBLE keeps the icon's layout space, unlike GONE.
                imgMenu.setVisibility(View.INVISIBLE);
                txtSectionName.setEnabled(false);
            }
            // Roles 5 and 4 may add tasks through the new-task field.
            if (roleProject == 5 ||
                    roleProject == 4) {
                txtTaskName.setEnabled(true);
                // The field holds the placeholder as real text, not as a hint, so gaining focus
                // empties it before typing. Losing focus resets it through taskOldState.
                txtTaskName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            txtTaskName.setText("");
                            imgTaskClear.setVisibility(View.VISIBLE);
                            imgTaskOK.setVisibility(View.VISIBLE);
                        } else {
                            taskOldState();
                        }
                    }
                });
            } else {
                txtTaskName.setEnabled(false);
            }

            return result;
        } else {
            // No section means no view, and no receiver or listeners are set up.
            return null;
        }
    }

    /**
     * Returns the new-task field to its idle state: placeholder text, hidden buttons, no focus on
     * either field, and the keyboard hidden. It runs after OK, after clear, and on focus loss.
     */
    private void taskOldState() {
        txtTaskName.setText(getResources().getString(R.string.task_new));
        imgTaskClear.setVisibility(View.GONE);
        imgTaskOK.setVisibility(View.GONE);
        txtTaskName.clearFocus();
        txtSectionName.clearFocus();
        MyUtils.hideKeyboard(getActivity());
    }

    /**
     * Undoes the OK mode that the TextWatcher set on imgMenu. It runs after an accepted edit, a
     * blank edit, and a clear.
     */
    private void imgMenuOldState() {
        // Restoring the icon alone would leave the OK click listener in place, so the menu
        // listener is installed again below.
        imgMenu.setImageResource(R.drawable.icon_action_overflow_white);
        // After an edit, the rebuilt menu asks through confirmDeleteSection, as the first menu built
        // in onCreateView does.
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu menu = new PopupMenu(getActivity(), v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete:
                                confirmDeleteSection();
                                break;

                            default:
                                break;
                        }
                        return true;
                    }
                });
                MenuInflater inflater = menu.getMenuInflater();
                inflater.inflate(R.menu.menu_sections, menu.getMenu());
                menu.show();
            }
        });
        MyUtils.hideKeyboard(getActivity());
    }

    /**
     * Puts nothing extra in the bundle, so mSection and mTasks are not kept across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Tears down the broadcast link when the view goes away, so that updates stop arriving for a
     * list with no view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FragmentTransaction trans = getFragmentManager()
                .beginTransaction();
        trans.remove(this);
        // receiver stays null when onCreateView returned early, so in that case there is nothing
        // to unregister.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    /**
     * Starts a CreateTask only if none has run yet or the last one has FINISHED. An AsyncTask can
     * execute only once, so each run needs a new instance. A second OK tap while a create is
     * RUNNING does nothing, and with no connection MyUtils.showThongBao is called instead.
     */
    private void createTask() {
        if (MyUtils.checkInternetConnection(getActivity())) {
            if (task == null) {
                task = new CreateTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (task.getStatus() == AsyncTask.Status.FINISHED) {
                task = new CreateTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            MyUtils.showThongBao(getActivity());
        }
    }

    /**
     * Same single-job guard as createTask, applied to section deletion.
     */
    private void deleteSection() {
        if (MyUtils.checkInternetConnection(getActivity())) {
            if (deleteSectionTask == null) {
                deleteSectionTask = new DeleteSectionTask();
                deleteSectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (deleteSectionTask.getStatus() == AsyncTask.Status.FINISHED) {
                deleteSectionTask = new DeleteSectionTask();
                deleteSectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            MyUtils.showThongBao(getActivity());
        }
    }

    /**
     * Only the positive button goes on to deleteSection; cancel just dismisses the dialog.
     */
    private void confirmDeleteSection() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.notify));
        builder.setMessage(getResources().getString(R.string.section_delete_notify));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                deleteSection();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same single-job guard, applied to renaming the section. The new name must already be stored
     * in mSection.
     */
    private void updateSection() {
        if (MyUtils.checkInternetConnection(getActivity())) {
            if (updateSectionTask == null) {
                updateSectionTask = new UpdateSectionTask();
                updateSectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (updateSectionTask.getStatus() == AsyncTask.Status.FINISHED) {
                updateSectionTask = new UpdateSectionTask();
                updateSectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            MyUtils.showThongBao(getActivity());
        }
    }

    /**
     * Deletes mSection on the server by its id. On error code 0 it broadcasts
     * ACTION_DELETE_SECTION with the section under PROJECT_SECTION_MODEL; it does not touch this
     * fragment's own list.
     */
    private class DeleteSectionTask extends AsyncTask<Void, Void, ReturnResult> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A blocking progress dialog with an empty title and message, shown on the main thread
            // before the request.
            dialog = ProgressDialog.show(getActivity(), "", "");
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            // A separate WebServices is built on the background thread with the current activity
            // as context.
            WebServices services = new WebServices(getActivity());
            ReturnResult res = services.DeleteSection(mSection.getSectionId());
            return res;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the activity check, so it closes even when the
            // fragment has been detached.
            dialog.dismiss();
            // Nothing is shown or sent once the fragment has left its screen.
            if (getActivity() == null) return;
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("ACTION_DELETE_SECTION");
                    intent.putExtra("PROJECT_SECTION_MODEL", mSection);
                    getActivity().sendBroadcast(intent);
                } else {
                    // A non-zero error code shows the server's own message. A null result shows
                    // the khong_the_lien_lac_voi_may_chu string resource.
                    Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends mSection's id and its current name, which the OK handler stored before calling
     * updateSection. On success it hides the clear button and broadcasts
     * ACTION_UPDATE_SECTION_NAME with the renamed section.
     */
    private class UpdateSectionTask extends AsyncTask<Void, Void, ReturnResult> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "");
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            WebServices services = new WebServices(getActivity());
            ReturnResult res = services.UpdateSection(mSection.getSectionId(), mSection.getSectionName());
            return res;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // Same detached-fragment guard as in DeleteSectionTask, placed after the dialog is
            // dismissed.
            if (getActivity() == null) return;
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                    if (imgSectionClear != null) {
                        imgSectionClear.setVisibility(View.GONE);
                    }
                    Intent intent = new Intent("ACTION_UPDATE_SECTION_NAME");
                    intent.putExtra("PROJECT_SECTION_MODEL", mSection);
                    getActivity().sendBroadcast(intent);
                    MyUtils.hideKeyboard(getActivity());
                } else {
                    Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the keyboard each time the fragment resumes. Any exception from doing so is printed
     * and ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            MyUtils.hideKeyboard(getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads mTasks directly and keeps no copy. Every change to mTasks must therefore be followed
     * by notifyDataSetChanged on the main thread, as the receiver, CreateTask and DeleteTask do.
     */
    private class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mTasks.size();
        }

        @Override
        public ProjectTaskModel getItem(int position) {
            return mTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the task's server id.
            return mTasks.get(position).getTaskId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final TaskHolder holder;
            if (v == null) {
                v = getActivity().getLayoutInflater().inflate(R.layout.activity_main_content_section_item_row, null);
                holder = new TaskHolder();
                holder.cb = (CheckBox) v.findViewById(R.id.cb);
                holder.text = (RobotoTextView) v.findViewById(R.id.text);
                holder.img = (ImageView) v.findViewById(R.id.img);
                // The per-row menu icon is hidden when the row is built.
                holder.img.setVisibility(View.GONE);
                holder.img1 = (ImageView) v.findViewById(R.id.img1);
                holder.txt1 = (RobotoTextView) v.findViewById(R.id.txt1);
                holder.img2 = (ImageView) v.findViewById(R.id.img2);
                holder.txt2 = (RobotoTextView) v.findViewById(R.id.txt2);
                holder.img3 = (ImageView) v.findViewById(R.id.img3);
                holder.txt3 = (RobotoTextView) v.findViewById(R.id.txt3);
                holder.img4 = (ImageView) v.findViewById(R.id.img4);
                holder.txt4 = (RobotoTextView) v.findViewById(R.id.txt4);
                holder.img5 = (ImageView) v.findViewById(R.id.img5);
                holder.txt5 = (RobotoTextView) v.findViewById(R.id.txt5);
                // One color view per entry of holder.idColor, looked up once and cached in the
                // holder.
                holder.viewColor = new View[holder.idColor.length];
                for (int i = 0; i < holder.idColor.length; i++) {
                    holder.viewColor[i] = v.findViewById(holder.idColor[i]);
                    // Every color slot starts transparent when the row is inflated, and again when
                    // it is recycled; bindings then paint the slots that have a label.
                    holder.viewColor[i].setBackgroundResource(R.color.transparent);
                }
                v.setTag(holder);
            } else {
                holder = (TaskHolder) v.getTag();
                for (int i = 0; i < holder.idColor.length; i++) {
                    holder.viewColor[i].setBackgroundResource(R.color.transparent);
                }
            }

            // A null entry leaves the row's old contents and listeners unchanged.
            final ProjectTaskModel task = mTasks.get(position);
            if (task != null) {
                // The task-level role depends on the task and the current user's id, so user must
                // have been loaded in onCreateView.
                int roleTASK = Permission.getRoleTASK(task, user.getUserId());
                if (roleProject == 0) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }

                // The completion checkbox is editable for the project owner role 5, or for task
                // roles 3, 7 or 2.
                if (roleProject == 5 ||
                        roleTASK == 3 ||
                        roleTASK == 7 ||
                        roleTASK == 2) {
                    holder.cb.setEnabled(true);
                } else {
                    holder.cb.setEnabled(false);
                }

                // drop the listener of a recycled row so setChecked does not update its old task
                holder.cb.setOnCheckedChangeListener(null);
                holder.cb.setChecked(task.isCompleted());

                holder.text.setText(task.getTaskName());
                holder.txt1.setText(task.getAssignedUserName());
                holder.txt2.setText(MyUtils.getDateFromServer2(task.getDueDate()));
                // Concatenating with "" makes a String, so setText(CharSequence) is called.
                // setText(int) would look the number up as a resource id.
                holder.txt3.setText("" + task.getAttachmentCount());
                holder.txt4.setText("" + task.getCommentCount());
                // Completed over total subtasks; for example, 2 done out of 5 gives "2/5".
                holder.txt5.setText(task.getCompletedSubTaskCount() + "/" + task.getSubTaskCount());

                // Each icon and text pair is shown only when its value is above zero; the due date
                // is tested through getDueDateUnix.
                if (task.getDueDateUnix() > 0) {
                    holder.img2.setVisibility(View.VISIBLE);
                    holder.txt2.setVisibility(View.VISIBLE);
                } else {
                    holder.img2.setVisibility(View.GONE);
                    holder.txt2.setVisibility(View.GONE);
                }

                if (task.getAttachmentCount() > 0) {
                    holder.img3.setVisibility(View.VISIBLE);
                    holder.txt3.setVisibility(View.VISIBLE);
                } else {
                    holder.img3.setVisibility(View.GONE);
                    holder.txt3.setVisibility(View.GONE);
                }

                if (task.getCommentCount() > 0) {
                    holder.img4.setVisibility(View.VISIBLE);
                    holder.txt4.setVisibility(View.VISIBLE);
                } else {
                    holder.img4.setVisibility(View.GONE);
                    holder.txt4.setVisibility(View.GONE);
                }

                if (task.getSubTaskCount() > 0) {
                    holder.img5.setVisibility(View.VISIBLE);
                    holder.txt5.setVisibility(View.VISIBLE);
                } else {
                    holder.img5.setVisibility(View.GONE);
                    holder.txt5.setVisibility(View.GONE);
                }

                // The list must be non-null. Entries past the number of color views are not drawn.
                List<String> lstColor = task.getLabelColors();
                // Colors are written from index 0 up to the list size, at most one per slot (all
                // slots were cleared above). Each entry must be a string Color.parseColor accepts,
                // such as "#FF0000".
                for (int i = 0; i < lstColor.size() && i < holder.viewColor.length; i++) {
                    holder.viewColor[i].setBackgroundColor(Color.parseColor(lstColor.get(i)));
                }
                // The row menu either opens the task detail screen or asks before deleting the
                // task.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final PopupMenu menu = new PopupMenu(getActivity(), v);
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.update:
                                        updateTask(task);
                                        break;
                                    case R.id.delete:
                                        confirmDelete(task);
                                        break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });
                        MenuInflater inflater = menu.getMenuInflater();
                        inflater.inflate(R.menu.menu_task, menu.getMenu());
                        menu.show();
                    }
                });
                // Installed only after setChecked, so binding the row does not send an update. A
                // tap sets the task's completed flag in mTasks, then UpdateTaskComplete sends its
                // id and the new flag; for example, ticking sends true.
                holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (MyUtils.checkInternetConnection(getActivity())) {
                            mTasks.get(position).setCompleted(isChecked);
                            UpdateTaskComplete complete = new UpdateTaskComplete();
                            // Each tap starts its own UpdateTaskComplete on the thread pool, and
                            // its result is not used.
                            complete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mTasks.get(position));
                        } else
                            MyUtils.showThongBao(getActivity());
                    }
                });
                // Tapping the task name opens the detail screen, the same as the menu's update
                // item.
                holder.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateTask(task);
                    }
                });
            }
            return v;
        }
    }

    /**
     * Adds a task named from sectionName to mSection's project and section, along with the current
     * date from MyUtils and fixed values for the other arguments. On success the returned
     * TaskModel is converted and put at the top of the list.
     */
    private class CreateTask extends AsyncTask<Void, Void, ReturnResult> {

        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run uses a new CreateTask, so dialog is null here and a dialog is always shown.
            if (dialog == null)
                dialog = ProgressDialog.show(getActivity(), "", "");
        }

        @Override
        protected ReturnResult doInBackground(Void... param) {
            // With no stored user the request is skipped. The null result then leads onPostExecute
            // to show the khong_the_lien_lac_voi_may_chu message.
            UserModel user = MyUtils.getUserModelFromFile(getActivity());
            if (user != null) {
                ReturnResult result = services.AddTask(mSection.getProjectId(), mSection.getSectionId(), 0L, sectionName, "", 0L, MyUtils.getCurrentDateLongSendtoServer(), false);
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
                // Clearing the field keeps the null check at the top of onPostExecute from
                // dismissing the dialog twice.
                dialog = null;
            }
            if (getActivity() == null) return;
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    MyUtils.showToast(getActivity(), R.string.create_success);
                    TaskModel taskModel = (TaskModel) result.getData();

                    if (taskModel != null) {
                        ProjectTaskModel t = MyUtils.convertTaskModel(taskModel);
                        if (t != null) {
                            // Index 0 puts the new task at the top of the list, ahead of the
                            // existing ones.
                            mTasks.add(0, t);
                            taskAdapter.notifyDataSetChanged();
                        }

                    }

                } else {
                    Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One receiver handles two actions, ACTION_UPDATE_TASK and DELETE_PARENT_TASK, and is
     * registered once under a filter for each. It edits mTasks in place and refreshes the adapter.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Replaces the first task with a matching id at the same index, so its position is
                // kept. For example, with ids [7, 9, 12], an update for 9 replaces index 1. A
                // broadcast with no matching id changes nothing.
                if (intent.getAction().equals(ACTION_UPDATE_TASK)) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        ProjectTaskModel taskUpdate = (ProjectTaskModel) bundle
                                .getSerializable("PROJECT_TASK_MODEL");
                        if (taskUpdate != null) {
                            for (int i = 0; i < mTasks.size(); i++) {
                                if (mTasks.get(i).getTaskId() == taskUpdate.getTaskId()) {
                                    mTasks.remove(i);
                                    mTasks.add(i, taskUpdate);
                                    taskAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                } else if (intent.getAction().equals("DELETE_PARENT_TASK")) {
                    // Removes the first task whose id equals TASK_ID. Bundle.getLong returns 0
                    // when the key is absent, so then only a task with id 0 would match.
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        long taskId = bundle.getLong("TASK_ID");

                        for (int i = 0; i < mTasks.size(); i++) {
                            if (mTasks.get(i).getTaskId() == taskId) {
                                mTasks.remove(i);
                                taskAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        };
        MyUtils.registerReceiver(getActivity(), receiver, new IntentFilter(ACTION_UPDATE_TASK));
        MyUtils.registerReceiver(getActivity(), receiver, new IntentFilter("DELETE_PARENT_TASK"));
    }

    /**
     * Opens MH09_Task_Detail_Activity with the task and FROM_MAIN_ACTIVITY set to false. It needs
     * a connection, like the server calls.
     */
    private void updateTask(ProjectTaskModel task) {
        if (MyUtils.checkInternetConnection(getActivity())) {
            Intent intent = new Intent(getActivity(), fensatec.myxteam.activities.MH09_Task_Detail_Activity.class);
            intent.putExtra("PROJECT_TASK_MODEL", task);
            intent.putExtra("FROM_MAIN_ACTIVITY", false);
            startActivity(intent);
        } else {
            MyUtils.showThongBao(getActivity());
        }
    }

    /**
     * Only the positive button goes on to deleteTask with the chosen task; cancel just dismisses.
     */
    private void confirmDelete(final ProjectTaskModel task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.notify));
        builder.setMessage(getResources().getString(R.string.task_delete_notify));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                deleteTask(task);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same single-job guard as the other starters, but this one uses execute, the default serial
     * executor. A delete requested while another is RUNNING does nothing.
     */
    private void deleteTask(ProjectTaskModel task) {
        if (MyUtils.checkInternetConnection(getActivity())) {
            if (deleteTask == null) {
                deleteTask = new DeleteTask();
                deleteTask.execute(task);
            } else if (deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
                deleteTask = new DeleteTask();
                deleteTask.execute(task);
            }

        } else {
            MyUtils.showThongBao(getActivity());
        }
    }

    /**
     * Deletes one task on the server by its id, then removes that task from mTasks and refreshes
     * the list.
     */
    private class DeleteTask extends AsyncTask<ProjectTaskModel, Void, ReturnResult> {

        ProjectTaskModel task;
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "");
        }

        @Override
        protected ReturnResult doInBackground(ProjectTaskModel... params) {
            WebServices services = new WebServices(getActivity());
            // The task is stored in the field so that onPostExecute knows which entry to remove.
            task = params[0];
            ReturnResult res = services.DeleteTask(params[0].getTaskId());
            return res;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (getActivity() == null) return;
            if (result != null) {
                if (result.getErrorCode() == 0) {
                    MyUtils.showToast(getActivity(), R.string.delete_success);
                    // List.remove(Object) drops the first element that equals this task, according
                    // to ProjectTaskModel's equals.
                    mTasks.remove(task);
                    taskAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a task's completed flag to the server without a dialog. It has no onPostExecute, and
     * instances are not kept, so several can run at once.
     */
    private class UpdateTaskComplete extends AsyncTask<ProjectTaskModel, Void, ReturnResult> {

        @Override
        protected ReturnResult doInBackground(ProjectTaskModel... params) {
            ProjectTaskModel task = params[0];
            WebServices services = new WebServices(getActivity());
            return services.UpdateTaskIsComplete(task.getTaskId(), task.isCompleted());
        }
    }
}
