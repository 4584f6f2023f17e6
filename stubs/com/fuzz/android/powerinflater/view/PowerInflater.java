// Stand-in for the PowerInflater library: inflates a layout and binds by name the @PIView fields
// and @PIMethod methods of a view, a fragment or an activity, its superclasses' too, and the
// @PIArg fields from a bundle.
package com.fuzz.android.powerinflater.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.*;

import com.fuzz.android.powerinflater.bundle.PIArg;

import java.lang.reflect.*;

import lombok.SneakyThrows;

public class PowerInflater {
    public static View inflate(ViewGroup view, Context context, int layout) {
        return inflate(view, context, layout, view, true);
    }

    public static View inflate(Object target, Context context, int layout, ViewGroup root, boolean attach) {
        View view = LayoutInflater.from(context).inflate(layout, root, attach);
        bind(target, view);
        return view;
    }

    /**
     * Field "name" gets view "name"; setupName(view) is called with view "name"; a method with an
     * id handles that view's clicks.
     */
    public static void bind(Object target, View root) {
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PIView.class)) set(f, target, find(root, f.getName()));
            }
            for (Method m : c.getDeclaredMethods()) {
                PIMethod a = m.getAnnotation(PIMethod.class);
                View v = a == null ? null : a.id() != 0 ? root.findViewById(a.id())
                        : m.getName().startsWith("setup") ? find(root, Character.toLowerCase(m.getName().charAt(5)) + m.getName().substring(6)) : null;
                if (v == null) continue;
                if (a.id() != 0) v.setOnClickListener(clicked -> call(m, target, clicked));
                else call(m, target, v);
            }
        }
    }

    /**
     * Menu item "name" is handled by the @PIMethod onMenuItemClickName.
     */
    public static void setNativeOnMenuItemClicks(Object target, Activity activity, Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            String name = "onMenuItemClick" + activity.getResources().getResourceEntryName(menu.getItem(i).getItemId());
            for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equalsIgnoreCase(name) && m.isAnnotationPresent(PIMethod.class)) {
                        menu.getItem(i).setOnMenuItemClickListener(item -> {
                            call(m, target, item);
                            return true;
                        });
                    }
                }
            }
        }
    }

    public static void loadArgs(Object target, Bundle args) {
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PIArg.class) && args.containsKey(f.getName())) set(f, target, args.get(f.getName()));
            }
        }
    }

    private static View find(View root, String name) {
        Context context = root.getContext();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    @SneakyThrows
    private static void set(Field f, Object target, Object value) {
        f.setAccessible(true);
        f.set(target, value);
    }

    @SneakyThrows
    private static void call(Method m, Object target, Object arg) {
        m.setAccessible(true);
        if (m.getParameterTypes().length == 0) m.invoke(target);
        else m.invoke(target, arg);
    }
}
