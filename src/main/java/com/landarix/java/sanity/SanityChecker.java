/*
 * Recursively walks a parsed object graph. A collection is checked item by item. For each class in
 * an object's hierarchy that carries @SanityCheck, every non-static field is read by reflection: a
 * null @MustExist field aborts with a message naming its path, and any other non-null value is
 * walked in turn. Objects whose classes lack the annotation, maps among them, are not looked into.
 */
package com.landarix.java.sanity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;

/**
 * Verifies that every @MustExist field of a @SanityCheck object is set, walking into fields and
 * lists that hold further @SanityCheck objects.
 */
public class SanityChecker {

    /**
     * Names a field in error messages, e.g. by its JSON property name.
     */
    public interface FieldNameGetter {
        String getFieldName(Field field);
    }

    /**
     * Optional; when it is unset or returns null for a field, the Java field name is used.
     */
    private FieldNameGetter fieldNameGetter;

    public void setFieldNameGetter(FieldNameGetter fieldNameGetter) {
        this.fieldNameGetter = fieldNameGetter;
    }

    public void check(Object object) throws SanityException {
        check(object, "");
    }

    public void check(List<?> objects) throws SanityException {
        // The cast selects check(Object); without it this overload would call itself forever.
        check((Object) objects);
    }

    private void check(Object object, String path) throws SanityException {
        if (object == null) {
            return;
        }
        if (object instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) object) {
                check(item, path + "[" + i++ + "]");
            }
            return;
        }
        // Only annotated model classes are inspected; strings, numbers and JSON nodes are left.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            if (!type.isAnnotationPresent(SanityCheck.class)) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Needed because model fields are private or package-private.
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(object);
                } catch (IllegalAccessException e) {
                    throw new SanityException("Cannot read field " + field.getName() + ": " + e.getMessage());
                }
                // Paths join field names with dots and list items with indexes; with default
                // names, a missing CommandKind in the third result of a HoundResponse reads
                // results[2].commandKind once the leading dot is cut.
                String fieldPath = path + "." + getFieldName(field);
                if (value == null) {
                    if (field.isAnnotationPresent(MustExist.class)) {
                        throw new SanityException("Missing required field " + fieldPath.substring(1)
                                + " in " + object.getClass().getSimpleName());
                    }
                    continue;
                }
                check(value, fieldPath);
            }
        }
    }

    private String getFieldName(Field field) {
        String name = fieldNameGetter != null ? fieldNameGetter.getFieldName(field) : null;
        return name != null ? name : field.getName();
    }
}
