/*
 * Declares only STRING, INTEGER, LONG, DOUBLE and BOOLEAN, unlike Bukkit, whose PersistentDataType
 * also declares BYTE, SHORT, FLOAT and array types.
 */
package org.bukkit.persistence;

/** Stand-in for the Paper API's PersistentDataType, written for ObmeRen's stand-in server. */
public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = new Simple<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new Simple<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new Simple<>(Long.class);
    PersistentDataType<Double, Double> DOUBLE = new Simple<>(Double.class);
    /** Kept as a byte, 1 for true, as the game stores it. */
    PersistentDataType<Byte, Boolean> BOOLEAN = new PersistentDataType<>() {
        public Class<Byte> getPrimitiveType() { return Byte.class; }
        public Class<Boolean> getComplexType() { return Boolean.class; }
        public Byte toPrimitive(Boolean complex) { return (byte) (complex ? 1 : 0); }
        public Boolean fromPrimitive(Byte primitive) { return primitive != 0; }
    };

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    P toPrimitive(C complex);

    C fromPrimitive(P primitive);

    /** A type kept as itself. */
    final class Simple<T> implements PersistentDataType<T, T> {
        private final Class<T> type;

        Simple(Class<T> type) { this.type = type; }

        public Class<T> getPrimitiveType() { return type; }
        public Class<T> getComplexType() { return type; }
        public T toPrimitive(T complex) { return complex; }
        public T fromPrimitive(T primitive) { return primitive; }
    }
}
