// Part of the Firebase Realtime Database stand-in: tree values (String, Long, Double, Boolean, sorted maps) and bean mapping.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class Values {
    private Values() {}

    // Keys that read as 32-bit integers come first, in numeric order; then the others as text.
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static Integer asInt(String s) {
        if (!s.matches("-?[1-9]\\d{0,9}|0")) return null;
        long l = Long.parseLong(s);
        return l == (int) l ? (int) l : null;
    }

    static Map<String, Object> newMap() { return new TreeMap<>(KEYS); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) { return (Map<String, Object>) node; }

    static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    static Object at(Object node, String path) {
        for (String seg : split(path)) node = node instanceof Map ? asMap(node).get(seg) : null;
        return node;
    }

    // Firebase's order of child values: missing, false, true, numbers, strings, objects.
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    // Any Java value (plain value, map or bean) to a tree value; null and empty maps are nothing.
    static Object toTree(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Number) {
            if (o instanceof Double || o instanceof Float) {
                double d = ((Number) o).doubleValue();
                return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
            }
            return ((Number) o).longValue();
        }
        Map<String, Object> map = newMap();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) putTree(map, String.valueOf(e.getKey()), e.getValue());
        } else {
            for (Method m : o.getClass().getMethods()) {
                String name = m.getName();
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || name.equals("getClass")) continue;
                // Only get-prefixed getters are read; the library also reads boolean is-getters
                // and honors @Exclude and @PropertyName.
                if (name.startsWith("get") && name.length() > 3) putTree(map, property(name.substring(3)), invoke(m, o));
            }
            for (Field f : o.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    putTree(map, f.getName(), f.get(o));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putTree(Map<String, Object> map, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) map.put(key, tree);
    }

    private static String property(String s) { return Character.toLowerCase(s.charAt(0)) + s.substring(1); }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    // A tree value as the plain Java value DataSnapshot.getValue() hands out (maps as HashMap copies).
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : asMap(node).entrySet()) copy.put(e.getKey(), toPlain(e.getValue()));
        return copy;
    }

    // A tree value as the given type: plain values converted, maps filled into beans by setters or fields.
    static Object convert(Object v, Class<?> type) {
        if (v == null) {
            if (type == boolean.class) return false;
            if (type.isPrimitive()) return convert(0L, type);
            return null;
        }
        if (type == Object.class || Map.class.isAssignableFrom(type)) return toPlain(v);
        boolean plain = type == String.class || type == Boolean.class || type.isPrimitive()
                || Number.class.isAssignableFrom(type);
        if (plain == v instanceof Map) {
            // A RuntimeException here, where the library throws DatabaseException.
            throw new RuntimeException("Can't convert object of type " + v.getClass().getName() + " to type " + type.getName());
        }
        // Any value becomes text, and text is parsed as a boolean or number; the library throws
        // unless the stored type already fits.
        if (type == String.class) return v.toString();
        if (type == Boolean.class || type == boolean.class) return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
        if (plain) {
            Number n = v instanceof Number ? (Number) v : Double.valueOf(v.toString());
            // Out-of-range values wrap silently; the library throws for numbers outside the int
            // range.
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Long.class || type == long.class) return n.longValue();
            return n.doubleValue();
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : asMap(v).entrySet()) setProperty(bean, e.getKey(), e.getValue());
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't map to " + type.getName(), e);
        }
    }

    private static void setProperty(Object bean, String key, Object value) throws IllegalAccessException {
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                invoke(m, bean, convert(value, m.getParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(key);
                if (Modifier.isStatic(f.getModifiers())) return;
                f.setAccessible(true);
                f.set(bean, convert(value, f.getType()));
                return;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass; unknown keys are ignored
            }
        }
    }
}
