/*
 * Holds the criteria for filtering a task list: completion state, assignment direction, a
 * TASK_TO_DO bucket, a label color, lists of assignee and creator ids, and a date range kept both
 * as longs and as strings. It is Serializable, so the whole filter can be stored or passed as one
 * object.
 */
package fensatec.myxteam.objects.task;

import android.text.TextUtils;

import fensatec.myxteam.utils.MyUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskFilter implements Serializable {

    public enum STATE {
        ALL,
        COMPLETED,
        UNCOMPLETED
    }

    public enum ASSIGN {
        ALL,
        ASSIGN_TO_ME,
        ASSIGN_BY_ME
    }

    public enum TASK_TO_DO {
        ALL,
        OVER_DATE,
        NOT_ASSIGN_DATE,
        HOM_QUA,
        TODAY,
        NGAY_MAI,
        IN_WEEK,
        IN_MONTH,
        IN_RANGE
    }

    /**
     * A new filter accepts all states and assignments but starts on the IN_WEEK bucket, not ALL.
     */
    private STATE state = STATE.ALL;
    private ASSIGN assign = ASSIGN.ALL;
    private TASK_TO_DO taskTodo = TASK_TO_DO.IN_WEEK;
    private String labelColor;
    private ArrayList<Long> assignees = new ArrayList<>();
    private ArrayList<Long> creators = new ArrayList<>();

    /**
     * The numeric range starts at 0 and is separate from the string range below; setting one never
     * updates the other.
     */
    private long startDate = 0;
    private long endDate = 0;

    /**
     * An empty string here means unset; the getters fill it in on first read.
     */
    private String startDateString = "";
    private String endDateString = "";

    /**
     * When startDateString is null or empty, the current date from MyUtils.getCurrentDate() is
     * saved into the field and returned. The first read fixes the value, so later reads return
     * that same date even after the day changes.
     */
    public String getStartDateString() {
        if (TextUtils.isEmpty(startDateString))
            startDateString = MyUtils.getCurrentDate();
        return startDateString;
    }

    public void setStartDateString(String startDateString) {
        this.startDateString = startDateString;
    }

    /**
     * Uses the same lazy default as the start string but keeps its own field. An untouched
     * filter's end string is the date of its own first read, which can differ from the start
     * string's if the two are first read on different days.
     */
    public String getEndDateString() {
        if (TextUtils.isEmpty(endDateString))
            endDateString = MyUtils.getCurrentDate();
        return endDateString;
    }

    public void setEndDateString(String endDateString) {
        this.endDateString = endDateString;
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
    }

    public ASSIGN getAssign() {
        return assign;
    }

    public void setAssign(ASSIGN assign) {
        this.assign = assign;
    }

    public TASK_TO_DO getTaskTodo() {
        return taskTodo;
    }

    public void setTaskTodo(TASK_TO_DO taskTodo) {
        this.taskTodo = taskTodo;
    }

    public ArrayList<Long> getAssignees() {
        return assignees;
    }

    public void setAssignees(ArrayList<Long> assignees) {
        this.assignees = assignees;
    }

    public ArrayList<Long> getCreators() {
        return creators;
    }

    public void setCreators(ArrayList<Long> creators) {
        this.creators = creators;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
