package dev.obmeren.libs.mysql.cj.xdevapi;

import java.util.Map;

/**
 * Provides access to a table.
 *
 */
public interface Table extends DatabaseObject {

    /**
     * Creates a new insert statement to add new documents into the table.
     *
     * @return insert statement
     */
    InsertStatement insert();

    /** 
     * Sets the fields to be inserted.
     * 
     * @param projection
     *                          the fields to be inserted
     * @return insert statement
     */
    InsertStatement insert(String... projection);

    /** 
     * Sets the values to be inserted (i.e. upsert operation).
     * 
     * @param values
     *                          the values related to the fields.
     * @return insert statement
     */
    InsertStatement insert(Map<String, Object> values);

    /**
     * Creates a new select operation for retrieving data from the current table.
     *
     * @param fields
     *            the fields to be selected
     *
     * @return select statement
     */
    SelectStatement select(String... fields);

    /**
     * Creates a new update statement for modifying the contents of this table.
     *
     * @return update statement
     */
    UpdateStatement update();

    /**
     * Creates a new delete operation for deleting rows from this table.
     *
     * @return delete statement
     */
    DeleteStatement delete();

    /**
     * Counts the number of rows in this table.
     *
     * @return count of rows in the table
     */
    long count();

    /**
     * Tests if the table is a view.
     *
     * @return {@code true} if it is a view, {@code false} if it is a table
     */
    boolean isView();

}
