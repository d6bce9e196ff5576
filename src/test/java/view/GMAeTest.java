/*
 * Drives the GMAe MIDlet end to end in an emulator against a local portal server that serves a
 * temporary folder, pressing commands and selecting rows as a user would. Before each test, setUp
 * builds a folder tree with a song, a text file and a 20×10 PNG, starts a server for ana/secret on
 * a free port and starts a fresh MIDlet. Private state such as the download worker, the folder
 * list and the players is reached by reflection. Every action that starts a download is followed
 * by idle(), so that assertions see the finished result.
 */
package view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import emulator.Emulator;
import portal.PortalServer;
import unnamed.FileBrowser;

public class GMAeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Kept as text because it is typed into the config form; tests reassign it so that the next
     * login goes to another server.
     */
    private String port;
    /**
     * The PNG's bytes as written to disk, compared with what the app saves and what a fetched URL
     * returns.
     */
    private byte[] picture;
    private Emulator emu;
    private GMAe app;

    @Before
    public void setUp() throws Exception {
        File root = folder.getRoot();
        new File(root, "Music Box/Live").mkdirs();
        new File(root, "Pics").mkdirs();
        Files.write(new File(root, "Music Box/Live/song.mp3").toPath(), "tune".getBytes());
        Files.write(new File(root, "notes.txt").toPath(), "text".getBytes());
        File png = new File(root, "Pics/red.png");
        // Only the encoded bytes matter here, not the picture, since they are compared with the
        // saved and fetched copies.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        picture = Files.readAllBytes(png.toPath());
        // Port 0 lets the server take a free port, which is read back on the next line.
        server = PortalServer.start(root, 0, "ana", "secret");
        port = Integer.toString(server.getAddress().getPort());
        // The MIDlet is started by class name, and tests call start() again to relaunch it; the
        // settings test shows that the record store survives the relaunch.
        emu = new Emulator("view.GMAe");
        app = (GMAe) emu.start();
    }

    @After
    public void tearDown() {
        // Stops whichever server the test assigned last, since one test replaces it.
        server.stop(0);
    }

    @Test
    public void settingsAreSavedForTheNextStartAndRestartConfigClearsThem() throws Exception {
        assertSame(app.mainScreen, emu.current());
        emu.press("Start");
        assertSame(app.configForm, emu.current());
        assertEquals("", app.configForm.getIp());
        login("secret", true);

        // After the relaunch, the form must come back filled in from the settings saved by the
        // first login, and Restart Config then empties them.
        app = (GMAe) emu.start();
        emu.press("Start");
        assertEquals("127.0.0.1", app.configForm.getIp());
        assertEquals(port, app.configForm.getPort());
        assertEquals("ana", app.configForm.getLogin());
        assertEquals("secret", app.configForm.getPassword());
        emu.press("Restart Config");
        assertEquals("", app.configForm.getIp());
        assertEquals("", app.configForm.getPassword());
    }

    @Test
    public void onlineLoginListsTheFolderEvenWithFormCharactersAndRefusesAWrongPasswordOrAMovedPortal() throws Exception {
        // A snapshot taken before login, so that timer threads started during the download can be
        // told apart from older ones.
        List<Thread> timers = timerThreads();
        emu.press("Start");
        login("secret", true);
        assertEquals(list("Music Box", "Pics", "notes.txt"), rows());
        // the timers that tick while the worker waits end with it, not when the collector finds them
        Thread.sleep(300);
        assertTrue(timers.containsAll(timerThreads()));

        emu.press("Settings");
        // Same server with a wrong password: the portal answers with a page other than its welcome
        // page, and the app shows the alert checked below.
        login("wrong", true);
        Alert alert = (Alert) emu.current();
        assertEquals("User Not Found!", alert.getString());

        // a portal that answers with a permanent redirect is no connection: the login goes offline
        HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        moved.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + port + "/");
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        moved.start();
        // Points the next login at the redirecting server; OK first closes the wrong-password
        // alert.
        port = Integer.toString(moved.getAddress().getPort());
        emu.press("OK");
        login("secret", true);
        moved.stop(0);
        assertEquals("You are no connected verify your configuration.", ((Alert) emu.current()).getString());

        // a password with the characters that split a form
        server.stop(0);
        // The new port sends the next login to this server, and reaching the browser shows that &,
        // =, + and % in the password survive the client's form encoding and the server's URL
        // decoding.
        server = PortalServer.start(folder.getRoot(), 0, "ana", "a&b=c+d%");
        port = Integer.toString(server.getAddress().getPort());
        emu.press("OK");
        emu.press("Settings");
        login("a&b=c+d%", true);
        assertSame(browser(), emu.current());
    }

    @Test
    public void offlineShowsTheCachedListingsEvenEmptyAndRefusesAFolderNeverListed() throws Exception {
        // An empty folder, so that the cache must tell a folder listed as empty from one never
        // listed.
        new File(folder.getRoot(), "Empty").mkdirs();
        emu.press("Start");
        login("secret", true);
        // Empty and the root are listed while online and so get cached; Pics is never opened.
        open("Empty");
        open("Home");
        emu.press("Settings");
        // With connect false, the second choice is selected; the alert appears, but the cached
        // root listing is still shown.
        login("secret", false);
        assertEquals("You are no connected verify your configuration.", ((Alert) emu.current()).getString());
        assertEquals(list("Empty", "Music Box", "Pics", "notes.txt"), rows());
        emu.press("OK");

        // Pics was never listed, so the app alerts and the path stays at the root, which is the
        // empty string.
        emu.select("Pics");
        idle();
        assertTrue(emu.current() instanceof Alert);
        assertEquals("", browser().currentPath);
        emu.press("OK");
        emu.select("Empty");
        idle();
        // Folder paths end in a backslash.
        assertEquals("Empty\\", browser().currentPath);
        assertEquals(list(), rows());
    }

    @Test
    public void browsingFollowsUpHomeBackForwardAndRefreshPurgesTheCache() throws Exception {
        emu.press("Start");
        login("secret", true);
        FileBrowser browser = browser();
        open("Music Box");
        assertEquals(list("Live"), rows());
        // Image 3 shows the Back icon once a folder has been entered.
        assertSame(browser.backIcon, browser.getImage(3));
        open("Live");
        assertEquals(list("song.mp3"), rows());
        open("Up");
        assertEquals("Music Box\\", browser.currentPath);
        assertEquals(list("Live"), rows());
        open("Home");
        assertEquals(list("Music Box", "Pics", "notes.txt"), rows());
        // Up and Home count as visits, so Back from the root returns to Music Box, and Forward
        // then returns to the root, the newest entry, which turns Forward off.
        open("Back");
        assertEquals("Music Box\\", browser.currentPath);
        assertSame(browser.forwardIcon, browser.getImage(4));
        open("Forward");
        assertEquals("", browser.currentPath);
        assertSame(browser.forwardOffIcon, browser.getImage(4));

        // A folder entered after Back is the newest: Forward is off, and after Back it goes there.
        new File(folder.getRoot(), "Pics/notes.txt").createNewFile();
        open("Pics");
        open("Back");
        open("Music Box");
        assertSame(browser.forwardOffIcon, browser.getImage(4));
        // Forward is off at this point; Back then Forward ends at Music Box, which shows that
        // entering Music Box dropped Pics from the forward history.
        open("Forward");
        open("Back");
        open("Forward");
        assertEquals("Music Box\\", browser.currentPath);
        assertEquals(list("Live"), rows());
        assertSame(browser.forwardOffIcon, browser.getImage(4));
        open("Home");

        // The disk changes after the root was cached; only Refresh makes the new state show.
        new File(folder.getRoot(), "notes.txt").delete();
        new File(folder.getRoot(), "new.txt").createNewFile();
        open("Refresh");
        assertEquals(list("Music Box", "Pics", "new.txt"), rows());
        // Cached entries carry di* for folders and fi* for files; Refresh replaced the root entry,
        // while the Pics entry from earlier stays.
        assertArrayEquals(new String[] { "di*Music Box", "di*Pics", "fi*new.txt" },
                app.recordStorage.loadDirectory(""));
        assertArrayEquals(new String[] { "fi*notes.txt", "fi*red.png" }, app.recordStorage.loadDirectory("Pics\\"));
    }

    @Test
    public void anImageIsSavedAndShownThenOverwrittenOrShownFromTheSavedCopy() throws Exception {
        emu.press("Start");
        login("secret", true);
        open("Pics");
        emu.select("red.png");
        // Selecting an image asks where to save it.
        assertEquals("Save to...?", emu.current().getTitle());
        // Saving downloads the image, shows it on the main screen titled with its name, and stores
        // its bytes unchanged.
        emu.select("Saved Files Folder");
        idle();
        assertSame(app.mainScreen, emu.current());
        assertEquals("red.png", app.mainScreen.getTitle());
        assertArrayEquals(picture, app.recordStorage.loadFile("red.png"));
        emu.press("Back");
        assertSame(browser(), emu.current());

        // Saving under an existing name asks for confirmation: No shows the saved copy with no
        // download, and Yes overwrites it.
        emu.select("red.png");
        emu.select("Saved Files Folder");
        assertEquals("Attention!", emu.current().getTitle());
        emu.press("No");
        assertSame(app.mainScreen, emu.current());
        emu.press("Back");
        emu.select("red.png");
        emu.select("Saved Files Folder");
        emu.press("Yes");
        idle();
        assertSame(app.mainScreen, emu.current());
        // The overwrite keeps a single record under that name.
        assertArrayEquals(new String[] { "red.png" }, app.recordStorage.listFileNames());
    }

    @Test
    public void savedSoundsPlayOnTheMainScreenAndEachFileReleasesThePlayerBeforeIt() throws Exception {
        // Written straight into the record store, then the MIDlet is relaunched so that Saved
        // Files lists them.
        app.recordStorage.saveFile("a.wav", "tune".getBytes());
        app.recordStorage.saveFile("b.wav", "tune".getBytes());
        app.recordStorage.saveFile("c.mpg", "film".getBytes());
        app = (GMAe) emu.start();
        emu.press("Start");
        login("secret", true);
        emu.press("Saved Files");
        emu.select("a.wav");
        assertSame(app.mainScreen, emu.current());
        assertEquals("a.wav", app.mainScreen.getTitle());
        // The canvas's current player must be one of those the emulator holds open.
        Object first = player();
        assertTrue(players().contains(first));

        emu.press("Back");
        emu.select("b.wav");
        assertEquals("b.wav", app.mainScreen.getTitle());
        // Opening the next file must close the previous player first.
        assertFalse(players().contains(first));
        Object second = player();
        emu.press("Back");
        // c.mpg too releases the player of b.wav.
        emu.select("c.mpg");
        assertFalse(players().contains(second));

        // the player's keys do nothing with no media
        app.mediaCanvas.keyPressed(Canvas.KEY_NUM1);
        app.mediaCanvas.keyPressed(Canvas.KEY_NUM3);
        app.mediaCanvas.keyPressed(Canvas.KEY_NUM5);
    }

    @Test
    public void phoneGalleryAndUnlistedTypesHandTheFileUrlWithTheSessionToThePlatform() throws Exception {
        emu.press("Start");
        login("secret", true);
        // The app has no viewer of its own for a text file: it hands the file URL to the platform
        // and stays on the main screen.
        emu.select("notes.txt");
        assertSame(app.mainScreen, emu.current());
        emu.press("Back");
        open("Pics");
        emu.select("red.png");
        emu.select("Phone Gallery");
        // One request comes from the text file and one from Phone Gallery; each URL carries the
        // session, so fetching it without logging in must still return the file's bytes.
        assertEquals(2, emu.platformRequests.size());
        assertArrayEquals("text".getBytes(), fetch(emu.platformRequests.get(0)));
        assertArrayEquals(picture, fetch(emu.platformRequests.get(1)));
    }

    @Test
    public void savedFilesAreShownRenamedAndDeleted() throws Exception {
        emu.press("Start");
        login("secret", true);
        open("Pics");
        emu.select("red.png");
        emu.select("Saved Files Folder");
        idle();
        emu.press("Back");
        emu.press("Saved Files");
        emu.select("red.png");
        assertEquals("red.png", app.mainScreen.getTitle());
        emu.press("Back");
        assertEquals("Saved Files", emu.current().getTitle());

        emu.press("Rename");
        // The rename form's first item is the name field.
        TextField name = (TextField) ((javax.microedition.lcdui.Form) emu.current()).get(0);
        // An empty name is refused: the record keeps its old name.
        name.setString("");
        emu.press("OK");
        assertArrayEquals(new String[] { "red.png" }, app.recordStorage.listFileNames());
        // A new name moves the bytes to copy.png and leaves no record under red.png.
        name.setString("copy.png");
        emu.press("OK");
        assertEquals(list("copy.png"), savedRows());
        assertArrayEquals(picture, app.recordStorage.loadFile("copy.png"));
        assertNull(app.recordStorage.loadFile("red.png"));

        // Delete removes copy.png from both the list and the record store.
        emu.press("Delete");
        assertEquals(list(), savedRows());
        assertNull(app.recordStorage.loadFile("copy.png"));
    }

    @Test
    public void supportedContentTypesShowAndExitEndsTheMidlet() throws Exception {
        emu.press("Start");
        login("secret", true);
        emu.press("Supported Content-types");
        assertEquals("Supported Content-Types", emu.current().getTitle());
        emu.press("OK");
        emu.press("Exit");
        // Exit ends the MIDlet, so the bridge no longer reports it as current.
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }

    /** Types the settings into the form and presses OK. */
    private void login(String password, boolean connect) throws Exception {
        ((TextField) app.configForm.get(0)).setString("127.0.0.1");
        ((TextField) app.configForm.get(1)).setString(port);
        ((TextField) app.configForm.get(2)).setString("ana");
        ((TextField) app.configForm.get(3)).setString(password);
        ((ChoiceGroup) app.configForm.get(4)).setSelectedIndex(connect ? 0 : 1, true);
        // Items go by position in the form: IP, port, login and password, then the connect choice,
        // where index 0 means online and 1 means offline; idle() waits for the login's download.
        emu.press("OK");
        idle();
    }

    /** Selects a row of the folder list and waits for the listing. */
    private void open(String row) throws Exception {
        // Selecting a row may start a download on the controller's worker, so the listing is read
        // only after it ends.
        emu.select(row);
        idle();
    }

    /**
     * Hands Emulator.await a check that reads the controller's private worker field by reflection;
     * a null worker is taken to mean that no download is running.
     */
    private void idle() throws Exception {
        final Field worker = app.downloadController.getClass().getDeclaredField("worker");
        worker.setAccessible(true);
        Emulator.await("the worker", () -> {
            try {
                return worker.get(app.downloadController) == null;
            } catch (IllegalAccessException e) {
                // Wraps the checked exception so that the lambda can return a boolean.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Reads the media canvas's private player field, the player it currently holds.
     */
    private Object player() throws Exception {
        Field player = app.mediaCanvas.getClass().getDeclaredField("player");
        player.setAccessible(true);
        return player.get(app.mediaCanvas);
    }

    /** The players that the emulator holds open. */
    private static List<?> players() throws Exception {
        // get(null) works because players is a static field of MIDletBridge.
        Field players = MIDletBridge.class.getDeclaredField("players");
        players.setAccessible(true);
        return (List<?>) players.get(null);
    }

    /**
     * java.util.Timer names its threads Timer-N, so this finds the threads of live timers.
     */
    private static List<Thread> timerThreads() {
        List<Thread> timers = new ArrayList<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    private FileBrowser browser() throws Exception {
        // The folder list is a private field of the download controller.
        Field list = app.downloadController.getClass().getDeclaredField("folderList");
        list.setAccessible(true);
        return (FileBrowser) list.get(app.downloadController);
    }

    private List<String> rows() throws Exception {
        FileBrowser browser = browser();
        List<String> rows = new ArrayList<String>();
        // The first five rows are navigation entries that the tests open by name, such as Back and
        // Forward with their icons at 3 and 4; folder and file names start at index 5.
        for (int i = 5; i < browser.size(); i++) {
            rows.add(browser.getString(i));
        }
        return rows;
    }

    private List<String> savedRows() {
        // Reads the screen that is current, so the caller must be on the Saved Files list.
        javax.microedition.lcdui.List saved = (javax.microedition.lcdui.List) emu.current();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < saved.size(); i++) {
            rows.add(saved.getString(i));
        }
        return rows;
    }

    private static List<String> list(String... rows) {
        return java.util.Arrays.asList(rows);
    }

    /** Fetches a URL as a phone's browser sends it, with its backslashes and spaces escaped. */
    private static byte[] fetch(String url) throws Exception {
        // Only backslashes and spaces are escaped, because the app writes them raw into the URL;
        // the rest, including the session, goes as the app wrote it.
        InputStream in = new URL(url.replace("\\", "%5C").replace(" ", "%20")).openStream();
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // Copies one byte at a time until read() returns -1 at the end of the stream.
        for (int c; (c = in.read()) != -1; ) {
            bytes.write(c);
        }
        return bytes.toByteArray();
    }
}
