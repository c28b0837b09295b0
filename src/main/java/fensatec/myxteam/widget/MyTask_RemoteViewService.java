/*
 * Hands each widget's list adapter a MyTask_DataProvider built with the application context and
 * the incoming intent, which carries the widget id.
 */
package fensatec.myxteam.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class MyTask_RemoteViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        return new MyTask_DataProvider(this.getApplicationContext(), intent);
    }

}
