/*
 * Runs the game as a MIDlet. The first startApp builds the canvas and an implicit menu list, shows
 * the canvas as screen 7 and starts it. A later startApp resumes the canvas only when screen 2 was
 * showing. switchScreen records the screen number and then either pauses the canvas and rebuilds
 * the menu, or shows the canvas. commandAction reads the selected label back and compares it with
 * the same texts, so menu labels and choices stay in step only through getText. Resources come
 * from the class path as raw bytes, PNG images and an id-to-text table that is parsed lazily from
 * /texts.txt.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it owns the game canvas and the menu, switches between them, and serves the
 * resources: images /<id>.png, data /<id>.bin, and the texts and settings of /texts.txt.
 */
public class Game extends MIDlet implements CommandListener {

    public boolean soundEnabled = true;
    public boolean resourcesLoaded = false;
    // The screen shown: 7 the intro and loading screen, 1 the menu, 2 the game.
    public int screen = 0;
    BidCanvas canvas = null;
    List menu = null;
    /**
     * Set by the New game choice and never cleared in this class; it adds Continue to every later
     * menu.
     */
    boolean gameBegun = false;
    Hashtable texts = null;
    static Random rng = new Random();

    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new BidCanvas(this);
            this.menu = new List(null, List.IMPLICIT);
            this.menu.setCommandListener(this);
            // Screen 7 is not 1, so this call only makes the canvas current, and the canvas must
            // already exist.
            switchScreen(7);
            this.canvas.start();
        } else if (this.screen == 2) {
            // After a pause only the game screen restarts the canvas; the intro and the menu are
            // left as they were.
            this.canvas.resume();
        }
    }

    protected void pauseApp() {
        this.canvas.pause();
    }

    protected void destroyApp(boolean unconditional) {
        this.canvas.pause();
    }

    /**
     * Shows screen n. The menu pauses the canvas and offers Continue once a game has begun.
     */
    public void switchScreen(int n) {
        this.screen = n;
        if (n == 1) {
            this.canvas.pause();
            // The menu is rebuilt on each visit, so it has two entries before a game begins and
            // three after.
            this.menu.deleteAll();
            this.menu.append(getText(440), null);
            if (this.gameBegun) {
                this.menu.append(getText(441), null);
            }
            this.menu.append(getText(442), null);
            Display.getDisplay(this).setCurrent(this.menu);
        } else {
            Display.getDisplay(this).setCurrent(this.canvas);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // The command itself is ignored. The choice is found by comparing the selected label with
        // the texts the menu was built from, and any other label exits.
        String item = this.menu.getString(this.menu.getSelectedIndex());
        if (item.equals(getText(440))) {
            // The new hand is set up before the game screen is shown and the canvas resumed.
            this.canvas.newGame();
            this.gameBegun = true;
            switchScreen(2);
            this.canvas.resume();
        } else if (item.equals(getText(441))) {
            switchScreen(2);
            this.canvas.resume();
        } else {
            notifyDestroyed();
        }
    }

    static byte[] readResource(String name) {
        try {
            InputStream in = Game.class.getResourceAsStream(name);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // The loop stops at end of stream (-1) and also on a zero-length read; the 1024-byte
            // buffer only bounds each chunk.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] loadData(int id) {
        // Id 7 gives /7.bin; the result is null when that resource is absent or unreadable.
        return readResource(new StringBuffer().append("/").append(id).append(".bin").toString());
    }

    public Image loadImage(int id) {
        try {
            return Image.createImage(new StringBuffer().append("/").append(id).append(".png").toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text under id in /texts.txt, which holds one id=text line each and is read once.
     */
    public String getText(int id) {
        // Parsed on the first call only. If /texts.txt is absent, readResource gives null, the
        // String constructor throws, and the catch leaves the text empty, so every id then maps to
        // null.
        if (this.texts == null) {
            this.texts = new Hashtable();
            String all = "";
            try {
                all = new String(readResource("/texts.txt"), "UTF-8");
            } catch (Exception e) {
            }
            int start = 0;
            while (start < all.length()) {
                int end = all.indexOf('\n', start);
                if (end < 0) {
                    end = all.length();
                }
                // trim drops a trailing carriage return and spaces. A key must be a non-empty run
                // before the first '=', so "5=a=b" stores "a=b" under 5. Lines without '=' are
                // skipped, a key that is not a number throws NumberFormatException out of this
                // call, and a repeated id keeps its last value.
                String line = all.substring(start, end).trim();
                int split = line.indexOf('=');
                if (split > 0) {
                    this.texts.put(new Integer(Integer.parseInt(line.substring(0, split))), line.substring(split + 1));
                }
                start = end + 1;
            }
        }
        return (String) this.texts.get(new Integer(id));
    }

    public int getConfig(int id) {
        // An absent id gives null, which parseInt rejects with NumberFormatException.
        return Integer.parseInt(getText(id));
    }

    public int getSoundFormat() {
        return 4;
    }

    public static int random(int n) {
        // Returns 0 to n-1, and n must be positive.
        return rng.nextInt(n);
    }
}
