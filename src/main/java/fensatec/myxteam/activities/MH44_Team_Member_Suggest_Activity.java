/*
 * Lets the user choose people to invite to a team and sends their emails out by broadcast.
 * Suggestions come from MyUtils.getContactsFromFile or, when that list is empty and the device is
 * online, from the server's friend list fetched by GetFriendList. Either source goes through
 * setSuggestions, which passes the list to ProjectMemberModel.removeMemberNoEmail before building
 * the adapter. Typing in the chips box filters that adapter, and an "ACTION_ADD_CHIP" broadcast
 * turns a member into a chip. The toolbar action collects the chips and any typed email,
 * broadcasts them to this app's package, then closes.
 */
package fensatec.myxteam.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pchmn.materialchips.ChipsInput;
import com.pchmn.materialchips.model.ChipInterface;

import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

/**
 * Invites people to the current team: contacts picked from the suggestions become chips, and an
 * email typed in the box is invited too. The emails go to MH43_Team_Member_Activity by broadcast.
 */
public class MH44_Team_Member_Suggest_Activity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.recyclerViewSearch)
    RecyclerView rvSearch;
    @BindView(R.id.progressBarMore)
    ProgressBar progress;
    @BindView(R.id.chips_input)
    ChipsInput chipsInput;
    @BindView(R.id.loading_progress)
    SmoothProgressBar progress_loading;
    /**
     * The activity itself, kept as a field so the inner listeners and GetFriendList can pass it to
     * toasts, the adapter and WebServices.
     */
    private Context context = this;
    /**
     * Stays null until a suggestion list arrives, and stays null for good when there are no cached
     * contacts and no connection.
     */
    private MH44_Team_Member_Suggest_Adapter adapter;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh44_team_members_suggest);
        ButterKnife.bind(this);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only action1 triggers invite; every other item is still reported as handled by returning
        // true.
        toolbar.inflateMenu(R.menu.menu_add_person);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action1) {
                    invite();
                }
                return true;
            }
        });
        rvSearch.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Chip additions and removals need no handling, because invite reads getSelectedChipList
        // at the moment it runs.
        chipsInput.addChipsListener(new ChipsInput.ChipsListener() {
            @Override
            public void onChipAdded(ChipInterface chip, int newSize) {
            }

            @Override
            public void onChipRemoved(ChipInterface chip, int newSize) {
            }

            @Override
            public void onTextChanged(CharSequence text) {
                if (adapter != null) {
                    adapter.filter(text.toString());
                }
            }
        });

        // An ACTION_ADD_CHIP broadcast whose MEMBER_MODEL extra holds a ProjectMemberModel adds
        // that member as a chip; a broadcast without it is ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ProjectMemberModel member = (ProjectMemberModel) intent.getSerializableExtra("MEMBER_MODEL");
                if (member != null) {
                    chipsInput.addChip(member);
                }
            }
        };
        MyUtils.registerReceiver(this, receiver, new IntentFilter("ACTION_ADD_CHIP"));

        // Cached contacts take priority, so the server is asked only when the file gives none and
        // a connection is available.
        ArrayList<ProjectMemberModel> contacts = MyUtils.getContactsFromFile();
        if (contacts.size() > 0) {
            setSuggestions(contacts);
        } else if (MyUtils.checkInternetConnection(context)) {
            new GetFriendList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as this
        // activity.
        unregisterReceiver(receiver);
    }

    private void setSuggestions(ArrayList<ProjectMemberModel> contacts) {
        // Each call builds a new adapter and replaces the one shown.
        adapter = new MH44_Team_Member_Suggest_Adapter(ProjectMemberModel.removeMemberNoEmail(contacts), context);
        rvSearch.setAdapter(adapter);
    }

    /**
     * Example: with chips holding a@x and b@y and "c@z" typed, the broadcast carries
     * "a@x,b@y,c@z". Invalid typed text stops the whole invite with a toast, even when chips are
     * selected. With no chips and an empty box, nothing is sent and the screen stays open.
     */
    private void invite() {
        ArrayList<String> emails = new ArrayList<>();
        for (ChipInterface chip : chipsInput.getSelectedChipList()) {
            emails.add(chip.getInfo());
        }
        String text = chipsInput.getEditText().getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            if (!MyUtils.isEmailValid(text)) {
                MyUtils.showToast(context, R.string.email_invalid);
                return;
            }
            emails.add(text);
        }
        if (emails.size() > 0) {
            Intent intent = new Intent(MH43_Team_Member_Activity.ACTION_INVITE_BY_EMAIL);
            // Limits delivery to receivers inside this app's package.
            intent.setPackage(getPackageName());
            intent.putExtra(ProjectMemberModel.EMAIL, TextUtils.join(",", emails));
            sendBroadcast(intent);
            finish();
        }
    }

    /**
     * Shows the loading bar while the friend list is fetched. The bar is hidden whatever the
     * outcome. The result is used only when it is non-null, its error code is 0 and its data is
     * non-null; that data is cast unchecked to a member list.
     */
    private class GetFriendList extends AsyncTask<Void, Void, ReturnResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected ReturnResult doInBackground(Void... params) {
            return new WebServices(context).GetUserFriendList();
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);
            progress_loading.setVisibility(View.GONE);
            if (result != null && result.getErrorCode() == 0 && result.getData() != null) {
                setSuggestions((ArrayList<ProjectMemberModel>) result.getData());
            }
        }
    }
}
