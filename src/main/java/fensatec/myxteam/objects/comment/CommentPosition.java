package fensatec.myxteam.objects.comment;

/**
 * Where a comment sits in the adapter: its parent row and, for a reply, its index among the
 * replies (-1 otherwise).
 */
public class CommentPosition {
    private int parentPosition;
    private int childPosition;

    /**
     * childPosition is -1 for a top-level comment, otherwise the reply's index among its parent's
     * replies.
     */
    public CommentPosition(int parentPosition, int childPosition) {
        this.parentPosition = parentPosition;
        this.childPosition = childPosition;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }
}
