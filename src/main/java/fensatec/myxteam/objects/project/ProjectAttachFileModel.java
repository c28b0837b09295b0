package fensatec.myxteam.objects.project;

/**
 * Element of the GetProjectFileAttachment reply; no caller reads its fields.
 */
public class ProjectAttachFileModel {
}
