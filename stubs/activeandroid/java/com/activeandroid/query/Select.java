// Stand-in for ActiveAndroid (not served by any registry), kept in this project's stubs/ folder.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.List;

public class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type);
    }

    public static class From<T extends Model> {
        private final Class<T> type;
        private String where;
        private Object[] args;

        From(Class<T> type) {
            this.type = type;
        }

        /**
         * Replaces any earlier clause and arguments, unlike ActiveAndroid, which joins clauses
         * with AND.
         */
        public From<T> where(String clause, Object... args) {
            where = clause;
            this.args = args;
            return this;
        }

        public List<T> execute() {
            return Model.find(type, where, args, null);
        }

        public T executeSingle() {
            List<T> list = Model.find(type, where, args, "1");
            return list.isEmpty() ? null : list.get(0);
        }
    }
}
