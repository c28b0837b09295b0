/*
 * Holds a search result as three lists of projects, users and tasks. Each list starts empty, so a
 * new instance can be read without null checks. The setters store the list they are given, so a
 * null passed in comes back from its getter.
 */
package fensatec.myxteam.objects.search;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResultModel implements Serializable {

    private ArrayList<SearchProjectResult> Projects = new ArrayList<SearchProjectResult>();
    private ArrayList<SearchUserResult> Users= new ArrayList<SearchUserResult>();
    private ArrayList<SearchTaskResult> Tasks = new ArrayList<SearchTaskResult>();

    public ArrayList<SearchProjectResult> getProjects() {
        return Projects;
    }

    public void setProjects(ArrayList<SearchProjectResult> projects) {
        Projects = projects;
    }

    public ArrayList<SearchUserResult> getUsers() {
        return Users;
    }

    public void setUsers(ArrayList<SearchUserResult> users) {
        Users = users;
    }

    public ArrayList<SearchTaskResult> getTasks() {
        return Tasks;
    }

    public void setTasks(ArrayList<SearchTaskResult> tasks) {
        Tasks = tasks;
    }
}
