/*
 * Reaches otherwise inaccessible members of CastRemoteDisplayLocalService, zzao and zzbt by
 * reflection. Each static wrapper names a method or field and its exact parameter types, and the
 * shared invoke and read helpers look it up, make it accessible, then call or read it. Unchecked
 * exceptions from a target pass through unchanged, while lookup or access failures become
 * IllegalStateException. The runnables in this package route their deferred calls through these
 * wrappers.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.google.android.gms.cast.internal.Logger;
import com.google.android.gms.cast.internal.zzx;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * play-services-cast 21.2.0 lets its helper classes reach the private state of
 * CastRemoteDisplayLocalService, zzao and zzbt through accessors that its build marks synthetic,
 * and javac lets no source code name a synthetic member. The copies of those helpers in this
 * package call the same accessors through here, under their 21.2.0 names.
 */
final class SyntheticAccess {

    /**
     * Private and empty, so the class is used only through its static methods.
     */
    private SyntheticAccess() {
    }

    static CastDevice zzc(CastRemoteDisplayLocalService service) {
        // A null target makes invoke call the method as static, so the service travels as the
        // first argument instead.
        return (CastDevice) invoke(CastRemoteDisplayLocalService.class, "zzc", null,
                new Class<?>[]{CastRemoteDisplayLocalService.class}, service);
    }

    static Logger zze() {
        // An empty type array selects the overload that takes no arguments.
        return (Logger) invoke(CastRemoteDisplayLocalService.class, "zze", null, new Class<?>[0]);
    }

    static AtomicBoolean zzh() {
        return (AtomicBoolean) invoke(CastRemoteDisplayLocalService.class, "zzh", null, new Class<?>[0]);
    }

    static void zzm(CastRemoteDisplayLocalService service, String message) {
        invoke(CastRemoteDisplayLocalService.class, "zzm", null,
                new Class<?>[]{CastRemoteDisplayLocalService.class, String.class}, service, message);
    }

    static void zzn(CastRemoteDisplayLocalService service, String message) {
        invoke(CastRemoteDisplayLocalService.class, "zzn", null,
                new Class<?>[]{CastRemoteDisplayLocalService.class, String.class}, service, message);
    }

    static void zzp(CastRemoteDisplayLocalService service, boolean value) {
        invoke(CastRemoteDisplayLocalService.class, "zzp", null,
                new Class<?>[]{CastRemoteDisplayLocalService.class, boolean.class}, service, value);
    }

    static void zzq(CastRemoteDisplayLocalService service,
            CastRemoteDisplayLocalService.NotificationSettings settings) {
        invoke(CastRemoteDisplayLocalService.class, "zzq", null,
                new Class<?>[]{CastRemoteDisplayLocalService.class, CastRemoteDisplayLocalService.NotificationSettings.class},
                service, settings);
    }

    static boolean zzs(CastRemoteDisplayLocalService service) {
        // Method.invoke returns the primitive result boxed, and it is unboxed here.
        return (Boolean) invoke(CastRemoteDisplayLocalService.class, "zzs", null,
                new Class<?>[]{CastRemoteDisplayLocalService.class}, service);
    }

    static boolean zzt(CastRemoteDisplayLocalService service, String applicationId, CastDevice castDevice,
            CastRemoteDisplayLocalService.Options options,
            CastRemoteDisplayLocalService.NotificationSettings settings, Context context,
            ServiceConnection connection, CastRemoteDisplayLocalService.Callbacks callbacks) {
        return (Boolean) invoke(CastRemoteDisplayLocalService.class, "zzt", null,
                new Class<?>[]{CastRemoteDisplayLocalService.class, String.class, CastDevice.class,
                        CastRemoteDisplayLocalService.Options.class,
                        CastRemoteDisplayLocalService.NotificationSettings.class, Context.class,
                        ServiceConnection.class, CastRemoteDisplayLocalService.Callbacks.class},
                service, applicationId, castDevice, options, settings, context, connection, callbacks);
    }

    /**
     * The service that the binder of a local connection belongs to.
     */
    static CastRemoteDisplayLocalService zza(zzao binder) {
        // Reads the instance field zza of the given binder; a null binder makes Field.get throw
        // NullPointerException, which read does not catch.
        return (CastRemoteDisplayLocalService) read(zzao.class, "zza", binder);
    }

    static int zzf() {
        // A null target reads zzf as a static field, and the boxed Integer is unboxed on return.
        return (Integer) read(zzbt.class, "zzf", null);
    }

    static void zzG(zzbt target, String applicationId, String sessionId, zzbu joinOptions, zzx client,
            TaskCompletionSource completionSource) throws RemoteException {
        // Reflects directly instead of going through invoke, so a checked RemoteException from the
        // target reaches the caller as itself rather than wrapped.
        try {
            Method method = zzbt.class.getDeclaredMethod("zzG", String.class, String.class, zzbu.class,
                    zzx.class, TaskCompletionSource.class);
            method.setAccessible(true);
            method.invoke(target, applicationId, sessionId, joinOptions, client, completionSource);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RemoteException) {
                throw (RemoteException) e.getCause();
            }
            // Any other cause goes to rethrow, which throws unchecked causes as they are and wraps
            // checked ones.
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object invoke(Class<?> owner, String name, Object target, Class<?>[] types, Object... args) {
        try {
            // getDeclaredMethod finds only methods declared on owner itself with exactly these
            // parameter types. A mismatch throws NoSuchMethodException, which becomes
            // IllegalStateException below.
            Method method = owner.getDeclaredMethod(name, types);
            // Needed because the target is not accessible from this class; without it, invoke
            // throws IllegalAccessException.
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            // Covers NoSuchMethodException and IllegalAccessException, so a missing or renamed
            // member fails as IllegalStateException at its first call.
            throw new IllegalStateException(e);
        }
    }

    private static Object read(Class<?> owner, String name, Object target) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // A null target reads a static field, and a primitive field comes back boxed.
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unchecked exceptions from the accessor reach the caller as they were thrown.
     */
    private static RuntimeException rethrow(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        // Checked causes are wrapped. The method always throws; its return type lets callers write
        // throw rethrow(e) so the compiler sees the branch end.
        throw new IllegalStateException(cause);
    }
}
