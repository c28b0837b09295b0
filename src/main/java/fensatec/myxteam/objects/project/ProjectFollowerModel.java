package fensatec.myxteam.objects.project;

/**
 * Element of the UpdateProjectFollowerList reply; no caller reads its fields.
 */
public class ProjectFollowerModel {
}
