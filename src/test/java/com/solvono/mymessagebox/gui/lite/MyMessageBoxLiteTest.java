/*
 * Runs the MIDlets headless in MicroEmulator with file-backed RMS, and drives them the way a user
 * would. Before each test the record stores are deleted, so every test starts as a first run, and
 * the emulator's list of sent SMS is cleared. Helpers poll the current displayable until it
 * matches, fire commands by their label through the MIDlet bridge, and read and dismiss alerts.
 * The update tests point the application at a local HTTP server through the update URL system
 * property. Expected messages come from the bundled dictionary file and the stub dictionary file.
 */
package com.solvono.mymessagebox.gui.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvono.mymessagebox.internal.util.InvalidFormatException;
import com.solvono.mymessagebox.internal.util.MessageBoxUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;
import org.microemu.device.ui.CommandUI;

import updateserver.UpdateServer;

/**
 * Drives the MIDlets in MicroEmulator, headless, with the file RMS under target/home.
 */
public class MyMessageBoxLiteTest {

    private static final String LITE = "com.solvono.mymessagebox.gui.lite.MyMessageBoxLite";
    /**
     * What a first run loads into the store, one message per line.
     */
    private static final List<String> BUNDLED = lines("src/main/resources/dictionary.txt");
    /**
     * The stub dictionary served by the update server; after an update the store is expected to
     * hold SERVED.size() messages.
     */
    private static final List<String> SERVED = lines("stubs/dictionary.txt");
    private HttpServer server;

    @Before
    public void emptyRecordStores() throws IOException {
        // Deleting the files directly under the suite directory removes the record stores.
        // listFiles returns null when the directory does not exist yet, which skips the loop.
        File suite = new File(System.getProperty("user.home"), ".microemulator/suite-null");
        File[] stores = suite.listFiles();
        for (int i = 0; stores != null && i < stores.length; i++) {
            Files.delete(stores[i].toPath());
        }
        // The emulator's SMS connection records each sent message here.
        Connection.SENT.clear();
    }

    @After
    public void stopServer() {
        // The server is null when a test never started one, or when it already stopped it itself.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void firstStartLoadsTheDictionaryAndAsksForTheCountryCode() throws Exception {
        // No country code is stored on a first run, so the main form shows the agreement and
        // offers only Exit and I Agree.
        MyMessageBoxLite lite = (MyMessageBoxLite) start(LITE);
        Form main = (Form) await(d -> d instanceof PlainMainForm);
        assertEquals("Message Box", main.getTitle());
        assertTrue(((StringItem) main.get(0)).getText().startsWith("Our Message"));
        assertTrue(main.get(1).getLabel().contains(MessageBoxUtils.AGREEMENT));
        assertEquals("[Exit, I Agree]", labels().toString());
        // The store holds the bundled lines in file order.
        assertEquals(BUNDLED, Arrays.asList(lite.getSmsBoxUtils().getMessageStore().getMessages()));
    }

    @Test
    public void iAgreeSavesAValidCodeAndRefusesAnEmptyOne() {
        start(LITE);
        PlainMainForm main = (PlainMainForm) await(d -> d instanceof PlainMainForm);
        // Pressing I Agree with the field empty replaces the label with the invalid-code text and
        // leaves the same two commands.
        press("I Agree");
        assertTrue(main.get(1).getLabel().contains("Invalid Country Code"));
        assertEquals("[Exit, I Agree]", labels().toString());
        agree(main, "91");
        // A valid code leaves the main form with a single item and the full set of commands.
        assertEquals(1, main.size());
        assertEquals("[About, Change Country Code (91), Exit, List Messages, Update Message Dictionary]", labels().toString());
    }

    @Test
    public void countryCodeIsOneToFourCharactersOfDigitsWithAnOptionalPlus() throws Exception {
        MyMessageBoxLite lite = (MyMessageBoxLite) start(LITE);
        // "" and "+" leave no digits; "ab", "9a" and "+9+1" contain a non-digit; "12345" has five
        // characters, and the limit of four counts the plus too.
        String[] malformed = {"", "+", "ab", "9a", "+9+1", "12345"};
        for (int i = 0; i < malformed.length; i++) {
            try {
                lite.saveCountryCode(malformed[i]);
                fail(malformed[i] + " was taken");
            } catch (InvalidFormatException expected) {
                // Nothing is stored after a rejection.
                assertEquals(null, lite.getSmsBoxUtils().getCountryCode());
            }
        }
        // "+358" is four characters long, so it passes the length check, and it is stored as "358"
        // without the plus.
        lite.saveCountryCode("+358");
        assertEquals("358", lite.getCountryCode());
    }

    @Test
    public void changeCountryCodeAsksAgainAndShowsTheNewCode() {
        start(LITE);
        PlainMainForm main = (PlainMainForm) await(d -> d instanceof PlainMainForm);
        agree(main, "91");
        press("Change Country Code (91)");
        // The prompt shows the current code when the code is being changed.
        assertTrue(main.get(1).getLabel().contains("Current is=91"));
        agree(main, "44");
        assertTrue(labels().contains("Change Country Code (44)"));
    }

    @Test
    public void restartKeepsTheCodeAndTheMessages() throws Exception {
        start(LITE);
        agree((PlainMainForm) await(d -> d instanceof PlainMainForm), "44");
        press("Exit");
        // The file RMS keeps the stores across the restart. Because the dictionary version is
        // present, the bundled messages are not added a second time and the count stays at
        // BUNDLED.size().
        MyMessageBoxLite lite = (MyMessageBoxLite) start(LITE);
        PlainMainForm main = (PlainMainForm) await(d -> d instanceof PlainMainForm);
        assertEquals(1, main.size());
        assertTrue(labels().contains("Change Country Code (44)"));
        assertEquals(BUNDLED.size(), lite.getSmsBoxUtils().getMessageStore().getMessages().length);
    }

    @Test
    public void listMessagesOpensEachMessageAndGoesBack() {
        start(LITE);
        PlainMainForm main = (PlainMainForm) await(d -> d instanceof PlainMainForm);
        agree(main, "91");
        press("List Messages");
        PlainMessageListForm list = (PlainMessageListForm) await(d -> d instanceof PlainMessageListForm);
        ChoiceGroup messages = (ChoiceGroup) list.get(0);
        assertEquals(BUNDLED.size(), messages.size());
        for (int i = 0; i < 2; i++) {
            Form message = open(messages, i);
            // The title shows the first 15 characters of the message, so the first two bundled
            // messages must be longer than that.
            assertEquals("Message - " + BUNDLED.get(i).substring(0, 15) + "...", message.getTitle());
            assertEquals(BUNDLED.get(i), ((StringItem) message.get(0)).getText());
            press("Back");
            // Back returns to the same list instance, not to a new one.
            await(d -> d == list);
        }
        press("Back");
        await(d -> d == main);
    }

    @Test
    public void sendViaTextSendsToTheCountryCodeAndNumber() {
        start(LITE);
        agree((PlainMainForm) await(d -> d instanceof PlainMainForm), "91");
        press("List Messages");
        ChoiceGroup messages = (ChoiceGroup) ((Form) await(d -> d instanceof PlainMessageListForm)).get(0);
        for (int i = 0; i < 2; i++) {
            PlainMessageForm message = open(messages, i);
            press("Send Via Text");
            Form send = (Form) await(d -> d instanceof PlainSmsSendText);
            press("Send");
            // An empty number gives an alert and sends nothing.
            assertTrue(awaitAlert().contains("enter the phone number"));
            ((TextField) send.get(1)).setString("98765432" + i);
            press("Send");
            // With code 91 and number 98765432i, the address is +9198765432i.
            assertTrue(awaitAlert().contains("sent to +9198765432" + i));
            // The emulator records each send as the SMS URL, a space, then the text.
            assertEquals("sms://+9198765432" + i + " " + BUNDLED.get(i), Connection.SENT.get(i));
            // Back on the number form returns to the message form it was opened from.
            press(message, "Back");
        }
        // Exactly one send per round; the empty attempts add nothing.
        assertEquals(2, Connection.SENT.size());
    }

    @Test
    public void resumeStopsTheSendingAnimation() throws Exception {
        MyMessageBoxLite lite = (MyMessageBoxLite) start(LITE);
        PlainMainForm main = (PlainMainForm) await(d -> d instanceof PlainMainForm);
        // The sending form is shown directly, without run(), so its gauge is still running when
        // the MIDlet is paused and resumed.
        PlainSmsSendingActionForm sending = new PlainSmsSendingActionForm(lite, main, main, "Hello", "1234");
        lite.switchDisplayable(null, sending);
        await(d -> d == sending);
        Gauge progress = (Gauge) sending.get(0);
        assertEquals(Gauge.CONTINUOUS_RUNNING, progress.getValue());
        MIDletBridge.getMIDletAccess(lite).pauseApp();
        MIDletBridge.getMIDletAccess(lite).startApp();
        assertEquals(Gauge.CONTINUOUS_IDLE, progress.getValue());
    }

    @Test
    public void updateAddsTheServersNewMessagesOnce() throws Exception {
        // Port 0 lets the system choose a free port; serveAt then points the application at it.
        server = UpdateServer.start(0, Paths.get("stubs/dictionary.txt"));
        serveAt(server);
        start(LITE);
        PlainMainForm main = (PlainMainForm) await(d -> d instanceof PlainMainForm);
        agree(main, "91");
        PlainDictionaryUpdatingActionForm update = main.getPlainDictionaryUpdatingActionForm();
        // run() is called on the test thread, so the update has finished before the alert is read.
        update.run();
        assertEquals("Number of messages added:" + (SERVED.size() - BUNDLED.size()), awaitAlert());
        assertFalse(update.active);
        press(main, "List Messages");
        ChoiceGroup messages = (ChoiceGroup) ((Form) await(d -> d instanceof PlainMessageListForm)).get(0);
        assertEquals(SERVED.get(SERVED.size() - 1), messages.getString(SERVED.size() - 1));
        press("Back");
        // The phone is now at the server's version, so a second update adds nothing.
        press(main, "Update Message Dictionary");
        assertTrue(awaitAlert().startsWith("No update done."));
    }

    @Test
    public void updateErrorsAreShownInPlainWords() throws Exception {
        MyMessageBoxLite lite = (MyMessageBoxLite) start(LITE);
        PlainMainForm main = (PlainMainForm) await(d -> d instanceof PlainMainForm);
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A one-element array lets the handler lambda see each new reply the test sets.
        String[] reply = {"not a version\n"};
        server.createContext("/update", exchange -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        serveAt(server);
        main.getPlainDictionaryUpdatingActionForm().run();
        // A first line that is not a number is treated as a server fault.
        assertTrue(awaitAlert().startsWith("Update Server is experiencing issues."));
        // A version line with no messages after it adds nothing.
        reply[0] = "99\n";
        main.getPlainDictionaryUpdatingActionForm().run();
        assertTrue(awaitAlert().startsWith("No update done."));
        server.stop(0);
        server = null;
        main.getPlainDictionaryUpdatingActionForm().run();
        // With the server stopped, the connection fails.
        assertTrue(awaitAlert().startsWith("Update Server is unavailable or not reachable."));
        // None of the three failed updates changed the store.
        assertEquals(BUNDLED.size(), lite.getSmsBoxUtils().getMessageStore().getMessages().length);
    }

    @Test
    public void aboutShowsTheIconCopyrightAndDisclaimer() {
        start(LITE);
        PlainMainForm main = (PlainMainForm) await(d -> d instanceof PlainMainForm);
        agree(main, "91");
        press("About");
        Form about = (Form) await(d -> d instanceof PlainAboutForm);
        // The icon resource has to load for the image to be present.
        assertNotNull(((ImageItem) about.get(0)).getImage());
        String text = ((StringItem) about.get(1)).getText();
        assertTrue(text.contains(MessageBoxUtils.COPYRIGHT) && text.contains(MessageBoxUtils.DISCLAIMER));
        press("Back");
        await(d -> d == main);
    }

    @Test
    public void exitClosesTheStoreFromTheMainAndTheMessageForm() throws Exception {
        // The first round exits from the main form after agreeing. The second runs with the code
        // saved in the first round, so List Messages is offered at once and it exits from a
        // message form.
        for (int i = 0; i < 2; i++) {
            MyMessageBoxLite lite = (MyMessageBoxLite) start(LITE);
            PlainMainForm main = (PlainMainForm) await(d -> d instanceof PlainMainForm);
            if (i == 0) {
                agree(main, "91");
            } else {
                press("List Messages");
                open((ChoiceGroup) ((Form) await(d -> d instanceof PlainMessageListForm)).get(0), 0);
            }
            press("Exit");
            assertNotSame(lite, MIDletBridge.getCurrentMIDlet());
            try {
                // A closed store throws RecordStoreNotOpenException, which shows that Exit closed
                // it.
                lite.getSmsBoxUtils().getMessageStore().getMessages();
                fail("the message store is still open");
            } catch (RecordStoreNotOpenException expected) {
            }
        }
    }

    @Test
    public void listStoresNamesTheSuitesRecordStores() {
        // Run before LITE has ever started, this finds no record stores and shows "Possibly Empty"
        // as its second item.
        start("com.solvono.mymessagebox.gui.lite.ListStores");
        Form empty = (Form) await(d -> d instanceof Form);
        assertEquals("Possibly Empty", ((StringItem) empty.get(1)).getText());
        start(LITE);
        MIDlet stores = start("com.solvono.mymessagebox.gui.lite.ListStores");
        Form form = (Form) await(d -> d instanceof Form && d != empty);
        List<String> names = new ArrayList<>();
        // Store names start at the second item. They are sorted so the check does not depend on
        // the order in which they are listed.
        for (int i = 1; i < form.size(); i++) {
            names.add(((StringItem) form.get(i)).getText());
        }
        names.sort(null);
        assertEquals("[<messages>, <settings>]", names.toString());
        press("Exit");
        assertNotSame(stores, MIDletBridge.getCurrentMIDlet());
    }

    private static MIDlet start(final String midlet) {
        // The system class loader lets the test and the MIDlet share classes, such as the form
        // types checked with instanceof.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", midlet});
        return MIDletBridge.getCurrentMIDlet();
    }

    private static void serveAt(final HttpServer server) {
        // The property is read on each update check, so setting it after the MIDlet has started
        // still takes effect.
        System.setProperty("mymessagebox.update.url", "http://localhost:" + server.getAddress().getPort() + "/update");
    }

    private static void agree(final PlainMainForm main, final String code) {
        main.getCountryCodeEditTF(false).setString(code);
        press(main, "I Agree");
    }

    private static PlainMessageForm open(final ChoiceGroup messages, final int index) {
        messages.setSelectedIndex(index, true);
        // Selecting alone does not open anything; Open must be pressed once the list is current.
        press(await(d -> d instanceof PlainMessageListForm), "Open");
        return (PlainMessageForm) await(d -> d instanceof PlainMessageForm);
    }

    private static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Waits until the current screen passes, as setCurrent shows a screen on the event thread. */
    private static Displayable await(final Predicate<Displayable> screen) {
        // Polls up to 100 times at 50 ms each, about five seconds in all.
        for (int i = 0; i < 100 && !screen.test(current()); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // On a timeout, the failure message names the screen that was shown instead.
        assertTrue("screen: " + current(), screen.test(current()));
        return current();
    }

    /** Returns the text of the alert that shows next, and dismisses it. */
    private static String awaitAlert() {
        Alert alert = (Alert) await(d -> d instanceof Alert);
        // The alert is dismissed with its OK command, and the wait continues until it has left the
        // display.
        press(alert, "OK");
        await(d -> d != alert);
        return alert.getString();
    }

    private static List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (Object command : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) command).getCommand().getLabel());
        }
        // Sorted so that comparisons do not depend on the order in which commands were added.
        labels.sort(null);
        return labels;
    }

    private static void press(final String label) {
        press(current(), label);
    }

    /** Fires the current screen's command with this label, once that screen is displayable. */
    private static void press(final Displayable displayable, final String label) {
        // Waits for the given displayable first, so a command is never fired at a screen that is
        // not shown yet.
        await(d -> d == displayable);
        for (Object command : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI()) {
            Command cmd = ((CommandUI) command).getCommand();
            if (cmd.getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(cmd, displayable);
                return;
            }
        }
        // The failure lists the commands that the current screen does offer.
        fail("no command " + label + " in " + labels());
    }

    private static List<String> lines(final String file) {
        try {
            // Paths are relative to the working directory, the project root.
            return Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
