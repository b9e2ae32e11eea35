package com.zennono.hula.core.db;

import android.text.TextUtils;

/**
 * Builds SQL text for the DB managers. Every value is left as a "?" placeholder, so the caller
 * binds the arguments in the order the clauses were added.
 * For example Sql.Builder().select("f_uid").from("friend_info").whereEquals("user_id").build()
 * gives "SELECT f_uid FROM friend_info WHERE user_id = ?".
 */
public class Sql {

    public static Builder Builder() {
        return new Builder();
    }

    public static class Builder {
        private final StringBuilder mSql = new StringBuilder();

        private Builder() {
        }

        public Builder select(String... columns) {
            mSql.append("SELECT ").append(TextUtils.join(", ", columns));
            return this;
        }

        public Builder selectAll() {
            mSql.append("SELECT *");
            return this;
        }

        public Builder count(int column) {
            mSql.append("SELECT COUNT(").append(column).append(')');
            return this;
        }

        public Builder insert(String table) {
            mSql.append("INSERT INTO ").append(table);
            return this;
        }

        public Builder insertOrReplace(String table) {
            mSql.append("INSERT OR REPLACE INTO ").append(table);
            return this;
        }

        public Builder insertOrIgnore(String table) {
            mSql.append("INSERT OR IGNORE INTO ").append(table);
            return this;
        }

        public Builder update(String table) {
            mSql.append("UPDATE ").append(table);
            return this;
        }

        public Builder delete(String table) {
            mSql.append("DELETE FROM ").append(table);
            return this;
        }

        public Builder from(String table) {
            mSql.append(" FROM ").append(table);
            return this;
        }

        /**
         * Selects from the result of another query; its placeholders come first.
         */
        public Builder fromChild(String sql) {
            mSql.append(" FROM (").append(sql).append(')');
            return this;
        }

        public Builder values(String... columns) {
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                marks.append(i == 0 ? "?" : ", ?");
            }
            mSql.append(" (").append(TextUtils.join(", ", columns)).append(") VALUES (").append(marks).append(')');
            return this;
        }

        public Builder set(String... columns) {
            mSql.append(" SET ").append(TextUtils.join(" = ?, ", columns)).append(" = ?");
            return this;
        }

        public Builder whereEquals(String... columns) {
            mSql.append(" WHERE ").append(TextUtils.join(" = ? AND ", columns)).append(" = ?");
            return this;
        }

        public Builder whereNotEquals(String column) {
            return clause(" WHERE ", column, " <> ?");
        }

        public Builder whereGreater(String column) {
            return clause(" WHERE ", column, " > ?");
        }

        /**
         * Either column may match: AND (a = ? OR b = ?).
         */
        public Builder andEqualsOr(String column1, String column2) {
            mSql.append(" AND (").append(column1).append(" = ? OR ").append(column2).append(" = ?)");
            return this;
        }

        public Builder andNotEquals(String column) {
            return clause(" AND ", column, " <> ?");
        }

        public Builder andGreater(String column) {
            return clause(" AND ", column, " > ?");
        }

        public Builder andGreaterEquals(String column) {
            return clause(" AND ", column, " >= ?");
        }

        public Builder andLess(String column) {
            return clause(" AND ", column, " < ?");
        }

        /**
         * The caller binds the pattern itself, with its % wildcards.
         */
        public Builder andLike(String column) {
            return clause(" AND ", column, " LIKE ?");
        }

        public Builder orderByAsc(String column) {
            return clause(" ORDER BY ", column, " ASC");
        }

        public Builder orderByDesc(String column) {
            return clause(" ORDER BY ", column, " DESC");
        }

        public Builder limit() {
            mSql.append(" LIMIT ?");
            return this;
        }

        public Builder offset() {
            mSql.append(" OFFSET ?");
            return this;
        }

        public String build() {
            return mSql.toString();
        }

        private Builder clause(String keyword, String column, String operator) {
            mSql.append(keyword).append(column).append(operator);
            return this;
        }
    }
}
