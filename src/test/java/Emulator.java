import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletThread;

/**
 * Starts the game the way the README's start does (MicroEmulator's Headless, the large device,
 * the MIDlet class loader) and runs each test method again in a copy of its class that sees the
 * game's classes through that MIDlet class loader. Records go to the emulator's file store under
 * target/home (not the user's home), emptied at a test JVM's first start.
 */
final class Emulator
{
    private static final File HOME = new File("target/home");
    private static ClassLoader inside;
    private static MIDlet midlet;

    private static synchronized ClassLoader inside() throws Exception
    {
        if(inside == null)
        {
            if(midlet == null && HOME.exists())
            {
                try(Stream<Path> files = Files.walk(HOME.toPath()))
                {
                    files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
            System.setProperty("user.home", HOME.getAbsolutePath());
            Headless.main(new String[] {"--rms", "file", "--device", "org/microemu/device/large/device.xml",
                "--classpath", new File("target/classes").toURI().toString(), "Main"});
            midlet = MIDletBridge.getCurrentMIDlet();
            inside = new TestLoader(midlet.getClass().getClassLoader());
        }
        return inside;
    }

    /**
     * Ends the running game as the emulator does: destroyApp, then the emulator's wait (5 s at
     * most) for the MIDlet's threads. The next test code run inside starts the game again: a new
     * MIDlet class loader, so new statics, over the same record files.
     */
    static synchronized void restart() throws Exception
    {
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        while(MIDletThread.hasRunningThreads(null))
        {
            Thread.sleep(20);
        }
        inside = null;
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
        run(test, new Throwable().getStackTrace()[1].getMethodName());
        return true;
    }

    /**
     * Runs the named method of the test class in its inside copy.
     */
    static void run(Object test, String name) throws Throwable
    {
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
