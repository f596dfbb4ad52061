import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Every level file of the resources, each loaded as a player reaches it: the pivot comes first,
 * every object is built, a career level has its back door and target and lock pairs within the
 * arm's reach, and the levels together hold every kind.
 */
class LevelFilesTest
{
    private static final int REACH = 96;

    /**
     * Each level chosen in the menus is loaded by the game's own loading step.
     */
    @Test
    void everyLevelFileLoadsCompletely() throws Throwable
    {
        if(Emulator.outside(this)) return;
        Play.toMainMenu();
        GameState.unlockedLevels = 40;
        Set<Integer> kinds = new HashSet<>();
        for(int n = 1; n <= 40; n++)
        {
            String name = "level" + (n < 10 ? "0" : "") + n + ".lev";
            StuntBikeLevel level = load(1, n);
            GameActor[] objects = (GameActor[]) Play.field(level, "objects");
            assertEquals(count(name), objects.length, name);
            checkBuilt(name, objects);
            int[] perType = new int[32];
            for(GameActor actor : objects)
            {
                kinds.add(actor.type);
                perType[actor.type]++;
                if(actor.type >= 22)
                {
                    int x = actor.position.x + actor.sprite.getWidth() / 2 - StuntBikeLevel.pivotX;
                    int y = actor.position.y + actor.sprite.getHeight() / 2 - StuntBikeLevel.pivotY;
                    assertTrue(x * x + y * y <= REACH * REACH, name + ": type " + actor.type + " out of reach");
                }
            }
            assertTrue(perType[10] > 0, name + ": back door");
            int targets = 0;
            for(int colour = 0; colour < 5; colour++)
            {
                assertEquals(perType[22 + colour], perType[27 + colour], name + ": targets and locks of colour " + colour);
                targets += perType[22 + colour];
            }
            assertTrue(n == 1 ? targets == 1 : targets > 0, name + ": " + targets + " targets");
            GameScreen.requestState(2);
            Play.waitForState(2);
        }
        for(int mode = 2; mode <= 3; mode++)
        {
            for(int n = 1; n <= 3; n++)
            {
                String name = (mode == 2 ? "survival0" : "time0") + n + ".lev";
                StuntBikeLevel level = load(mode, n);
                GameActor[] objects = (GameActor[]) Play.field(level, "objects");
                assertEquals(count(name) + 9, objects.length, name + " and the nine generated objects");
                checkBuilt(name, objects);
                GameScreen.requestState(2);
                Play.waitForState(2);
            }
        }
        int[] all = {2, 3, 5, 6, 7, 8, 9, 10, 11, 14, 15, 16, 17, 20, 21};
        for(int kind : all)
        {
            assertTrue(kinds.contains(kind), "no career level holds type " + kind);
        }
    }

    /**
     * From the main menu: Play, the mode, Continue for a career, then the level's row.
     */
    private static StuntBikeLevel load(int mode, int n)
    {
        if(mode == 1)
        {
            Levels.chooseLevel(n);
        } else
        {
            Levels.choose(0);
            Levels.choose(mode - 1);
            Levels.choose(n - 1);
            Play.waitForState(3);
        }
        assertEquals(n, GameState.currentLevel);
        return Play.level();
    }

    private static void checkBuilt(String name, GameActor[] objects)
    {
        assertEquals(1, objects[0].type, name + ": the pivot first");
        for(int i = 0; i < objects.length; i++)
        {
            GameActor actor = objects[i];
            assertNotNull(actor.position, name + ": object " + i + " not read");
            boolean zone = actor.type == 16 || actor.type == 17;
            assertTrue(zone || actor.sprite != null, name + ": object " + i + " has no sprite");
        }
    }

    /**
     * The object count, the file's first byte.
     */
    private static int count(String name) throws Exception
    {
        try(InputStream in = LevelFilesTest.class.getResourceAsStream("/" + name))
        {
            return in.read();
        }
    }
}
