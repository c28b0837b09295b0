/*
 * Drives the timeline home-screen widget. It draws the frame of every instance, wires the
 * open-app, refresh and row-click intents and the list adapter, and fetches fresh activities.
 * onUpdate and onReceive load the cached entries and stored user, redraw, then start
 * GetTimelineTask. The task shows the progress bar, fetches up to 120 activities and groups them
 * into one entry per task. It then writes the result to "LIST_TIMELINE_MODEL" before redrawing.
 * The fields context, user, services and timelines are set before the task starts, and its
 * callbacks read them.
 */
package fensatec.myxteam.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.timeline.ActivityViewModel;
import fensatec.myxteam.objects.timeline.TimelineModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;

public class Timeline_WidgetProvider extends AppWidgetProvider {
    /**
     * Broadcast actions that this provider sends to itself through the widget's pending intents.
     */
    static public final String ACTION_REFRESH = "fensatec.myxteam.widget.timeline.ACTION_REFRESH";
    static public final String ACTION_CLICK_ITEM = "fensatec.myxteam.widget.timeline.ACTION_CLICK_ITEM";
    static public final String ACTION_OPEN_APP = "fensatec.myxteam.widget.timeline.ACTION_OPEN_APP";
    /**
     * Extra set to true on every fill-in intent that comes from a timeline row.
     */
    public static final String IS_TIMELINE = "IS_TIMELINE";
    /**
     * When true, the next updateWidgetListView also notifies the list so the factory rereads the
     * file. It is reset after each pass.
     */
    boolean isRefresh = false;
    private UserModel user;
    private int idListView = R.id.listViewWidgetTimeline;
    private ArrayList<TimelineModel> timelines = new ArrayList<>();
    private ArrayList<Long> taskIds = new ArrayList<>();
    private WebServices services;
    private GetTimelineTask timelineTask;
    private RemoteViews view;
    private Context context;
    /**
     * Paging id passed to GetNewTimeLine; setupTimeline always sets it to 0.
     */
    private long lastItemId = 0L;
    private ActivityViewModel modelEnd = null;

    /**
     * Keeps the previous list when the file yields null or reading throws. Here the list only
     * decides between showing the list and the empty view.
     */
    private void populateListItem() {
        try {
            Object object = MyUtils.loadListFromFile(context, "LIST_TIMELINE_MODEL");
            if (object != null) {
                timelines = (ArrayList<TimelineModel>) object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.context = context;
        user = MyUtils.getUserModelFromFile(context);
        services = new WebServices(context);
        populateListItem();
        // The cached data is drawn first, so the widget shows content before the network fetch
        // ends.
        updateWidgetListView(context);
        setupTimeline();
    }

    /**
     * Rebuilds the whole layout for every instance of this provider and pushes it with
     * updateAppWidget.
     */
    private void updateWidgetListView(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Timeline_WidgetProvider.class));
        int appWidgetId;
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < appWidgetIds.length; i++) {
            appWidgetId = appWidgetIds[i];

            // Get the RemoteViews to send
            view = new RemoteViews(context.getPackageName(), R.layout.widget_layout_timeline);
            view.setEmptyView(idListView, R.id.empty_view);

            if (user != null)
                view.setTextViewText(R.id.textView1, user.getUserName());

            Intent intent = new Intent(context, Timeline_WidgetProvider.class);
            intent.setAction(ACTION_OPEN_APP);

            // Extras don't take part in PendingIntent matching. With request code 0 and
            // FLAG_UPDATE_CURRENT, all instances share one PendingIntent per action, holding the
            // extras set on the last pass.
            PendingIntent openApp = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            view.setOnClickPendingIntent(R.id.imageView1, openApp);

            //Specify the service to provide data for the collection widget
            Intent mIntent = new Intent(context, Timeline_RemoteViewService.class);
            mIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Putting the intent's own URI into its data makes the adapter intent differ per
            // widget id, since Intent.filterEquals compares data but not extras; without it,
            // instances would share one factory.
            mIntent.setData(Uri.parse(mIntent.toUri(Intent.URI_INTENT_SCHEME)));
            view.setRemoteAdapter(idListView, mIntent);

            /**Intent refresh
             *
             **/
            Intent refreshIntent = new Intent(context, Timeline_WidgetProvider.class);
            refreshIntent.setAction(ACTION_REFRESH);
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    refreshIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            view.setOnClickPendingIntent(R.id.imgRefresh, refreshPendingIntent);

            /**Pending Intent template for each row in list
             *
             **/
            Intent rowIntent = new Intent(context, ActivityNavigation.class);
            rowIntent.setAction(ACTION_CLICK_ITEM);
            rowIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent rowPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    rowIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            view.setPendingIntentTemplate(idListView, rowPendingIntent);

            // Chooses between the list and the empty view from the cached entries, not from the
            // factory's own copy.
            if (timelines.size() > 0) {
                view.setViewVisibility(idListView, View.VISIBLE);
                view.setViewVisibility(R.id.empty_view, View.GONE);
            } else {
                view.setViewVisibility(idListView, View.GONE);
                view.setViewVisibility(R.id.empty_view, View.VISIBLE);
            }

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetIds[i], view);
            // Only a refresh forces the factory's onDataSetChanged, so a plain redraw does not
            // make it reread the file.
            if (isRefresh) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, idListView);
            }
        }
        isRefresh = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts, so for
        // ACTION_APPWIDGET_UPDATE onUpdate has already run here and started a fetch.
        super.onReceive(context, intent);
        this.context = context;
        populateListItem();
        updateWidgetListView(context);
        user = MyUtils.getUserModelFromFile(context);
        services = new WebServices(context);
        String action = intent.getAction();
        // Refresh, update and enabled all start a fetch with isRefresh set, so the list reloads
        // once the new file is written; ACTION_OPEN_APP launches the app; other actions only
        // redraw.
        switch (action) {
            case ACTION_REFRESH:
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
            case AppWidgetManager.ACTION_APPWIDGET_ENABLED:
                isRefresh = true;
                setupTimeline();
                break;
            case ACTION_OPEN_APP: {
                MyUtils.gotoApp(context);
                break;
            }
        }
    }

    /**
     * Toggles between the progress bar and the refresh button on every widget; a partial update
     * with only these two visibilities set is applied.
     */
    private void updateUIRefresh(Context context, boolean isRefresh) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWigetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Timeline_WidgetProvider.class));
        if (isRefresh) {
            for (int widgetId : allWigetIds) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_timeline);
                remoteViews.setViewVisibility(io.nlopez.smartlocation.R.id.progressBar, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.imgRefresh, View.GONE);
                appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
            }
        } else {
            for (int widgetId : allWigetIds) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_timeline);
                remoteViews.setViewVisibility(io.nlopez.smartlocation.R.id.progressBar, View.GONE);
                remoteViews.setViewVisibility(R.id.imgRefresh, View.VISIBLE);
                appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
            }
        }
    }

    /**
     * Starts from the first page by passing 0 for both the last date and the item id.
     */
    private void setupTimeline() {
        taskIds.clear();
        getListTimeline(0, 0);
    }

    /**
     * At most one GetTimelineTask runs at a time; a request made while one is pending or running
     * is dropped. Without a connection only a toast is shown and the progress bar never appears.
     */
    private void getListTimeline(long lastDate, long itemId) {
        lastItemId = itemId;
        if (MyUtils.checkInternetConnection(context)) {
            if (timelineTask == null || timelineTask.getStatus() == AsyncTask.Status.FINISHED) {
                timelineTask = new GetTimelineTask();
                timelineTask.execute(lastDate);
            }
        } else {
            MyUtils.showToast(context, R.string.khongCoInternet);
        }
    }

    private class GetTimelineTask extends AsyncTask<Long, Void, ReturnResult> {
        /**
         * Number of activities requested per call.
         */
        int topN = 120;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the fetch, swapping the refresh button for the
            // progress bar on every instance.
            updateUIRefresh(context, true);
        }

        @Override
        protected ReturnResult doInBackground(Long... values) {
            long last_date = values[0];
            ReturnResult result = null;
            // With no stored user the result is null, and onPostExecute only restores the refresh
            // button.
            if (user != null) {
                result = services.GetNewTimeLine(last_date, topN, lastItemId);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnResult result) {
            super.onPostExecute(result);

            try {
                // Only a response with error code 0 and data is used; anything else leaves the
                // cache and the widget unchanged.
                if (result != null && result.getErrorCode() == 0 && result.getData() != null) {
                    ArrayList<ActivityViewModel> activityModels = (ArrayList<ActivityViewModel>) result.getData();

                    if (activityModels.size() > 0) {
                        // Holds the last activity of the latest non-empty response.
                        modelEnd = activityModels.get(activityModels.size() - 1);
                        final ArrayList<TimelineModel> resultTimelineModels = new ArrayList<>();
                        taskIds.clear();

                        // group consecutive activities of the same task into one timeline entry
                        for (int i = 0; i < activityModels.size(); i++) {
                            final ActivityViewModel model = activityModels.get(i);
                            if (!taskIds.contains(model.getTaskId())) {
                                taskIds.add(model.getTaskId());
                                TimelineModel timelineModel = new TimelineModel();
                                timelineModel.getListItem().add(model);
                                for (int j = i + 1; j < activityModels.size(); j++) {
                                    ActivityViewModel model_end = activityModels.get(j);
                                    if (model.getTaskId() == model_end.getTaskId()) {
                                        timelineModel.getListItem().add(model_end);
                                        activityModels.remove(j);
                                        j--;
                                    }
                                }
                                resultTimelineModels.add(timelineModel);
                            }
                        }
                        // The file is written on a background thread, then the main thread swaps
                        // timelines and redraws. Since the write comes first, onDataSetChanged,
                        // triggered while isRefresh is true, reads the new list.
                        AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                MyUtils.writeListToFile(context, resultTimelineModels, "LIST_TIMELINE_MODEL");
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                timelines = resultTimelineModels;
                                updateWidgetListView(context);
                                MyUtils.showToastDebug(context, "timeline size = " + timelines.size());
                            }
                        };
                        async.execute();
                    }

                }
                // Restores the refresh button after any response handled without an exception,
                // including failed or empty ones.
                updateUIRefresh(context, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
