package dev.obmeren.libs.mysql.cj.xdevapi;

import java.util.Map;

/**
 * Statement to perform a data change operation on a table.
 *
 */
public interface UpdateStatement extends Statement<UpdateStatement, Result> {

    /**
     * Updates were the current documents are all the documents specified in {@code fields}.
     * 
     * @param fields
     *            the document fields
     * @return update statement
     */
    UpdateStatement set(Map<String, Object> fields);

    /**
     * Updates were the current document at {@code docPath} is the new {@code value}.
     * 
     * @param docPath
     *            the document path
     * @param value
     *            the new document value
     * @return update statement
     */
    UpdateStatement set(String docPath, Object value);

    /**
     * Restricts the update to rows that match the given search condition expression.
     */
    UpdateStatement where(String searchCondition);

    /**
     * Sets the ordering criteria.
     * 
     * @param sortExprs
     *            the sort expressions
     * @return update statement
     */
    UpdateStatement orderBy(String... sortExprs);

    /**
     * Caps how many rows the update changes; together with orderBy it decides which rows those
     * are.
     */
    UpdateStatement limit(long numberOfRows);
}
