import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: MicroEmulator's default device set up headless as its Headless launcher does,
 * the game started as the phone starts it, its keys pressed as the phone presses them, and the
 * fields that no public member shows read and set by reflection.
 */
public class Phone {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    /**
     * The device is set up once per JVM, and every later test reuses it.
     */
    static boolean deviceReady = false;
    static Image screen = null;

    static synchronized void setUpDevice() {
        if (deviceReady) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            DisplayComponent displayComponent = new NoUiDisplayComponent();
            InputMethod inputMethod = new J2SEInputMethod();
            DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the current MIDlet's class, so launch sets the MIDlet before
                // startApp loads anything.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        ArrayList params = new ArrayList();
        // Record stores are kept in memory only.
        params.add("--rms");
        params.add("memory");
        new Common(context).initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // One 128x128 screen serves every render.
        screen = Image.createImage(128, 128);
        deviceReady = true;
    }

    /** A new Game, the phone's current MIDlet, not yet started. */
    static Game launch() {
        setUpDevice();
        Game game = new Game();
        MIDletBridge.setCurrentMIDlet(game);
        return game;
    }

    /** A new Game after its first startApp: the intro has loaded the resources and a key opened the menu. */
    static Game start() throws Exception {
        Game game = launch();
        game.startApp();
        // This waits up to 200 x 50 ms, 10 s in all, for the intro to load.
        for (int i = 0; i < 200 && !game.resourcesLoaded; i++) {
            Thread.sleep(50);
        }
        game.canvas.introThread.join(5000);
        // A key on the intro opens the menu.
        game.canvas.keyPressed('5');
        return game;
    }

    /**
     * Chooses the menu entry with this text, then stops the game loop it may resume. After Exit
     * the phone has cancelled the MIDlet's display, which then serves no paint, so none is waited.
     */
    static void choose(Game game, String text) throws Exception {
        for (int i = 0; i < game.menu.size(); i++) {
            if (game.menu.getString(i).equals(text)) {
                // commandAction reads the selection, so it is set first.
                game.menu.setSelectedIndex(i, true);
                game.commandAction(List.SELECT_COMMAND, game.menu);
                if (!destroyed(game)) {
                    hold(game);
                }
                return;
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    /** Stops the game loop and serves the paints pending, so that the test alone updates and renders. */
    static void hold(Game game) throws Exception {
        Thread loop = game.canvas.animThread;
        // The loop ends after pause. Joining it keeps the loop from updating alongside the test.
        game.canvas.pause();
        if (loop != null) {
            loop.join(5000);
        }
        // The display shows the canvas on its own event thread and paints it soon after.
        Thread.sleep(200);
        game.canvas.serviceRepaints();
    }

    /** New game from the menu, the picker shown once, opponent picked: the hand's panel. */
    static BidCanvas newHand(Game game, int opponent) throws Exception {
        choose(game, game.getText(440));
        BidCanvas canvas = game.canvas;
        render(canvas);
        for (int i = 0; i < opponent; i++) {
            press(canvas, '6');
        }
        press(canvas, '5');
        return canvas;
    }

    /** Presses and releases a key between frames, as a phone delivers it. */
    static Image press(BidCanvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        // One update between press and release lets the game see the key held for a frame, and the
        // next update sees it released.
        canvas.updateState(100);
        canvas.keyReleased(keyCode);
        canvas.updateState(100);
        return render(canvas);
    }

    /** Renders a frame onto the one screen, which keeps what earlier frames drew. */
    static Image render(BidCanvas canvas) {
        canvas.render(screen.getGraphics());
        return screen;
    }

    static Field field(Class type, String name) throws Exception {
        // getDeclaredField finds only fields the exact class declares, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static int num(Object target, String name) throws Exception {
        // A field of any numeric type reads as an int.
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static boolean destroyed(MIDlet midlet) throws Exception {
        // This is MIDlet's own flag, read by reflection.
        return field(MIDlet.class, "destroyed").getBoolean(midlet);
    }
}
