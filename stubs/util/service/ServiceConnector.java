// Replacement for the util.service library: binds the service named by the @ServiceInfo field of
// a target, stores the service there and reports to the target's annotated callbacks.
package util.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import util.service.annotation.ServiceConnectionCallback;
import util.service.annotation.ServiceConnectionFailureCallback;
import util.service.annotation.ServiceInfo;

public final class ServiceConnector {
    private static final Map<Object, Object[]> bound = new WeakHashMap<>();

    private ServiceConnector() {
    }

    public static void bind(final Object target, Context context) {
        final Field field = serviceField(target.getClass());
        final String serviceIntent = field.getAnnotation(ServiceInfo.class).serviceIntent();
        try {
            Intent intent = new Intent(serviceIntent);
            ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
            if (info == null || info.serviceInfo == null) {
                throw new IllegalStateException("service not found: " + serviceIntent);
            }
            intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    if (field.getType().isInstance(binder)) {
                        set(target, field, binder);
                    }
                    call(target, ServiceConnectionCallback.class, serviceIntent, true);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    call(target, ServiceConnectionCallback.class, serviceIntent, false);
                }
            };
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw new IllegalStateException("cannot bind " + serviceIntent);
            }
            synchronized (bound) {
                bound.put(target, new Object[]{context, connection});
            }
        } catch (Exception e) {
            call(target, ServiceConnectionFailureCallback.class, serviceIntent, e);
        }
    }

    public static void unbind(Object target) {
        Object[] binding;
        synchronized (bound) {
            binding = bound.remove(target);
        }
        if (binding != null) {
            ((Context) binding[0]).unbindService((ServiceConnection) binding[1]);
        }
    }

    private static Field serviceField(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(ServiceInfo.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException("no @ServiceInfo field in " + type);
    }

    private static void set(Object target, Field field, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void call(Object target, Class<? extends Annotation> annotation, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(annotation)) {
                    try {
                        m.setAccessible(true);
                        m.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
    }
}
