package dev.obmeren.libs.mysql.cj.xdevapi;

/**
 * Type of document update operations.
 */
public enum UpdateType {
    /** Add or replace the specified path. */
    SET,
    /** Removes the document path. */
    ITEM_REMOVE,
    /** Add or replace the key at the specified path. */
    ITEM_SET,
    /** Replace the existing path if it exists. */
    ITEM_REPLACE,
    /** Adds the key or a value missing from the object at the path. */
    ITEM_MERGE,
    /** Insert a value into the specified array at the specified position. */
    ARRAY_INSERT,
    /** Append the value to the end of the existing array. */
    ARRAY_APPEND,
    /** Add or replace the value at the document root. */
    MERGE_PATCH;
}
