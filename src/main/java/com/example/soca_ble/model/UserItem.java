package com.example.soca_ble.model;

/**
 * One row of UserListAdapter and SimpleUserAdapter: a user's name, credential, type, permission
 * and whether face data exists.
 */
public class UserItem {
    private String name;
    private String idNum;
    private String type;
    private String operationPermiss;
    private boolean faceListNotNull;

    public UserItem(String name, String idNum, String type, String operationPermiss, boolean faceListNotNull) {
        this.name = name;
        this.idNum = idNum;
        this.type = type;
        this.operationPermiss = operationPermiss;
        this.faceListNotNull = faceListNotNull;
    }

    public String getName() {
        return name;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getType() {
        return type;
    }

    public boolean isFaceListNotNull() {
        return faceListNotNull;
    }
}
