/*
 * Plays levels through a Phone and checks the rules of play against the game's fields: the hook's
 * throw and what it catches, the bomb and the TNT, scoring, the tutorial's script, level ends, the
 * shop, the revive and full-version payment screens, the in-game menu and pause. Helpers read
 * private fields by reflection and rearrange the enemies so a throw has a known target. play
 * reaches any level by finishing level 0 and setting the level number before leaving the shop.
 * Payment screens are answered through Phone.pay, which runs the game loop on its own thread until
 * the pending payment is handled.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;

public class PlayTest {
    /**
     * Reads the private enemyTypes array; its index is the enemy's slot in game.enemies.
     */
    private static int type(Phone phone, int enemy) throws Exception {
        return ((int[]) Phone.get(phone.game, "enemyTypes"))[enemy];
    }

    /** Waits until the hook rests on the given step, then presses 5; returns once the rope is out. */
    private static void throwAt(Phone phone, int step) throws Exception {
        // Waits, 200 ticks at most, while the hook sprite is not on step, the hero's action is not
        // 2, or a throw is still going out or coming back; 5 is pressed even if the wait ran out,
        // and the assertions below then fail.
        Sprite hero = (Sprite) Phone.get(phone.scene, "heroSprite");
        for (int i = 0; i < 200 && (phone.scene.hookSprite.getSequenceStep() != step
                || hero.getAction() != 2 || phone.game.hookExtending || phone.game.hookRetracting); i++) {
            phone.tick(1);
        }
        phone.press(Phone.FIVE);
        // hookRetracting turning true means the rope has gone out and started back; the throw's
        // direction must be the step the hook rested on.
        for (int i = 0; i < 100 && !phone.game.hookRetracting; i++) {
            phone.tick(1);
        }
        assertTrue(phone.game.hookRetracting);
        assertEquals(step, phone.game.hookDirection);
    }

    /** Ticks until the rope is back in. */
    private static void reelIn(Phone phone) {
        for (int i = 0; i < 200 && phone.game.hookRetracting; i++) {
            phone.tick(1);
        }
        assertFalse(phone.game.hookRetracting);
    }

    /** Keeps the enemies of the given types, in that order, at the given places; drops the rest. */
    private static Sprite[] arrange(Phone phone, int[] types, int[][] places) throws Exception {
        // Each enemy slot is cleared, then its enemy goes to the first kept entry still empty with
        // the same type, is moved there and put back; enemies that match no entry stay null. A
        // type given twice, as in {8, 1, 1}, takes the first two enemies of that type in slot
        // order, and the check below fails if a level has too few.
        Sprite[] kept = new Sprite[types.length];
        for (int i = 0; i < phone.game.enemyCount; i++) {
            Sprite enemy = phone.game.enemies[i];
            phone.game.enemies[i] = null;
            for (int k = 0; k < types.length && enemy != null; k++) {
                if (kept[k] == null && type(phone, i) == types[k]) {
                    kept[k] = enemy;
                    enemy.setPosition(places[k][0], places[k][1]);
                    phone.game.enemies[i] = enemy;
                    enemy = null;
                }
            }
        }
        for (Sprite k : kept) {
            assertNotNull(k);
        }
        return kept;
    }

    /** Into play on the given level, past the story and the level-start panel. */
    private static Phone play(int level, boolean tutorial) throws Exception {
        // Both record stores are deleted so no earlier score or purchase carries over;
        // tutorialMode is set before the menu so the first level starts with it. The right soft
        // key after toPlay goes past the story, and skipIntro stays false.
        Phone phone = new Phone("dataAlways", "pro11dataPay");
        phone.game.tutorialMode = tutorial;
        phone.toMenu();
        phone.toPlay();
        phone.press(Phone.RIGHT_SOFT);
        assertFalse(phone.flag("skipIntro"));
        startLevel(phone);
        // For a later level, level 0 ends with exactly its target and leads to the shop, screen
        // 16; level is set to one below the wanted one because leaving the shop moves on by one,
        // as the shop test shows going from 0 to 1.
        if (level > 0) {
            endLevel(phone, phone.game.levelScores[0]);
            phone.tickUntilScreen(16);
            phone.game.level = level - 1;
            phone.press(Phone.RIGHT_SOFT);
            phone.tickUntilScreen(3);
            startLevel(phone);
        }
        return phone;
    }

    private static void startLevel(Phone phone) throws Exception {
        // levelStart is the panel shown as a level begins; 5 closes it so play can start.
        assertTrue(phone.flag("levelStart"));
        phone.press(Phone.FIVE);
        assertFalse(phone.flag("levelStart"));
    }

    @Test
    public void tutorialRunsFromItsFirstPageToItsEndNotice() throws Exception {
        Phone phone = play(0, true);
        HookGame game = phone.game;
        List<Integer> steps = new ArrayList<Integer>();
        List<Integer> caught = new ArrayList<Integer>();
        List<Integer> pages = new ArrayList<Integer>();
        int combo = -1;
        int bombsAfterBag = -1;
        boolean holding = false;
        // At most 2000 steps: each text page is recorded once and closed with 5, a key prompt is
        // answered with RIGHT at tutorialStep 5 and with 5 otherwise, and with neither shown one
        // tick passes.
        for (int i = 0; i < 2000 && !phone.flag("tutorialEnd"); i++) {
            if (phone.flag("tutorialText")) {
                if (pages.isEmpty() || pages.get(pages.size() - 1) != game.pageIndex) {
                    pages.add(game.pageIndex);
                }
                phone.press(Phone.FIVE);
            } else if (phone.flag("tutorialKey")) {
                phone.press(game.tutorialStep == 5 ? Phone.RIGHT : Phone.FIVE);
            } else {
                phone.tick(1);
            }
            // holding is the previous step's hookRetracting, so each catch is recorded once, on
            // the step the rope starts back with an enemy at caughtIndex: its direction, its type
            // and, at the second catch, the combo count.
            if (game.hookRetracting && !holding && game.enemies[game.caughtIndex] != null) {
                steps.add((int) game.hookDirection);
                caught.add(type(phone, game.caughtIndex));
                if (caught.size() == 2) {
                    combo = game.comboCount;
                }
            }
            // The bomb count is read once, the first time the rope is back in after the fourth
            // catch.
            if (caught.size() == 4 && !game.hookRetracting && bombsAfterBag < 0) {
                bombsAfterBag = game.bombCount;
            }
            holding = game.hookRetracting;
        }
        assertTrue(phone.flag("tutorialEnd"));
        assertFalse(game.tutorialMode);
        // Five throws at steps 3, 4, 11, 12 and 13 catch types 1, 1, 2, 10 and 6: two of type 1 in
        // a row make a combo of 1, the type 10 gives a bomb, and that bomb is spent on the type 6
        // so the count ends at 0.
        assertEquals(Arrays.asList(3, 4, 11, 12, 13), steps);
        assertEquals(Arrays.asList(1, 1, 2, 10, 6), caught);
        assertEquals("two hens in a row make a combo", 1, combo);
        assertEquals("the bag gave a bomb", 1, bombsAfterBag);
        assertEquals("the bomb was used on the stone", 0, game.bombCount);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), pages);
        // With integer arithmetic the total is 100 for the first kill, 50 * 6 / 5 = 60 for the
        // combo and 100 * 13 / 10 = 130 for a streak of 3, which is 290.
        assertEquals("first kill, a combo, then a streak of 3", 100 + 50 * 6 / 5 + 100 * 13 / 10, game.score);
    }

    @Test
    public void loadingLeadsIntoPlayWithTheLevelBuilt() throws Exception {
        Phone phone = new Phone();
        phone.toMenu();
        phone.press(Phone.FIVE);
        phone.tickUntilScreen(12);
        // The loading screen, 12, has wrapped page text before its first ticks; 12 ticks later
        // stage is between 10 and 19, so the assets and map load over several paints.
        assertNotNull(phone.game.pageLines[0][0]);
        phone.tick(12);
        assertTrue("assets and map are loaded over the ticks", phone.game.stage >= 10 && phone.game.stage < 20);
        phone.tickUntilScreen(3);
        // Play starts with enemies placed, the clock at 600 and the first kill still pending.
        assertTrue(phone.game.enemyCount > 0);
        assertEquals(600, phone.game.stageTimer);
        assertTrue(phone.game.firstKillPending);
    }

    @Test
    public void aThrowFollowsTheHookAndScoresWhatItCatches() throws Exception {
        Phone phone = play(0, false);
        // Step 8 throws straight down the line x 105 to 115: the caught enemy, taken as 20 wide,
        // overlaps it, and any other enemy on that line is no higher than the caught one.
        throwAt(phone, 8);
        Sprite caught = phone.game.enemies[phone.game.caughtIndex];
        assertTrue("on the line straight down", caught.getX() < 115 && caught.getX() + 20 > 105);
        for (int i = 0; i < phone.game.enemyCount; i++) {
            Sprite e = phone.game.enemies[i];
            if (e != null && e.getX() < 115 && e.getX() + 20 > 105) {
                assertTrue("the nearest on the line", e.getY() >= caught.getY());
            }
        }
        assertEquals(3, type(phone, phone.game.caughtIndex));
        reelIn(phone);
        assertNull(phone.game.enemies[phone.game.caughtIndex]);
        // A type 3 caught first on level 0 scores 500, and firstKillPending then clears.
        assertEquals("a lizard, doubled as the first kill", 500, phone.game.score);
        assertFalse(phone.game.firstKillPending);

        // A throw at step 0 catches nothing: killActive is set and streakCount is 0.
        throwAt(phone, 0);
        assertTrue("a throw along the top catches nothing", phone.flag("killActive"));
        assertEquals(0, phone.game.streakCount);
    }

    @Test
    public void theBombDestroysACaughtStone() throws Exception {
        Phone phone = play(0, false);
        // Only one type 6 enemy is kept, at (100, 200) under the downward line, and one bomb is
        // given; RIGHT while it is held removes it on the next tick, spends the bomb and adds
        // nothing to the score.
        Sprite stone = arrange(phone, new int[]{6}, new int[][]{{100, 200}})[0];
        phone.game.bombCount = 1;
        throwAt(phone, 8);
        assertSame(stone, phone.game.enemies[phone.game.caughtIndex]);
        phone.press(Phone.RIGHT);
        phone.tick(1);
        assertNull(phone.game.enemies[phone.game.caughtIndex]);
        assertTrue(phone.scene.bombActive);
        assertEquals(0, phone.game.bombCount);
        reelIn(phone);
        assertEquals(0, phone.game.score);
    }

    @Test
    public void caughtTntClearsTheEnemiesInItsBlast() throws Exception {
        Phone phone = play(0, false);
        // The type 8 sits on the line, one type 1 enemy 20 px to its right and another 60 px
        // below; five ticks after the catch only the lower one is left, so the blast reached the
        // first and not the second, and none of it scores.
        Sprite[] kept = arrange(phone, new int[]{8, 1, 1}, new int[][]{{100, 200}, {120, 200}, {100, 260}});
        throwAt(phone, 8);
        assertTrue(phone.scene.tntActive);
        phone.tick(5);
        List<Sprite> left = new ArrayList<Sprite>();
        for (int i = 0; i < phone.game.enemyCount; i++) {
            if (phone.game.enemies[i] != null) {
                left.add(phone.game.enemies[i]);
            }
        }
        assertEquals(Arrays.asList(kept[2]), left);
        reelIn(phone);
        assertEquals(0, phone.game.score);
    }

    /** Lets the level's time run out with the given money. */
    private static void endLevel(Phone phone, int score) {
        // Sets the money and leaves one tick on the clock; callers rely on two paints being enough
        // for the level's end to follow.
        phone.game.score = score;
        phone.game.stageTimer = 1;
        phone.tick(2);
    }

    private static int[] storedScores() throws Exception {
        // Record 1 of "dataAlways" holds five ints with the top score first.
        RecordStore store = RecordStore.openRecordStore("dataAlways", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        int[] scores = new int[5];
        for (int i = 0; i < 5; i++) {
            scores[i] = in.readInt();
        }
        store.closeRecordStore();
        return scores;
    }

    @Test
    public void levelMetShowsThePanelThenTheShop() throws Exception {
        Phone phone = play(0, false);
        // A score of exactly levelScores[0] meets level 0: the levelComplete panel comes before
        // the shop, and the money kept, 650, is that target.
        endLevel(phone, phone.game.levelScores[0]);
        phone.tickUntil("levelComplete");
        phone.tickUntilScreen(16);
        assertEquals(650, phone.game.score);
    }

    @Test
    public void theLastLevelMetSavesTheScoreAndReturnsToTheMenu() throws Exception {
        // Level 19 has 57 enemy slots; 70000 meets it, and as the last level it stores the score
        // first and returns to menu screen 4 in place of the shop.
        Phone phone = play(19, false);
        assertEquals(57, phone.game.enemies.length);
        endLevel(phone, 70000);
        phone.tickUntil("levelComplete");
        phone.tickUntilScreen(4);
        assertEquals(70000, storedScores()[0]);
    }

    @Test
    public void levelMissedAsksForTheReviveAndUnpaidEndsTheGame() throws Exception {
        // Ending level 1 with 300 opens payment screen 13 on item 2 with a payment pending;
        // declined, the game is over on screen 3, 300 is stored, and the menu follows with level
        // back at 0. A new Phone that clears nothing reads 300 back.
        Phone phone = play(1, false);
        endLevel(phone, 300);
        assertEquals(13, HookGame.currentScreen);
        assertEquals(2, phone.game.menu.selected);
        assertTrue(GameScreen.pendingPayment);
        phone.pay(false);
        assertTrue(phone.scene.gameOver);
        assertEquals(3, HookGame.currentScreen);
        assertEquals(300, storedScores()[0]);
        phone.tickUntilScreen(4);
        assertEquals(0, phone.game.level);

        Phone again = new Phone();
        assertEquals("read back at the next start", 300, again.game.highScores[0]);
    }

    @Test
    public void paidReviveRestartsTheLevelClock() throws Exception {
        // Paid, the revive keeps the game going on screen 3 with the clock back at 600 and enemies
        // still present.
        Phone phone = play(1, false);
        endLevel(phone, 300);
        phone.pay(true);
        assertFalse(phone.scene.gameOver);
        assertEquals(3, HookGame.currentScreen);
        assertEquals(600, phone.game.stageTimer);
        assertTrue(phone.game.enemyCount > 0);
    }

    @Test
    public void theShopBuysRefusesWithoutMoneyAndSendsTheGiftPackToPayment() throws Exception {
        // Ending level 0 with 1000 brings money into the shop. Slot 0 shows action 5 while the
        // gift pack is unbought; slots 1 to 4 are set to goods 0 to 3, whose prices are 100, 70,
        // 70 and 50.
        Phone phone = play(0, false);
        endLevel(phone, 1000);
        phone.tickUntilScreen(16);
        Sprite[] slots = (Sprite[]) Phone.get(phone.scene, "shopGoodsArray");
        assertEquals("the gift pack, while it is not bought", 5, slots[0].getAction());
        for (int i = 1; i < 5; i++) {
            slots[i].setAction(i - 1);
        }
        int[] prices = {100, 70, 70, 50};
        int money = 1000;
        // Each UP moves one slot and the page text to slot - 1; each 5 buys, taking the score from
        // 1000 to 900, 830, 760 and 710, and turns the slot's action to 4. Together the buys set
        // the three upgrade flags and add one bomb, and UP from slot 4 wraps to 0.
        for (int i = 1; i < 5; i++) {
            phone.press(Phone.UP);
            assertEquals(i, phone.game.phase);
            assertEquals("the text follows the slot", i - 1, phone.game.pageIndex);
            phone.press(Phone.FIVE);
            money -= prices[i - 1];
            assertEquals(money, phone.game.score);
            assertEquals(4, slots[i].getAction());
        }
        assertTrue(phone.game.hookUpgraded && phone.game.clawBoost && phone.game.doubleReward);
        assertEquals(1, phone.game.bombCount);
        phone.press(Phone.UP);
        assertEquals("the ring wraps", 0, phone.game.phase);

        // DOWN returns to slot 4, set again to the good priced 50; with 40 the buy is refused,
        // notEnoughMoney is raised and the score stays 40.
        phone.press(Phone.DOWN);
        slots[4].setAction(3);
        phone.game.score = 40;
        phone.press(Phone.FIVE);
        assertTrue(phone.flag("notEnoughMoney"));
        assertEquals(40, phone.game.score);

        // UP to slot 0 and 5 open payment screen 13 on item 1; declined, the shop comes back with
        // the pack unbought, and the right soft key leaves for loading screen 12 with level 1.
        phone.press(Phone.UP);
        phone.press(Phone.FIVE);
        assertEquals(13, HookGame.currentScreen);
        assertEquals(1, phone.game.menu.selected);
        phone.pay(false);
        assertEquals(16, HookGame.currentScreen);
        assertFalse(phone.game.menu.purchased[1]);

        phone.press(Phone.RIGHT_SOFT);
        assertEquals(12, HookGame.currentScreen);
        assertEquals(1, phone.game.level);
    }

    @Test
    public void theFifthLevelAsksForTheFullVersionAndUnpaidEndsTheGame() throws Exception {
        // On level 4 a clock of 51 ticked once opens payment screen 13 on item 0; declined, the
        // game is over.
        Phone phone = play(4, false);
        phone.game.stageTimer = 51;
        phone.tick(1);
        assertEquals(13, HookGame.currentScreen);
        assertEquals(0, phone.game.menu.selected);
        phone.pay(false);
        assertTrue(phone.scene.gameOver);
    }

    @Test
    public void theFullVersionPaidPlaysOnAndIsRememberedAtTheNextStart() throws Exception {
        // Paid, play goes on and the clock runs below 50; a new Phone that keeps "dataAlways"
        // finds purchased[0] set, so the purchase is stored there.
        Phone phone = play(4, false);
        phone.game.stageTimer = 51;
        phone.tick(1);
        phone.pay(true);
        assertFalse(phone.scene.gameOver);
        assertEquals(3, HookGame.currentScreen);
        phone.tick(5);
        assertTrue("the clock runs on", phone.game.stageTimer < 50);

        Phone again = new Phone("dataAlways");
        assertTrue(again.game.menu.purchased[0]);
    }

    @Test
    public void theInGameMenuContinuesOpensSettingsAndHelpAndLeavesAfterAConfirm() throws Exception {
        // The left soft key opens the in-game menu, screen 8; 5 on entry 0 returns to play with
        // the same enemies array, so the level is not rebuilt.
        Phone phone = play(1, false);
        Sprite[] enemies = phone.game.enemies;
        phone.press(Phone.LEFT_SOFT);
        phone.tickUntilScreen(8);
        phone.press(Phone.FIVE);
        phone.tickUntilScreen(3);
        assertSame("the level is kept", enemies, phone.game.enemies);

        int[] screens = {9, 10};
        // Entries 1 and 2 open screens 9 and 10, whose right soft key returns to screen 8 with the
        // entry still selected; RIGHT steps back to entry 0 to continue.
        for (int entry = 1; entry <= 2; entry++) {
            phone.press(Phone.LEFT_SOFT);
            phone.tickUntilScreen(8);
            while (phone.game.phase != entry) {
                phone.press(Phone.LEFT);
            }
            phone.press(Phone.FIVE);
            assertEquals(screens[entry - 1], HookGame.currentScreen);
            phone.press(Phone.RIGHT_SOFT);
            assertEquals(8, HookGame.currentScreen);
            assertEquals(entry, phone.game.phase);
            while (phone.game.phase != 0) {
                phone.press(Phone.RIGHT);
            }
            phone.press(Phone.FIVE);
            phone.tickUntilScreen(3);
        }

        // RIGHT from entry 0 selects leaving; 5 raises confirmExit, the right soft key cancels and
        // stays on 8, and 5 then the left soft key leaves for the menu with enemies set to null.
        phone.press(Phone.LEFT_SOFT);
        phone.tickUntilScreen(8);
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIVE);
        assertTrue(phone.flag("confirmExit"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, HookGame.currentScreen);
        phone.press(Phone.FIVE);
        phone.press(Phone.LEFT_SOFT);
        phone.tickUntilScreen(4);
        assertNull(phone.game.enemies);
    }

    @Test
    public void pauseStopsTheClockUntilFiveIsPressed() throws Exception {
        // The right soft key pauses, so ten ticks leave the clock as it was until 5 resumes.
        // pauseApp, which MIDP calls when the MIDlet is paused, sets paused in the same way, and 5
        // clears it.
        Phone phone = play(1, false);
        phone.press(Phone.RIGHT_SOFT);
        int time = phone.game.stageTimer;
        phone.tick(10);
        assertEquals(time, phone.game.stageTimer);
        phone.press(Phone.FIVE);
        phone.tick(10);
        assertTrue(phone.game.stageTimer < time);

        _Project.instance.pauseApp();
        assertTrue(phone.scene.paused);
        time = phone.game.stageTimer;
        phone.tick(10);
        assertEquals(time, phone.game.stageTimer);
        phone.press(Phone.FIVE);
        assertFalse(phone.scene.paused);
        phone.tick(10);
        assertTrue(phone.game.stageTimer < time);
    }

    @Test
    public void thePaymentScreenKeysSendDeclineAndScroll() throws Exception {
        // On the revive screen the whole text fits, so LEFT leaves pageIndex at 0; the left soft
        // key sends the SMS and the screen waits with the game not over, and the right soft key
        // declines, ending the game on screen 3.
        Phone phone = play(1, false);
        endLevel(phone, 300);
        assertEquals(13, HookGame.currentScreen);
        phone.press(Phone.LEFT);
        assertEquals("the whole text shows, so it does not scroll", 0, Phone.get(phone.game.menu, "pageIndex"));
        phone.press(Phone.LEFT_SOFT);
        assertEquals("the SMS is sent and the screen waits", 13, HookGame.currentScreen);
        assertFalse(phone.scene.gameOver);
        phone.press(Phone.RIGHT_SOFT);
        assertTrue("declined", phone.scene.gameOver);
        assertEquals(3, HookGame.currentScreen);
    }
}
