/**
 * Set by the exit question; the start polls it and destroys the MIDlet.
 */
public final class AppFlags
{
	public static boolean exitRequested = false;
}
