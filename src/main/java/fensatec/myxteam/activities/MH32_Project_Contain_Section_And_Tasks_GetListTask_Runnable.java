package fensatec.myxteam.activities;

/**
 * Runs for GetListTask: when no task is running, it calls setLoaded with true and closes the
 * loading bar; otherwise it calls setLoaded with false and leaves the bar showing.
 */
class MH32_Project_Contain_Section_And_Tasks_GetListTask_Runnable implements Runnable {

    final MH32_Project_Contain_Section_And_Tasks.GetListTask task;

    MH32_Project_Contain_Section_And_Tasks_GetListTask_Runnable(final MH32_Project_Contain_Section_And_Tasks.GetListTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.activity.isTaskRunning) {
            MH32_Project_Contain_Section_And_Tasks.setLoaded(task.activity, true);
            task.activity.closeLoadingBar();
        } else {
            MH32_Project_Contain_Section_And_Tasks.setLoaded(task.activity, false);
        }
    }
}
