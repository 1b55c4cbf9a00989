package dev.obmeren.libs.mysql.cj.xdevapi;

/**
 * DataTypes supported by the expression language.
 */
public enum Type {
    /** Represents a MySQL BIT type having a bit-length in the [1..64] range. */
    BIT,
    /** Represents a MySQL TINYINT type. */
    TINYINT,
    /** Represents a MySQL SMALLINT type. */
    SMALLINT,
    /** Represents a MySQL MEDIUMINT type. */
    MEDIUMINT,
    /** Represents a MySQL INT type. */
    INT,
    /** Represents a MySQL BIGINT type. */
    BIGINT,
    /** Represents a MySQL FLOAT type. */
    FLOAT,
    /** Represents a MySQL DECIMAL type. */
    DECIMAL,
    /** Represents a MySQL DOUBLE type. */
    DOUBLE,
    /** Represents a MySQL JSON type. */
    JSON,
    /** Represents a MySQL String type. */
    STRING,
    /** Represents a MySQL Bytes type. */
    BYTES,
    /** Represents a MySQL TIME type. */
    TIME,
    /** Represents a MySQL DATE type. */
    DATE,
    /** Represents a MySQL DATETIME type. */
    DATETIME,
    /** Represents a MySQL TIMESTAMP type. */
    TIMESTAMP,
    /** Represents a MySQL SET type. */
    SET,
    /** Represents a MySQL ENUM type. */
    ENUM,
    /** Represents a MySQL GEOMETRY type. */
    GEOMETRY;
}
