// Stands in for the Firebase Realtime Database SDK (not served), written from the app's calls.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The database's value rules: how written objects are stored, how stored values are ordered, and
 * how they are read back as the caller's types.
 */
final class ValueMapper {

    /**
     * Children are kept in key order: keys that are 32-bit integers first, by number, then the
     * others as strings.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null)
                return x.compareTo(y);
            if (x != null || y != null)
                return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static final Map<Class<?>, Bean> beans = new ConcurrentHashMap<>();

    private ValueMapper() {
    }

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty())
                segments.add(segment);
        }
        return segments;
    }

    @SuppressWarnings("unchecked")
    static Object at(Object value, List<String> path) {
        for (String segment : path)
            value = value instanceof Map ? ((Map<String, Object>) value).get(segment) : null;
        return value;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (!(value instanceof Map))
            return value;
        Map<String, Object> node = newNode();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet())
            node.put(child.getKey(), copy(child.getValue()));
        return node;
    }

    /**
     * The order of orderByChild: missing, false, true, numbers, strings, objects.
     */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a), rankB = rank(b);
        if (rankA != rankB)
            return Integer.compare(rankA, rankB);
        if (a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String)
            return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null)
            return 0;
        if (value instanceof Boolean)
            return (Boolean) value ? 2 : 1;
        if (value instanceof Number)
            return 3;
        return value instanceof String ? 4 : 5;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0"))
            return null;
        long number = Long.parseLong(key);
        return number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE ? (int) number : null;
    }

    /**
     * A written value as stored: String and Boolean as they are, whole numbers as Long, other
     * numbers as Double, maps and lists (keys "0", "1", ...) and other objects (their bean
     * properties) as nodes. Null children are left out; an empty node is no value.
     */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 9.0E15 ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof Character)
            return value.toString();
        if (value instanceof Enum)
            return ((Enum<?>) value).name();
        Map<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                if (!(child.getKey() instanceof String))
                    throw new IllegalArgumentException("Map keys must be strings: " + child.getKey());
                putStored(node, (String) child.getKey(), child.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value)
                putStored(node, String.valueOf(index++), item);
        } else {
            Bean bean = bean(value.getClass());
            try {
                for (Map.Entry<String, Method> getter : bean.getters.entrySet())
                    putStored(node, getter.getKey(), getter.getValue().invoke(value));
                for (Map.Entry<String, Field> field : bean.fields.entrySet()) {
                    if (!bean.getters.containsKey(field.getKey()))
                        putStored(node, field.getKey(), field.getValue().get(value));
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot read " + value.getClass().getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putStored(Map<String, Object> node, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null)
            node.put(key, stored);
    }

    /**
     * A stored value as the given type (see DataSnapshot.getValue).
     */
    @SuppressWarnings("unchecked")
    static Object convert(Object value, Class<?> type) {
        if (value == null)
            return null;
        if (type == Object.class)
            return plain(value);
        if (type == String.class) {
            if (value instanceof String)
                return value;
        } else if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean)
                return value;
        } else if (type == int.class || type == Integer.class) {
            if (inRange(value, Integer.MIN_VALUE, Integer.MAX_VALUE))
                return ((Number) value).intValue();
        } else if (type == long.class || type == Long.class) {
            if (inRange(value, Long.MIN_VALUE, Long.MAX_VALUE))
                return ((Number) value).longValue();
        } else if (type == double.class || type == Double.class) {
            if (value instanceof Number)
                return ((Number) value).doubleValue();
        } else if (type == float.class || type == Float.class) {
            if (value instanceof Number)
                return ((Number) value).floatValue();
        } else if (type.isAssignableFrom(HashMap.class)) {
            if (value instanceof Map)
                return plain(value);
        } else if (value instanceof Map) {
            return toBean((Map<String, Object>) value, type);
        }
        throw new RuntimeException("Failed to convert a value of type " + value.getClass().getName()
                + " to " + type.getName());
    }

    private static boolean inRange(Object value, double min, double max) {
        return value instanceof Number && ((Number) value).doubleValue() >= min && ((Number) value).doubleValue() <= max;
    }

    @SuppressWarnings("unchecked")
    private static Object plain(Object value) {
        // Nodes always come back as a HashMap here, even when their keys are 0, 1, 2 and so on.
        // The real SDK returns such array-like nodes as a List.
        if (!(value instanceof Map))
            return value;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet())
            map.put(child.getKey(), plain(child.getValue()));
        return map;
    }

    private static Object toBean(Map<String, Object> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            Bean bean = bean(type);
            // A key with neither a setter nor a field is skipped silently here. The real SDK also
            // skips it but logs a warning naming the missing setter or field.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Method setter = bean.setters.get(entry.getKey());
                Field field = bean.fields.get(entry.getKey());
                if (setter != null)
                    setter.invoke(object, convert(entry.getValue(), setter.getParameterTypes()[0]));
                else if (field != null)
                    field.set(object, convert(entry.getValue(), field.getType()));
            }
            return object;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + type.getName() + " does not define a no-argument constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot fill " + type.getName(), e);
        }
    }

    /**
     * The bean properties of a class: public getters (getX, isX for booleans), public setters and
     * public fields, named with a lower-case first letter. A property with a getter but neither a
     * setter nor a public field is set through the declared field of that name.
     */
    private static Bean bean(Class<?> type) {
        Bean bean = beans.get(type);
        if (bean != null)
            return bean;
        bean = new Bean();
        for (Method method : type.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class)
                continue;
            String name = method.getName();
            int parameters = method.getParameterTypes().length;
            Class<?> returns = method.getReturnType();
            method.setAccessible(true);
            if (parameters == 0 && name.length() > 3 && name.startsWith("get") && returns != void.class)
                bean.getters.put(property(name.substring(3)), method);
            else if (parameters == 0 && name.length() > 2 && name.startsWith("is") && (returns == boolean.class || returns == Boolean.class))
                bean.getters.put(property(name.substring(2)), method);
            else if (parameters == 1 && name.length() > 3 && name.startsWith("set"))
                bean.setters.put(property(name.substring(3)), method);
        }
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()))
                bean.fields.put(field.getName(), field);
        }
        for (String name : bean.getters.keySet()) {
            if (bean.setters.containsKey(name) || bean.fields.containsKey(name))
                continue;
            for (Class<?> owner = type; owner != null && owner != Object.class; owner = owner.getSuperclass()) {
                try {
                    Field field = owner.getDeclaredField(name);
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        bean.fields.put(name, field);
                    }
                    break;
                } catch (NoSuchFieldException ignored) {
                    // look in the superclass
                }
            }
        }
        beans.put(type, bean);
        return bean;
    }

    private static String property(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static final class Bean {
        final Map<String, Method> getters = new HashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();
    }
}
