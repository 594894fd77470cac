/*
 * Exercises the game end to end through the Phone helper. Each test starts a Game headless, picks
 * menu entries and presses keys, with each press followed by updateState and a render. It then
 * reads or forces the canvas's private fields by reflection. toBetting walks from a new hand's
 * panel through an exchange to betting state 5, optionally planting both hands. showdown forces
 * the stakes and banks and walks on to the revealed hands. The asserted state numbers and chip
 * counts are what the tests pin down, and tests that reuse one Game call Phone.newHand again for
 * each hand.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** One test a job, driven through Game and BidCanvas as the phone drives them. */
public class GameJobsTest {

    static int state(BidCanvas canvas) throws Exception {
        return Phone.num(canvas, "state");
    }

    static int[] cards(BidCanvas canvas, String name) throws Exception {
        // A copy, so later presses that change the canvas's array leave the snapshot as it was.
        return ((int[]) Phone.get(canvas, name)).clone();
    }

    static int[] sorted(int[] cards) {
        // A sorted copy, so hands compare as sets whatever order the canvas keeps them in.
        int[] copy = cards.clone();
        Arrays.sort(copy);
        return copy;
    }

    /** From the hand's panel: draws no cards, the player bids first; the betting screen. */
    static void toBetting(BidCanvas canvas, int[] player, int[] opponent) throws Exception {
        // From the panel this press opens the exchange, which is state 3 in the exchange test.
        Phone.press(canvas, '5');
        if (player != null) {
            // The hands are planted into the canvas's own arrays while the exchange is open,
            // overwriting the dealt cards; with null the dealt hands stay. No card is turned down,
            // so confirming keeps these five.
            System.arraycopy(player, 0, (int[]) Phone.get(canvas, "playerCards"), 0, 5);
            System.arraycopy(opponent, 0, (int[]) Phone.get(canvas, "aiCards"), 0, 5);
        }
        // Confirms the exchange, which is state 4 in the exchange test.
        Phone.press(canvas, Phone.RIGHT_SOFT);
        // Forced before the last press, which the assertion below requires to reach betting state
        // 5.
        Phone.set(canvas, "dealerFlag", Boolean.TRUE);
        Phone.press(canvas, '5');
        assertEquals(5, state(canvas));
    }

    static final int[] TOP_STRAIGHT_FLUSH = {32, 36, 40, 44, 48};
    static final int[] FOUR_TWOS = {0, 1, 2, 3, 4};

    /** The player bets, the opponent calls with aiBank chips left, and the hands are shown. */
    static void showdown(BidCanvas canvas, int bank, int aiBank) throws Exception {
        // Bid level 0 and both banks are forced so the chip sums in the callers are fixed. The
        // first two presses bet and let the opponent answer, reaching state 7, and the third shows
        // the hands.
        Phone.set(canvas, "bidLevel", new Integer(0));
        Phone.set(canvas, "bank", new Integer(bank));
        Phone.set(canvas, "aiBank", new Integer(aiBank));
        Phone.press(canvas, '5');
        Phone.press(canvas, '5');
        assertEquals(7, state(canvas));
        Phone.press(canvas, '5');
    }

    @Test
    public void startShowsTheIntroLoadsEverythingAndAKeyOpensTheMenu() throws Exception {
        // launch does not start the MIDlet, so this startApp is the first one and builds the
        // canvas.
        Game game = Phone.launch();
        game.startApp();
        assertEquals(7, game.screen);
        BidCanvas canvas = game.canvas;
        // The intro loads resources on its own thread, and joining it settles the fields below
        // before they are read.
        canvas.introThread.join(10000);
        assertTrue(game.resourcesLoaded);
        assertEquals(0, canvas.progress);
        assertEquals(3, Phone.num(canvas, "frameCount"));
        assertEquals(8, Phone.num(canvas, "lowRank"));
        // These soft key codes match Phone.LEFT_SOFT and Phone.RIGHT_SOFT, which the other tests
        // press.
        assertEquals(-6, canvas.keyCodes[0]);
        assertEquals(-7, canvas.keyCodes[1]);
        String[] sheets = {"cardBack", "suitSheet", "lowRankSheet", "highRankSheet", "digitSheet", "bidSheet", "arrowSheet", "deckIcon", "selectorImage", "bidMarker", "buttonSheet", "bidIconSheet"};
        for (int i = 0; i < sheets.length; i++) {
            assertNotNull(sheets[i], Phone.get(canvas, sheets[i]));
        }
        String[] labels = (String[]) Phone.get(canvas, "labels");
        // labels[i] is text 401+i, and only these indices are required to be present.
        int[] drawn = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 15, 16, 17, 18, 19, 20, 24, 25};
        for (int i = 0; i < drawn.length; i++) {
            assertNotNull("text " + (401 + drawn[i]), labels[drawn[i]]);
        }
        // Any key leaves the intro. No game has begun, so the menu holds two entries, without
        // Continue.
        canvas.keyPressed('0');
        assertEquals(1, game.screen);
        assertEquals(2, game.menu.size());
    }

    @Test
    public void menuStartsAGameLeavesAHandContinuesItAndExits() throws Exception {
        Game game = Phone.start();
        // Phone.start left the menu open. Text 440 starts a game, and the first render reaches
        // state 1, the opponent picker.
        Phone.choose(game, game.getText(440));
        assertEquals(2, game.screen);
        BidCanvas canvas = game.canvas;
        Phone.render(canvas);
        assertEquals(1, state(canvas));
        // The first two presses pick the opponent and open the exchange, state 3; the third acts
        // within it, and the snapshot is taken there.
        Phone.press(canvas, '5');
        Phone.press(canvas, '5');
        Phone.press(canvas, '5');
        int[] hand = cards(canvas, "playerCards");
        // The left soft key goes to the menu, which pauses the canvas and, as asserted, leaves no
        // animation thread.
        canvas.keyPressed(Phone.LEFT_SOFT);
        assertEquals(1, game.screen);
        assertNull(canvas.animThread);
        // Continue (text 441) is offered now that a game has begun, and it returns to the same
        // exchange with the same cards rather than a new deal.
        Phone.choose(game, game.getText(441));
        assertEquals(2, game.screen);
        assertEquals(3, state(canvas));
        assertArrayEquals(hand, cards(canvas, "playerCards"));
        canvas.keyPressed(Phone.LEFT_SOFT);
        // Text 442 exits; choose waits for no paint once the MIDlet is destroyed.
        Phone.choose(game, game.getText(442));
        assertTrue(Phone.destroyed(game));
    }

    @Test
    public void pickerBrowsesWithinItsEndsAndThePickSetsTheBidOffset() throws Exception {
        Game game = Phone.start();
        Phone.choose(game, game.getText(440));
        BidCanvas canvas = game.canvas;
        Phone.render(canvas);
        Phone.press(canvas, '4');
        assertEquals(0, Phone.num(canvas, "frameIndex"));
        Phone.press(canvas, '6');
        Phone.press(canvas, '6');
        Phone.press(canvas, '6');
        assertEquals(2, Phone.num(canvas, "frameIndex"));
        Phone.press(canvas, '4');
        Phone.press(canvas, '5');
        assertEquals(2, state(canvas));
        toBetting(canvas, null, null);
        assertEquals(0, Phone.num(canvas, "bidAdjust"));
        // The next hand's bid keeps opponent 1's offset.
        canvas.computeBid();
        assertEquals(0, Phone.num(canvas, "bidAdjust"));
    }

    @Test
    public void exchangeReplacesTheCardsTurnedDownAndTheOpponentsUnkeptCards() throws Exception {
        BidCanvas canvas = Phone.newHand(Phone.start(), 0);
        Phone.press(canvas, '5');
        assertEquals(3, state(canvas));
        // This is the live deck array rather than a copy, so its later slots can be read as the
        // expected draws.
        int[] deck = (int[]) Phone.get(canvas, "deck");
        // A pair of jacks: the opponent keeps it and draws three.
        System.arraycopy(new int[] {0, 5, 10, 36, 37}, 0, (int[]) Phone.get(canvas, "aiCards"), 0, 5);
        int[] before = cards(canvas, "playerCards");
        // '6' moves to the second card, and pressing '5' twice on it leaves it unchanged.
        Phone.press(canvas, '6');
        Phone.press(canvas, '5');
        Phone.press(canvas, '5');
        assertEquals(before[1], cards(canvas, "playerCards")[1]);
        // Back on the first card, one '5' turns it down, which the array shows as 52 until the
        // exchange is confirmed.
        Phone.press(canvas, '4');
        Phone.press(canvas, '5');
        assertEquals(52, cards(canvas, "playerCards")[0]);
        // Two steps right reach the third card, which is turned down too.
        Phone.press(canvas, '6');
        Phone.press(canvas, '6');
        Phone.press(canvas, '5');
        Phone.press(canvas, Phone.RIGHT_SOFT);
        assertEquals(4, state(canvas));
        // The first ten deck cards made the two hands. The player's two new cards are therefore
        // deck[10] and deck[11], and the opponent's three come from deck[12] to deck[14]; both
        // hands end sorted.
        assertArrayEquals(sorted(new int[] {before[1], before[3], before[4], deck[10], deck[11]}), cards(canvas, "playerCards"));
        assertArrayEquals(sorted(new int[] {36, 37, deck[12], deck[13], deck[14]}), cards(canvas, "aiCards"));
        // drawnCount counts the opponent's draws, three here.
        assertEquals(3, Phone.num(canvas, "drawnCount"));
    }

    @Test
    public void betRaiseCallAndFoldMoveTheChipsAndTheOpponentAnswers() throws Exception {
        Game game = Phone.start();
        BidCanvas canvas = Phone.newHand(game, 0);
        toBetting(canvas, null, null);
        // Level 2 is forced before the bet, and the first '5' leaves the bank at 260 and the pot
        // at 40 in state 52.
        Phone.set(canvas, "bidLevel", new Integer(2));
        Phone.press(canvas, '5');
        assertEquals(52, state(canvas));
        assertEquals(260, Phone.num(canvas, "bank"));
        assertEquals(40, Phone.num(canvas, "pot"));
        // The next press lets the opponent answer in state 6: its bank drops to 80 and its stake
        // grows to 60.
        Phone.press(canvas, '5');
        assertEquals(6, state(canvas));
        assertEquals(80, Phone.num(canvas, "aiBank"));
        assertEquals(60, Phone.num(canvas, "aiStake"));
        // Two more presses put in 40 more, taking the bank from 260 to 220 and the pot from 40 to
        // 80 in state 51. The opponent's answer then raises its stake from 60 to 100.
        Phone.press(canvas, '5');
        Phone.press(canvas, '5');
        assertEquals(51, state(canvas));
        assertEquals(220, Phone.num(canvas, "bank"));
        assertEquals(80, Phone.num(canvas, "pot"));
        Phone.press(canvas, '5');
        assertEquals(6, state(canvas));
        assertEquals(100, Phone.num(canvas, "aiStake"));
        // The keys '5', '4', '5' add 20 more, taking the bank from 220 to 200 and the pot to 100,
        // and the round ends in state 8.
        Phone.press(canvas, '5');
        Phone.press(canvas, '4');
        Phone.press(canvas, '5');
        assertEquals(8, state(canvas));
        assertEquals(200, Phone.num(canvas, "bank"));
        assertEquals(100, Phone.num(canvas, "pot"));

        canvas = Phone.newHand(game, 0);
        toBetting(canvas, null, null);
        // On a fresh hand, '6' moves to the next button before the press, giving state 53. The
        // answer ends in state 11, the state an opponent win gives in the showdown test, with the
        // opponent's bank at 160.
        Phone.press(canvas, '6');
        Phone.press(canvas, '5');
        assertEquals(53, state(canvas));
        Phone.press(canvas, '5');
        assertEquals(11, state(canvas));
        assertEquals(160, Phone.num(canvas, "aiBank"));
    }

    @Test
    public void showdownPaysTheBetterHandAndAnEmptyBankEndsTheGame() throws Exception {
        Game game = Phone.start();
        BidCanvas canvas = Phone.newHand(game, 0);
        // The bet takes the player's bank from 280 to 260, and winning with these cards gives
        // state 16 and adds 80, making 340.
        toBetting(canvas, TOP_STRAIGHT_FLUSH, FOUR_TWOS);
        showdown(canvas, 280, 120);
        assertEquals(16, state(canvas));
        assertEquals(260 + 40 + 40, Phone.num(canvas, "bank"));

        canvas = Phone.newHand(game, 0);
        // With the hands swapped the result is state 11, and the opponent's 120, which is 100
        // after calling, gains the same 80.
        toBetting(canvas, FOUR_TWOS, TOP_STRAIGHT_FLUSH);
        showdown(canvas, 280, 120);
        assertEquals(11, state(canvas));
        assertEquals(100 + 40 + 40, Phone.num(canvas, "aiBank"));

        canvas = Phone.newHand(game, 0);
        // These hands give state 2, the next hand's panel, and leave each bank where showdown set
        // it, 280 and 120.
        toBetting(canvas, new int[] {0, 5, 10, 15, 16}, new int[] {1, 6, 8, 13, 18});
        showdown(canvas, 280, 120);
        assertEquals(2, state(canvas));
        assertEquals(260 + 40 - 20, Phone.num(canvas, "bank"));
        assertEquals(100 + 40 - 20, Phone.num(canvas, "aiBank"));

        canvas = Phone.newHand(game, 0);
        toBetting(canvas, FOUR_TWOS, TOP_STRAIGHT_FLUSH);
        // A bank of 20 is emptied by the bet, and losing then gives state 12. One press and a
        // render start over at state 1 with the bank back at 280.
        showdown(canvas, 20, 120);
        assertEquals(12, state(canvas));
        Phone.press(canvas, '5');
        Phone.render(canvas);
        assertEquals(1, state(canvas));
        assertEquals(280, Phone.num(canvas, "bank"));
    }

    @Test
    public void aClearedOpponentRevealsThePictureAndTheNextLevelStarts() throws Exception {
        Game game = Phone.start();
        BidCanvas canvas = Phone.newHand(game, 0);
        toBetting(canvas, TOP_STRAIGHT_FLUSH, FOUR_TWOS);
        // The opponent's 10 chips drop to -10 after its 20-chip call and its loss. That gives
        // state 13 and a bank of 130, matching refillAiBank at level 0 in RulesTest.
        showdown(canvas, 280, 10);
        assertEquals(13, state(canvas));
        assertEquals(130, Phone.num(canvas, "aiBank"));
        // State 21 shows the picture, so the screen's pixel at 64,64 must equal the top-left pixel
        // of image 105.
        Phone.press(canvas, '5');
        assertEquals(21, state(canvas));
        int[] pixel = new int[1];
        game.loadImage(105).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        int[] shown = new int[1];
        Phone.render(canvas).getRGB(shown, 0, 1, 64, 64, 1, 1);
        assertEquals(pixel[0], shown[0]);
        // The next press moves to level 1 on the hand's panel, with the opponent's bank at 110.
        Phone.press(canvas, '5');
        assertEquals(2, state(canvas));
        assertEquals(1, Phone.num(canvas, "level"));
        assertEquals(110, Phone.num(canvas, "aiBank"));

        // Forcing level 4 makes the same win end the last level, giving state 14, as refillAiBank
        // does at level 4.
        Phone.set(canvas, "level", new Integer(4));
        toBetting(canvas, TOP_STRAIGHT_FLUSH, FOUR_TWOS);
        showdown(canvas, 280, 10);
        assertEquals(14, state(canvas));
        Phone.press(canvas, '5');
        assertEquals(22, state(canvas));
        // Seventy frames pass before the state-22 picture is sampled.
        for (int i = 0; i < 70; i++) {
            Phone.render(canvas);
        }
        game.loadImage(109).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        Image screen = Phone.render(canvas);
        // One sample is taken at the centre of each 16-pixel square of the 128-pixel screen, 64 in
        // all, and each must match the top-left pixel of image 109.
        for (int y = 8; y < 128; y += 16) {
            for (int x = 8; x < 128; x += 16) {
                screen.getRGB(shown, 0, 1, x, y, 1, 1);
                assertEquals(pixel[0], shown[0]);
            }
        }
        // After the last picture, a press and a render start over at state 1 and level 0.
        Phone.press(canvas, '5');
        Phone.render(canvas);
        assertEquals(1, state(canvas));
        assertEquals(0, Phone.num(canvas, "level"));
    }

    @Test
    public void soundsLoadOnceWhenOnAndAMissingOneIsTriedAgain() throws Exception {
        Game game = Phone.start();
        BidCanvas canvas = game.canvas;
        // With sound off, playSound records nothing.
        game.soundEnabled = false;
        canvas.playSound(300, false);
        assertEquals(0, canvas.soundIds.size());
        game.soundEnabled = true;
        // The first play of 300 stores one sound object.
        canvas.playSound(300, false);
        Object sound = canvas.soundObjects.elementAt(0);
        // Playing 300 again, with the flag true, reuses the stored object instead of adding
        // another.
        canvas.playSound(300, true);
        assertEquals(1, canvas.soundIds.size());
        assertSame(sound, canvas.soundObjects.elementAt(0));
        // Two plays of 301 leave the count at 1, so nothing is kept for it and, as the test name
        // has it, each play tries it anew.
        canvas.playSound(301, false);
        canvas.playSound(301, false);
        assertEquals(1, canvas.soundIds.size());
    }
}
