package com.cytario.accela.datastructures;

/**
 * The server text is fixed at creation, and the user text starts equal to it.
 */
public class ChecklistItemComment extends AccelaDataStructure {
    private final String serverComment;
    private String userComment;


    public ChecklistItemComment(String serverComment) {
        this.serverComment=serverComment;
        this.userComment=serverComment;
    }

    public String getUserComment() {
        return userComment;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    /**
     * This function compares the userComment to serverComment
     *
     * @return true, if comment was edited by the user in the app
     * */
    public boolean isCommentUpdated() {
        // serverComment must be non-null or this throws. A null userComment counts as updated.
        return !this.serverComment.equals(this.userComment);
    }
}
