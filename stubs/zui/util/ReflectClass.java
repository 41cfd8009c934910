/*
 * Stand-in for the ZUI platform SDK's zui.util.ReflectClass (the vendor's platform library is not
 * served): reflective access to hidden fields of a wrapped object, only the members this project calls.
 */
package zui.util;

import java.lang.reflect.Field;

public class ReflectClass {

    protected Object mRealObject;
    private Class<?> mClass;

    public ReflectClass(String className) {
        try {
            mClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            mClass = null;
        }
    }

    public void setRealObject(Object realObject) {
        mRealObject = realObject;
    }

    private Field findField(String name) {
        for (Class<?> c = mClass; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    public boolean hasHiddenField(String name) {
        return mRealObject != null && findField(name) != null;
    }

    public Object getHiddenConstObject(String name) {
        Field field = findField(name);
        try {
            return field == null ? null : field.get(mRealObject);
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
