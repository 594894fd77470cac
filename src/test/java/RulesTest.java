/*
 * Checks the canvas's rule methods one at a time on a single shared game. The class starts one
 * Game and picks opponent 0. Each test forces fields by reflection, calls evaluateHand,
 * compareHands, computeBid, decideBid, refillAiBank, shuffleDeck or the key handlers directly, and
 * then reads the resulting fields. Because all tests share the canvas, those that change level or
 * frameIndex put them back at the end. The last two tests check drawing: TileSheet on a coloured
 * sheet, and which glyph cells drawNumber and drawText choose, using a planted sheet whose cell
 * colours encode their indices.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on one game's canvas after New game. */
public class RulesTest {

    /**
     * Created once and shared by every test, so test order can matter for any field a test leaves
     * changed.
     */
    static Game game;
    static BidCanvas canvas;

    @BeforeClass
    public static void startAGame() throws Exception {
        game = Phone.start();
        canvas = Phone.newHand(game, 0);
    }

    static void set(String name, int value) throws Exception {
        // Wraps the int so reflection can store it into an int field.
        Phone.set(canvas, name, new Integer(value));
    }

    static int num(String name) throws Exception {
        return Phone.num(canvas, name);
    }

    static int[] sorted(int[] values) {
        int[] copy = values.clone();
        Arrays.sort(copy);
        return copy;
    }

    @Test
    public void evaluateHandNamesEachKindWithPairsFromJacksUp() throws Exception {
        // Each row is the expected kind followed by five card codes.
        int[][] hands = {
            {0, 0, 5, 10, 19, 30},
            {0, 0, 5, 14, 32, 33},
            {1, 0, 5, 10, 36, 37},
            {2, 0, 1, 20, 21, 44},
            {3, 0, 1, 2, 20, 44},
            {4, 0, 5, 8, 12, 16},
            {5, 0, 8, 16, 24, 44},
            {6, 0, 1, 2, 4, 5},
            {7, 0, 1, 2, 3, 4},
            {8, 0, 4, 8, 12, 16},
            {9, 32, 36, 40, 44, 48},
            {10, 0, 5, 10, 19, 44},
            {11, 0, 8, 17, 24, 45},
        };
        for (int i = 0; i < hands.length; i++) {
            // Side 1 writes its result to leftKind, and copyOfRange takes the five cards after the
            // kind.
            canvas.evaluateHand(Arrays.copyOfRange(hands[i], 1, 6), 1);
            assertEquals("hand " + i, hands[i][0], num("leftKind"));
        }
    }

    @Test
    public void theOpponentKeepsItsMadeCardsHighCardsAndSuitAndDrawsTheRest() throws Exception {
        // Each hand is paired with the cards the opponent should keep, and hand 4 keeps none.
        int[][] hands = {{0, 5, 10, 36, 37}, {0, 1, 2, 20, 44}, {0, 8, 17, 24, 45}, {0, 5, 10, 19, 44}, {0, 5, 10, 19, 30}};
        int[][] kept = {{36, 37}, {0, 1, 2, 44}, {0, 8, 24}, {44}, {}};
        int[] deck = (int[]) Phone.get(canvas, "deck");
        int[] ai = (int[]) Phone.get(canvas, "aiCards");
        for (int i = 0; i < hands.length; i++) {
            // The same five fresh cards are planted at deck[10] and deckPos is reset for every
            // hand, so each hand's draws are known. For example, hand 0 keeps 36 and 37 and draws
            // 51, 50 and 49.
            int[] fresh = {51, 50, 49, 47, 46};
            System.arraycopy(fresh, 0, deck, 10, 5);
            set("deckPos", 10);
            System.arraycopy(hands[i], 0, ai, 0, 5);
            // Side 2 rewrites aiCards in place, replacing the cards not kept with cards from the
            // deck, and records how many it drew.
            canvas.evaluateHand(ai, 2);
            int draws = 5 - kept[i].length;
            assertEquals("hand " + i, draws, num("drawnCount"));
            int[] expected = new int[5];
            System.arraycopy(kept[i], 0, expected, 0, kept[i].length);
            System.arraycopy(fresh, 0, expected, kept[i].length, draws);
            // The hand comes back sorted ascending, so the expectation is sorted too.
            assertArrayEquals("hand " + i, sorted(expected), ai);
        }
    }

    static int compare(int[] left, int[] right) {
        // The left hand is evaluated as side 1 and the right as side 3 before compareHands weighs
        // them. A positive result means the left hand is ahead, as the assertions read.
        canvas.evaluateHand(left, 1);
        canvas.evaluateHand(right, 3);
        return canvas.compareHands();
    }

    @Test
    public void compareHandsPutsMadeHandsFirstThenKindsThenScores() throws Exception {
        assertTrue(compare(new int[] {0, 5, 10, 36, 37}, new int[] {0, 8, 17, 24, 45}) > 0);
        assertTrue(compare(new int[] {0, 5, 10, 19, 44}, new int[] {0, 1, 20, 21, 44}) < 0);
        assertTrue(compare(new int[] {0, 5, 8, 12, 16}, new int[] {0, 4, 44, 45, 46}) > 0);
        assertTrue(compare(new int[] {0, 5, 10, 44, 45}, new int[] {0, 5, 10, 36, 37}) > 0);
        assertTrue(compare(new int[] {0, 5, 10, 19, 44}, new int[] {1, 6, 11, 18, 48}) < 0);
    }

    @Test
    public void computeBidSumsOffsetKindDrawAndChipsIntoALevel() throws Exception {
        set("frameIndex", 1);
        set("rightKind", 6);
        set("cardsDrawn", 2);
        set("level", 1);
        set("aiBank", 130);
        // frameIndex 1, rightKind 6, two cards drawn, level 1 and 130 chips give the four terms of
        // the expected sum, 0 + 70 - 40 + 100 = 130, which maps to bid level 2. The second case's
        // sum is negative and maps to level 0, and frameIndex is put back to 0 for the tests that
        // follow.
        canvas.computeBid();
        assertEquals(0 + 70 - 40 + 100, num("bidTotal"));
        assertEquals(2, num("bidLevel"));
        set("frameIndex", 0);
        set("rightKind", 0);
        set("cardsDrawn", 0);
        set("aiBank", 50);
        canvas.computeBid();
        assertTrue(num("bidTotal") < 0);
        assertEquals(0, num("bidLevel"));
        set("frameIndex", 0);
    }

    @Test
    public void decideBidCallsRaisesOpensOrFolds() throws Exception {
        // bank, firstBid, bidLevel -> state, chips the opponent puts in, firstBid, bidLevel
        int[][] cases = {
            {20, 0, 2, 7, 20, 0, 2},
            {200, 0, 2, 6, 40, 0, 1},
            {200, 1, 1, 61, 20, 0, 0},
            {200, 1, 0, 9, 0, 1, 0},
            {200, 0, 0, 7, 20, 0, 0},
        };
        // In case 0, a bank of 20 at bid level 2 gets a 20-chip answer in state 7 with the level
        // unchanged. In case 1, a bank of 200 puts in 40 and drops the level to 1 in state 6.
        // Cases 2 and 3 start on the first bid, and case 3 at level 0 puts in nothing and keeps
        // firstBid set.
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            set("bank", c[0]);
            Phone.set(canvas, "firstBid", Boolean.valueOf(c[1] == 1));
            set("bidLevel", c[2]);
            set("aiBank", 100);
            set("aiStake", 20);
            // Every case starts the opponent at 100 chips and a stake of 20, so c[4] reads as the
            // chips moved.
            canvas.decideBid();
            assertEquals("case " + i, c[3], num("state"));
            assertEquals("case " + i, 100 - c[4], num("aiBank"));
            assertEquals("case " + i, 20 + c[4], num("aiStake"));
            assertEquals("case " + i, c[5] == 1, ((Boolean) Phone.get(canvas, "firstBid")).booleanValue());
            assertEquals("case " + i, c[6], num("bidLevel"));
        }
    }

    @Test
    public void refillAiBankGrowsPerLevelCascadesAndEndsAfterTheLast() throws Exception {
        // level, aiBank -> state, aiBank, level
        int[][] cases = {
            {0, 5, 16, 5, 0},
            {0, -10, 13, 130, 0},
            {1, -10, 13, 150, 1},
            {2, -10, 13, 170, 2},
            {3, -10, 13, 190, 3},
            {0, -150, 13, 150, 1},
            {4, -10, 14, -10, 4},
        };
        // A bank still above zero, 5, is left alone with state 16. A bank of -10 refills to 130,
        // 150, 170 and 190 at levels 0 to 3, 20 more each level. A bank of -150 at level 0 passes
        // to level 1 and ends at 150. At level 4, state 14 leaves bank and level as they were, and
        // the level is set back to 0 afterwards.
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            set("level", c[0]);
            set("aiBank", c[1]);
            canvas.refillAiBank();
            assertEquals("case " + i, c[2], num("state"));
            assertEquals("case " + i, c[3], num("aiBank"));
            assertEquals("case " + i, c[4], num("level"));
        }
        set("level", 0);
    }

    @Test
    public void shuffleDeckPermutesTheDeckAndBothRowOrders() throws Exception {
        // Twenty shuffles, each of which must leave the deck a permutation of 0 to 51 and both row
        // orders permutations of 0 to 7.
        int[] cards = new int[52];
        for (int i = 0; i < 52; i++) {
            cards[i] = i;
        }
        int[] rows = {0, 1, 2, 3, 4, 5, 6, 7};
        for (int n = 0; n < 20; n++) {
            canvas.shuffleDeck();
            assertArrayEquals(cards, sorted((int[]) Phone.get(canvas, "deck")));
            assertArrayEquals(rows, sorted((int[]) Phone.get(canvas, "rowOrder")));
            assertArrayEquals(rows, sorted((int[]) Phone.get(canvas, "columnOrder")));
        }
    }

    @Test
    public void keyPressedMapsKeysToBitsAndDirectionsBySoftKeyMode() throws Exception {
        // Forced to the game screen so the keys are handled as in play.
        game.screen = 2;
        int[] codes = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#', Phone.RIGHT_SOFT};
        // Keys '0' to '9' set bits 0 to 9, '*' sets bit 10, '#' sets bit 11 and the right soft key
        // sets bit 15; releasing a key clears its bit.
        long[] bits = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 32768};
        for (int i = 0; i < codes.length; i++) {
            canvas.keyPressed(codes[i]);
            assertEquals(bits[i], canvas.getKeyBits());
            canvas.keyReleased(codes[i]);
            assertEquals(0, canvas.getKeyBits());
        }
        int[] actions = {Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN, Canvas.FIRE};
        // In soft-key mode the game actions LEFT, RIGHT, UP, DOWN and FIRE set bits 22 to 26.
        // Without it the same codes set the bits of '4', '6', '2', '8' and '5'.
        long[] soft = {4194304, 8388608, 16777216, 33554432, 67108864};
        long[] plain = {16, 64, 4, 256, 32};
        canvas.setSoftKeyMode(true);
        for (int i = 0; i < actions.length; i++) {
            // The code comes from the canvas's own action mapping, so only the mode changes
            // between the two checks.
            int code = canvas.getKeyCode(actions[i]);
            canvas.keyPressed(code);
            assertEquals(soft[i], canvas.getKeyBits());
            canvas.keyReleased(code);
            canvas.setSoftKeyMode(false);
            canvas.keyPressed(code);
            assertEquals(plain[i], canvas.getKeyBits());
            canvas.keyReleased(code);
            canvas.setSoftKeyMode(true);
        }
        // The left soft key opens the menu and clears every held bit.
        canvas.keyPressed(Phone.LEFT_SOFT);
        assertEquals(1, game.screen);
        assertEquals(0, canvas.getKeyBits());
    }

    /** A sheet of 16x16 cells, 4 columns and 2 rows, each cell its own colour. */
    static int cellColour(int cell) {
        // Cell 6 gets 140, and all eight colours, 20 to 160, differ from white.
        return (cell + 1) * 20;
    }

    @Test
    public void drawAtShowsTheIndexedCellAndRestoresTheClip() {
        Image sheet = Image.createImage(64, 32);
        Graphics g = sheet.getGraphics();
        for (int cell = 0; cell < 8; cell++) {
            g.setColor(cellColour(cell));
            // Cells run row-major, so cell 6 sits at column 2, row 1, covering x 32 to 47 and y 16
            // to 31.
            g.fillRect(cell % 4 * 16, cell / 4 * 16, 16, 16);
        }
        TileSheet tiles = new TileSheet(sheet, 16, 16);
        tiles.setIndex(6);
        Image target = Image.createImage(40, 40);
        Graphics tg = target.getGraphics();
        // An odd clip that drawAt must leave as it found it.
        tg.setClip(1, 2, 30, 29);
        tiles.drawAt(tg, 8, 8);
        assertEquals(1, tg.getClipX());
        assertEquals(2, tg.getClipY());
        assertEquals(30, tg.getClipWidth());
        assertEquals(29, tg.getClipHeight());
        int[] pixels = new int[3];
        // The tile drawn at 8,8 covers 8 to 23. x 7 stays white, as a new mutable image starts,
        // and x 8 shows cell 6.
        target.getRGB(pixels, 0, 3, 7, 8, 3, 1);
        assertEquals(0xffffff, pixels[0] & 0xffffff);
        assertEquals(cellColour(6), pixels[1] & 0xffffff);
        // x 23 is the tile's last column, and x 24 is white again.
        target.getRGB(pixels, 0, 3, 23, 23, 3, 1);
        assertEquals(cellColour(6), pixels[0] & 0xffffff);
        assertEquals(0xffffff, pixels[1] & 0xffffff);
        // Invisible, so drawing cell 0 must leave 8,8 showing cell 6.
        tiles.visible = false;
        tiles.setIndex(0);
        tiles.drawAt(tg, 8, 8);
        target.getRGB(pixels, 0, 3, 8, 8, 1, 1);
        assertEquals(cellColour(6), pixels[0] & 0xffffff);
    }

    /** The glyph index drawn at each of these x, -1 where none is, read from a coloured sheet. */
    static int[] glyphs(String text, int value, int[] xs) throws Exception {
        // 43 cells of 12 by 12, with cell i filled in colour i+1, so a sampled colour minus one is
        // the glyph index and white means none.
        Image sheet = Image.createImage(516, 12);
        Graphics g = sheet.getGraphics();
        for (int i = 0; i < 43; i++) {
            g.setColor(i + 1);
            g.fillRect(i * 12, 0, 12, 12);
        }
        // Every glyph sheet is swapped for the coloured one during the draw and put back after, so
        // the canvas keeps its real sheet for the other tests.
        TileSheet[] digits = (TileSheet[]) Phone.get(canvas, "digitImages");
        Image shown = digits[0].image;
        for (int i = 0; i < 43; i++) {
            digits[i].image = sheet;
        }
        Image target = Image.createImage(128, 12);
        if (text != null) {
            canvas.drawText(target.getGraphics(), 0, text);
        } else {
            canvas.drawNumber(target.getGraphics(), 0, 0, value);
        }
        for (int i = 0; i < 43; i++) {
            digits[i].image = shown;
        }
        int[] found = new int[xs.length];
        int[] pixel = new int[1];
        for (int i = 0; i < xs.length; i++) {
            // Sampled 5 pixels into each glyph and 5 down, inside a 12-pixel cell.
            target.getRGB(pixel, 0, 1, xs[i] + 5, 5, 1, 1);
            int colour = pixel[0] & 0xffffff;
            found[i] = colour == 0xffffff ? -1 : colour - 1;
        }
        return found;
    }

    @Test
    public void drawNumberAndDrawTextPickTheirGlyphs() throws Exception {
        // Numbers advance 10 pixels a glyph. 5 draws 0 and 5 at x 20 and 30, then glyph 37, the
        // one drawText uses for '$', at x 42. 1005 fills four places from x 0 and 250 fills three
        // from x 10. -5 starts with glyph 42, the one for '-', at x 0 and shifts the rest 10
        // further.
        assertArrayEquals(new int[] {-1, -1, 0, 5, 37}, glyphs(null, 5, new int[] {0, 10, 20, 30, 42}));
        assertArrayEquals(new int[] {1, 0, 0, 5}, glyphs(null, 1005, new int[] {0, 10, 20, 30}));
        assertArrayEquals(new int[] {2, 5, 0}, glyphs(null, 250, new int[] {10, 20, 30}));
        assertArrayEquals(new int[] {42, -1, 0, 5, 37}, glyphs(null, -5, new int[] {0, 20, 30, 40, 52}));
        String text = "a9 $!().:-z";
        // Text advances 8 pixels a character. 'a' gives 10 and 'z' gives 35, a digit gives itself,
        // a space gives no glyph, and the punctuation uses cells 36 to 42.
        int[] expected = {10, 9, -1, 37, 38, 39, 40, 36, 41, 42, 35};
        int[] xs8 = new int[text.length()];
        for (int i = 0; i < xs8.length; i++) {
            xs8[i] = i * 8;
        }
        assertArrayEquals(expected, glyphs(text, 0, xs8));
    }
}
