package com.galbedex.base.dao.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A friend of the signed-in user, stored in db_user_friends. joinType 1 marks a friend added
 * from a user profile; status is the friend's flag set by setFriendFlag.
 */
@DatabaseTable(tableName = "db_user_friends")
public class UserFriends extends UserBase {
    @DatabaseField
    private int joinType;

    @DatabaseField
    private int status;

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
