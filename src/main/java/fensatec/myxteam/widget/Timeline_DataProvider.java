/*
 * Supplies the rows of the timeline widget's list from the timeline entries cached in the file
 * "LIST_TIMELINE_MODEL". The list is read when the object is built and again on each
 * onDataSetChanged. getViewAt turns one TimelineModel into a row: its first activity fills the top
 * block, and a second activity, when there is one, fills a lower block. Each row has avatars,
 * optional image previews, label color strips, and fill-in intents that complete the row template
 * set by Timeline_WidgetProvider. The Glide avatar load waits for its result before the row is
 * returned.
 */
package fensatec.myxteam.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.hall.emojimap.EmojiMapUtil;

import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.timeline.ActivityViewModel;
import fensatec.myxteam.objects.timeline.TimelineModel;
import fensatec.myxteam.utils.ActionLog;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.Utils;
import fensatec.teamwork.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Timeline_DataProvider implements RemoteViewsService.RemoteViewsFactory {

    private int appWidgetId;
    private ArrayList<TimelineModel> timelines = new ArrayList<>();
    private Context context = null;
    /**
     * Maps a raw action string to its display text; a lookup miss falls back to the raw action in
     * getViewAt.
     */
    private Hashtable<String, String> actions = new Hashtable<>();
    /**
     * Avatar edge in whole pixels, used as the Glide override for the top avatar and as the size
     * for the lower one.
     */
    private int size = 0;
    /**
     * Seven label strips per row, so a task's label colors beyond the seventh are never drawn.
     */
    public int[] idColor = new int[]{R.id.color1,
            R.id.color2,
            R.id.color3,
            R.id.color4,
            R.id.color5,
            R.id.color6,
            R.id.color7};
    private int[] appWidgetIds;

    public Timeline_DataProvider(Context context, Intent intent) {
        MyUtils.log("MyTask_DataProvider");
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        actions = new ActionLog().getActions();
        size = context.getResources().getDimensionPixelSize(R.dimen.avatar_size);
        // Loading here makes getCount correct even before the first onDataSetChanged.
        populateListItem();
        appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Timeline_WidgetProvider.class));
    }

    /**
     * Replaces timelines with the deserialized list; when the file yields null or reading throws,
     * the previous list stays in place.
     */
    private void populateListItem() {
        MyUtils.log("populateListItem");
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
    public void onCreate() {
        MyUtils.log("onCreate");

    }

    @Override
    public void onDataSetChanged() {
        MyUtils.log("onDataSetChanged");
        // The provider writes the file before it notifies the widget, so this reload picks up the
        // newly fetched entries.
        populateListItem();
    }

    @Override
    public void onDestroy() {
        MyUtils.log("onDestroy");
    }

    @Override
    public int getCount() {
        // Counts grouped entries, one per task, not individual activities.
        return timelines.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout_timeline_row);
        ActivityViewModel model = null;
        ActivityViewModel model_end = null;
        TimelineModel timelineModel;
        try {
            // For a position outside the list, the cached file is overwritten with an empty list
            // and a blank row is returned.
            timelineModel = timelines.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            timelines.clear();
            MyUtils.writeListToFile(context, timelines, "LIST_TIMELINE_MODEL");
            return remoteView;
        }
        // Entries built by the provider always hold at least one activity, so index 0 exists for
        // them.
        model = (ActivityViewModel) timelineModel.getListItem().get(0);
        // Only the first two activities of an entry are shown; any further ones are ignored.
        if (timelineModel.getListItem().size() > 1) {
            model_end = (ActivityViewModel) timelineModel.getListItem().get(1);
        }

        remoteView.setTextViewText(R.id.textView1, model.getTaskName());
        remoteView.setTextViewText(R.id.textView2, model.getProjectName());
        // Unmapped actions keep their text, with @mentions turned into links that Html.fromHtml
        // below can render.
        String action = actions.get(model.getAction());
        if (TextUtils.isEmpty(action)) {
            action = Utils.replaceAtMentionsWithLinks(model.getAction());
        }
        action = EmojiMapUtil.replaceCheatSheetEmojis(action);
        // Builds the line as bold user name, action, " - ", then the formatted create date; for
        // user u and action a it reads "<b>u</b> a - " followed by the date.
        remoteView.setTextViewText(R.id.textView3, Html.fromHtml("<b>" + model.getUserName() + "</b> " + action + " - " + MyUtils.getDateDetailFromServerDate(model.getCreateDateUnix())));
        try {
            // submit().get() blocks until the avatar is decoded at size by size; any failure is
            // caught and imageView1 keeps the layout's default image.
            Bitmap bitmap = Glide.with(context)
                    .asBitmap()
                    .load(model.getAvatar())
                    .fitCenter()
                    .override(size, size)
                    .submit()
                    .get();
            remoteView.setImageViewBitmap(R.id.imageView1, MyUtils.getCircleBitmap(bitmap));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A preview is shown only for an object URL that looks like an image and decodes.
        // Visibility is set in every branch so a reused row view cannot keep an earlier preview.
        if (MyUtils.isImageUrl(model.getObject())){
            Bitmap bitmap = GlideUtils.Companion.getBitmap(model.getObject());
            if (bitmap != null){
                remoteView.setImageViewBitmap(R.id.imageView2, bitmap);
                remoteView.setViewVisibility(R.id.imageView2, View.VISIBLE);
            } else {
                remoteView.setViewVisibility(R.id.imageView2, View.GONE);
            }
        } else {
            remoteView.setViewVisibility(R.id.imageView2, View.GONE);
        }


        // Every text area of the row opens the task; the extras are merged into the
        // ACTION_CLICK_ITEM template intent aimed at ActivityNavigation.
        Intent intent2 = new Intent();
        intent2.putExtra(Timeline_WidgetProvider.IS_TIMELINE, true);
        intent2.putExtra("TASK_ID", model.getTaskId());
        remoteView.setOnClickFillInIntent(R.id.linear1, intent2);
        remoteView.setOnClickFillInIntent(R.id.linear2, intent2);
        remoteView.setOnClickFillInIntent(R.id.textView1, intent2);
        remoteView.setOnClickFillInIntent(R.id.linearProject, intent2);

        // Tapping the preview sends the object URL under FILE_URL instead of the task id.
        Intent intent3 = new Intent();
        intent3.putExtra(Timeline_WidgetProvider.IS_TIMELINE, true);
        intent3.putExtra("FILE_URL", model.getObject());
        remoteView.setOnClickFillInIntent(R.id.imageView2, intent3);

        // Hidden first and shown only when a second activity exists, so one-activity rows never
        // show the lower block.
        remoteView.setViewVisibility(R.id.linear2, View.GONE);
        if (model_end != null) {
            remoteView.setViewVisibility(R.id.linear2, View.VISIBLE);
            action = actions.get(model_end.getAction());
            if (TextUtils.isEmpty(action)) {
                action = Utils.replaceAtMentionsWithLinks(model_end.getAction());
            }
            action = EmojiMapUtil.replaceCheatSheetEmojis(action);
            action = "<b>" + model_end.getUserName() + "</b> " + action + " - " + MyUtils.getDateDetailFromServerDate(model_end.getCreateDateUnix());
            remoteView.setTextViewText(R.id.textView4, Html.fromHtml(action));

            // The second avatar is only replaced when its URL looks like an image and loading
            // returns a bitmap.
            if (MyUtils.isImageUrl(model_end.getAvatar())) {
                Bitmap bitmap1 = GlideUtils.Companion.getBitmap(model_end.getAvatar(), size, true);
                if (bitmap1 != null)
                    remoteView.setImageViewBitmap(R.id.imageView3, bitmap1);
            }

            if (MyUtils.isImageUrl(model_end.getObject())){
                Bitmap bitmap = GlideUtils.Companion.getBitmap(model_end.getObject());
                if (bitmap != null){
                    remoteView.setImageViewBitmap(R.id.imageView4, bitmap);
                    remoteView.setViewVisibility(R.id.imageView4, View.VISIBLE);
                } else {
                    remoteView.setViewVisibility(R.id.imageView4, View.GONE);
                }
            } else {
                remoteView.setViewVisibility(R.id.imageView4, View.GONE);
            }

            Intent intent4 = new Intent();
            intent4.putExtra(Timeline_WidgetProvider.IS_TIMELINE, true);
            intent4.putExtra("FILE_URL", model_end.getObject());
            remoteView.setOnClickFillInIntent(R.id.imageView4, intent4);
        }

        // view color label
        for (int i = 0; i < idColor.length; i++){
            // Clears all seven strips to 0, fully transparent, so strips from an earlier binding
            // do not linger.
            remoteView.setInt(idColor[i], "setBackgroundColor", 0);
        }

        // Clamps to the strip count: 9 colors fill all 7 strips, while 3 colors fill strips 1 to 3
        // and leave 4 to 7 transparent.
        int length = model.getLabelColors().size();
        if (model.getLabelColors().size() > idColor.length){
            length = idColor.length;
        }
        for (int j = 0; j < length; j++){
            try {
                // The first color string that fails to parse ends the loop, leaving that strip and
                // the later ones transparent.
                int color = Color.parseColor(model.getLabelColors().get(j));
                remoteView.setInt(idColor[j], "setBackgroundColor", color);
            } catch (Exception e){
                e.printStackTrace();
                break;
            }
        }

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
