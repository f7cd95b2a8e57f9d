package launcher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric, the app's host here, with the backend stand-in (package stubserver) kept out of its
 * sandboxes, so that the launcher and every test class share the one server of the JVM.
 * <p>
 * A device starts the app in a fresh process; Robolectric runs many tests in one sandbox, where
 * static singletons outlive the test that made them. After each test the runner therefore drops
 * those that hold the test's Application or its data: the local broadcast receivers registered
 * (the manager itself stays, the app keeps it in static fields), the app's database helper (open
 * on the test's data directory) and the push SDK stand-in's agent.
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // before any sandbox: the server's certificate must be trusted before the app first uses TLS
        StubServer.ensureStarted();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .build();
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        try {
            Object lbm = field(loader, "android.support.v4.content.LocalBroadcastManager", null, "mInstance");
            if (lbm != null) {
                Map<?, ?> receivers = (Map<?, ?>) field(loader, null, lbm, "mReceivers");
                synchronized (receivers) {
                    receivers.clear();
                    ((Map<?, ?>) field(loader, null, lbm, "mActions")).clear();
                    ((List<?>) field(loader, null, lbm, "mPendingBroadcasts")).clear();
                }
            }
            String helper = "com.ralroren.babamaidoctor.db.util.SQLiteHelperOrm";
            Object db = field(loader, helper, null, "instance");
            if (db != null) {
                db.getClass().getMethod("close").invoke(db);
                declared(loader.loadClass(helper), "instance").set(null, null);
            }
            declared(loader.loadClass("com.umeng.message.PushAgent"), "instance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reset the app's singletons", e);
        }
        super.afterTest(method, bootstrappedMethod);
    }

    /** A static field of the named class (owner null), or a field of owner. */
    private static Object field(ClassLoader loader, String className, Object owner, String name)
            throws ReflectiveOperationException {
        Class<?> type = owner != null ? owner.getClass() : loader.loadClass(className);
        return declared(type, name).get(owner);
    }

    private static Field declared(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
