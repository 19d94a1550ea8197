// Stand-in for the QuickBlox SDK's user model (the SDK is served by no registry): the members
// QBVideoChatService calls.
package com.quickblox.module.users.model;

public class QBUser {
    private Integer id;

    public QBUser(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
