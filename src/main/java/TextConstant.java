/**
 * Declares a file name string and int identifiers covering every value from 0 to 49 exactly once,
 * plus -1 as a value outside that range. Identifiers are grouped by name prefix, but numbering
 * runs as one sequence, so some groups are split.
 */
public class TextConstant {

	public static final String TEXT_FILE_PATH = "txt.bin";
	/**
	 * -1 lies below every other identifier here, so it never collides with a real entry.
	 */
	public static final int TEXT_UNDEFINED = -1;

	public static final int TEXT_MISSION_1 = 0;
	public static final int TEXT_MISSION_2 = 1;
	public static final int TEXT_MISSION_3 = 2;
	public static final int TEXT_MISSION_4 = 3;
	public static final int TEXT_MISSION_5 = 4;
	public static final int TEXT_MISSION_6 = 5;
	public static final int TEXT_MISSION_7 = 6;
	public static final int TEXT_MISSION_8 = 7;
	
	public static final int TEXT_TALK_1 = 8;
	public static final int TEXT_TALK_2 = 9;
	public static final int TEXT_TALK_3 = 10;
	public static final int TEXT_TALK_4 = 11;
	public static final int TEXT_TALK_5 = 12;
	public static final int TEXT_TALK_6 = 13;
	public static final int TEXT_TALK_7 = 14;
	public static final int TEXT_TALK_8 = 15;

	public static final int TEXT_TALK_END_1 = 16;
	public static final int TEXT_TALK_END_2 = 17;
	public static final int TEXT_TALK_END_3 = 18;
	public static final int TEXT_TALK_END_4 = 19;
	public static final int TEXT_TALK_END_5 = 20;
	public static final int TEXT_TALK_END_6 = 21;
	public static final int TEXT_TALK_END_7 = 22;
	/**
	 * Numbering continues straight on from the end-talk group, so help and about take 23 and 24.
	 */
	public static final int TEXT_HELP = 23;
	public static final int TEXT_ABOUT = 24;
	public static final int TEXT_GAME_MENU_1 = 25;
	public static final int TEXT_GAME_MENU_2 = 26;
	public static final int TEXT_GAME_MENU_3 = 27;
	public static final int TEXT_GAME_MENU_4 = 28;
	public static final int TEXT_GAME_MENU_5 = 29;
	public static final int TEXT_GAME_MENU_6 = 30;
	public static final int TEXT_RIGHT = 31;
	public static final int TEXT_BACK = 32;
	public static final int TEXT_NAME = 33;
	public static final int TEXT_PLAY = 34;
	public static final int TEXT_LOADING = 35;
	public static final int TEXT_MISSION = 36;
	/**
	 * Menu entries 7 to 9 take 37 to 39, after TEXT_MISSION, rather than following menu entry 6 at
	 * 30.
	 */
	public static final int TEXT_GAME_MENU_7 = 37;
	public static final int TEXT_GAME_MENU_8 = 38;
	public static final int TEXT_GAME_MENU_9 = 39;
	
	public static final int TEXT_LEVEL_1 = 40;
	public static final int TEXT_LEVEL_2 = 41;
	public static final int TEXT_LEVEL_3 = 42;
	/**
	 * End-talk 8 is 43, apart from end-talk 1 to 7 at 16 to 22.
	 */
	public static final int TEXT_TALK_END_8 = 43;
	
	public static final int TEXT_YES = 44;
	public static final int TEXT_NO = 45;
	public static final int TEXT_PAUSE = 46;
	
	public static final int TEXT_PASS_TALK_1 = 47;
	public static final int TEXT_PASS_TALK_2 = 48;
	
	/**
	 * 49 is the highest value, giving 50 distinct identifiers from 0 to 49.
	 */
	public static final int TEXT_BUY = 49;
	
	

	
}
