/*
 * Describes one file attached to a task as a Serializable bean. Most accessors are plain, but the
 * view and thumbnail getters fall back to other links when their own is empty, so callers get the
 * most specific non-empty link. The description getter turns null into an empty string and stores
 * it.
 */
package fensatec.myxteam.objects.task;

import android.text.TextUtils;

import java.io.Serializable;

public class TaskAttachFileModel implements Serializable {

    public static final String TASK_ATTACH_FILE_MODEL = "TASK_ATTACH_FILE_MODEL";

    private long FileId;
    private long TaskId;
    private String FileName;
    private String Link;
    private String CreateDate;
    private long CreateDateUnix;
    private String ViewLink;
    private String ThumbnailLink;
    private String Description;

    private boolean isAnimate;
    private boolean isSelected;

    public long getFileId() {
        return FileId;
    }

    public void setFileId(long fileId) {
        FileId = fileId;
    }

    public long getTaskId() {
        return TaskId;
    }

    public void setTaskId(long taskId) {
        TaskId = taskId;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public long getCreateDateUnix() {
        return CreateDateUnix;
    }

    public void setCreateDateUnix(long createDateUnix) {
        CreateDateUnix = createDateUnix;
    }

    public boolean isAnimate() {
        return isAnimate;
    }

    public void setAnimate(boolean animate) {
        isAnimate = animate;
    }
    
    /**
     * Returns ViewLink, or getLink() when ViewLink is null or empty. For example, ViewLink "" with
     * Link "a" gives "a". The result can still be null or empty when Link is too.
     */
    public String getViewLink() {
		String link = ViewLink;
		if(TextUtils.isEmpty(link)){
			return getLink();
		}
		return link;
	}

	public void setViewLink(String viewLink) {
		this.ViewLink = viewLink;
	}

	/**
	 * Tries ThumbnailLink, then getViewLink(), which already falls back to Link, then Link itself.
	 * For example, ThumbnailLink null with ViewLink "v" gives "v"; when all three are empty the
	 * result is whatever Link holds.
	 */
	public String getThumbnailLink() {
		String link = ThumbnailLink;

		if(TextUtils.isEmpty(link)){
			link = getViewLink();
			if(TextUtils.isEmpty(link)){
				link = getLink();
			}
		}
		return link;
	}

	public void setThumbnailLink(String thumbnailLink) {
		this.ThumbnailLink = thumbnailLink;
	}

	/**
	 * Replaces a null description with "" in the field itself, so later reads and serialization
	 * see "" instead of null. A stored empty string is left as it is.
	 */
	public String getDescription() {
    	if(Description == null)
    		Description = "";
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
