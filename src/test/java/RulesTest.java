/*
 * Checks the game rules on one shared Phone: what a catch is worth under each bonus, how the five
 * best scores are kept, that all twenty maps fit the screen and their tile limits, that the four
 * large levels build and free their enemy arrays, and that each sprite file holds enough actions.
 * Tests write fields of phone.game directly and reset the ones they change.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class RulesTest {
    /**
     * Built once for the whole class, so a field one test leaves changed is seen by the next.
     */
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone("pro11dataPay");
    }

    /**
     * Makes the given type the only entry and points caughtIndex at it, so calculateScore values a
     * catch of that type; the gain is also added to game.score.
     */
    private static int gain(int type) throws Exception {
        Phone.set(phone.game, "enemyTypes", new int[]{type});
        phone.game.caughtIndex = 0;
        phone.game.calculateScore();
        return phone.game.scoreGain;
    }

    private static int limit(int level) {
        // Tile limit and enemy array length per level: 29 for levels 4 and 9, 39 for 14, 57 for
        // 19, 20 for any other.
        return level == 4 || level == 9 ? 29 : level == 14 ? 39 : level == 19 ? 57 : 20;
    }

    @Test
    public void catchValuesCountFirstKillPurchaseComboAndStreak() throws Exception {
        HookGame game = phone.game;
        game.score = 0;
        game.firstKillPending = true;
        // A stone (type 6) gives 10 and leaves the flag set, so the type-1 catch after it still
        // gets the doubled 100.
        assertEquals("a stone leaves the first kill", 10, gain(6));
        assertEquals("first kill doubles", 100, gain(1));
        assertFalse(game.firstKillPending);
        assertEquals(50, gain(1));
        game.menu.purchased[1] = true;
        assertEquals("the gift pack doubles", 100, gain(1));
        assertEquals(20, gain(6));
        game.clawBoost = true;
        // The gift pack alone makes a stone 20; adding the claw boost must make it 30.
        assertEquals("the claw boost goes before the gift pack on stones", 30, gain(6));
        game.menu.purchased[1] = false;
        game.clawBoost = false;
        game.doubleReward = true;
        assertEquals(1200, gain(9));
        game.doubleReward = false;
        // The seven gains sum to 1510; later catches also add to score but are not checked.
        assertEquals("each catch adds to the money", 10 + 100 + 50 + 100 + 20 + 30 + 1200, game.score);

        game.comboCount = 2;
        // A combo of 2 raises 50 to 70, as does a streak of 4 below.
        assertEquals(50 * 7 / 5, gain(1));
        game.comboCount = 0;
        game.streakCount = 2;
        assertEquals("no streak bonus below 3", 50, gain(1));
        game.streakCount = 4;
        assertEquals(50 * 14 / 10, gain(1));
        game.comboCount = 2;
        // For the type-2 base of 100, each bonus expects 140, so 280 in all.
        assertEquals("both bonuses each count the base", 100 * 14 / 10 + 100 * 7 / 5, gain(2));
        game.streakCount = 0;
        game.comboCount = 0;
    }

    @Test
    public void highScoresKeepTheBestFiveInOrder() {
        HookGame game = phone.game;
        // Kept in falling order: a higher score goes in at its place and the fifth drops out; one
        // equal to the lowest, 200, changes nothing.
        game.highScores = new int[]{500, 400, 300, 200, 100};
        game.score = 350;
        game.updateHighScores();
        assertArrayEquals(new int[]{500, 400, 350, 300, 200}, game.highScores);
        game.score = 200;
        game.updateHighScores();
        assertArrayEquals("not above the lowest", new int[]{500, 400, 350, 300, 200}, game.highScores);
        game.score = 600;
        game.updateHighScores();
        assertArrayEquals(new int[]{600, 500, 400, 350, 300}, game.highScores);
    }

    @Test
    public void everyMapLoadsWithinItsLimits() {
        for (int level = 0; level < 20; level++) {
            TileMap map = new TileMap("/map.sce", "map" + level);
            int cell = map.getMapType();
            // The cell size from getMapType must be positive; the grid must fit 240 wide and,
            // after 100 pixels, 320 high.
            assertTrue(cell > 0 && map.getTileCols() * cell <= 240 && 100 + map.getTileRows() * cell <= 320);
            int tiles = 0;
            int moving = 0;
            for (int row = 0; row < map.getTileRows(); row++) {
                for (int col = 0; col < map.getTileCols(); col++) {
                    int code = map.getTile(col, row);
                    assertTrue(code >= 0 && code <= 10);
                    tiles += code == 0 ? 0 : 1;
                    moving += code == 4 || code == 5 ? 1 : 0;
                }
            }
            assertTrue("map" + level, tiles > 0 && tiles <= limit(level) && moving <= 13);
        }
    }

    @Test
    public void theLargeLevelsBuildAndClearTheirWholeArrays() {
        HookGame game = phone.game;
        for (int level : new int[]{4, 9, 14, 19}) {
            game.level = level;
            game.specialCount = 0;
            phone.scene.loadMap();
            assertEquals(limit(level), game.enemies.length);
            int built = 0;
            for (Sprite enemy : game.enemies) {
                built += enemy == null ? 0 : 1;
            }
            // Null slots are unused; the built entries must match enemyCount, and clearMap must
            // drop both.
            assertEquals(game.enemyCount, built);
            phone.scene.clearMap();
            assertNull(game.enemies);
            assertEquals(0, game.enemyCount);
        }
    }

    @Test
    public void everySpriteHoldsItsActionsAndABoxInEachFrame() {
        String[] names = {"ani_enemy_hen", "ani_enemy_pig", "ani_enemy_lizard", "ani_enemy_ghost",
                "ani_enemy_ghostmoney", "ani_enemy_money", "ani_enemy_smallstone", "ani_enemy_midstone",
                "ani_enemy_tnt", "ani_enemy_bag", "ani_hook", "ani_hero", "anykill", "ani_tnteffect",
                "ani_bomm", "ani_hookeffect", "ani_sunlight", "ani_key", "ani_shop_reel",
                "ani_shop_goodseffect", "ani_shop_goods", "ani_cover_circle_rightdown",
                "ani_covermenu_circleline"};
        int[] actions = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 18, 3, 11, 1, 1, 1, 1, 2, 1, 1, 6, 1, 1};
        for (int i = 0; i < names.length; i++) {
            SpriteData data = new SpriteData("/sprite/" + names[i] + ".sprite", null);
            assertTrue(names[i], data.sequenceCount >= actions[i]);
            for (int[] frame : data.frames) {
                // Entries 1 and 2 of each frame must be positive, and each sequence must be at
                // least one frame long.
                assertTrue(names[i], frame[1] > 0 && frame[2] > 0);
            }
            for (int[] sequence : data.sequences) {
                assertTrue(names[i], sequence[1] > 0);
            }
        }
        assertEquals("the hook swings through 17 steps", 17,
                new SpriteData("/sprite/ani_hook.sprite", null).sequences[0][1]);
    }
}
