// Stand-in for ActiveAndroid (not served by any registry), kept in this project's stubs/ folder.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {
    private Class<? extends Model> type;

    public Delete from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public void execute() {
        Model.deleteAll(type);
    }
}
