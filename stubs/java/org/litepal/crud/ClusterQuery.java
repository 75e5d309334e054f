package org.litepal.crud;

import java.util.List;

/**
 * Stand-in for LitePal's ClusterQuery (the LitePal library is not served).
 * Holds the where conditions of DataSupport.where(...) until find(Class) runs the query.
 */
public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions);
    }
}
