/*
 * Serializable, mutable record of one project section: its id, name, owning project, owner and
 * position. Every field has a getter and a setter, so a section can be built in code as well as
 * read from a reply.
 */
package fensatec.myxteam.objects;

import java.io.Serializable;

/**
 * A section of a project, as the section endpoints and UserProjectModel return it.
 */
public class SectionModel implements Serializable {
    /**
     * Ids are longs that stay 0 until a setter or the parser fills them.
     */
    private long SectionId;
    private String SectionName;
    private long ProjectId;
    /**
     * Order is the section's position within its project as the reply gives it; nothing here sorts
     * sections or checks the value.
     */
    private int Order;
    private long OwnerId;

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
}
