import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM the way the README's start does (MicroEmulator's Headless,
 * the large device, records in memory, the MIDlet class loader) and runs each test method again
 * in a copy of its class that sees the game's classes through that MIDlet class loader.
 */
final class Emulator
{
    private static ClassLoader inside;

    private static synchronized ClassLoader inside() throws Exception
    {
        if(inside == null)
        {
            Headless.main(new String[] {"--rms", "memory", "--device", "org/microemu/device/large/device.xml",
                "--classpath", new File("target/classes").toURI().toString(), "Main"});
            inside = new TestLoader(MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        }
        return inside;
    }

    /**
     * Outside the emulator: runs the calling test method in the inside copy of the test class
     * and returns true. Inside: returns false, so the method goes on with its body.
     */
    static boolean outside(Object test) throws Throwable
    {
        if(test.getClass().getClassLoader() != ClassLoader.getSystemClassLoader())
        {
            return false;
        }
        String name = new Throwable().getStackTrace()[1].getMethodName();
        Class<?> copy = inside().loadClass(test.getClass().getName());
        Constructor<?> constructor = copy.getDeclaredConstructor();
        constructor.setAccessible(true);
        Method method = copy.getDeclaredMethod(name);
        method.setAccessible(true);
        try
        {
            method.invoke(constructor.newInstance());
        }
        catch(InvocationTargetException e)
        {
            throw e.getCause();
        }
        return true;
    }

    /**
     * Defines the test classes itself, takes JUnit from the system class loader and everything
     * else (the game) from the MIDlet class loader, which would otherwise rewrite and reload the
     * test and JUnit classes too.
     */
    private static final class TestLoader extends URLClassLoader
    {
        TestLoader(ClassLoader midlet) throws Exception
        {
            super(new URL[] {new File("target/test-classes").toURI().toURL()}, midlet);
        }

        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
        {
            Class<?> c = findLoadedClass(name);
            if(c == null && findResource(name.replace('.', '/') + ".class") != null)
            {
                c = findClass(name);
            }
            if(c == null && (name.startsWith("org.junit.") || name.startsWith("org.opentest4j.")))
            {
                c = ClassLoader.getSystemClassLoader().loadClass(name);
            }
            return c != null ? c : super.loadClass(name, resolve);
        }
    }
}
