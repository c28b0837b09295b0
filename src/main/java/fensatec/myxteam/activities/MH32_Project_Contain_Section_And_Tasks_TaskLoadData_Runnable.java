package fensatec.myxteam.activities;

/**
 * Scrolls the board to the column index from getColumnSelected without animation; mBoardView must
 * already exist when this runs.
 */
class MH32_Project_Contain_Section_And_Tasks_TaskLoadData_Runnable implements Runnable {

    final MH32_Project_Contain_Section_And_Tasks.TaskLoadData task;

    MH32_Project_Contain_Section_And_Tasks_TaskLoadData_Runnable(final MH32_Project_Contain_Section_And_Tasks.TaskLoadData task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.mBoardView.scrollToColumn(MH32_Project_Contain_Section_And_Tasks.getColumnSelected(task.activity), false);
    }
}
