/*
 * Pairs a platform permission string with the minimum API level from which it applies; setters let
 * both values change after construction.
 */
package com.talvaria.android.vanguard.permissions;

public class OSPermission {
    int APILevel;
    String permission;

    public OSPermission(String permission, int APILevel) {
        this.permission = permission;
        this.APILevel = APILevel;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public int getAPILevel() {
        return APILevel;
    }

    public void setAPILevel(int APILevel) {
        this.APILevel = APILevel;
    }
}
