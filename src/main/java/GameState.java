/**
 * The values of the game being played. In career mode the first eight are the career record,
 * kept in record slot 7 in the order GameScreen writes them: bonusTotal, totalTime, score, the
 * three flags as 0 or 1, armUpgrade and armStyle. The record takes the flags and upgrades from
 * their saved copies, so it holds the last won level with its score and not what an unfinished
 * attempt bought.
 */
public final class GameState
{
	/**
	 * 1 career, 2 survival, 3 time.
	 */
	public static int gameMode;
	public static int currentLevel;
	public static int unlockedLevels;
	// seconds played: career and time mode rank by it
	public static int totalTime;
	public static int score;
	public static int bonusTotal;
	// the power upgrade, 0..5
	public static int armUpgrade;
	// the wheel upgrade, 0..5
	public static int armStyle;
	public static boolean regenEnabled;
	public static boolean powerUpHintShown;
	public static boolean sparkHintShown;
	// copies taken when a level is won; StuntBikeLevel.load starts every attempt from them
	public static boolean savedRegenEnabled;
	public static int savedArmStyle;
	public static int savedArmUpgrade;
	public static boolean savedPowerUpHintShown;
	public static boolean savedSparkHintShown;
	public StuntBikeLevel level;

	GameState(int mode, int level, boolean newCareer)
	{
		gameMode = mode;
		currentLevel = level;
		String record = "0 0 0 0 0 0 0 0";
		if (mode == 1 && !newCareer)
		{
			record = GameScreen.loadRecord(7);
		}
		int[] values = new int[8];
		for (int i = 0; i < values.length; i++)
		{
			int end = record.indexOf(' ');
			values[i] = Integer.parseInt(end < 0 ? record : record.substring(0, end));
			record = record.substring(end + 1);
		}
		bonusTotal = values[0];
		totalTime = values[1];
		score = values[2];
		savedRegenEnabled = regenEnabled = values[3] == 1;
		savedPowerUpHintShown = powerUpHintShown = values[4] == 1;
		savedSparkHintShown = sparkHintShown = values[5] == 1;
		savedArmUpgrade = armUpgrade = values[6];
		savedArmStyle = armStyle = values[7];
		this.level = new StuntBikeLevel();
		refresh();
	}

	/**
	 * Health grows by 500 per power level from 3000; each wheel level takes 5 off the 30 that an
	 * electrified object drains per frame.
	 */
	public final void refresh()
	{
		StuntBikeLevel.maxHealth = 3000 + 500 * armUpgrade;
		StuntBikeLevel.sparkHealthDelta = -30 + 5 * armStyle;
	}
}
