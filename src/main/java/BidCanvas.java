/*
 * Runs a five-card draw game against a computer opponent on a Nokia full-screen canvas, from the
 * intro and loading screens through dealing, drawing, betting and showdown. The first start() runs
 * showIntro on its own thread, which reads the layout and images while a progress bar repaints;
 * later start() calls run gameLoop, which calls updateState and repaints once per frame. Key
 * presses become bits in keyBits, updateState turns a change in those bits into a move of the
 * integer state, and render draws the screen for that state. Chips move between bank and pot on
 * the player's side and between aiBank and aiStake on the opponent's. level rises as the
 * opponent's bank is refilled, and it selects both the bidding table and the image reveal shown
 * between levels.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BidCanvas extends FullCanvas implements Runnable {

    Vector queue;
    /**
     * Set by init through setController. The constructor stores the same object in resources, so
     * game and resources always name one Game.
     */
    public Game game;

    Vector pendingSounds = new Vector();
    Vector soundObjects = new Vector();
    Vector soundIds = new Vector();

    public void setController(Game controller) {
        this.game = controller;
    }

    public void paint(Graphics graphics) {
        render(graphics);
    }

    /**
     * Plays the sound once, without looping. playSoundWithOptions still checks the sound setting
     * itself, so callers need no check of their own.
     */
    public void playSoundIfEnabled(int soundId) {
        playSound(soundId, false);
    }

    public void playSound(int soundId, boolean loop) {
        playSoundWithOptions(soundId, loop, true);
    }

    /**
     * Each sound id is decoded once and cached. soundIds and soundObjects are parallel
     * vectors sharing one index per id. Every call first stops all cached sounds, so only one
     * plays at a time.
     */
    public void playSoundWithOptions(int soundId, boolean loop, boolean reserved) {
        // With sound off the method returns before stopSounds, so a sound that is already playing
        // keeps playing.
        if (!game.soundEnabled) {
            return;
        }
        stopSounds();
        // indexOf compares by Integer.equals, so a new wrapper with the same value finds the
        // cached entry. The same index then selects the Sound from soundObjects.
        if (soundIds.indexOf(new Integer(soundId)) > -1) {
            // In the Nokia Sound API a loop count of 0 repeats without end and 1 plays once. Any
            // exception from play is swallowed, so a cached sound that fails stays silent.
            try {
                ((Sound) soundObjects.elementAt(soundIds.indexOf(new Integer(soundId)))).play(loop ? 0 : 1);
            } catch (Exception e) {
            }
        } else {
            byte[] soundData;
            try {
                // A missing or failing resource returns before the id is registered, so the next
                // call with this id tries to load it again.
                soundData = Game.loadData(soundId);
                if (soundData == null) {
                    return;
                }
            } catch (Exception e) {
                return;
            }

            // The format value picks the Sound type. 2 builds a Sound with type 1 and 4 builds one
            // with type 5, which are the tone and WAV format constants of the Nokia Sound API.
            int soundType = game.getSoundFormat();
            soundIds.addElement(new Integer(soundId));

            if (soundType == 2) {
                Sound sound = new Sound(soundData, 1);
                try {
                    // The Sound is cached before play is tried, so it stays cached even if play
                    // throws. The exception is only printed.
                    soundObjects.addElement(sound);
                    sound.play(loop ? 0 : 1);
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("PS: ").append(e).toString());
                }
            } else if (soundType == 4) {
                Sound sound = new Sound(soundData, 5);
                try {
                    soundObjects.addElement(sound);
                    sound.play(loop ? 0 : 1);
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
    }

    /**
     * Walks soundObjects, so it reaches every Sound that was ever built, whether it loops or has
     * already finished.
     */
    public void stopSounds() {
        for (int i = 0; i < soundObjects.size(); i++) {
            ((Sound) soundObjects.elementAt(i)).stop();
        }
    }

    public void setMuted(boolean muted) {
    }
    private int frameMillis = 100;
    /**
     * Written by start() and stop() on the caller's thread and read on every pass of gameLoop on
     * its own thread. Replacing or clearing it is what ends an older loop.
     */
    public Thread animThread = null;
    /**
     * Target milliseconds per frame, set by setFrameRate. Until loadResources sets it, the value 0
     * makes gameLoop sleep only the 5 ms minimum.
     */
    int frameInterval = 0;
    /**
     * When true, the joystick directions and fire set bits 22 to 26 instead of the digit-key bits.
     * loadResources turns it off at its end, so the game screens see directions as digit keys.
     */
    public boolean softKeys = false;

    /**
     * Runs from the constructor through attach, before the constructor assigns resources, so it
     * may use only game.
     */
    public void init(Game game) {
        setController(game);
        // Data id 5 is kept in sineTable. A missing table is only reported, which leaves sineTable
        // null.
        sineTable = Game.loadData(5);
        if (sineTable == null) {
            System.out.println("Sine table (ID 5) is missing!");
        }
        // Config 5000 and 5001 give the two extra key codes that keyPressed maps to bits 16384 and
        // 32768. The values are read as unsigned 16-bit numbers, so anything above 32767 becomes
        // negative: 65530 becomes -6.
        for (int i = 0; i < 2; i++) {
            keyCodes[i] = game.getConfig(5000 + i);
            if (keyCodes[i] > 32767) {
                keyCodes[i] -= 65536;
            }
        }
    }

    /**
     * Integer division: 10 fps gives 100 ms and 15 fps gives 66 ms. fps must be positive, because
     * division by 0 throws.
     */
    public void setFrameRate(int fps) {
        frameInterval = 1000 / fps;
    }

    /**
     * Each pass gives updateState the time since the previous pass, then repaints and waits for
     * the paint to finish before it sleeps.
     */
    public void gameLoop() {
        long lastTime = System.currentTimeMillis();
        long minSleep = 5L;
        // The loop runs only while this thread is animThread. stop() or a new start() ends it on
        // the next pass.
        while (Thread.currentThread() == animThread && animThread != null) {
            // elapsed is measured from the start of one pass to the start of the next, so it
            // includes the previous pass's work and its sleep.
            long now = System.currentTimeMillis();
            long elapsed = now - lastTime;
            lastTime = now;
            updateState(elapsed);
            repaint();
            // serviceRepaints blocks until paint has run. render therefore sees the state that
            // updateState just set, and this thread does not call updateState again while render
            // is still drawing.
            serviceRepaints();
            try {
                // Sleeps for whatever is left of frameInterval, but never less than minSleep. With
                // frameInterval 100 and 30 ms of work it sleeps 70 ms; with 120 ms of work it
                // sleeps 5 ms.
                Thread.sleep(Math.max(minSleep, frameInterval - (System.currentTimeMillis() - now)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hook that keyReleased calls with the key bits left after a release. Its body does nothing,
     * so a release has no effect beyond clearing keyBits.
     */
    public void update(long elapsed) {
    }

    /**
     * updateState reads this once per frame, while keyPressed and keyReleased write the same field
     * from the event thread.
     */
    public long getKeyBits() {
        return this.keyBits;
    }

    public void setSoftKeyMode(boolean softKeys) {
        this.softKeys = softKeys;
    }

    /**
     * Maps a key to one bit and ORs it into keyBits, so bits from earlier presses stay set until
     * keyReleased clears them. Digit keys 0 to 9 set bits 1 to 512, star sets 1024, pound sets
     * 2048, and the two configured keyCodes set 16384 and 32768.
     */
    public void keyPressed(int keyCode) {
        int gameAction = 0;
        if (keyCode == KEY_NUM0) {
            this.keyBits |= 1L;
        } else if (keyCode == KEY_NUM1) {
            this.keyBits |= 2L;
        } else if (keyCode == KEY_NUM2) {
            this.keyBits |= 4L;
        } else if (keyCode == KEY_NUM3) {
            this.keyBits |= 8L;
        } else if (keyCode == KEY_NUM4) {
            this.keyBits |= 16L;
        } else if (keyCode == KEY_NUM5) {
            this.keyBits |= 32L;
        } else if (keyCode == KEY_NUM6) {
            this.keyBits |= 64L;
        } else if (keyCode == KEY_NUM7) {
            this.keyBits |= 128L;
        } else if (keyCode == KEY_NUM8) {
            this.keyBits |= 256L;
        } else if (keyCode == KEY_NUM9) {
            this.keyBits |= 512L;
        } else if (keyCode == KEY_POUND) {
            this.keyBits |= 2048L;
        } else if (keyCode == KEY_STAR) {
            this.keyBits |= 1024L;
        } else if (keyCode == this.keyCodes[0]) {
            this.keyBits |= 16384L;
        } else if (keyCode == this.keyCodes[1]) {
            this.keyBits |= 32768L;
        } else {
            // Only keys that match none of the fixed codes are asked for a game action.
            // getGameAction throws for an invalid key code; that leaves gameAction at 0, and no
            // bit is set.
            try {
                gameAction = getGameAction(keyCode);
            } catch (Exception e) {
            }
            // Outside soft-key mode, directions and fire reuse the digit-key bits: left is 4 (16),
            // right is 6 (64), up is 2 (4), down is 8 (256) and fire is 5 (32). updateState
            // therefore treats the joystick and the keypad the same way.
            if (gameAction == LEFT) {
                if (this.softKeys) {
                    this.keyBits |= 4194304L;
                } else {
                    this.keyBits |= 16L;
                }
            } else if (gameAction == RIGHT) {
                if (this.softKeys) {
                    this.keyBits |= 8388608L;
                } else {
                    this.keyBits |= 64L;
                }
            } else if (gameAction == UP) {
                if (this.softKeys) {
                    this.keyBits |= 16777216L;
                } else {
                    this.keyBits |= 4L;
                }
            } else if (gameAction == DOWN) {
                if (this.softKeys) {
                    this.keyBits |= 33554432L;
                } else {
                    this.keyBits |= 256L;
                }
            } else if (gameAction == FIRE) {
                if (this.softKeys) {
                    this.keyBits |= 67108864L;
                } else {
                    this.keyBits |= 32L;
                }
            }
        }
        // Any set bit is passed to handleKeys, which on some screens clears keyBits again before
        // this method returns.
        if (this.keyBits != 0) {
            handleKeys(this.keyBits);
        }
    }

    /**
     * Clears keyBits entirely on any release, so a second key that is still held is dropped too.
     * updateState then reads 0, and the next press counts as a new change.
     */
    public final void keyReleased(int keyCode) {
        this.keyBits = 0L;
        int gameAction = 0;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception e) {
        }
        if (gameAction == LEFT) {
            if (this.softKeys) {
                this.keyBits &= -4194305;
            } else {
                this.keyBits &= -17;
            }
        } else if (gameAction == RIGHT) {
            if (this.softKeys) {
                this.keyBits &= -8388609;
            } else {
                this.keyBits &= -65;
            }
        } else if (gameAction == UP) {
            if (this.softKeys) {
                this.keyBits &= -16777217;
            } else {
                this.keyBits &= -5;
            }
        } else if (gameAction == DOWN) {
            if (this.softKeys) {
                this.keyBits &= -33554433;
            } else {
                this.keyBits &= -257;
            }
        } else if (gameAction == FIRE) {
            if (this.softKeys) {
                this.keyBits &= -67108865;
            } else {
                this.keyBits &= -33;
            }
        }
        if (keyCode == KEY_NUM0) {
            this.keyBits &= -2;
        } else if (keyCode == KEY_NUM1) {
            this.keyBits &= -3;
        } else if (keyCode == KEY_NUM2) {
            this.keyBits &= -5;
        } else if (keyCode == KEY_NUM3) {
            this.keyBits &= -9;
        } else if (keyCode == KEY_NUM4) {
            this.keyBits &= -17;
        } else if (keyCode == KEY_NUM5) {
            this.keyBits &= -33;
        } else if (keyCode == KEY_NUM6) {
            this.keyBits &= -65;
        } else if (keyCode == KEY_NUM7) {
            this.keyBits &= -129;
        } else if (keyCode == KEY_NUM8) {
            this.keyBits &= -257;
        } else if (keyCode == KEY_NUM9) {
            this.keyBits &= -513;
        } else if (keyCode == KEY_POUND) {
            this.keyBits &= -2049;
        } else if (keyCode == KEY_STAR) {
            this.keyBits &= -1025;
        } else if (keyCode == this.keyCodes[0]) {
            this.keyBits &= -16385;
        } else if (keyCode == this.keyCodes[1]) {
            this.keyBits &= -32769;
        }
        // Passes the bits left after the release to the update hook; after the clearing above they
        // are 0.
        update(this.keyBits);
    }

    public void attach(Game game) {
        init(game);
    }

    /**
     * On screen 7 any key, and on other screens the key with bit 16384, switches to screen 1. This
     * happens only once progress is 0, which loadResources sets as its last progress step, so keys
     * pressed during loading are ignored. In both cases keyReleased then clears keyBits before
     * keyPressed returns, so the game loop never acts on that press.
     */
    public void handleKeys(long keys) {
        if (this.game.screen == 7) {
            if (this.progress == 0) {
                this.game.switchScreen(1);
            }
            keyReleased((int) keys);
        } else if ((keys & 16384) > 0) {
            if (this.progress == 0) {
                this.game.switchScreen(1);
            }
            keyReleased((int) keys);
        }
    }

    /**
     * The first call starts the intro thread. Every later call, for example from resume, drops the
     * intro thread reference and starts a new animation thread, which also makes any older
     * gameLoop exit on its next check.
     */
    public void start() {
        if (this.firstStart) {
            this.firstStart = false;
            this.introThread = new Thread(this);
            this.introThread.start();
        } else {
            this.introThread = null;
            this.animThread = new Thread(this);
            this.animThread.start();
        }
    }

    /**
     * Clearing both references ends gameLoop on its next check. showIntro does not check them and
     * runs to its end.
     */
    public void stop() {
        this.animThread = null;
        this.introThread = null;
    }

    /**
     * One run method serves both threads. The current thread is compared with introThread and
     * animThread to choose the job, so a thread whose reference has already been replaced does
     * nothing.
     */
    public void run() {
        Thread thread = Thread.currentThread();
        if (thread == this.introThread) {
            showIntro();
        } else if (thread == this.animThread) {
            // Drops the intro images before the game loop starts loading frame images.
            introImage = null;
            introStrip = null;
            System.gc();
            gameLoop();
        }
    }
    Thread introThread = null;
    /**
     * Loading progress from 0 to 100, drawn by drawProgress. It starts at 1, so handleKeys ignores
     * keys until loadResources ends at 0.
     */
    int progress = 1;
    Image introImage = null;
    public boolean firstStart = true;
    /**
     * RGB value passed to setColor for the progress bar; 0 draws it black.
     */
    public int progressColor = 0;
    /**
     * Makes the first intro image appear only on the first call to showIntro.
     */
    boolean introLoaded = false;

    /**
     * Shows image 0 for two seconds the first time, then image 2 with a 4-pixel strip cut from its
     * bottom, then loads all resources once. It runs on the intro thread, so its sleeps and the
     * progress repaints happen off the event thread.
     */
    public void showIntro() {
        try {
            if (!this.introLoaded) {
                this.introImage = this.game.loadImage(0);
                if (this.introImage != null) {
                    // repaint lets drawProgress show image 0. The two-second sleep holds the intro
                    // thread before image 2 replaces it.
                    repaint();
                    Thread.sleep(2000L);
                }
                this.introLoaded = true;
            }
        } catch (Exception e) {
        }
        // Image 2 is loaded on every call, even when introLoaded skipped image 0.
        this.introImage = this.game.loadImage(2);
        this.introStrip = Image.createImage(getWidth(), 4);
        // The image is shifted up by height - 4, so only its bottom 4 pixels land in the strip.
        this.introStrip.getGraphics().drawImage(this.introImage, 0, -getHeight() + 4, Graphics.TOP | Graphics.LEFT);
        repaint();
        // game.resourcesLoaded guards loadResources, so a later call to showIntro does not load
        // everything again.
        if (!this.game.resourcesLoaded) {
            loadResources();
            this.game.resourcesLoaded = true;
        }
        System.out.println("intro komplett");
    }

    /**
     * Forces each progress step onto the screen. serviceRepaints waits for paint, and the 10 ms
     * sleep gives other threads a turn before loading continues.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(10L);
        } catch (Exception e) {
        }
    }
    boolean keyHeld = false;

    /**
     * Draws only while game.screen is 7. On other screens that reach this path through render, it
     * only resets the clip.
     */
    public void drawProgress(Graphics graphics) {
        // The clip is reset to the full canvas because earlier draws can leave a narrower clip
        // set.
        graphics.setClip(0, 0, getWidth(), getHeight());
        if (this.game.screen == 7) {
            if (this.introImage != null) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.drawImage(this.introImage, (getWidth() - this.introImage.getWidth()) / 2, (getHeight() - this.introImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                // Clearing introImage after one draw means each intro image is drawn on one paint
                // only and can then be garbage collected.
                this.introImage = null;
            }
            // At 100 the bar is replaced by the strip cut from image 2. From 1 to 99 the bar spans
            // progress - 1 percent of the width: progress 50 on a 128-pixel screen gives 49 * 128
            // / 100 = 62 pixels. Progress 1 gives width 0, and 0 draws nothing.
            if (this.progress == 100) {
                if (this.introStrip != null) {
                    graphics.drawImage(this.introStrip, 0, getHeight() - 4, Graphics.TOP | Graphics.LEFT);
                }
            } else if (this.progress > 0) {
                graphics.setColor(this.progressColor);
                graphics.fillRect(0, getHeight() - 4, ((this.progress - 1) * getWidth()) / 100, 4);
            }
        }
    }

    public void playSoundIfOn(int soundId) {
        if (this.game.soundEnabled) {
            playSoundIfEnabled(soundId);
        }
    }
    private int labelY3;
    private int actionX1;
    private int actionX2;
    private int actionX3;
    private int actionY;
    private int spareC;
    /**
     * Chosen in loadResources from the length of text 400. When false, drawText uses the glyph
     * sheet; when true, it uses the system font.
     */
    private boolean fontMode;
    private int totalWidth;
    /**
     * Kind of the player's hand from evaluateHand mode 1; compareHands compares it against
     * rightKind.
     */
    private int leftKind;
    /**
     * startRound flips it each round. When set, the player bids first once state 4 is confirmed,
     * and state 2 draws the marker on the aiBank row.
     */
    private boolean dealerFlag;
    /**
     * True until one side has opened the betting this round. It decides between the opening
     * choices and the call-or-raise choices in state 5 and in decideBid.
     */
    private boolean firstBid;
    /**
     * The opponent's chips committed this round, taken out of aiBank. handleAction pays it to the
     * winner or returns it on a tie.
     */
    private int aiStake;
    /**
     * Size of one opponent chip; newGame sets it to 20.
     */
    private int aiChipValue;

    /**
     * attach runs init before resources is assigned, and init uses only game. Both fields end up
     * naming the same Game.
     */
    public BidCanvas(Game resources) {
        attach(resources);
        this.resources = resources;
    }

    public void resume() {
        start();
    }

    public void pause() {
        stop();
    }

    /**
     * Besides shuffling the 52 card values into deck, it resets the selection cursor, deckPos and
     * every keep and select flag. It also resets the reveal counters used by render states 21 and
     * 22.
     */
    public void shuffleDeck() {
        // State 10 holds off updateState and render until startRound chooses the next state.
        this.state = 10;
        int[] order = new int[52];
        int remaining = 52;
        int deckIndex = 0;
        this.selected = 0;
        this.deckPos = 0;
        for (int i = 0; i < 5; i++) {
            this.keepFlags[i] = true;
            this.selectFlags[i] = true;
        }
        for (int i = 0; i < 52; i++) {
            order[i] = i;
        }
        // Draws without replacement. Each pass picks one of the remaining entries of order,
        // appends it to deck and moves the last remaining entry into the gap. For example, with 52
        // left and pick 10, deck[0] = order[10], then order[10] = order[51], and 51 remain.
        for (int i = 0; i < 52; i++) {
            int pick = Game.random(remaining);
            this.deck[deckIndex] = order[pick];
            deckIndex++;
            if (pick != remaining - 1) {
                order[pick] = order[remaining - 1];
            }
            remaining--;
        }
        // Two independent permutations of 0..7: rowOrder orders the 16-pixel rows and columnOrder
        // the columns for the level-end reveals (8 * 16 = 128 pixels).
        int[] order1 = new int[10];
        int rowA = 0;
        int countA = 8;
        for (int i = 0; i < 8; i++) {
            order1[i] = i;
        }
        for (int i = 0; i < 8; i++) {
            int pick = Game.random(countA);
            this.rowOrder[rowA] = order1[pick];
            rowA++;
            if (pick != countA - 1) {
                order1[pick] = order1[countA - 1];
            }
            countA--;
        }
        int rowB = 0;
        int countB = 8;
        for (int i = 0; i < 8; i++) {
            order1[i] = i;
        }
        for (int i = 0; i < 8; i++) {
            int pick = Game.random(countB);
            this.columnOrder[rowB] = order1[pick];
            rowB++;
            if (pick != countB - 1) {
                order1[pick] = order1[countB - 1];
            }
            countB--;
        }
        // The reveal counters restart here every round: rowIdxA counts up from 0, rowIdxB counts
        // down from 7, and the two wipes start at 1 and 3 pixels.
        this.wipeHeight = 0;
        this.rowIdxA = 0;
        this.rowIdxB = 7;
        this.colIdx = 0;
        this.wipeTop = 1;
        this.wipeBottom = 3;
    }

    /**
     * Deals alternately from the top of the deck: the player gets deck[0], [2], [4], [6] and [8],
     * the opponent the odd positions, and the next draw starts at deck[10]. Both hands are then
     * sorted, because evaluateHand needs ascending card order.
     */
    public void dealRound() {
        this.state = 10;
        for (int i = 0; i < 5; i++) {
            this.playerCards[i] = this.deck[i + i];
            this.aiCards[i] = this.deck[i + i + 1];
        }
        this.deckPos = 10;
        sortCards(1);
        sortCards(2);
    }

    /**
     * Bubble sort in ascending order on one of three arrays, chosen by mode. A card value c holds
     * rank c / 4 and suit c % 4, so sorting by value sorts by rank first and then by suit.
     */
    public void sortCards(int mode) {
        this.state = 10;
        if (mode == 1) {
            for (int i = 0; i < 4; i++) {
                for (int j = 4; j > i; j--) {
                    if (this.playerCards[j] < this.playerCards[j - 1]) {
                        int tmp = this.playerCards[j];
                        this.playerCards[j] = this.playerCards[j - 1];
                        this.playerCards[j - 1] = tmp;
                    }
                }
            }
            // After sorting, the player's hand is copied to sortedHand and handCopy. State 3
            // restores a card from handCopy when the player unmarks it.
            for (int i = 0; i < 5; i++) {
                this.sortedHand[i] = this.playerCards[i];
                this.handCopy[i] = this.playerCards[i];
            }
            return;
        }
        if (mode == 2) {
            for (int i = 0; i < 4; i++) {
                for (int j = 4; j > i; j--) {
                    if (this.aiCards[j] < this.aiCards[j - 1]) {
                        int tmp = this.aiCards[j];
                        this.aiCards[j] = this.aiCards[j - 1];
                        this.aiCards[j - 1] = tmp;
                    }
                }
            }
            return;
        }
        // Mode 3 sorts the five suit numbers that evaluateHand stored in suitCounts, so equal
        // suits end up next to each other.
        if (mode == 3) {
            for (int i = 0; i < 4; i++) {
                for (int j = 4; j > i; j--) {
                    if (this.suitCounts[j] < this.suitCounts[j - 1]) {
                        int tmp = this.suitCounts[j];
                        this.suitCounts[j] = this.suitCounts[j - 1];
                        this.suitCounts[j - 1] = tmp;
                    }
                }
            }
            return;
        }
    }

    /**
     * Replaces marked cards with the next cards from deckPos and sorts the hand again. Mode 1
     * replaces player cards whose selectFlags are false and adds to cardsDrawn; mode 2 replaces
     * opponent cards whose keepFlags are false and counts them in drawnCount, which it resets
     * first. Each replaced card's flag is set back to true. With 10 cards dealt and at most 5
     * drawn per side, deckPos never passes 20.
     */
    public void fillHands(int mode) {
        this.state = 10;
        if (mode == 1) {
            for (int i = 0; i < 5; i++) {
                if (!this.selectFlags[i]) {
                    this.playerCards[i] = this.deck[this.deckPos];
                    this.deckPos++;
                    this.cardsDrawn++;
                    this.selectFlags[i] = true;
                }
            }
            sortCards(1);
            return;
        }
        if (mode == 2) {
            this.drawnCount = 0;
            for (int i = 0; i < 5; i++) {
                if (!this.keepFlags[i]) {
                    this.aiCards[i] = this.deck[this.deckPos];
                    this.deckPos++;
                    this.drawnCount++;
                    this.keepFlags[i] = true;
                }
            }
            sortCards(2);
            return;
        }
    }

    /**
     * Reads the layout from config 6000..6037 and loads all sprite sheets, advancing the progress
     * bar between steps. It ends with soft-key mode off, at the configured frame rate. The
     * setProgress calls also repaint, so this must run where painting can proceed.
     */
    public void loadResources() {
        System.gc();
        this.frameX = this.game.getConfig(6036);
        setProgress(1);
        this.frameCount = this.game.getConfig(6000);
        this.frameWidth = this.game.getConfig(6001);
        this.frameBase = this.game.getConfig(6002);
        this.textBase = this.game.getConfig(6003);
        this.imageBase = this.game.getConfig(6004);
        this.imageX = this.game.getConfig(6007);
        this.imageY = this.game.getConfig(6008);
        this.handX = this.game.getConfig(6009);
        this.handY = this.game.getConfig(6010);
        this.iconX = this.game.getConfig(6011);
        this.iconY = this.game.getConfig(6012);
        // frameRate is passed to setFrameRate at the end of this method, so config 6013 must be
        // positive.
        this.frameRate = this.game.getConfig(6013);
        this.leftArrowX = this.game.getConfig(6014);
        this.rightArrowX = this.game.getConfig(6015);
        this.arrowY = this.game.getConfig(6016);
        this.panelX = this.game.getConfig(6017);
        this.panelY = this.game.getConfig(6018);
        this.labelX = this.game.getConfig(6019);
        this.labelY1 = this.game.getConfig(6020);
        this.labelY2 = this.game.getConfig(6021);
        this.labelY3 = this.game.getConfig(6022);
        this.altTextX = this.game.getConfig(6023);
        this.bidTextX = this.game.getConfig(6024);
        this.textX = this.game.getConfig(6025);
        this.textGap = this.game.getConfig(6026);
        this.spareA = this.game.getConfig(6027);
        this.spareB = this.game.getConfig(6028);
        this.actionX1 = this.game.getConfig(6029);
        this.actionX2 = this.game.getConfig(6030);
        this.actionX3 = this.game.getConfig(6031);
        this.actionY = this.game.getConfig(6032);
        this.sideX = this.game.getConfig(6033);
        this.sideY = this.game.getConfig(6034);
        setProgress(10);
        // lowRank is 8 times config 6035. evaluateHand counts a single pair only when its rank is
        // above lowRank: with 8, only ranks 9 to 12 count.
        this.lowRank = 8 * this.game.getConfig(6035);
        this.spareC = this.game.getConfig(6037);
        this.totalWidth = this.frameCount * this.frameWidth;
        setProgress(15);
        // labels[0] to labels[25] hold texts 401 to 426. render and drawHands read them by fixed
        // index.
        this.labels = new String[26];
        for (int i = 1; i < 27; i++) {
            this.labels[i - 1] = this.game.getText(400 + i);
        }
        // A text 400 of length 2 selects the glyph font in drawText; any other length selects the
        // system font.
        if (this.game.getText(400).length() == 2) {
            this.fontMode = false;
        } else {
            this.fontMode = true;
        }
        setProgress(25);
        this.cardBack = this.resources.loadImage(29);
        this.suitSheet = this.resources.loadImage(16);
        this.lowRankSheet = this.resources.loadImage(31);
        this.highRankSheet = this.resources.loadImage(30);
        setProgress(35);
        // In each tile array, the first TileSheet is built on the sheet image with the tile size,
        // and the others are built from that first one. Each is set to its own index, so
        // cardBackTiles can use index 1 for a marked card, suitTiles is indexed by suit 0 to 3,
        // and the rank arrays by rank 0 to 12.
        this.cardBackTiles = new TileSheet[2];
        this.cardBackTiles[0] = new TileSheet(this.cardBack, 22, 30);
        this.cardBackTiles[1] = new TileSheet(this.cardBackTiles[0]);
        this.cardBackTiles[0].setIndex(0);
        this.cardBackTiles[1].setIndex(1);
        this.suitTiles = new TileSheet[4];
        this.suitTiles[0] = new TileSheet(this.suitSheet, 22, 30);
        this.suitTiles[1] = new TileSheet(this.suitTiles[0]);
        this.suitTiles[2] = new TileSheet(this.suitTiles[0]);
        this.suitTiles[3] = new TileSheet(this.suitTiles[0]);
        for (int i = 0; i < 4; i++) {
            this.suitTiles[i].setIndex(i);
        }
        this.lowRankTiles = new TileSheet[13];
        this.lowRankTiles[0] = new TileSheet(this.lowRankSheet, 14, 14);
        for (int i = 1; i < 13; i++) {
            this.lowRankTiles[i] = new TileSheet(this.lowRankTiles[0]);
        }
        for (int i = 0; i < 13; i++) {
            this.lowRankTiles[i].setIndex(i);
        }
        this.highRankTiles = new TileSheet[13];
        this.highRankTiles[0] = new TileSheet(this.highRankSheet, 14, 14);
        for (int i = 1; i < 13; i++) {
            this.highRankTiles[i] = new TileSheet(this.highRankTiles[0]);
        }
        for (int i = 0; i < 13; i++) {
            this.highRankTiles[i].setIndex(i);
        }
        setProgress(50);
        this.digitSheet = this.resources.loadImage(6);
        // digitImages holds 43 glyphs. drawText maps the digits to 0 to 9 and the letters to 10 to
        // 35, and uses 36 to 42 for certain other characters. drawNumber uses 42 before a negative
        // number and 37 after every number.
        this.digitImages[0] = new TileSheet(this.digitSheet, 12, 12);
        for (int i = 1; i < 43; i++) {
            this.digitImages[i] = new TileSheet(this.digitImages[0]);
        }
        for (int i = 0; i < 43; i++) {
            this.digitImages[i].setIndex(i);
        }
        setProgress(60);
        this.bidSheet = this.resources.loadImage(4);
        this.suitIcons[0] = new TileSheet(this.bidSheet, 12, 17);
        this.suitIcons[1] = new TileSheet(this.suitIcons[0]);
        this.suitIcons[2] = new TileSheet(this.suitIcons[0]);
        this.suitIcons[0].setIndex(0);
        this.suitIcons[1].setIndex(1);
        this.suitIcons[2].setIndex(2);
        this.arrowSheet = this.resources.loadImage(9);
        this.arrowIcons[0] = new TileSheet(this.arrowSheet, 18, 26);
        this.arrowIcons[1] = new TileSheet(this.arrowIcons[0]);
        this.arrowIcons[0].setIndex(0);
        this.arrowIcons[1].setIndex(1);
        setProgress(70);
        this.deckIcon = this.resources.loadImage(27);
        this.selectorImage = this.resources.loadImage(3);
        this.bidMarker = this.resources.loadImage(8);
        setProgress(80);
        this.buttonSheet = this.resources.loadImage(28);
        this.buttonImages[0] = new TileSheet(this.buttonSheet, 7, 11);
        this.buttonImages[1] = new TileSheet(this.buttonImages[0]);
        this.buttonImages[0].setIndex(0);
        this.buttonImages[1].setIndex(1);
        this.bidIconSheet = this.resources.loadImage(7);
        // bidIcons get their frame indices on every paint of render state 5, not here.
        this.bidIcons[0] = new TileSheet(this.bidIconSheet, 36, 36);
        this.bidIcons[1] = new TileSheet(this.bidIcons[0]);
        this.bidIcons[2] = new TileSheet(this.bidIcons[0]);
        setProgress(90);
        System.gc();
        // Progress 100 shows the intro strip. Progress 0 then removes the bar and lets handleKeys
        // accept a key.
        setProgress(100);
        setProgress(0);
        setFrameRate(this.frameRate);
        setSoftKeyMode(false);
    }

    /**
     * A new game starts with 300 in the bank, 140 in the opponent's bank, and a chip value of 20
     * on each side. needsLoad makes startRound load the frame images and texts again.
     */
    public void newGame() {
        this.frameIndex = 0;
        this.bank = 300;
        this.aiBank = 140;
        this.chipValue = 20;
        this.aiChipValue = 20;
        // startRound flips this flag before the first deal, so the first round's dealerFlag is the
        // opposite of this random draw.
        this.dealerFlag = Game.random(2) == 0;
        this.needsLoad = true;
        this.level = 0;
        startRound();
    }

    /**
     * Resets the per-round counters, takes both opening stakes, shuffles and deals. With needsLoad
     * set it also loads frameCount images and texts and goes to state 0, which render turns into
     * the selection state 1; otherwise it goes straight to state 2.
     */
    public void startRound() {
        this.state = 10;
        this.animDone = false;
        this.cardsDrawn = 0;
        this.drawnCount = 0;
        this.bidLevel = 0;
        this.dealerFlag = !this.dealerFlag;
        this.firstBid = true;
        this.pot = this.chipValue;
        this.aiStake = this.aiChipValue;
        // Both sides post their opening stake up front: one chip from the bank into pot, and
        // aiChipValue from aiBank into aiStake.
        this.bank -= this.pot;
        this.aiBank -= this.aiStake;
        shuffleDeck();
        dealRound();
        // The bet menu cursor starts on the middle slot.
        this.cursorPos = 1;
        if (!this.needsLoad) {
            this.state = 2;
            return;
        }
        // frameImages and frameTexts are kept only through state 1; pressing fire there drops them
        // and keeps only currentImage.
        this.frameTexts = new String[this.frameCount];
        this.frameImages = new Image[this.frameCount];
        for (int i = 0; i < this.frameCount; i++) {
            this.frameImages[i] = this.resources.loadImage(this.frameBase + i);
            this.frameTexts[i] = this.game.getText(this.textBase + i);
        }
        this.currentImage = this.frameImages[this.frameIndex];
        // needsLoad is always true at this point, so this sets it to false.
        this.needsLoad = !this.needsLoad;
        this.state = 0;
    }

    public void updateState(long elapsed) {
        // Edge detection: bits equal to those of the previous frame count as 0, so holding a key
        // acts once. Because keyReleased zeroes keyBits, releasing and pressing again counts as a
        // new press, unless both the release and the new press happen between the same two frames.
        long keys = getKeyBits();
        if (keys == this.lastKeys) {
            keys = 0;
        } else {
            this.lastKeys = keys;
        }
        // States 0 and 10 take no input. The bits tested below are 16 (left), 64 (right), 32
        // (fire) and 32768 (the second configured key).
        if (this.state != 0 && this.state != 10) {
            // State 1 moves frameIndex with left and right, within 0 to frameCount - 1. Fire
            // stores the choice in bidAdjust and drops the frame arrays.
            if (this.state == 1) {
                if ((keys & 16) > 0) {
                    if (this.frameIndex > 0) {
                        this.frameIndex--;
                        this.currentImage = this.frameImages[this.frameIndex];
                    }
                    return;
                }
                if ((keys & 64) > 0) {
                    if (this.frameIndex < this.frameCount - 1) {
                        this.frameIndex++;
                        this.currentImage = this.frameImages[this.frameIndex];
                    }
                    return;
                }
                if ((keys & 32) > 0) {
                    this.bidAdjust = this.frameIndex;
                    this.frameImages = null;
                    this.frameTexts = null;
                    System.gc();
                    this.state = 2;
                    return;
                }
            }
            // State 2 shows the banks; fire opens card selection in state 3.
            if (this.state == 2 && (keys & 32) > 0) {
                this.state = 3;
                return;
            }
            // State 5 is the player's bet menu, with cursorPos from 0 to 2. Left is refused when
            // its target shows index 8 in slot 0 or index 9 in slot 1. render state 5 sets those
            // indices for choices the bank cannot cover, so render must have drawn this state
            // before this branch runs.
            if (this.state == 5) {
                if ((keys & 16) > 0 && this.cursorPos > 0) {
                    if ((this.bidIcons[0].getIndex() != 8 || this.cursorPos != 1) && (this.bidIcons[1].getIndex() != 9 || this.cursorPos != 2)) {
                        this.cursorPos--;
                    }
                    this.state = 5;
                    return;
                }
                if ((keys & 64) > 0 && this.cursorPos < 2) {
                    this.cursorPos++;
                    this.state = 5;
                    return;
                }
                // Fire on slot 2 goes to the confirmation in state 53; confirming there settles
                // the round as the player's fold.
                if ((keys & 32) > 0 && this.cursorPos == 2) {
                    this.state = 53;
                    return;
                }
                // While nobody has opened, slot 0 does nothing and slot 1 opens with one chip,
                // moving to state 52 for the opponent's answer. If the bank cannot cover a chip,
                // the key is ignored.
                if ((keys & 32) > 0 && this.firstBid && this.cursorPos == 0) {
                    return;
                }
                if ((keys & 32) > 0 && this.firstBid && this.cursorPos == 1) {
                    if (this.bank >= this.chipValue) {
                        this.bank -= this.chipValue;
                        this.pot += this.chipValue;
                        this.firstBid = false;
                        this.state = 52;
                        return;
                    }
                    return;
                }
                // After an opening, slot 0 calls with one chip and goes to showdown state 8. Slot
                // 1 raises with two chips to state 51, or falls back to a call when the bank
                // covers only one. For example, with chipValue 20 and bank 30, slot 1 pays 20 and
                // calls.
                if ((keys & 32) > 0 && !this.firstBid && this.cursorPos == 0) {
                    if (this.bank >= this.chipValue) {
                        this.bank -= this.chipValue;
                        this.pot += this.chipValue;
                        this.state = 8;
                        return;
                    }
                    return;
                }
                if ((keys & 32) > 0 && !this.firstBid && this.cursorPos == 1) {
                    if (this.bank >= this.chipValue * 2) {
                        this.bank -= this.chipValue * 2;
                        this.pot += this.chipValue * 2;
                        this.state = 51;
                        return;
                    }
                    if (this.bank >= this.chipValue) {
                        this.bank -= this.chipValue;
                        this.pot += this.chipValue;
                        this.state = 8;
                        return;
                    }
                    return;
                }
                return;
            }
            // States 6 and 61 show the opponent's raise or opening. Fire returns to the menu, and
            // moves the cursor to slot 2 when the bank cannot pay one chip.
            if ((this.state == 6 || this.state == 61) && (keys & 32) > 0) {
                if (this.bank < this.chipValue) {
                    this.cursorPos = 2;
                }
                this.state = 5;
                return;
            }
            // Any state other than 51 and 52, or any key other than fire, is handled inside this
            // block. State 51 or 52 with fire skips the block and lets the opponent answer through
            // decideBid.
            if (this.state != 51 && this.state != 52 || (keys & 32) <= 0) {
                // State 53 settles the player's fold; state 7 settles a showdown after the
                // opponent has called.
                if (this.state == 53 && (keys & 32) > 0) {
                    handleAction(1);
                    return;
                }
                if (this.state == 7 && (keys & 32) > 0) {
                    handleAction(4);
                    return;
                }
                // State 3 is draw selection. Left and right move selected within 0 to 4, and fire
                // marks or unmarks the card; a marked card shows as 52, a card back.
                if (this.state == 3) {
                    if ((keys & 16) > 0) {
                        if (this.selected > 0) {
                            this.selected--;
                        }
                        this.state = 3;
                        return;
                    }
                    if ((keys & 64) > 0) {
                        if (this.selected < 4) {
                            this.selected++;
                        }
                        this.state = 3;
                        return;
                    }
                    if ((keys & 32) > 0) {
                        this.selectFlags[this.selected] = !this.selectFlags[this.selected];
                        if (this.selectFlags[this.selected]) {
                            this.playerCards[this.selected] = this.handCopy[this.selected];
                        } else {
                            this.playerCards[this.selected] = 52;
                        }
                        this.state = 3;
                        return;
                    }
                    // The second configured key ends selection. Marked cards are replaced only
                    // when some exist. Then the player's hand is valued (mode 1), the opponent
                    // chooses and draws its cards (mode 2), and its new hand is valued (mode 3).
                    // Those calls set state 10 along the way, so state 4 is set last.
                    if ((keys & 32768) > 0) {
                        if (this.selectFlags[0] && this.selectFlags[1] && this.selectFlags[2] && this.selectFlags[3] && this.selectFlags[4]) {
                            evaluateHand(this.playerCards, 1);
                            evaluateHand(this.aiCards, 2);
                            evaluateHand(this.aiCards, 3);
                            System.gc();
                            this.state = 4;
                            return;
                        }
                        fillHands(1);
                        evaluateHand(this.playerCards, 1);
                        evaluateHand(this.aiCards, 2);
                        evaluateHand(this.aiCards, 3);
                        System.gc();
                        this.state = 4;
                        return;
                    }
                    this.state = 3;
                    return;
                }
                // State 4 shows how many cards the opponent drew. computeBid always runs first.
                // With dealerFlag set the player bids first in state 5; otherwise the opponent
                // bids first through decideBid.
                if (this.state == 4 && (keys & 32) > 0) {
                    if (this.dealerFlag) {
                        computeBid();
                        if (this.bank < this.chipValue) {
                            this.cursorPos = 2;
                        }
                        this.state = 5;
                        return;
                    }
                    computeBid();
                    decideBid();
                    return;
                }
                // State 8 is the showdown after the player called. State 9 means the opponent
                // declined to open, and it is settled as the opponent's fold.
                if (this.state == 8 && (keys & 32) > 0) {
                    handleAction(3);
                    return;
                }
                if (this.state == 9 && (keys & 32) > 0) {
                    handleAction(2);
                    return;
                }
                // States 11 and 16 deal a new round, 12 and 22 start a new game, and 13 and 14
                // lead to the reveal states 21 and 22.
                if (this.state == 11 && (keys & 32) > 0) {
                    startRound();
                    return;
                }
                if (this.state == 12 && (keys & 32) > 0) {
                    this.currentImage = null;
                    System.gc();
                    this.needsLoad = true;
                    newGame();
                    return;
                }
                if (this.state == 13 && (keys & 32) > 0) {
                    this.state = 21;
                    return;
                }
                if (this.state == 14 && (keys & 32) > 0) {
                    this.state = 22;
                    return;
                }
                // Leaving the reveal reloads the chosen frame image, raises level and deals. Since
                // needsLoad is false, startRound goes straight to state 2 with that image.
                if (this.state == 21 && (keys & 32) > 0) {
                    this.currentImage = null;
                    System.gc();
                    this.currentImage = this.resources.loadImage(this.frameBase + this.frameIndex);
                    this.level++;
                    startRound();
                    return;
                }
                if (this.state == 22 && (keys & 32) > 0) {
                    this.currentImage = null;
                    System.gc();
                    this.needsLoad = true;
                    newGame();
                    return;
                }
                if (this.state == 16 && (keys & 32) > 0) {
                    startRound();
                    return;
                }
                return;
            }
            decideBid();
            return;
        }
    }

    /**
     * Each branch writes its own state back as its last step, because drawText, drawNumber and
     * several branches set 10 while drawing. A branch that ended without that write would leave
     * the screen stuck in state 10. Screens other than 2 are sent to drawProgress.
     */
    public void render(Graphics graphics) {
        if (this.game.screen != 2) {
            drawProgress(graphics);
            return;
        }
        // State 0 only clears the screen and moves to 1; the selection screen appears on the next
        // paint.
        if (this.state == 0) {
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 120, 130);
            this.state = 1;
            return;
        }
        if (this.state == 10) {
            return;
        }
        // blinkOffset alternates between 0 and 2 on each paint, shifting both arrows by 2 pixels.
        // The left arrow is hidden on the first frame, and the right arrow on the last.
        if (this.state == 1) {
            this.state = 10;
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            graphics.setColor(96, 126, 210);
            graphics.fillRect(this.imageX - 2, this.imageY - 2, 94, 80);
            graphics.drawImage(this.currentImage, this.imageX, this.imageY, 0);
            if (this.frameIndex != 0) {
                this.buttonImages[1].drawAt(graphics, this.leftArrowX + this.blinkOffset, this.arrowY);
            }
            if (this.frameIndex != this.frameCount - 1) {
                this.buttonImages[0].drawAt(graphics, this.rightArrowX + this.blinkOffset, this.arrowY);
            }
            if (this.blinkOffset == 2) {
                this.blinkOffset = 0;
            } else {
                this.blinkOffset = 2;
            }
            drawText(graphics, 100, this.frameTexts[this.frameIndex]);
            this.state = 1;
            return;
        }
        // The marker is drawn beside the aiBank row when dealerFlag is set, and beside the bank
        // row otherwise.
        if (this.state == 2) {
            this.state = 10;
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            graphics.setColor(96, 126, 210);
            graphics.fillRect(this.imageX - 2, this.imageY - 2, 94, 80);
            graphics.drawImage(this.currentImage, this.imageX, this.imageY, 0);
            graphics.setColor(100, 150, 211);
            graphics.fillRoundRect(this.panelX, this.panelY, 126, 46, 8, 8);
            this.suitIcons[0].drawAt(graphics, this.panelX + 3, this.panelY + 2);
            this.suitIcons[1].drawAt(graphics, this.panelX + 3, this.panelY + 16);
            this.suitIcons[2].drawAt(graphics, this.panelX + 3, this.panelY + 30);
            drawNumber(graphics, this.labelX, this.labelY1, this.aiBank);
            drawNumber(graphics, this.labelX, this.labelY2, this.bank);
            drawNumber(graphics, this.labelX, this.labelY3, this.chipValue);
            graphics.setClip(0, 0, getWidth(), getHeight());
            if (this.dealerFlag) {
                graphics.drawImage(this.bidMarker, this.panelX + 20, this.labelY1, 0);
            } else {
                graphics.drawImage(this.bidMarker, this.panelX + 20, this.labelY2, 0);
            }
            this.state = 2;
            return;
        }
        if (this.state == 3) {
            this.state = 10;
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            graphics.setColor(96, 126, 210);
            graphics.fillRect(this.imageX - 2, this.imageY - 2, 94, 80);
            graphics.drawImage(this.currentImage, this.imageX, this.imageY, 0);
            drawText(graphics, this.textX, this.labels[0]);
            // Each card is drawn as a back tile, then a suit tile chosen by card % 4, then a rank
            // glyph chosen by card / 4. Suits 2 and 3 take their glyph from highRankTiles, and
            // suits 0 and 1 from lowRankTiles. The value 52 draws back tile 1 alone, and cards are
            // 25 pixels apart.
            for (int i = 0; i < 5; i++) {
                if (this.playerCards[i] == 52) {
                    this.cardBackTiles[1].drawAt(graphics, this.handX + (25 * i), this.handY);
                } else {
                    this.cardBackTiles[0].drawAt(graphics, this.handX + (25 * i), this.handY);
                    this.suitTiles[this.playerCards[i] % 4].drawAt(graphics, this.handX + (25 * i), this.handY);
                    if (this.playerCards[i] % 4 > 1) {
                        this.highRankTiles[this.playerCards[i] / 4].drawAt(graphics, this.handX + (25 * i) + 5, this.handY + 13);
                    } else {
                        this.lowRankTiles[this.playerCards[i] / 4].drawAt(graphics, this.handX + (25 * i) + 5, this.handY + 13);
                    }
                }
            }
            graphics.setClip(0, 0, getWidth(), getHeight());
            // The selector frame sits 2 pixels outside the selected card, 25 * selected pixels to
            // the right of handX.
            graphics.drawImage(this.selectorImage, (this.handX - 2) + (this.selected * 25), this.handY - 2, 0);
            graphics.drawImage(this.deckIcon, this.iconX - 2, this.iconY - 1, 0);
            this.state = 3;
            return;
        }
        if (this.state == 4) {
            this.state = 10;
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            graphics.setColor(96, 126, 210);
            graphics.fillRect(this.imageX - 2, this.imageY - 2, 94, 80);
            graphics.drawImage(this.currentImage, this.imageX, this.imageY, 0);
            // drawnCount is the number of cards the opponent has just drawn.
            drawText(graphics, this.textX, new StringBuffer().append(this.labels[1]).append(" ").append(this.drawnCount).toString());
            for (int i = 0; i < 5; i++) {
                if (this.playerCards[i] == 52) {
                    this.cardBackTiles[1].drawAt(graphics, this.handX + (25 * i), this.handY);
                } else {
                    this.cardBackTiles[0].drawAt(graphics, this.handX + (25 * i), this.handY);
                    this.suitTiles[this.playerCards[i] % 4].drawAt(graphics, this.handX + (25 * i), this.handY);
                    if (this.playerCards[i] % 4 > 1) {
                        this.highRankTiles[this.playerCards[i] / 4].drawAt(graphics, this.handX + (25 * i) + 5, this.handY + 13);
                    } else {
                        this.lowRankTiles[this.playerCards[i] / 4].drawAt(graphics, this.handX + (25 * i) + 5, this.handY + 13);
                    }
                }
            }
            this.state = 4;
            return;
        }
        // The three slot icons are set here on every paint from firstBid, cursorPos and the bank.
        // Index 8 in slot 0 and index 9 in slot 1 mark choices the bank cannot cover, and
        // updateState reads them back.
        if (this.state == 5) {
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            if (this.firstBid && this.cursorPos == 0) {
                this.bidIcons[0].setIndex(8);
                if (this.bank >= this.chipValue) {
                    this.bidIcons[1].setIndex(1);
                } else {
                    this.bidIcons[1].setIndex(9);
                }
                this.bidIcons[2].setIndex(3);
            }
            if (this.firstBid && this.cursorPos == 1) {
                this.bidIcons[0].setIndex(8);
                if (this.bank >= this.chipValue) {
                    this.bidIcons[1].setIndex(5);
                } else {
                    this.bidIcons[1].setIndex(9);
                }
                this.bidIcons[2].setIndex(3);
            }
            if (this.firstBid && this.cursorPos == 2) {
                this.bidIcons[0].setIndex(8);
                if (this.bank >= this.chipValue) {
                    this.bidIcons[1].setIndex(1);
                } else {
                    this.bidIcons[1].setIndex(9);
                }
                this.bidIcons[2].setIndex(7);
            }
            // After an opening, the icons depend on whether the bank covers two chips, only one,
            // or none; in the last case slots 0 and 1 show their unavailable indices.
            if (!this.firstBid && this.cursorPos == 0) {
                if (this.bank >= this.chipValue * 2) {
                    this.bidIcons[0].setIndex(4);
                    this.bidIcons[1].setIndex(2);
                    this.bidIcons[2].setIndex(3);
                } else if (this.bank >= this.chipValue) {
                    this.bidIcons[0].setIndex(4);
                    this.bidIcons[1].setIndex(1);
                    this.bidIcons[2].setIndex(3);
                } else {
                    this.bidIcons[0].setIndex(8);
                    this.bidIcons[1].setIndex(9);
                    this.bidIcons[2].setIndex(3);
                }
            }
            if (!this.firstBid && this.cursorPos == 1) {
                if (this.bank >= this.chipValue * 2) {
                    this.bidIcons[0].setIndex(0);
                    this.bidIcons[1].setIndex(6);
                    this.bidIcons[2].setIndex(3);
                } else if (this.bank >= this.chipValue) {
                    this.bidIcons[0].setIndex(0);
                    this.bidIcons[1].setIndex(4);
                    this.bidIcons[2].setIndex(3);
                } else {
                    this.bidIcons[0].setIndex(8);
                    this.bidIcons[1].setIndex(9);
                    this.bidIcons[2].setIndex(3);
                }
            }
            if (!this.firstBid && this.cursorPos == 2) {
                if (this.bank >= this.chipValue * 2) {
                    this.bidIcons[0].setIndex(0);
                    this.bidIcons[1].setIndex(2);
                    this.bidIcons[2].setIndex(7);
                } else if (this.bank >= this.chipValue) {
                    this.bidIcons[0].setIndex(0);
                    this.bidIcons[1].setIndex(1);
                    this.bidIcons[2].setIndex(7);
                } else {
                    this.bidIcons[0].setIndex(8);
                    this.bidIcons[1].setIndex(9);
                    this.bidIcons[2].setIndex(7);
                }
            }
            this.bidIcons[0].drawAt(graphics, this.actionX1, this.actionY - 1);
            this.bidIcons[1].drawAt(graphics, this.actionX2, this.actionY - 1);
            this.bidIcons[2].drawAt(graphics, this.actionX3, this.actionY - 1);
            for (int i = 0; i < 5; i++) {
                if (this.playerCards[i] == 52) {
                    this.cardBackTiles[1].drawAt(graphics, this.handX + (25 * i), 98);
                } else {
                    this.cardBackTiles[0].drawAt(graphics, this.handX + (25 * i), 98);
                    this.suitTiles[this.playerCards[i] % 4].drawAt(graphics, this.handX + (25 * i), 98);
                    if (this.playerCards[i] % 4 > 1) {
                        this.highRankTiles[this.playerCards[i] / 4].drawAt(graphics, this.handX + (25 * i) + 5, 98 + 13);
                    } else {
                        this.lowRankTiles[this.playerCards[i] / 4].drawAt(graphics, this.handX + (25 * i) + 5, 98 + 13);
                    }
                }
            }
            // Two panels: the upper one shows the player's bank and pot, the lower one aiBank and
            // aiStake.
            graphics.setColor(100, 150, 211);
            graphics.fillRoundRect(this.sideX, this.sideY, 126, 32, 8, 8);
            graphics.fillRoundRect(this.sideX, this.sideY + 33, 126, 32, 8, 8);
            this.arrowIcons[1].drawAt(graphics, this.sideX + 2, this.sideY + 2);
            this.arrowIcons[0].drawAt(graphics, this.sideX + 2, this.sideY + 35);
            drawNumber(graphics, this.sideX + 40, this.sideY + 4, this.bank);
            drawNumber(graphics, this.sideX + 40, this.sideY + 20, this.pot);
            drawNumber(graphics, this.sideX + 40, this.sideY + 38, this.aiBank);
            drawNumber(graphics, this.sideX + 40, this.sideY + 50, this.aiStake);
            this.state = 5;
            return;
        }
        // States 51, 52 and 53 show only text while they wait for fire.
        if (this.state == 51) {
            this.state = 10;
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            drawText(graphics, this.bidTextX, this.labels[2]);
            drawText(graphics, this.bidTextX + this.textGap, this.labels[4]);
            this.state = 51;
            return;
        }
        if (this.state == 52) {
            this.state = 10;
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            drawText(graphics, this.bidTextX, this.labels[25]);
            this.state = 52;
            return;
        }
        if (this.state == 53) {
            this.state = 10;
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            drawText(graphics, this.bidTextX, this.labels[7]);
            drawText(graphics, this.bidTextX + this.textGap, this.labels[8]);
            this.state = 53;
            return;
        }
        if (this.state == 6) {
            this.state = 10;
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            graphics.drawImage(this.currentImage, this.imageX, this.imageY, 0);
            drawText(graphics, this.textX, this.labels[3]);
            drawText(graphics, this.textX + this.textGap, this.labels[24]);
            this.state = 6;
            return;
        }
        if (this.state == 61) {
            this.state = 10;
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            graphics.drawImage(this.currentImage, this.imageX, this.imageY, 0);
            drawText(graphics, this.textX, this.labels[19]);
            this.state = 61;
            return;
        }
        if (this.state == 7) {
            this.state = 10;
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            graphics.drawImage(this.currentImage, this.imageX, this.imageY, 0);
            drawText(graphics, this.textX, this.labels[3]);
            drawText(graphics, this.textX + this.textGap, this.labels[5]);
            drawText(graphics, this.textX + this.textGap + this.textGap, this.labels[6]);
            this.state = 7;
            return;
        }
        if (this.state == 8) {
            this.state = 10;
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            drawHands(graphics);
            this.state = 8;
            return;
        }
        if (this.state == 9) {
            this.state = 10;
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            graphics.drawImage(this.currentImage, this.imageX, this.imageY, 0);
            drawText(graphics, this.textX, this.labels[9]);
            drawText(graphics, this.textX + this.textGap, this.labels[10]);
            this.state = 9;
            return;
        }
        // States 11 to 16 do not set 10 first, but still write their own state back after
        // drawText.
        if (this.state == 11) {
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            drawText(graphics, this.altTextX, this.labels[12]);
            drawText(graphics, this.altTextX + this.textGap, this.labels[15]);
            drawHands(graphics);
            this.state = 11;
            return;
        }
        // State 12 draws image 26, which handleAction loaded when the player's bank ran short, at
        // the top-left corner.
        if (this.state == 12) {
            graphics.drawImage(this.currentImage, 0, 0, 0);
            this.state = 12;
            return;
        }
        if (this.state == 13) {
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            drawText(graphics, this.altTextX, this.labels[13]);
            drawText(graphics, this.altTextX + this.textGap, this.labels[15]);
            drawHands(graphics);
            this.state = 13;
            return;
        }
        if (this.state == 14) {
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            drawText(graphics, this.altTextX, this.labels[13]);
            drawText(graphics, this.altTextX + this.textGap, this.labels[16]);
            this.state = 14;
            return;
        }
        if (this.state == 16) {
            graphics.setColor(32, 74, 212);
            graphics.fillRect(0, 0, 128, 128);
            drawText(graphics, this.altTextX, this.labels[13]);
            drawText(graphics, this.altTextX + this.textGap, this.labels[15]);
            drawText(graphics, this.altTextX + this.textGap + this.textGap, this.labels[20]);
            drawHands(graphics);
            this.state = 16;
            return;
        }
        // States 21/22 play a reveal of image frameIndex * 16 + imageBase + 5 + level. The
        // first frame draws the previous image whole and preloads the next; later frames uncover
        // the next image by rows (level 1), a downward wipe (2), from top and bottom toward the
        // middle (3) or by 16x16 tiles (4).
        if (this.state == 21 || this.state == 22) {
            // Level 0 shows a single image whole. On later paints no branch matches level 0, so
            // nothing new is drawn.
            if (this.level == 0 && !this.animDone) {
                this.currentImage = null;
                System.gc();
                this.currentImage = this.resources.loadImage((this.frameIndex * 16) + this.imageBase + 5 + this.level);
                graphics.drawImage(this.currentImage, 0, 0, 0);
                this.animDone = true;
                return;
            }
            // Level 1 uncovers one 16-pixel row per paint, in rowOrder order. Once the index
            // reaches 7 it stays there, and row rowOrder[7] is drawn again on each paint.
            if (this.level == 1) {
                if (!this.animDone) {
                    this.currentImage = null;
                    System.gc();
                    this.currentImage = this.resources.loadImage((this.frameIndex * 16) + this.imageBase + 5 + this.level - 1);
                    graphics.drawImage(this.currentImage, 0, 0, 0);
                    this.animDone = true;
                    this.currentImage = null;
                    System.gc();
                    this.currentImage = this.resources.loadImage((this.frameIndex * 16) + this.imageBase + 5 + this.level);
                } else {
                    graphics.setClip(0, this.rowOrder[this.rowIdxA] * 16, getWidth(), 16);
                    graphics.drawImage(this.currentImage, 0, 0, 0);
                    if (this.rowIdxA < 7) {
                        this.rowIdxA++;
                    }
                }
                return;
            }
            if (this.level == 2) {
                if (!this.animDone) {
                    this.currentImage = null;
                    System.gc();
                    this.currentImage = this.resources.loadImage((this.frameIndex * 16) + this.imageBase + 5 + this.level - 1);
                    graphics.drawImage(this.currentImage, 0, 0, 0);
                    this.currentImage = null;
                    System.gc();
                    this.currentImage = this.resources.loadImage((this.frameIndex * 16) + this.imageBase + 5 + this.level);
                    this.animDone = true;
                } else {
                    // Level 2 grows wipeHeight by 2 per paint, so covering all 128 pixels takes 64
                    // paints.
                    graphics.setClip(0, 0, getWidth(), this.wipeHeight);
                    graphics.drawImage(this.currentImage, 0, 0, 0);
                    if (this.wipeHeight < 128) {
                        this.wipeHeight += 2;
                    }
                }
                return;
            }
            if (this.level == 3) {
                if (!this.animDone) {
                    this.currentImage = null;
                    System.gc();
                    this.currentImage = this.resources.loadImage((this.frameIndex * 16) + this.imageBase + 5 + this.level - 1);
                    graphics.drawImage(this.currentImage, 0, 0, 0);
                    this.currentImage = null;
                    System.gc();
                    this.currentImage = this.resources.loadImage((this.frameIndex * 16) + this.imageBase + 5 + this.level);
                    this.animDone = true;
                } else {
                    // Level 3 grows a top band from 1 pixel and a bottom band from 3 pixels, each
                    // by 1 per paint up to 70. Once both reach 70 they overlap by 12 pixels in the
                    // middle.
                    graphics.setClip(0, 0, getWidth(), this.wipeTop);
                    graphics.drawImage(this.currentImage, 0, 0, 0);
                    if (this.wipeTop < 70) {
                        this.wipeTop++;
                    }
                    graphics.setClip(0, 128 - this.wipeBottom, getWidth(), this.wipeBottom);
                    graphics.drawImage(this.currentImage, 0, 0, 0);
                    if (this.wipeBottom < 70) {
                        this.wipeBottom++;
                    }
                }
                return;
            }
            if (this.level == 4) {
                // Level 4 uncovers 16x16 tiles. colIdx walks the eight columns of one row, then
                // rowIdxB moves to the next row, from 7 down. After 64 tile paints rowIdxB is -1
                // and the branch stops drawing.
                if (this.rowIdxB < 0) {
                    return;
                }
                if (!this.animDone) {
                    this.currentImage = null;
                    System.gc();
                    this.currentImage = this.resources.loadImage((this.frameIndex * 16) + this.imageBase + 5 + this.level - 1);
                    graphics.drawImage(this.currentImage, 0, 0, 0);
                    this.currentImage = null;
                    System.gc();
                    this.currentImage = this.resources.loadImage((this.frameIndex * 16) + this.imageBase + 5 + this.level);
                    this.animDone = true;
                } else {
                    graphics.setClip(this.columnOrder[this.colIdx] * 16, this.rowOrder[this.rowIdxB] * 16, 16, 16);
                    graphics.drawImage(this.currentImage, 0, 0, 0);
                    this.colIdx++;
                    if (this.colIdx == 8) {
                        this.colIdx = 0;
                        this.rowIdxB--;
                    }
                }
                return;
            }
        }
    }
    /**
     * The shuffled 52 card values. Hands are dealt and drawn from it in order, and deckPos points
     * at the next card.
     */
    private final int[] deck = new int[52];
    /**
     * The player's hand, sorted ascending after every deal and draw. While a card is marked for
     * replacement in state 3, it holds 52.
     */
    private int[] playerCards = new int[5];
    private int[] sortedHand = new int[5];
    /**
     * False marks a player card for replacement. shuffleDeck and fillHands set every flag back to
     * true.
     */
    private boolean[] selectFlags = new boolean[5];
    private int[] rowOrder = new int[8];
    private int[] columnOrder = new int[8];
    /**
     * newGame sets it to 0. It is raised by state 21 and by the cascade in refillAiBank, and read
     * by computeBid and by the reveal in render.
     */
    private int level;
    public byte[] sineTable;
    /**
     * Single-bit masks: the constant for bit n has value 2 to the n, matching the values
     * keyPressed ORs into keyBits.
     */
    public static final int KEY_BIT_1 = 1;
    public static final int KEY_BIT_2 = 2;
    public static final int KEY_BIT_4 = 4;
    public static final int KEY_BIT_8 = 8;
    public static final int KEY_BIT_16 = 16;
    public static final int KEY_BIT_32 = 32;
    public static final int KEY_BIT_64 = 64;
    public static final int KEY_BIT_128 = 128;
    public static final int KEY_BIT_256 = 256;
    public static final int KEY_BIT_512 = 512;
    public static final int KEY_BIT_1024 = 1024;
    public static final int KEY_BIT_2048 = 2048;
    public static final int KEY_BIT_4096 = 4096;
    public static final int KEY_BIT_8192 = 8192;
    public static final int KEY_BIT_16384 = 16384;
    public static final int KEY_BIT_32768 = 32768;
    public static final int KEY_BIT_65536 = 65536;
    public static final int KEY_BIT_131072 = 131072;
    public static final int KEY_BIT_262144 = 262144;
    public static final int KEY_BIT_524288 = 524288;
    public static final int KEY_BIT_1048576 = 1048576;
    public static final int KEY_BIT_2097152 = 2097152;
    public static final int KEY_BIT_4194304 = 4194304;
    public static final int KEY_BIT_8388608 = 8388608;
    public static final int KEY_BIT_16777216 = 16777216;
    public static final int KEY_BIT_33554432 = 33554432;
    public static final int KEY_BIT_67108864 = 67108864;
    public static final int KEY_BIT_TWO = 2;
    public int[] keyCodes = new int[2];
    /**
     * Key bits seen on the previous frame, for the change test in updateState.
     */
    private long lastKeys = 0;
    // Screen state; 10 blocks drawing while a screen is being prepared.
    private int state = 0;
    /**
     * The player's chips in this round, taken from bank; startRound posts one chip.
     */
    private int pot;
    /**
     * Scratch space for evaluateHand: it holds the five suits and is sorted by sortCards(3).
     */
    private int[] suitCounts = new int[5];
    /**
     * Score and kind of the opponent's hand, from evaluateHand mode 2 or 3.
     */
    private int rightValue;
    private int rightKind;
    /**
     * The card under the selector in state 3, from 0 to 4.
     */
    private int selected;
    /**
     * Bits of the keys pressed since the last release; keyPressed holds the key-to-bit map.
     */
    protected long keyBits;
    private int drawnCount;
    /**
     * Index of the next deck card to deal; dealRound leaves it at 10.
     */
    private int deckPos;
    /**
     * Slot of the bet menu, from 0 to 2.
     */
    private int cursorPos;
    /**
     * Cards the player replaced this round; computeBid reads it.
     */
    private int cardsDrawn;
    /**
     * Column step of the level 4 reveal, from 0 to 7.
     */
    private int colIdx;
    Game resources;
    /**
     * A 4-pixel-high image made from the bottom rows of image 2, drawn when progress is 100.
     */
    Image introStrip;
    private int frameCount;
    private int frameWidth;
    private int frameBase;
    private int textBase;
    private int imageBase;
    private int imageX;
    private int imageY;
    private int handX;
    private int handY;
    private int iconX;
    private int iconY;
    private int frameRate;
    private int leftArrowX;
    private int rightArrowX;
    private int arrowY;
    private int panelX;
    private int panelY;
    private int labelX;
    private int labelY1;
    private int labelY2;
    private int altTextX;
    private int bidTextX;
    private int textX;
    private int textGap;
    private int spareA;
    private int spareB;
    private int sideX;
    private int sideY;
    private int lowRank;
    private int frameX;
    /**
     * Frame chosen in state 1. It selects currentImage, the reveal images and bidAdjust.
     */
    private int frameIndex;
    private boolean needsLoad;
    private String[] frameTexts = null;
    private String[] labels = null;
    private int[] handCopy = new int[5];
    /**
     * False until the first paint of a reveal has drawn the old image and loaded the new one.
     */
    private boolean animDone;
    private int wipeHeight;
    private int rowIdxA;
    private int rowIdxB;
    private int wipeTop;
    private int wipeBottom;
    /**
     * Score of the player's hand. It is compared only when both hands share a kind from 1 to 9, or
     * when both hands are unmade.
     */
    private int leftValue;
    /**
     * The player's chips outside the pot. newGame sets 300 before the first stake is taken.
     */
    private int bank;
    /**
     * The opponent's chips outside aiStake. It can fall below 0, which refillAiBank handles.
     */
    private int aiBank;
    /**
     * One bet unit for the player; newGame sets it to 20.
     */
    private int chipValue;
    private int blinkOffset;
    private int[] aiCards = new int[5];
    /**
     * Cards the opponent keeps, copied from the flags of evaluateHand mode 2.
     */
    private boolean[] keepFlags = new boolean[5];
    private int bidTotal;
    private int bidAdjust;
    private int bidTypeScore;
    private int bidDrawScore;
    private int bidBankScore;
    /**
     * The number of raises the opponent still intends to make this round. computeBid sets it, and
     * each raise in decideBid lowers it by 1.
     */
    private int bidLevel;
    private Image[] frameImages = null;
    private Image currentImage = null;
    private Image cardBack = null;
    private Image suitSheet = null;
    private Image lowRankSheet = null;
    private Image highRankSheet = null;
    private Image selectorImage = null;
    private Image bidMarker = null;
    private Image bidSheet = null;
    private Image arrowSheet = null;
    private Image bidIconSheet = null;
    private Image deckIcon = null;
    private Image buttonSheet = null;
    private Image digitSheet = null;
    private TileSheet[] cardBackTiles = null;
    private TileSheet[] suitTiles = null;
    private TileSheet[] lowRankTiles = null;
    private TileSheet[] highRankTiles = null;
    private TileSheet[] bidIcons = new TileSheet[3];
    private TileSheet[] suitIcons = new TileSheet[3];
    private TileSheet[] arrowIcons = new TileSheet[2];
    private TileSheet[] digitImages = new TileSheet[43];
    private TileSheet[] buttonImages = new TileSheet[2];

    // Hand kinds: 1 pair, 2 two pairs, 3 three of a kind, 4 straight, 5 flush,
    // 6 full house, 7 four of a kind, 8 straight flush, 9 top straight flush;
    // 10 high card, 11 three or more cards of one suit.
    public void evaluateHand(int[] hand, int mode) {
        // flags marks the cards to keep. Only mode 2 uses them, to decide which cards the opponent
        // draws.
        boolean[] flags = new boolean[5];
        int score = 0;
        int typeScore = 0;
        if (mode == 2) {
            for (int i = 0; i < 5; i++) {
                flags[i] = false;
            }
        }
        // The hand must be sorted ascending, as dealRound and fillHands leave it. Then equal ranks
        // sit next to each other, and a straight has ranks r0 to r4 in a row.
        int c0 = hand[0];
        int c1 = hand[1];
        int c2 = hand[2];
        int c3 = hand[3];
        int c4 = hand[4];
        int r0 = c0 / 4;
        int r1 = c1 / 4;
        int r2 = c2 / 4;
        int r3 = c3 / 4;
        int r4 = c4 / 4;
        if (r1 == r0 + 1 && r2 == r1 + 1 && r3 == r2 + 1 && r4 == r3 + 1) {
            for (int i = 0; i < 5; i++) {
                flags[i] = true;
            }
            // Scores multiply the sum of the card values by a factor for each kind, so within one
            // kind, higher cards score more. For example, the straight 0, 4, 8, 12, 17 scores
            // (0+4+8+12+17) * 4 = 164.
            score = (c0 + c1 + c2 + c3 + c4) * 4;
            typeScore = 4;
        }
        int s0 = c0 % 4;
        if (c1 % 4 == s0 && c2 % 4 == s0 && c3 % 4 == s0 && c4 % 4 == s0) {
            for (int i = 0; i < 5; i++) {
                flags[i] = true;
            }
            score = (c0 + c1 + c2 + c3 + c4) * 5;
            typeScore = 5;
        }
        // Each card is exactly 4 above the previous one, which means the same suit and the next
        // rank. A run that starts at 32 to 35 (rank 8) ends at rank 12, the top run.
        if (c1 == c0 + 4 && c2 == c1 + 4 && c3 == c2 + 4 && c4 == c3 + 4) {
            if (c0 == 32 || c0 == 33 || c0 == 34 || c0 == 35) {
                for (int i = 0; i < 5; i++) {
                    flags[i] = true;
                }
                score = (c0 + c1 + c2 + c3 + c4) * 100;
                typeScore = 9;
            } else {
                for (int i = 0; i < 5; i++) {
                    flags[i] = true;
                }
                score = (c0 + c1 + c2 + c3 + c4) * 50;
                typeScore = 8;
            }
        }
        // The pair checks go by which neighbours share a rank. Straights and flushes have no equal
        // ranks, so these branches never overwrite them.
        if (r1 == r0) {
            if (r2 == r1) {
                if (r3 == r2) {
                    for (int i = 0; i < 5; i++) {
                        flags[i] = true;
                    }
                    score = (c0 + c1 + c2 + c3) * 20;
                    typeScore = 7;
                } else if (r4 == r3) {
                    for (int i = 0; i < 5; i++) {
                        flags[i] = true;
                    }
                    score = (c0 + c1 + c2 + c3 + c4) * 7;
                    typeScore = 6;
                } else {
                    score = (c0 + c1 + c2) * 3;
                    typeScore = 3;
                    for (int i = 0; i < 5; i++) {
                        flags[i] = true;
                    }
                    flags[3] = false;
                    flags[4] = false;
                    // With three of a kind, the highest other card is also kept when its rank is
                    // above 8.
                    if (r4 > 8) {
                        flags[4] = true;
                    }
                }
            } else if (r3 == r2) {
                if (r4 == r3) {
                    for (int i = 0; i < 5; i++) {
                        flags[i] = true;
                    }
                    score = (c0 + c1 + c2 + c3 + c4) * 7;
                    typeScore = 6;
                } else {
                    score = (c0 + c1 + c2 + c3) * 2;
                    typeScore = 2;
                    for (int i = 0; i < 5; i++) {
                        flags[i] = true;
                    }
                    flags[4] = false;
                }
            } else if (r4 == r3) {
                score = (c0 + c1 + c3 + c4) * 2;
                typeScore = 2;
                for (int i = 0; i < 5; i++) {
                    flags[i] = true;
                }
                flags[2] = false;
            } else if (r0 > this.lowRank) {
                // A pair scores the sum of its two card values, plus 1 when the higher card has
                // suit 3. For example, cards 36 and 38 score 74, and 36 and 39 score 76.
                score = c0 + c1;
                if (c1 % 4 == 3) {
                    score++;
                }
                typeScore = 1;
                for (int i = 0; i < 5; i++) {
                    flags[i] = true;
                }
                flags[2] = false;
                flags[3] = false;
                flags[4] = false;
                if (c4 / 4 > 8) {
                    flags[4] = true;
                }
            }
        } else if (r2 == r1) {
            if (r3 == r2) {
                if (r4 == r3) {
                    for (int i = 0; i < 5; i++) {
                        flags[i] = true;
                    }
                    score = (c1 + c2 + c3 + c4) * 20;
                    typeScore = 7;
                } else {
                    score = (c1 + c2 + c3) * 3;
                    typeScore = 3;
                    for (int i = 0; i < 5; i++) {
                        flags[i] = true;
                    }
                    flags[0] = false;
                    flags[4] = false;
                    if (r4 > 8) {
                        flags[4] = true;
                    }
                }
            } else if (r4 == r3) {
                score = (c1 + c2 + c3 + c4) * 2;
                typeScore = 2;
                for (int i = 0; i < 5; i++) {
                    flags[i] = true;
                }
                flags[0] = false;
            } else if (r1 > this.lowRank) {
                score = c1 + c2;
                if (c2 % 4 == 3) {
                    score++;
                }
                typeScore = 1;
                for (int i = 0; i < 5; i++) {
                    flags[i] = true;
                }
                flags[0] = false;
                flags[3] = false;
                flags[4] = false;
                if (c4 / 4 > 8) {
                    flags[4] = true;
                }
            }
        } else if (r3 == r2) {
            if (r4 == r3) {
                score = (c2 + c3 + c4) * 3;
                typeScore = 3;
                for (int i = 0; i < 5; i++) {
                    flags[i] = true;
                }
                flags[0] = false;
                flags[1] = false;
                if (c1 / 4 > 8) {
                    flags[1] = true;
                }
            } else if (r2 > this.lowRank) {
                score = c2 + c3;
                if (c3 % 4 == 3) {
                    score++;
                }
                typeScore = 1;
                for (int i = 0; i < 5; i++) {
                    flags[i] = true;
                }
                flags[0] = false;
                flags[1] = false;
                flags[4] = false;
                if (r4 > 8) {
                    flags[4] = true;
                }
            }
        } else if (r4 == r3 && r3 > this.lowRank) {
            score = c3 + c4;
            if (c4 % 4 == 3) {
                score++;
            }
            typeScore = 1;
            for (int i = 0; i < 5; i++) {
                flags[i] = true;
            }
            flags[0] = false;
            flags[1] = false;
            flags[2] = false;
            if (r2 > 8) {
                flags[2] = true;
            }
        }
        // With no made hand, the top two cards are kept when the fourth card has rank 9 or higher;
        // otherwise only the top card is kept, and only if it has rank 9 or higher.
        if (typeScore == 0) {
            if (c3 / 4 >= 9) {
                flags[0] = false;
                flags[1] = false;
                flags[2] = false;
                flags[3] = true;
                flags[4] = true;
                typeScore = 10;
            } else if (c4 / 4 >= 9) {
                flags[0] = false;
                flags[1] = false;
                flags[2] = false;
                flags[3] = false;
                flags[4] = true;
                typeScore = 10;
            }
        }
        // Checks for three cards of one suit. After the five suits are sorted, equal values at
        // positions i and i + 2 mean three alike. For example, suits 0, 2, 2, 2, 3 match at i = 1,
        // giving kind 11 and keeping the three suit-2 cards in place of any high-card flags.
        if (typeScore == 0 || typeScore == 10) {
            int suit = 4;
            for (int i = 0; i < 5; i++) {
                this.suitCounts[i] = hand[i] % 4;
            }
            sortCards(3);
            for (int i = 0; i < 3; i++) {
                if (this.suitCounts[i] == this.suitCounts[i + 2]) {
                    suit = this.suitCounts[i];
                    break;
                }
            }
            if (suit != 4) {
                typeScore = 11;
                for (int i = 0; i < 5; i++) {
                    if (hand[i] % 4 == suit) {
                        flags[i] = true;
                    } else {
                        flags[i] = false;
                    }
                }
            }
        }
        // Nothing is worth keeping: every flag is false, so the opponent draws five new cards.
        if (typeScore == 0) {
            for (int i = 0; i < 5; i++) {
                flags[i] = false;
            }
        }
        // Unmade hands score by their top card value, hand[4].
        if (typeScore == 0 || typeScore == 10 || typeScore == 11) {
            score = hand[4];
        }
        // Mode 1 stores the player's result. Mode 2 stores the opponent's result, copies flags
        // into keepFlags and draws replacements at once. Mode 3 values the opponent's hand again
        // after that draw, overwriting the mode 2 result.
        if (mode == 1) {
            this.leftValue = score;
            this.leftKind = typeScore;
        }
        if (mode == 2) {
            this.rightValue = score;
            this.rightKind = typeScore;
            System.arraycopy(flags, 0, this.keepFlags, 0, 5);
            fillHands(2);
        }
        if (mode == 3) {
            this.rightValue = score;
            this.rightKind = typeScore;
        }
    }

    /**
     * A positive result means the player wins, a negative one the opponent, and 0 a tie. Made
     * hands (kinds 1 to 9) compare by kind, then by score; any made hand beats an unmade one (kind
     * 0, 10 or 11); two unmade hands compare by top card. For example, left kind 3 against right
     * kind 2 gives 1, and two equal kinds with scores 73 and 74 give -1.
     */
    public int compareHands() {
        int result = 0;
        if (this.leftKind >= 1 && this.leftKind <= 9 && this.rightKind >= 1 && this.rightKind <= 9) {
            if (this.leftKind != this.rightKind) {
                result = this.leftKind - this.rightKind;
            } else {
                result = this.leftValue - this.rightValue;
            }
        }
        if (this.leftKind >= 1 && this.leftKind <= 9 && (this.rightKind == 0 || this.rightKind == 10 || this.rightKind == 11)) {
            result = 1;
        }
        if (this.rightKind >= 1 && this.rightKind <= 9 && (this.leftKind == 0 || this.leftKind == 10 || this.leftKind == 11)) {
            result = -1;
        }
        if ((this.leftKind == 0 || this.leftKind == 10 || this.leftKind == 11) && (this.rightKind == 0 || this.rightKind == 10 || this.rightKind == 11)) {
            result = this.leftValue - this.rightValue;
        }
        return result;
    }

    /**
     * Sums four parts into bidTotal and turns it into a number of raises: negative gives 0,
     * otherwise total / 100 + 1. For example, adjust 0, type 30, draw -40 and bank 100 give 90,
     * which is bidLevel 1; a total of 250 gives bidLevel 3.
     */
    public void computeBid() {
        // The opponent chosen in state 1 (frameIndex) gives bidAdjust its bid offset. Indices
        // above 5 keep their raw value, which state 1 stored in bidAdjust, as the offset.
        switch (this.frameIndex) {
            case 0:
                this.bidAdjust = -50;
                break;
            case 1:
                this.bidAdjust = 0;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                this.bidAdjust = -50;
                break;
            default:
                break;
        }
        // Kinds 1 to 5 score kind * 10 plus 0, 20 or 40. For example, three of a kind with a
        // random value of 2 scores 70.
        switch (this.rightKind) {
            case 0:
                this.bidTypeScore = 30 + (20 * Game.random(2));
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                int rnd = Game.random(3);
                this.bidTypeScore = (this.rightKind * 10) + (20 * rnd);
                break;
            case 6:
                this.bidTypeScore = 70;
                break;
            case 7:
                this.bidTypeScore = 200;
                break;
            case 8:
                this.bidTypeScore = 500;
                break;
            case 9:
                this.bidTypeScore = 2000;
                break;
            default:
                break;
        }
        // cardsDrawn is the player's draw count. Keeping all five cards scores -100 or -80;
        // drawing four or five scores +100.
        switch (this.cardsDrawn) {
            case 0:
                this.bidDrawScore = -100 + (20 * Game.random(2));
                break;
            case 1:
                this.bidDrawScore = -60 + (20 * Game.random(2));
                break;
            case 2:
                this.bidDrawScore = -40;
                break;
            case 3:
                this.bidDrawScore = -20;
                break;
            case 4:
            case 5:
                this.bidDrawScore = 100;
                break;
            default:
                break;
        }
        // The bank part depends on level and aiBank. The ranges are written so that at most
        // one of these branches assigns. Levels above 5 leave the previous value.
        if (this.level == 0 && this.aiBank > 200) {
            this.bidBankScore = 180;
        }
        if (this.level == 0 && this.aiBank <= 200 && this.aiBank > 100) {
            this.bidBankScore = 140;
        }
        if (this.level == 0 && this.aiBank <= 100 && this.aiBank >= 60) {
            this.bidBankScore = 100;
        }
        if (this.level == 0 && this.aiBank < 60) {
            this.bidBankScore = 80;
        }
        if (this.level > 0 && this.level < 5 && this.aiBank > 120) {
            this.bidBankScore = 100;
        }
        if (this.level > 0 && this.level < 5 && this.aiBank <= 120 && this.aiBank >= 60) {
            this.bidBankScore = 60;
        }
        if (this.level > 0 && this.level < 5 && this.aiBank < 60) {
            this.bidBankScore = 40;
        }
        if (this.level == 5 && this.aiBank >= 60) {
            this.bidBankScore = 0;
        }
        if (this.level == 5 && this.aiBank < 60) {
            this.bidBankScore = -40;
        }
        // For example, frameIndex 1 (0), rightKind 3 with random value 1 (50), cardsDrawn 4 (100),
        // and level 0 with aiBank 120 (140) total 290, which gives bidLevel 290 / 100 + 1 = 3.
        this.bidTotal = this.bidAdjust + this.bidTypeScore + this.bidDrawScore + this.bidBankScore;
        if (this.bidTotal < 0) {
            this.bidLevel = 0;
        } else {
            this.bidLevel = (this.bidTotal / 100) + 1;
        }
    }

    /**
     * Sets the next screen state from bidLevel, firstBid and the bank. Each raise or call moves
     * aiChipValue (or twice aiChipValue on a re-raise) from aiBank into aiStake, the AI's stake for
     * this round.
     */
    public void decideBid() {
        this.state = 10;
        System.out.println("BID OR NOT !!!");
        // When the bank holds exactly one chip, the opponent only calls, whatever bidLevel says,
        // and goes to showdown state 7.
        if (this.bank == this.chipValue) {
            this.aiBank -= this.aiChipValue;
            this.aiStake += this.aiChipValue;
            this.state = 7;
            return;
        }
        // After an opening, a remaining raise costs the opponent two chips and shows state 6; the
        // player then answers again in state 5.
        if (!this.firstBid && this.bidLevel > 0) {
            this.bidLevel--;
            this.aiBank -= this.aiChipValue * 2;
            this.aiStake += this.aiChipValue * 2;
            this.state = 6;
            return;
        }
        // With no opening yet, the opponent opens with one chip and shows state 61.
        if (this.firstBid && this.bidLevel > 0) {
            this.firstBid = false;
            this.bidLevel--;
            this.aiBank -= this.aiChipValue;
            this.aiStake += this.aiChipValue;
            this.state = 61;
            return;
        }
        // With no opening and no raise planned, the state becomes 9; the player's fire then
        // settles it as the opponent's fold.
        if (this.firstBid && this.bidLevel == 0) {
            this.state = 9;
        }
        // After an opening with no raise left, the opponent calls and shows state 7.
        if (!this.firstBid && this.bidLevel == 0) {
            this.aiBank -= this.aiChipValue;
            this.aiStake += this.aiChipValue;
            this.state = 7;
            return;
        }
    }

    /**
     * Actions: 1 = the player folds (aiBank recovers stake and pot); 2 = the AI folds (the bank
     * gains pot and stake); 3 and 4 = showdown settled by compareHands. A loss with too little
     * bank left loads image 26 and goes to the game-over state 12. A draw (cmp == 0) hands each
     * side its own stake back and deals the next hand.
     */
    public void handleAction(int action) {
        this.state = 10;
        switch (action) {
            case 1:
                // When the player folds with at least 20 in the bank, the opponent takes both
                // stakes and state 11 deals again. With less, image 26 is loaded and the game ends
                // in state 12.
                if (this.bank >= 20) {
                    this.aiBank = this.aiBank + this.aiStake + this.pot;
                    this.state = 11;
                    break;
                } else {
                    this.currentImage = null;
                    System.gc();
                    this.currentImage = this.resources.loadImage(26);
                    this.state = 12;
                    break;
                }
            case 2:
                this.bank = this.bank + this.pot + this.aiStake;
                refillAiBank();
                break;
            case 3:
            case 4:
                int cmp = compareHands();
                // A lost showdown with less than one chip left in the bank ends the game through
                // image 26 and state 12.
                if (cmp < 0 && this.bank >= this.chipValue) {
                    this.aiBank = this.aiBank + this.aiStake + this.pot;
                    this.state = 11;
                    break;
                } else if (cmp < 0 && this.bank < this.chipValue) {
                    this.currentImage = null;
                    System.gc();
                    this.currentImage = this.resources.loadImage(26);
                    this.state = 12;
                    break;
                } else if (cmp > 0) {
                    this.bank = this.bank + this.pot + this.aiStake;
                    refillAiBank();
                    break;
                }
                // On a tie each side takes back its own stake; startRound then posts new stakes
                // and deals.
                this.bank += this.pot;
                this.aiBank += this.aiStake;
                startRound();
                break;
            default:
                break;
        }
    }

    /**
     * When aiBank runs out, the next level begins with a larger refill: 140, 160, 180 and then
     * 200, advancing the level each time the refill is still not enough. Running out at level 4
     * ends in state 14.
     */
    public void refillAiBank() {
        // When aiBank is still above 0, the state becomes 16 and the next round is played at the
        // same level.
        if (this.aiBank > 0) {
            this.state = 16;
            return;
        }
        // aiBank can be far below zero here, so one refill may not lift it above 0. The checks
        // then cascade into the next level in the same call.
        if (this.aiBank <= 0 && this.level == 0) {
            // For example, aiBank -150 at level 0: adding 140 leaves -10, so level becomes 1;
            // adding 160 then gives 150, and the state becomes 13 with level 1, which state 21
            // later raises to 2.
            this.aiBank += 140;
            if (this.aiBank > 0) {
                this.state = 13;
                return;
            }
            this.level++;
        }
        if (this.aiBank <= 0 && this.level == 1) {
            this.aiBank += 160;
            if (this.aiBank > 0) {
                this.state = 13;
                return;
            }
            this.level++;
        }
        if (this.aiBank <= 0 && this.level == 2) {
            this.aiBank += 180;
            if (this.aiBank > 0) {
                this.state = 13;
                return;
            }
            this.level++;
        }
        if (this.aiBank <= 0 && this.level == 3) {
            this.aiBank += 200;
            if (this.aiBank > 0) {
                this.state = 13;
                return;
            }
            this.level++;
        }
        if (this.aiBank <= 0 && this.level == 4) {
            this.state = 14;
            return;
        }
    }

    /**
     * Draws value as glyphs 10 pixels apart: an optional minus sign (glyph 42), the thousands
     * digit only when it is nonzero, the hundreds digit once the number reaches 100, the tens and
     * ones digits always, then glyph 37 at x + 42. Like drawText, it sets state to 10, which
     * render writes back afterwards.
     */
    public void drawNumber(Graphics graphics, int x, int y, int value) {
        this.state = 10;
        int original = value;
        if (value < 0) {
            value = Math.abs(value);
            this.digitImages[42].drawAt(graphics, x, y);
            x += 10;
        }
        // Values below 10000 use only digit glyphs. From 10000 up, the thousands index exceeds 9
        // and selects letter glyphs.
        int thousands = value / 1000;
        if (thousands != 0) {
            this.digitImages[thousands].drawAt(graphics, x, y);
        }
        if (thousands != 0) {
            value -= thousands * 1000;
        }
        // For example, 1005 draws 1, 0, 0, 5; 305 draws 3, 0, 5 starting at x + 10; and 5 draws 0,
        // 5 starting at x + 20.
        int hundreds = value / 100;
        if (original / 1000 != 0 || hundreds != 0) {
            this.digitImages[hundreds].drawAt(graphics, x + 10, y);
        }
        if (hundreds != 0) {
            value -= hundreds * 100;
        }
        int tens = value / 10;
        this.digitImages[tens].drawAt(graphics, x + 20, y);
        if (tens != 0) {
            value -= tens * 10;
        }
        int ones = value;
        this.digitImages[ones].drawAt(graphics, x + 30, y);
        this.digitImages[37].drawAt(graphics, x + 42, y);
    }

    /**
     * Draws text from the left edge on row y. In glyph mode each upper-cased character takes 8
     * pixels from digitImages; otherwise the system font draws the whole string at x 5.
     */
    public void drawText(Graphics graphics, int y, String text) {
        this.state = 10;
        int x = 0;
        int charWidth = 8;
        int length = text.length();
        if (!this.fontMode) {
            char[] chars = text.toUpperCase().toCharArray();
            for (int i = 0; i < length; i++) {
                // Glyph index: digits come first, so 'A' maps to 10.
                int code = chars[i] - 55;
                // Codes -7 to 2 are the digits '0' to '9' (48 to 57 minus 55), shifted by 7 to
                // glyphs 0 to 9: '8' gives code 1 and glyph 8. Without these cases, '7' to '9'
                // would fall through to default and draw glyphs 0 to 2. A space (-23) draws
                // nothing but still takes its 8 pixels, and the other listed codes select glyphs
                // 36 to 42.
                switch (code) {
                    case -19:
                        this.digitImages[37].drawAt(graphics, x + (i * charWidth), y);
                        break;
                    case -22:
                        this.digitImages[38].drawAt(graphics, x + (i * charWidth), y);
                        break;
                    case -15:
                        this.digitImages[39].drawAt(graphics, x + (i * charWidth), y);
                        break;
                    case -9:
                        this.digitImages[36].drawAt(graphics, x + (i * charWidth), y);
                        break;
                    case -14:
                        this.digitImages[40].drawAt(graphics, x + (i * charWidth), y);
                        break;
                    case 3:
                        this.digitImages[41].drawAt(graphics, x + (i * charWidth), y);
                        break;
                    case -10:
                        this.digitImages[42].drawAt(graphics, x + (i * charWidth), y);
                        break;
                    case -23:
                        break;
                    case -7:
                    case -6:
                    case -5:
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                    case 0:
                    case 1:
                    case 2:
                        this.digitImages[code + 7].drawAt(graphics, x + (i * charWidth), y);
                        break;
                    default:
                        this.digitImages[code].drawAt(graphics, x + (i * charWidth), y);
                        break;
                }
            }
            return;
        }
        graphics.drawString(text, 5, y, 0);
    }

    /**
     * Shows both hands face up: the opponent's under labels[17] at y 51 and the player's under
     * labels[18] at y 99. A card value of 52 still draws a card back. States 8, 11, 13 and 16 use
     * it.
     */
    public void drawHands(Graphics graphics) {
        drawText(graphics, 37, this.labels[17]);
        for (int i = 0; i < 5; i++) {
            if (this.aiCards[i] == 52) {
                this.cardBackTiles[1].drawAt(graphics, this.handX + (25 * i), 51);
            } else {
                this.cardBackTiles[0].drawAt(graphics, this.handX + (25 * i), 51);
                this.suitTiles[this.aiCards[i] % 4].drawAt(graphics, this.handX + (25 * i), 51);
                if (this.aiCards[i] % 4 > 1) {
                    this.highRankTiles[this.aiCards[i] / 4].drawAt(graphics, 1 + (25 * i) + 5, 51 + 13);
                } else {
                    this.lowRankTiles[this.aiCards[i] / 4].drawAt(graphics, 1 + (25 * i) + 5, 51 + 13);
                }
            }
        }
        drawText(graphics, 86, this.labels[18]);
        for (int i = 0; i < 5; i++) {
            if (this.playerCards[i] == 52) {
                this.cardBackTiles[1].drawAt(graphics, this.handX + (25 * i), 99);
            } else {
                this.cardBackTiles[0].drawAt(graphics, this.handX + (25 * i), 99);
                this.suitTiles[this.playerCards[i] % 4].drawAt(graphics, this.handX + (25 * i), 99);
                if (this.playerCards[i] % 4 > 1) {
                    this.highRankTiles[this.playerCards[i] / 4].drawAt(graphics, 1 + (25 * i) + 5, 99 + 13);
                } else {
                    this.lowRankTiles[this.playerCards[i] / 4].drawAt(graphics, 1 + (25 * i) + 5, 99 + 13);
                }
            }
        }
    }
}
