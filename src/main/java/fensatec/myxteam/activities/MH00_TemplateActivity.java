/*
 * List screen with a back-arrow toolbar, a vertical RecyclerView, pull-to-refresh and a progress
 * bar. Paging state (pageIndex, pageSize, totalRecord) and the flags isLoading and isContinue gate
 * getListData, which shows progress and sets isLoading; setJson hides both load indicators and
 * clears the flag, so every started load must end in setJson. Refresh reloads from page 1 only
 * when the last page was full and nothing is loading, and the spinner is stopped after two seconds
 * regardless.
 */
package fensatec.myxteam.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.database.TinyDB;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;

import org.json.JSONObject;

public class MH00_TemplateActivity extends AppCompatActivity {

    /**
     * Package-private so the view binding can assign it; after ButterKnife.bind each bound field
     * is non-null, since every lookup is required.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.recyclerView)
    RecyclerView rv;
    //--------------Progress Bar----------------------------------
    @BindView(R.id.progressBarMore)
    ProgressBar progress;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeLayout;
    //--------------//Progress Bar----------------------------------
    private Context context = this;
    private UserModel user;
    /**
     * Paging starts at page 1 with 30 rows per page.
     */
    private int pageIndex = 1, pageSize = 30;

    private TinyDB db;
    private boolean isLoading = false;
    /**
     * Starts equal to pageSize so the first refresh passes the full-page check.
     */
    private int totalRecord = pageSize;

    private boolean isContinue = true;

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);

        // Stops the pull-to-refresh spinner too, so both loading indicators clear together.
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_00_template);
        // Must follow setContentView, since the views are looked up in the inflated hierarchy;
        // toolbar and rv are null before this.
        ButterKnife.bind(this);
        user = MyUtils.getUserModelFromFile(context);
        db = new TinyDB(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,
                false);
        rv.setLayoutManager(mLayoutManager);

        final Bundle bundle = getIntent().getExtras();

        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
//        Add thêm phần thay đổi dữ liệu ở đây

                    if (totalRecord == pageSize && !isLoading) {
                        pageIndex = 1;
                        getListData();
                    }

                    // Handler() uses the current looper, the main thread here, and hides the
                    // spinner after 2000 ms even if a load is still running.
                    new Handler().postDelayed(new Runnable() {
                        //stop refresh after 2 seconds
                        @Override
                        public void run() {
                            if (swipeLayout.isRefreshing()) {
                                swipeLayout.setRefreshing(false);
                            }
                        }
                    }, 2000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void getListData() {
        // Blocks overlapping requests; with no connection a notice is shown and isLoading stays
        // false, so a later call can retry.
        if (isContinue && !isLoading) {
            if (MyUtils.checkInternetConnection(context)) {
                if (pageIndex >= 1) {
                    showProgress();
                }
                // Remains true until setJson runs; meanwhile getListData and refresh do nothing.
                isLoading = true;
                // Call api get data at here -> call setJson on call back of api
            } else {
                MyUtils.showThongBao(context);
            }
        }
    }

    private void setJson(JSONObject response) {

        // Ends a load: hides the progress bar and spinner and allows the next request.
        hideProgress();
        isLoading = false;
    }

}
