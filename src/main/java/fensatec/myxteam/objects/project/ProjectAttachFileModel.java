package fensatec.myxteam.objects.project;

/**
 * Element of the GetProjectFileAttachment reply, listed by the project board's files menu.
 */
public class ProjectAttachFileModel {
    private String FileName;
    /**
     * Both fields are read-only; only the reply fills them.
     */
    private String Link;

    public String getFileName() {
        return FileName;
    }

    public String getLink() {
        return Link;
    }
}
