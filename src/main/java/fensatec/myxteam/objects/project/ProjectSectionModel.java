/*
 * Describes one section of a project, identified by SectionId and tied to a project and an owner,
 * with an Order value for its position. convertToSectionModel copies its five fields into a new
 * SectionModel. toString yields the section name, so any code that prints the object gets that
 * name.
 */
package fensatec.myxteam.objects.project;

import fensatec.myxteam.objects.SectionModel;

import java.io.Serializable;

public class ProjectSectionModel implements Serializable {
    private long SectionId;
    private String SectionName;
    private long ProjectId;
    private int Order;
    private long OwnerId;
    public static final String PROJECT_SECTION_MODEL = "PROJECT_SECTION_MODEL";
    public static final String LIST_PROJECT_SECTION_MODEL = "LIST_PROJECT_SECTION_MODEL";

    public long getSectionId() {
        return SectionId;
    }

    public void setSectionId(long sectionId) {
        SectionId = sectionId;
    }

    public String getSectionName() {
        return SectionName;
    }

    public void setSectionName(String sectionName) {
        SectionName = sectionName;
    }

    public long getProjectId() {
        return ProjectId;
    }

    public void setProjectId(long projectId) {
        ProjectId = projectId;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    public long getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(long ownerId) {
        OwnerId = ownerId;
    }

    @Override
    public String toString() {
        return getSectionName();
    }

    /**
     * Builds a new SectionModel on each call. The copied fields are primitives or a String, so the
     * result shares no mutable state with this object.
     */
    public SectionModel convertToSectionModel() {
        SectionModel result = new SectionModel();
        result.setProjectId(this.ProjectId);
        result.setOwnerId(this.OwnerId);
        result.setSectionId(this.SectionId);
        result.setSectionName(this.SectionName);
        result.setOrder(this.Order);
        return result;
    }

}
