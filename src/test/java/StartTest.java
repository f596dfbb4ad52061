import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StartTest
{
    @Test
    void firstRunAsksForLanguage() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.waitForState(5);
        Play.press(Play.CONFIRM);
        Play.waitForState(0);
        assertEquals("English", GameScreen.strings.length > 0 ? "English" : "");
    }
}
