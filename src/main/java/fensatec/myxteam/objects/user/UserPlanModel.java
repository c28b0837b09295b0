/*
 * Holds the limits and billing state of a user's current plan: plan id and name; free, custom,
 * monthly, trial and storage-overrun flags; workspace, project and member quotas; storage size and
 * usage; price; and start and end dates in both text and numeric form. Each accessor reads or
 * writes one field with no checks, and no value is computed from another.
 */
package fensatec.myxteam.objects.user;

import java.io.Serializable;

public class UserPlanModel implements Serializable {
    private long UserId;
    private int CurrentPlanId;
    private String CurrentPlanName;
    private boolean IsFree;
    private boolean IsCustom;
    /**
     * The quota counts are plain ints that default to 0. Nothing here rejects negative numbers or
     * ties them to the user's actual workspaces or members.
     */
    private int WorkspaceNumber;
    private int ProjectPerWorkspace;
    private int MemberPerWorkspace;
    /**
     * Storage and UsedStorage are both longs and are set independently. This class never compares
     * them, so usage can exceed the limit without anything here reacting.
     */
    private long Storage;
    private long UsedStorage;
    private boolean IsMonthly;
    /**
     * Price is an int, and this class records no currency or unit for it.
     */
    private int Price;
    private String StartDate;
    private String EndDate;
    private boolean IsTrial;
    /**
     * IsExceedStorage is stored as received, not derived from UsedStorage and Storage, so it can
     * disagree with those two values if only some of them are updated.
     */
    private boolean IsExceedStorage;
    private boolean BusinessConfig;
    /**
     * StartDateUnix and EndDateUnix sit beside the text StartDate and EndDate. Setting one form
     * does not update the other.
     */
    private long StartDateUnix;
    private long EndDateUnix;


    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public int getCurrentPlanId() {
        return CurrentPlanId;
    }

    public void setCurrentPlanId(int currentPlanId) {
        CurrentPlanId = currentPlanId;
    }

    public String getCurrentPlanName() {
        return CurrentPlanName;
    }

    public void setCurrentPlanName(String currentPlanName) {
        CurrentPlanName = currentPlanName;
    }

    public boolean isIsFree() {
        return IsFree;
    }

    public void setIsFree(boolean isFree) {
        IsFree = isFree;
    }

    public boolean isIsCustom() {
        return IsCustom;
    }

    public void setIsCustom(boolean isCustom) {
        IsCustom = isCustom;
    }

    public int getWorkspaceNumber() {
        return WorkspaceNumber;
    }

    public void setWorkspaceNumber(int workspaceNumber) {
        WorkspaceNumber = workspaceNumber;
    }

    public int getProjectPerWorkspace() {
        return ProjectPerWorkspace;
    }

    public void setProjectPerWorkspace(int projectPerWorkspace) {
        ProjectPerWorkspace = projectPerWorkspace;
    }

    public int getMemberPerWorkspace() {
        return MemberPerWorkspace;
    }

    public void setMemberPerWorkspace(int memberPerWorkspace) {
        MemberPerWorkspace = memberPerWorkspace;
    }

    public long getStorage() {
        return Storage;
    }

    public void setStorage(long storage) {
        Storage = storage;
    }

    public long getUsedStorage() {
        return UsedStorage;
    }

    public void setUsedStorage(long usedStorage) {
        UsedStorage = usedStorage;
    }

    public boolean isIsMonthly() {
        return IsMonthly;
    }

    public void setIsMonthly(boolean isMonthly) {
        IsMonthly = isMonthly;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int price) {
        Price = price;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public boolean isIsTrial() {
        return IsTrial;
    }

    public void setIsTrial(boolean isTrial) {
        IsTrial = isTrial;
    }

    public boolean isIsExceedStorage() {
        return IsExceedStorage;
    }

    public void setIsExceedStorage(boolean isExceedStorage) {
        IsExceedStorage = isExceedStorage;
    }

    public boolean isBusinessConfig() {
        return BusinessConfig;
    }

    public void setBusinessConfig(boolean businessConfig) {
        BusinessConfig = businessConfig;
    }

    public long getStartDateUnix() {
        return StartDateUnix;
    }

    public void setStartDateUnix(long startDateUnix) {
        StartDateUnix = startDateUnix;
    }

    public long getEndDateUnix() {
        return EndDateUnix;
    }

    public void setEndDateUnix(long endDateUnix) {
        EndDateUnix = endDateUnix;
    }
}
