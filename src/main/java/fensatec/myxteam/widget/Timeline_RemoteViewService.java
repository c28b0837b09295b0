/*
 * Hands the system a new Timeline_DataProvider, built from the adapter intent, each time it asks
 * for the timeline list's factory.
 */
package fensatec.myxteam.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class Timeline_RemoteViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        int appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        return new Timeline_DataProvider(getApplicationContext(), intent);
    }

}
