/*
 * Keeps the state of a hook-throwing round and the screens around it: wrapped text pages for menu
 * and help screens, music and sound players, high scores saved in a record store, and the enemy
 * and rope sprites the hook plays against. init links the scene and must run first, because most
 * methods dereference gameMain. A level needs loadImages, then createSprites, then buildLevel,
 * since each step reads the fields the previous one filled. During play aimRope sets the rope,
 * checkCatch finds the hooked enemy and records it in caughtIndex, and calculateScore,
 * releaseCaught and useBomb all act on that index. updateHighScores followed by saveRecords keeps
 * the best five scores between runs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class HookGame {
    /**
     * The scene set by init; hook, kill, bomb and TNT effects are all drawn through it.
     */
    private GameScene gameMain;
    /**
     * calculateScore reads purchased[1] from this menu to double most catch values.
     */
    public PaymentMenu menu;
    /**
     * Reset to 0 by every setScreen call.
     */
    public int stage;
    /**
     * Reset to 0 by every setScreen call.
     */
    public byte phase;

    public byte screenMode;
    /**
     * Static, so every instance shares the screen state; -1 until the first setScreen call.
     */
    public static byte currentScreen   = -1;
    /**
     * Holds the screen that was current before the last setScreen call.
     */
    public static byte previousScreen;
    public static byte pendingScreen;
    public static boolean screenChanged;
    public byte menuEntryCount;
    /**
     * One array of wrapped lines per page, filled by loadScreenText and dropped by clearText.
     */
    public String[][] pageLines;
    public byte pageCount;
    public int textX;
    public int textY;
    public int clipX;
    public int clipY;
    public int wrapWidth;
    public int wrapHeight;
    /**
     * Reset to 0 by clearText; loadScreenText leaves it as it was.
     */
    public int pageIndex;
    public String[] optionLabels = new String[]{ "\u97f3\u4e50","\u97f3\u6548" };
    /**
     * Wrapped as the single page of screen 16.
     */
    private String storyText = "\u65b0\u4e00\u8f6e\u5929\u707e\u519b\u56e2\u4e0e\u8fd1\u536b\u519b\u56e2\u7684\u6218\u4e89\u6253\u54cd\u4e86\uff0c\u5728\u82f1\u96c4\u4eec\u7684\u53e3\u4e2d\uff0c\u8c08\u8bba\u6700\u591a\u7684\uff0c\u4fbf\u662f\u6700\u4ee4\u4eba\u95fb\u98ce\u4e27\u80c6\u7684\u5c60\u592b\uff0c\u800c\u8fd9\u65f6\u7684\u4ed6\uff0c\u6b63\u5728\u6446\u52a8\u7740\u4ed6\u7684\u8089\u94a9\uff0c\u5bf9\u7740\u4ed6\u7684\u730e\u7269\u4eec\u5728\u505a\u6218\u524d\u7684\u8bad\u7ec3\u2026\u2026uh,freshmeat\u2026\u2026";
    /**
     * Gates playSound type 1, so music that was loaded stays silent while this is false.
     */
    public boolean musicEnabled;
    /**
     * Gates playSound type 2 and the slot-0 sound that checkCatch starts on a first kill.
     */
    public boolean soundEnabled;
    private Player musicPlayer;
    /**
     * Sound slots by index; no array is assigned in this class, so one must be set before
     * loadSound, playSound, stopSound or checkCatch touches a slot.
     */
    public Player[] soundPlayers;
    /**
     * Reused by saveRecords and loadRecords, which open it again on every call.
     */
    private RecordStore recordStore;

    /**
     * Sequence step of the hook sprite, copied in aimRope and used as the index into ropeLengths.
     */
    public byte hookDirection = 0;
    public boolean hookExtending;
    public boolean hookRetracting;
    /**
     * Slowdown chosen by checkCatch from the weight of the catch (0 to 4); releaseCaught and
     * useBomb reset it to 0.
     */
    public int hookDelay;
    public int hookTimer;
    /**
     * Index of the rope tip: checkCatch tests segment hookCount - 1 and places the hook effect on
     * segment hookCount, so hookCount must stay below the ropeSegments length.
     */
    public int hookCount;
    private int randomRoll;
    /**
     * Value of the most recent catch after bonuses; calculateScore overwrites it on every call.
     */
    public int scoreGain;
    public int score;
    /**
     * Raised by bags in calculateScore and lowered by useBomb.
     */
    public int bombCount;
    /**
     * Set by checkCatch and read afterwards by calculateScore, releaseCaught and useBomb, so it
     * must keep pointing at the hooked enemy until those calls are done.
     */
    public int caughtIndex;
    public boolean hookUpgraded;
    /**
     * Doubles the value of types 5 and 9 in calculateScore, on top of any other doubling.
     */
    public boolean doubleReward;
    /**
     * Triples stone values in calculateScore and takes precedence over the purchase doubling.
     */
    public boolean clawBoost;
    public boolean bombRequested;
    public boolean hasCaught;
    /**
     * Chooses the size of the enemy arrays in buildLevel.
     */
    public int level;

    /**
     * Rope length in segments for each hook sequence step; aimRope indexes this with the hook's
     * current step, so the step must stay below 17. The largest value, 22, must stay below the 23
     * rope sprites built in calculateScore.
     */
    public int[] ropeLengths = new int[]{ 10, 11, 13, 15, 17, 19, 22, 22, 22, 22, 22, 19, 17, 15, 13, 11, 10 };

    /**
     * Parallel to enemies: enemyTypes[i] is the tile value that created enemies[i].
     */
    private int[] enemyTypes;
    /**
     * Count of catches in a row of the same type, from 0 to 4; stones and TNT reset it.
     */
    public int comboCount=0;
    /**
     * Count of catches in a row that are not stones, from 0 to 10; stones, TNT and bombs reset it.
     */
    public int streakCount=0;
    /**
     * Doubles the next creature or coin catch; calculateScore clears it when it is used.
     */
    public boolean firstKillPending;
    public int stageTimer=0;
    /**
     * Kept in descending order with index 0 the best by updateHighScores, and stored as five ints
     * by saveRecords.
     */
    public int[] highScores = new int[5];
    public int[] levelScores = new int[]{ 650, 1600, 2500, 3200, 5500, 6260, 7960, 10750, 12146, 13758, 16678, 18724, 21978, 24586, 32030, 36100, 38256, 43060, 49462, 70000 };
    /**
     * Type of the enemy the combo is counting; 0 means no combo type is set.
     */
    public int lastComboType = 0;
    /**
     * Set to true by checkCatch on each hit; nothing in this class sets it to false.
     */
    public boolean caughtThisFrame;
    /**
     * Six tips, one per page of screen 3.
     */
    private String[] itemTips = new String[]{ "\u6d88\u8017\u91d1\u94b1100!\u4f7f\u4f60\u66f4\u5f3a\u58ee!\u94a9\u8d77\u66f4\u5927\u7684\u654c\u4eba\u901f\u5ea6\u4f1a\u52a0\u5feb!", "\u6d88\u8017\u91d1\u94b170!\u4f7f\u6536\u96c6\u7684\u77f3\u5934\u53ef\u4ee5\u6bd4\u5e73\u65f6\u5356\u7684\u4ef7\u94b1\u8981\u9ad83\u500d!", "\u6d88\u8017\u91d1\u94b170!\u4f1a\u4f7f\u91d1\u5e01\u5347\u503c100%!", "\u6d88\u8017\u91d1\u94b150!\u5f3a\u529b\u7684\u5730\u7cbe\u70b8\u836f!\u63092\u952e\u53ef\u4ee5\u91ca\u653e,\u70b8\u6389\u4efb\u4f55\u4f60\u89c9\u5f97\u6ca1\u6709\u4ef7\u503c\u7684\u4e1c\u897f!", "\u7269\u54c1\u5df2\u552e\u51fa!", "\u6253\u5f00\u5b83\uff0c\u60a8\u5c06\u83b7\u5f97\u8d85\u51fa\u60f3\u8c61\u7684\u5f3a\u5927\u529b\u91cf\uff01\uff01" };
    /**
     * Four tips; loadScreenText picks one with Collision.random(4), which must return below 4.
     */
    private String[] tipTexts = new String[]{ "\u5c0f\u7a8d\u95e8\uff1a\u8fde\u7eed\u51fb\u6740\u76f8\u540c\u7684\u654c\u4eba\u4f1a\u5f97\u5230\u76f8\u5f53\u53ef\u89c2\u7684\u91d1\u94b1\uff01", "\u5c0f\u7a8d\u95e8\uff1a\u4e0d\u8981\u653e\u8fc7\u4efb\u4f55\u5f31\u5c0f\u7684\u654c\u4eba\uff01", "\u5c0f\u7a8d\u95e8\uff1a\u5728\u73a9\u6e38\u620f\u7684\u540c\u65f6\uff0c\u4e0d\u8981\u5fd8\u8bb0\u591a\u6ce8\u610f\u8fd0\u52a8\uff01", "\u5c0f\u7a8d\u95e8\uff1a\u628a\u81ea\u5df1\u7684\u5feb\u4e50\u5206\u4eab\u7ed9\u522b\u4eba\u4f1a\u5f97\u5230\u66f4\u5927\u7684\u5feb\u4e50\uff01" };

    private Image henImage;
    private Image pigImage;
    private Image lizardImage;
    /**
     * Shared by the ghost, ghost-money and money sprite data.
     */
    private Image ghostImage;
    private Image smallStoneImage;
    private Image midStoneImage;
    private Image tntImage;
    private Image bagImage;
    private SpriteData henSprite;
    private SpriteData pigSprite;
    private SpriteData lizardSprite;
    private SpriteData ghostMoneySprite;
    private SpriteData ghostSprite;
    private SpriteData moneySprite;
    private SpriteData smallStoneSprite;
    private SpriteData midStoneSprite;
    private SpriteData tntSprite;
    private SpriteData bagSprite;
    /**
     * Enemy sprites in map order; a removed enemy leaves a null slot so the indexes of the others
     * stay valid.
     */
    public Sprite[] enemies;
    /**
     * buildLevel appends from this count onward, so it must be 0 before a new level is built.
     */
    public int enemyCount=0;
    /**
     * Tile size in pixels, set outside this class; buildLevel multiplies it by column and row, so
     * it must be set first.
     */
    public int cellSize;
    public TileMap levelMap;

    /**
     * Rope sprites; segment 0 is anchored at (110, 65) by aimRope.
     */
    public Sprite[] ropeSegments;
    /**
     * Indexes of the type 4 and 5 enemies; buildLevel appends to it, so a map holds at most 13 of
     * them.
     */
    public int[] specialIndexes=new int[13];
    public int specialCount=0;

    AnuReader overlay   = null;
    AnuAnimation screenView;

    public int tutorialStep;
    public int tutorialEndFrames;
    /**
     * While true, a hooked bag in calculateScore only adds a bomb.
     */
    public boolean tutorialMode;
    public boolean tutorialEndUnshown;

    /**
     * Six help pages; loadScreenText loops over exactly six indexes for screen 4.
     */
    private String[] helpTexts;

    /**
     * Tutorial mode starts on, so bags in the first round only count towards bombCount and never
     * give money or the hook upgrade.
     */
    public HookGame(){
    	// Marks the tutorial ending as not yet shown.
    	tutorialEndUnshown =true;
    	tutorialMode=true;
        helpTexts = new String[]{
            "\u73a9\u5bb6\u53ef\u4ee5\u63095\u952e\u6765\u4e22\u51fa\u94a9\u5b50\u94a9\u4e2d\u730e\u7269\u3002\u4e0d\u540c\u7684\u730e\u7269\u4f1a\u7ed9\u73a9\u5bb6\u4e0d\u540c\u7684\u5956\u52b1\u3002\u66f4\u80fd\u89e6\u53d1\u8fde\u6740\u72b6\u6001\u3002",
            "\u73a9\u5bb6\u5728\u6bcf\u5c40\u94a9\u5230\u7684\u7b2c\u4e00\u4e2a\u654c\u4eba\uff0c\u4f1a\u5f97\u5230\u7b2c\u4e00\u6ef4\u8840\u3002\u7b2c\u4e00\u6ef4\u8840\u4f1a\u7ed9\u73a9\u5bb6\u5e26\u6765\u53cc\u500d\u7684\u79ef\u5206\u3002",
            "\u73a9\u5bb6\u5728\u540c\u65f6\u52fe\u4e2d\u76f8\u540c\u7684\u654c\u4eba\u7684\u60c5\u51b5\u4e0b\uff0c\u4f1a\u89e6\u53d1\u8fde\u6740\u72b6\u6001\u3002\u8fde\u6740\u4f1a\u7ed9\u4e88\u73a9\u5bb6\u989d\u591640%\uff0c60%\uff0c80%\uff0c100%\u79ef\u5206\u7684\u5956\u52b1\u3002\u5982\u679c\u5931\u8bef\uff0c\u5219\u6b64\u72b6\u6001\u7ec8\u6b62\u3002\u91cd\u65b0\u5f00\u59cb\u8ba1\u7b97\u3002",
            "\u5728\u73a9\u5bb6\u4e0d\u5931\u624b\u7684\u60c5\u51b5\u4e0b\uff0c\u8fde\u7eed\u94a9\u4e2d3-10\u4e2a\u654c\u4eba\uff0c\u4f1a\u989d\u5916\u5f97\u523030%-100%\u7684\u79ef\u5206\u5956\u52b1\u3002\u5982\u679c\u5931\u8bef\uff0c\u5219\u6b64\u72b6\u6001\u7ec8\u6b62\u3002\u91cd\u65b0\u5f00\u59cb\u8ba1\u7b97\u3002\u94a9\u5b50\u4e22\u7a7a\uff0c\u6ca1\u6709\u591f\u5230\u7269\u4f53\uff0c\u6216\u8005\u94a9\u5230\u4e86\u77f3\u5934\u7b49\u963b\u788d\u7269\uff0c\u5219\u7b97\u5931\u8bef\u3002\u8fde\u6740\u7684\u72b6\u6001\u4f1a\u91cd\u65b0\u8ba1\u7b97\u3002",
            "\u94a9\u4e2d\u7269\u54c1\u888b\uff0c\u4f1a\u7ed9\u4e88\u73a9\u5bb6\u989d\u5916\u7684\u5956\u52b1\uff1a\u5f3a\u529b\u836f\u5242\uff0c\u70b8\u836f\uff0c\u91d1\u5e01\u2026\u2026\u606d\u559c\u60a8\uff0c\u5f97\u5230\u4e86\u70b8\u836f\u9053\u5177\u3002\u63a5\u4e0b\u6765\uff0c\u8ba9\u6211\u4eec\u8bd5\u7740\u70b8\u6389\u4e00\u4e9b\u65e0\u7528\u7684\u7269\u4f53\u3002",
            "\u5f53\u73a9\u5bb6\u5f97\u5230\u70b8\u836f\u540e\uff0c\u53ef\u6309\u4e0b2\u952e\u6216\u4e0a\u952e\u6765\u91ca\u653e\u70b8\u836f\uff0c\u70b8\u6389\u81ea\u5df1\u89c9\u5f97\u4e0d\u5fc5\u8981\u7684\u7269\u4f53\u3002"
        };
   }

    /**
     * Must run before any method that uses gameMain or menu.
     */
    public final void init(GameScene scene){
    	gameMain = scene;
    	// gameMain is assigned first because the menu takes the scene as an argument.
    	menu = new PaymentMenu(gameMain, this);

    	// Type 3 opens the dataPay store and type 1 fills highScores from dataAlways.
    	loadRecords((byte) 3);
    	loadRecords((byte) 1);
	}

    /**
     * Every screen change resets the menu entry count, phase and stage, then sets the entry count
     * of the menus on screens 4, 8, 9 and 16. currentScreen is written only after previousScreen
     * has taken the old value.
     */
    public final void setScreen(byte screen){
        // previousScreen takes the old value before anything else is reset.
        previousScreen = currentScreen;
        pendingScreen  = -1;
        menuEntryCount = 0;
        phase          = 0;
        stage          = 0;

        switch (screen){
            // Entry counts for screens 4, 8, 9 and 16; any other screen keeps the 0 set above.
            case 4:  menuEntryCount = 6; break;
            case 8:  menuEntryCount = 4; break;
            case 9:  menuEntryCount = 1; break;
            case 16: menuEntryCount = 5; break;
        }

        // The scene's list offset goes back to 0, so an offset from the last screen is not carried
        // over.
        gameMain.listOffset = 0;
        currentScreen = screen;
        screenChanged = false;
    }

    /** Lays out and wraps the text pages shown by the given screen. */
    public final void loadScreenText(byte screenId){
        // Any screen not listed leaves the text fields and pageLines exactly as they were.
        switch (screenId){
            case 16:
                textX = 10;
                textY = 33;
                clipX = 10;
                clipY = 33;
                // The wrap width leaves a margin of textX on each side of a 240-pixel screen, for
                // example 240 - 20 = 220 at a textX of 10.
                wrapWidth = 240 - (textX << 1);
                wrapHeight = 260;
                pageCount = 1;
                pageLines = new String[pageCount][];
                // Wrapped with GameScreen.font, so lines break by the pixel width of that font.
                pageLines[0] = Collision.wrapText(storyText, GameScreen.font, wrapWidth);
                break;
            case 1:
                textX = 15;
                textY = 80;
                clipX = 15;
                clipY = 80;
                wrapWidth = 210;
                wrapHeight = 155;
                pageCount = 1;
                pageLines = new String[pageCount][];
                // The help text comes from a bundled resource rather than a string field.
                pageLines[0] = Collision.wrapText(Collision.loadText("text/info_help.bmt"), GameScreen.font, wrapWidth);
                break;
            case 2:
                textX = 15;
                textY = 80;
                clipX = 15;
                clipY = 80;
                wrapWidth = 210;
                wrapHeight = 155;
                pageCount = 1;
                pageLines = new String[pageCount][];
                pageLines[0] = Collision.wrapText(Collision.loadText("text/info_about.bmt"), GameScreen.font, wrapWidth);
                break;
            case 4:
                textX = 10;
                textY = 112;
                clipX = 10;
                clipY = 112;
                // Same margin rule as screen 16: 240 - 20 = 220 pixels.
                wrapWidth = 240 - (textX << 1);
                wrapHeight = 95;
                pageCount = 6;
                pageLines = new String[pageCount][];
                // One page per help text; the bound of 6 must match the six entries of helpTexts.
                for (int i = 0; i < 6; i++) {
                    pageLines[i] = Collision.wrapText(helpTexts[i], GameScreen.font, wrapWidth);
                }
                break;
            case 5:
                textX = 5;
                textY = 5;
                clipX = 5;
                clipY = 5;
                wrapWidth = 240 - (textX << 1);
                wrapHeight = 100;
                pageCount = 1;
                pageLines = new String[pageCount][];
                // A new random tip is chosen each time screen 5 is laid out.
                int tipIdx = Collision.random(4);
                pageLines[0] = Collision.wrapText(tipTexts[tipIdx], GameScreen.font, wrapWidth);
                break;
            case 3:
                textX = 30;
                textY = 250;
                clipX = 30;
                clipY = 250;
                wrapWidth = 180;
                wrapHeight = 50;
                // One page per item tip; all six are wrapped even if a screen shows only one of
                // them.
                pageCount = 6;
                pageLines = new String[pageCount][];
                pageLines[0] = Collision.wrapText(itemTips[0], GameScreen.font, wrapWidth);
                pageLines[1] = Collision.wrapText(itemTips[1], GameScreen.font, wrapWidth);
                pageLines[2] = Collision.wrapText(itemTips[2], GameScreen.font, wrapWidth);
                pageLines[3] = Collision.wrapText(itemTips[3], GameScreen.font, wrapWidth);
                pageLines[4] = Collision.wrapText(itemTips[4], GameScreen.font, wrapWidth);
                pageLines[5] = Collision.wrapText(itemTips[5], GameScreen.font, wrapWidth);
                break;
        }
    }

    /**
     * Resets the layout and nulls every wrapped line so the arrays can be collected; clipX and
     * clipY keep their values, and when pageLines is already null only the number fields change.
     */
    public final void clearText(){
        textX      = 0;
        textY      = 0;
        wrapWidth  = 0;
        wrapHeight = 0;
        pageCount  = 0;
        pageIndex = 0;

        if (pageLines == null) return;
        for (int i = 0; i < pageLines.length; i++){
            if (pageLines[i] == null) continue;
            for (int j = 0; j < pageLines[i].length; j++){
                pageLines[i][j] = null;
            }
        }
        pageLines = null;
    }

    /** type 1 loads the background music, type 2 a sound effect into the given slot. */
    public final void loadSound(byte type, byte soundId, int index){
        // Type 1 uses the single musicPlayer field and type 2 uses soundPlayers[index]; the index
        // is ignored for music.
        switch (type){
        case 1:
            try {
                // An existing music player is kept, so loading another track does nothing until
                // stopSound(1) closes the current one.
                if (musicPlayer != null) break;

                String path = null;
                // Only ids 1 and 2 have a path.
                switch (soundId){
                    case 1: path = "/sound/music_title.mid"; break;
                    case 2: path = "/logo/sound_logo.mid"; break;
                }

                musicPlayer = Manager.createPlayer(
                    getClass().getResourceAsStream(path), "audio/midi");
                // Prefetching acquires the player's resources now, so the first start has less
                // delay.
                musicPlayer.prefetch();

                // Id 2 plays once; any other track gets a loop count of -1, which repeats it until
                // stopped.
                if (soundId == 2)
                    musicPlayer.setLoopCount(1);
                else
                    musicPlayer.setLoopCount(-1);
            } catch (Exception ex){
                // A failed load leaves musicPlayer null, and playSound then skips it.
                ex.printStackTrace();
            }
            break;

        case 2:
            try {
                // A filled slot is kept, so reloading a slot needs stopSound(2, index) first.
                if (soundPlayers[index] != null) break;

                String path = null;
                // Only ids 1 to 14 have a path.
                switch (soundId){
                    case 1:  path = "/sound/sound_firstblood.wav"; break;
                    case 2:  path = "/sound/sound_doublekill.wav";  break;
                    case 3:  path = "/sound/sound_threekill.wav";  break;
                    case 4:  path = "/sound/sound_forekill.wav";   break;
                    case 5:  path = "/sound/sound_fivekill.wav";   break;
                    case 6:  path = "/sound/sound_cont3.wav";      break;
                    case 7:  path = "/sound/sound_cont4.wav";      break;
                    case 8:  path = "/sound/sound_cont5.wav";      break;
                    case 9:  path = "/sound/sound_cont6.wav";      break;
                    case 10: path = "/sound/sound_cont7.wav";      break;
                    case 11: path = "/sound/sound_cont8.wav";      break;
                    case 12: path = "/sound/sound_cont9.wav";      break;
                    case 13: path = "/sound/sound_cont10.wav";     break;
                    case 14: path = "/sound/sound_fm.wav";         break;
                }

                soundPlayers[index] = Manager.createPlayer(
                    getClass().getResourceAsStream(path), "audio/x-wav");
                soundPlayers[index].prefetch();
                // Each effect plays a single time per start call.
                soundPlayers[index].setLoopCount(1);
            } catch (Exception ex){
                ex.printStackTrace();
            }
            break;
        }
    }

    /**
     * Type 2 starts a sound slot and type 1 the music; a player that was never loaded or was
     * stopped is null and is skipped.
     */
    public final void playSound(byte type, int index){
        try {
            switch (type){
            case 2:
                if (soundEnabled && soundPlayers[index] != null)
                    soundPlayers[index].start();
                break;
            case 1:
                if (musicEnabled && musicPlayer != null)
                    musicPlayer.start();
                break;
            }
        } catch (MediaException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Closing frees the player and nulling the field lets loadSound create it again; a type with
     * no player does nothing.
     */
    public final void stopSound(byte type, int index){
        switch (type){
        case 1:
            if (musicPlayer != null){
                musicPlayer.close();
                musicPlayer = null;
            }
            break;
        case 2:
            if (soundPlayers[index] != null){
                soundPlayers[index].close();
                soundPlayers[index] = null;
            }
            break;
        }
    }

    /** Opens (or creates) a record store, seeding an empty one with a single -1 marker record. */
    private static RecordStore openStore(String storeName){
        RecordStore store = null;
        // A name longer than 32 characters returns null without touching the store, since record
        // store names are limited to 32 characters.
        if (storeName.length() > 32) return null;

        try {
            // The true flag creates the store when it does not exist yet.
            store = RecordStore.openRecordStore(storeName, true);
            // A new store gets a one-byte -1 record, so record 1 always exists for getRecord(1)
            // and setRecord(1) and the marker means no data has been saved.
            if (store.getNumRecords() == 0){
                byte[] dummy = new byte[]{ -1 };
                store.addRecord(dummy, 0, dummy.length);
            }
        } catch (Exception ex){
            // Any failure returns null, and every caller then returns without reading or writing.
            return null;
        }
        return store;
    }

    /**
     * Writes the five scores as big-endian ints, 20 bytes in all, over record 1, replacing the -1
     * marker on the first save.
     */
    public final void saveRecords(byte storeType){
        recordStore = openStore("dataAlways");
        if (recordStore == null) return;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            for (int i = 0; i < highScores.length; i++){
                dos.writeInt(highScores[i]);
            }
            // Closing flushes the data stream before the bytes are taken.
            dos.close();

            byte[] data = bos.toByteArray();
            // Record 1 exists because openStore seeds an empty store with the marker.
            recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (Exception ex){
            // A failed write leaves the last saved scores as they were.
            return;
        }
    }

    /**
     * Type 3 reads the dataPay store and type 1 restores highScores from dataAlways; other types
     * do nothing.
     */
    public final void loadRecords(byte storeType){
        switch (storeType){
        case 3:
            recordStore = openStore("dataPay");
            if (recordStore == null) break;
            try {
                byte[] data = recordStore.getRecord(1);
                // A -1 first byte is the marker from openStore, meaning nothing has been stored.
                if (data[0] == -1) break;

                DataInputStream dis = new DataInputStream(
                    new ByteArrayInputStream(data));
                dis.close();
                recordStore.closeRecordStore();
            } catch (Exception ex){}
            break;

        case 1:
            recordStore = openStore("dataAlways");
            if (recordStore == null) break;
            try {
                // Record 1 holds the 20 bytes written by saveRecords.
                byte[] data = recordStore.getRecord(1);
                // The marker means no scores are saved yet, so the store is closed and nothing read.
                if (data[0] == -1) {
                    recordStore.closeRecordStore();
                    return;
                }

                DataInputStream dis = new DataInputStream(
                    new ByteArrayInputStream(data));
                // The ints are read in the order saveRecords wrote them; a shorter record throws
                // on the missing bytes, and the scores read before that stay in highScores.
                for (int i = 0; i < highScores.length; i++){
                    highScores[i] = dis.readInt();
                }
                dis.close();
                recordStore.closeRecordStore();
            } catch (Exception ex){
                return;
            }
            break;
        }
    }

    /**
     * Must run before createSprites, which builds each sprite data from these images.
     */
    public final void loadImages(){
        henImage        = Collision.loadImage("image/hen");
        pigImage        = Collision.loadImage("image/pig");
        lizardImage     = Collision.loadImage("image/lizard");
        ghostImage      = Collision.loadImage("image/ghost");
        smallStoneImage = Collision.loadImage("image/smallstone");
        midStoneImage   = Collision.loadImage("image/midstone");
        tntImage        = Collision.loadImage("image/tnt");
        bagImage        = Collision.loadImage("image/bag");
        Collision.loadImage("map");
    }

    /**
     * Drops the image references; the sprite data built from them is released separately by
     * releaseSprites.
     */
    public final void releaseImages(){
        henImage        = null;
        pigImage        = null;
        lizardImage     = null;
        ghostImage      = null;
        smallStoneImage = null;
        midStoneImage   = null;
        tntImage        = null;
        bagImage        = null;
    }

    /**
     * Ghost, ghost-money and money sprites all draw from ghostImage.
     */
    public final void createSprites(){
        henSprite         = new SpriteData("/sprite/ani_enemy_hen.sprite",        henImage);
        pigSprite         = new SpriteData("/sprite/ani_enemy_pig.sprite",        pigImage);
        lizardSprite      = new SpriteData("/sprite/ani_enemy_lizard.sprite",     lizardImage);
        ghostMoneySprite  = new SpriteData("/sprite/ani_enemy_ghostmoney.sprite", ghostImage);
        ghostSprite       = new SpriteData("/sprite/ani_enemy_ghost.sprite",      ghostImage);
        moneySprite       = new SpriteData("/sprite/ani_enemy_money.sprite",      ghostImage);
        smallStoneSprite  = new SpriteData("/sprite/ani_enemy_smallstone.sprite", smallStoneImage);
        midStoneSprite    = new SpriteData("/sprite/ani_enemy_midstone.sprite",   midStoneImage);
        tntSprite         = new SpriteData("/sprite/ani_enemy_tnt.sprite",        tntImage);
        bagSprite         = new SpriteData("/sprite/ani_enemy_bag.sprite",        bagImage);
    }

    /**
     * Drops the sprite data references; sprites already made from them are not touched here.
     */
    public final void releaseSprites(){
        henSprite         = null;
        pigSprite         = null;
        lizardSprite      = null;
        ghostMoneySprite  = null;
        ghostSprite       = null;
        moneySprite       = null;
        smallStoneSprite  = null;
        midStoneSprite    = null;
        tntSprite         = null;
        bagSprite         = null;
    }

    /** Creates one sprite per non-empty map tile; the array size depends on the current level. */
    public final void buildLevel(TileMap level){

        // The field this.level sets the capacity, not the map argument: 29 for levels 4 and 9, 39
        // for 14, 57 for 19 and 20 otherwise, and the map must have no more non-empty tiles than
        // that.
        if (this.level == 4 || this.level == 9)
            { enemies = new Sprite[29]; enemyTypes = new int[29];}
        else if (this.level == 14)
            { enemies = new Sprite[39]; enemyTypes = new int[39];}
        else if (this.level == 19)
            { enemies = new Sprite[57]; enemyTypes = new int[57];}
        else
            { enemies = new Sprite[20]; enemyTypes = new int[20];}

        // Row by row, so enemies are stored in reading order of the map.
        for (int row = 0; row < level.getTileRows(); row++){
            for (int col = 0; col < level.getTileCols(); col++){
                // Tile 0 and any value above 10 create no sprite.
                switch (level.getTile(col, row)){
                    case 1:
                        enemies[enemyCount] = new Sprite(henSprite);
                        // Sprites sit on the grid 100 pixels down; with a cellSize of 20, column 3
                        // and row 2 give (60, 140).
                        enemies[enemyCount].setPosition(col * cellSize, 100 + row * cellSize);
                        // Each enemy starts on an action from Collision.random(2); checkCatch
                        // switches a hooked one to action 2.
                        enemies[enemyCount].setAction(Collision.random(2));
                        enemyTypes[enemyCount] = 1;
                        enemyCount++;
                        break;
                    case 2:
                        enemies[enemyCount] = new Sprite(pigSprite);
                        enemies[enemyCount].setPosition(col * cellSize, 100 + row * cellSize);
                        enemies[enemyCount].setAction(Collision.random(2));
                        enemyTypes[enemyCount] = 2;
                        enemyCount++;
                        break;
                    case 3:
                        enemies[enemyCount] = new Sprite(lizardSprite);
                        enemies[enemyCount].setPosition(col * cellSize, 100 + row * cellSize);
                        enemies[enemyCount].setAction(Collision.random(2));
                        enemyTypes[enemyCount] = 3;
                        enemyCount++;
                        break;
                    case 4:
                        enemies[enemyCount] = new Sprite(ghostSprite);
                        enemies[enemyCount].setPosition(col * cellSize, 100 + row * cellSize);
                        enemies[enemyCount].setAction(Collision.random(2));
                        enemyTypes[enemyCount] = 4;
                        // Ghosts of both kinds are also recorded in specialIndexes.
                        specialIndexes[specialCount] = enemyCount;
                        specialCount++;
                        enemyCount++;
                        break;
                    case 5:
                        enemies[enemyCount] = new Sprite(ghostMoneySprite);
                        enemies[enemyCount].setPosition(col * cellSize, 100 + row * cellSize);
                        enemies[enemyCount].setAction(Collision.random(2));
                        enemyTypes[enemyCount] = 5;
                        specialIndexes[specialCount] = enemyCount;
                        specialCount++;
                        enemyCount++;
                        break;
                    case 6:
                        enemies[enemyCount] = new Sprite(smallStoneSprite);
                        enemies[enemyCount].setPosition(col * cellSize, 100 + row * cellSize);
                        enemies[enemyCount].setAction(Collision.random(2));
                        enemyTypes[enemyCount] = 6;
                        enemyCount++;
                        break;
                    case 7:
                        enemies[enemyCount] = new Sprite(midStoneSprite);
                        enemies[enemyCount].setPosition(col * cellSize, 100 + row * cellSize);
                        enemies[enemyCount].setAction(Collision.random(2));
                        enemyTypes[enemyCount] = 7;
                        enemyCount++;
                        break;
                    case 8:
                        enemies[enemyCount] = new Sprite(tntSprite);
                        enemies[enemyCount].setPosition(col * cellSize, 100 + row * cellSize);
                        enemies[enemyCount].setAction(Collision.random(2));
                        enemyTypes[enemyCount] = 8;
                        enemyCount++;
                        break;
                    case 9:
                        enemies[enemyCount] = new Sprite(moneySprite);
                        enemies[enemyCount].setPosition(col * cellSize, 100 + row * cellSize);
                        enemies[enemyCount].setAction(Collision.random(2));
                        enemyTypes[enemyCount] = 9;
                        enemyCount++;
                        break;
                    case 10:
                        enemies[enemyCount] = new Sprite(bagSprite);
                        enemies[enemyCount].setPosition(col * cellSize, 100 + row * cellSize);
                        enemies[enemyCount].setAction(Collision.random(2));
                        enemyTypes[enemyCount] = 10;
                        enemyCount++;
                        break;
                }
            }
        }
    }

    /** Tests the hook tip against every enemy; returns true when an enemy was caught. */
    public final boolean checkCatch(){
        for (int i = 0; i < enemyCount; i++){
            // Null slots were removed by releaseCaught or clearDeadEnemies.
            if (enemies[i] == null) continue;

            // The hookCount > 0 test keeps the tip index from reaching -1 before the rope has
            // grown.
            if (hookCount > 0 &&
                ropeSegments[hookCount - 1].collidesWith(enemies[i], 0, 0, true)){

                // The first hit in array order is taken, even when the tip overlaps several
                // enemies.
                caughtIndex = i;
                gameMain.hookEffectSprite.setPosition(
                    ropeSegments[hookCount].getX(),
                    ropeSegments[hookCount].getY());
                gameMain.goldAnimating = true;
                enemies[caughtIndex].setAction(2);

                // heavier catches slow the hook down unless it is upgraded
                switch (enemyTypes[caughtIndex]){
                    // Pigs and small stones get 2 (0 upgraded), lizards and mid stones get 4 (2
                    // upgraded); any other type keeps the hookDelay left before, which
                    // releaseCaught and useBomb reset to 0.
                    case 2:  case 6:
                        if (hookUpgraded) hookDelay = 0; else hookDelay = 2;
                        break;
                    case 3:  case 7:
                        if (hookUpgraded) hookDelay = 2; else hookDelay = 4;
                        break;
                }

                // Set on every hit, so the combo block below runs for every catch that is not TNT.
                caughtThisFrame = true;

                // Only creatures, coins and bags trigger the first-kill effect; calculateScore
                // clears firstKillPending afterwards.
                if (firstKillPending && enemyTypes[i] != 7
                                 && enemyTypes[i] != 6
                                 && enemyTypes[i] != 8){
                    gameMain.killEffect = true;
                    if (soundEnabled && gameMain.killSprite.getSequenceStep() == 0){
                        // Slot 0 of soundPlayers must be loaded whenever sound is enabled.
                        try { soundPlayers[0].start(); }
                        catch (MediaException ex){ System.out.println("\u64ad\u653e\u58f0\u97f3\u51fa\u9519!"); }
                    }
                    gameMain.shakeActive = true;
                }

                // Hooked TNT reverses the hook, resets both counters and places the TNT sprite; it
                // returns false so the catch is not scored, although caughtIndex still points at
                // the TNT.
                if (enemyTypes[i] == 8){
                    hookExtending = false;
                    hookRetracting = true;
                    streakCount = 0;
                    comboCount  = 0;
                    gameMain.tntActive = true;
                    gameMain.tntSprite.setPosition(
                        enemies[i].getX(), enemies[i].getY());
                    return false;
                }

                if (caughtThisFrame){
                    // combo: consecutive catches of the same enemy type, stones reset it
                    switch (enemyTypes[caughtIndex]){
                        case 1: case 2: case 3: case 4: case 5: case 9: case 10:
                            // Trace: the first pig sets lastComboType to 2 with comboCount 0, the
                            // second raises it to 1 and the third to 2; a hen after that resets
                            // the count to 0 and sets lastComboType to 1.
                            if (lastComboType == enemyTypes[caughtIndex]){
                                if (comboCount < 4) comboCount++;
                            } else {
                                lastComboType = 0;
                                comboCount = 0;
                            }
                            if (lastComboType == 0) lastComboType = enemyTypes[caughtIndex];
                            break;
                        case 6: case 7:
                            lastComboType = 0;
                            comboCount = 0;
                            break;
                    }

                    // Bags, coins and ghosts also raise the streak; only stones reset it here.
                    if (enemyTypes[caughtIndex] == 6 || enemyTypes[caughtIndex] == 7)
                        streakCount = 0;
                    else if (streakCount < 10) streakCount++;

                    // Combo levels 1 to 4 select actions 0 to 3 of the second kill sprite.
                    if (comboCount > 0){
                        switch (comboCount){
                            case 1: gameMain.killSpriteSecond.setAction(0); break;
                            case 2: gameMain.killSpriteSecond.setAction(1); break;
                            case 3: gameMain.killSpriteSecond.setAction(2); break;
                            case 4: gameMain.killSpriteSecond.setAction(3); break;
                        }
                        gameMain.shakeActive = true;
                    }

                    // Streaks of 3 to 8 pick kill sprite actions in this order; 9 and 10 leave the
                    // action as it was but still trigger the effect.
                    if (streakCount > 2){
                        switch (streakCount){
                            case 3: gameMain.killSprite.setAction(5); break;
                            case 4: gameMain.killSprite.setAction(7); break;
                            case 5: gameMain.killSprite.setAction(4); break;
                            case 6: gameMain.killSprite.setAction(6); break;
                            case 7: gameMain.killSprite.setAction(9); break;
                            case 8: gameMain.killSprite.setAction(8); break;
                        }
                        gameMain.killEffect   = true;
                        gameMain.shakeActive  = true;
                    }
                }
                return true;
            }
        }
        return false;
    } // checkCatch

    /**
     * Points the rope in the hook's current direction and sets its length from ropeLengths; must
     * run while the hook sprite shows the direction to use.
     */
    public final void aimRope(){
        hookDirection = (byte)gameMain.hookSprite.getSequenceStep();
        // Trace: hook step 6 gives 22 segments on action 7; each pass also resets hookCount and
        // segment 0, and since every length is at least 10 they end at 0 and (110, 65).
        for (int i = 0; i < ropeLengths[hookDirection]; i++){
            ropeSegments[i].setAction(hookDirection + 1);
            ropeSegments[i].nextFrame();
            hookCount = 0;
            ropeSegments[0].setPosition(110, 65);
        }
    } // aimRope

    /**
     * Nulls the hooked enemy so later catch and TNT checks skip it; caughtIndex itself is left
     * unchanged.
     */
    public final void releaseCaught(){
        enemies[caughtIndex] = null;
        hookDelay = 0;
    } // releaseCaught

    /** Adds the value of the caught enemy, including combo and streak bonuses, to the score. */
    public final void calculateScore(){
        // Each value is doubled when firstKillPending or purchase slot 1 is set.
        // firstKillPending is used up only by creatures and coins, never by stones.
        switch (enemyTypes[caughtIndex]){
            // Hen: 50, or 100 when doubled.
            case 1:
                if (firstKillPending){ firstKillPending = false; scoreGain = 100; }
                else if (menu.purchased[1]) scoreGain = 100;
                else                        scoreGain = 50;
                break;
            case 2:
                if (firstKillPending){ firstKillPending = false; scoreGain = 200; }
                else if (menu.purchased[1]) scoreGain = 200;
                else                        scoreGain = 100;
                break;
            case 3:
                if (firstKillPending){ firstKillPending = false; scoreGain = 500; }
                else if (menu.purchased[1]) scoreGain = 500;
                else                        scoreGain = 250;
                break;
            // Ghost: 2, or 4 when doubled.
            case 4:
                if (firstKillPending){ firstKillPending = false; scoreGain = 4; }
                else if (menu.purchased[1]) scoreGain = 4;
                else                        scoreGain = 2;
                break;
            // Ghost money: 602 base, 1204 doubled by the first kill or purchase, 1204 by
            // doubleReward alone, and 2408 when doubleReward is combined with either.
            case 5:
                if (doubleReward){
                    if (firstKillPending){ firstKillPending = false; scoreGain = 2408; }
                    else if (menu.purchased[1]) scoreGain = 2408;
                    else                        scoreGain = 1204;
                } else {
                    if (firstKillPending){ firstKillPending = false; scoreGain = 1204; }
                    else if (menu.purchased[1]) scoreGain = 1204;
                    else                        scoreGain = 602;
                }
                break;
            case 6:
                // Stones never use firstKillPending; clawBoost triples them (10 to 30) and wins
                // over the purchase, so the two do not stack.
                if (clawBoost) scoreGain = 30;
                else if (menu.purchased[1]) scoreGain = 20;
                else                        scoreGain = 10;
                break;
            case 7:
                if (clawBoost) scoreGain = 90;
                else if (menu.purchased[1]) scoreGain = 60;
                else                        scoreGain = 30;
                break;
            // TNT is worth nothing; checkCatch returns false for it.
            case 8: scoreGain = 0; break;
            case 9:
                if (doubleReward){
                    if (firstKillPending){ firstKillPending = false; scoreGain = 2400; }
                    else if (menu.purchased[1]) scoreGain = 2400;
                    else                        scoreGain = 1200;
                } else {
                    if (firstKillPending){ firstKillPending = false; scoreGain = 1200; }
                    else if (menu.purchased[1]) scoreGain = 1200;
                    else                        scoreGain = 600;
                }
                break;
            case 10:
                // Tutorial bags always give a bomb, never money or the upgrade.
                if (tutorialMode){
                    gameMain.scoreEffect = true;
                    bombCount++;
                    scoreGain = 0;
                } else {
                    // bag: money, a hook upgrade or an extra bomb
                    randomRoll = Collision.random(10);
                    // Money roll: with Collision.random(3) returning 1 the gain is (3 + 1) * 100 =
                    // 400.
                    if (randomRoll >= 0 && randomRoll < 6){
                        scoreGain = (3 + Collision.random(3)) * 100;
                    } else if (randomRoll >= 6 && randomRoll < 8){
                        // An already upgraded hook gets only the effect; the new hook art is built
                        // only once.
                        if (!hookUpgraded){
                            gameMain.currentHook    = gameMain.redHook;
                            gameMain.hookSpriteData = new SpriteData(
                                "/sprite/ani_hook.sprite", gameMain.currentHook);
                            gameMain.hookSprite = new Sprite(gameMain.hookSpriteData);
                            // The hook sprite sits 10 pixels above the scene's baseY.
                            gameMain.hookSprite.setPosition(110, gameMain.baseY - 10);
                            gameMain.hookSprite.nextFrame();
                            // All 23 rope sprites are replaced so the rope uses the new hook art.
                            // The rope length set by aimRope reaches 22 at most.
                            for (int j = 0; j < 23; j++){
                                ropeSegments[j] = new Sprite(gameMain.hookSpriteData);
                            }
                        }
                        gameMain.scoreEffect = true;
                        hookUpgraded = true;
                        scoreGain = 0;
                    } else if (randomRoll >= 8){
                        gameMain.scoreEffect = true;
                        bombCount++;
                        scoreGain = 0;
                    }
                }
                break;
        }

        // Combo adds 20% per level and streak 10% per catch; with both, the two products are
        // added. Trace: 100 with streak 3 and combo 2 gives 100 * 13 / 10 + 100 * 7 / 5 = 130 +
        // 140 = 270.
        if (streakCount > 2 && comboCount > 0){
            scoreGain = scoreGain * (streakCount + 10) / 10
                      + scoreGain * (comboCount + 5) / 5;
        } else if (comboCount > 0){
            // Integer division truncates after the multiply: a hen of 50 at combo 1 gives 50 * 6 /
            // 5 = 60.
            scoreGain = scoreGain * (comboCount + 5) / 5;
        } else if (streakCount > 2){
            scoreGain = scoreGain * (streakCount + 10) / 10;
        }

        // Score only grows in this class; no path lowers it.
        score += scoreGain;
    } // calculateScore

    /**
     * Inserts score into the descending list by bubbling it up from the last place. Trace: [500,
     * 400, 300, 200, 100] with 350 becomes [500, 400, 350, 300, 200]. A score equal to the last
     * entry is not added.
     */
    public final void updateHighScores(){
        for (int i = 0; i < highScores.length; i++){
            if (i == 0){
                // The last place is checked first; a score that cannot beat it ends the update
                // without changes.
                if (score <= highScores[highScores.length - 1 - i]) return;
                highScores[highScores.length - 1 - i] = score;
            } else if (score > highScores[highScores.length - 1 - i]){
                int tmp = highScores[highScores.length - 1 - i];
                highScores[highScores.length - 1 - i] = score;
                // The displaced entry moves down one place, and the lowest score drops off the
                // end.
                highScores[highScores.length - i]     = tmp;
            }
        }
    } // updateHighScores

    /**
     * Blows up the enemy at caughtIndex; bombCount is lowered without a check, so the caller
     * decides whether a bomb is available.
     */
    public final void useBomb(){
        // The bomb sprite takes the enemy's position before releaseCaught nulls that slot.
        gameMain.bombSprite.setPosition(
            enemies[caughtIndex].getX(),
            enemies[caughtIndex].getY());
        hasCaught              = false;
        gameMain.bombActive     = true;
        bombCount--;
        hookTimer              = 0;
        hookDelay              = 0;
        releaseCaught();
        // A bomb ends both the streak and the combo, the same as a stone.
        streakCount            = 0;
        comboCount             = 0;
        bombRequested          = false;
    } // useBomb

    /**
     * Removes every enemy overlapping the TNT sprite, which checkCatch places at the hooked TNT's
     * position.
     */
    public final void clearDeadEnemies(){
        for (int i = 0; i < enemyCount; i++){
            if (enemies[i] != null &&
                gameMain.tntSprite.collidesWith(enemies[i], 0, 0, false)){
                enemies[i] = null;
            }
        }
    } // clearDeadEnemies
} // class HookGame
