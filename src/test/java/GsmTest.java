/*
 * JUnit tests that drive the GSM UDP program through its Swing controls, with a local
 * DatagramSocket acting as the modem. setUp finds a free port and clicks Connect so the program
 * binds it, and address tabs then appear in jTPane. Packets go in through send() as a hex header
 * plus ISO-8859-1 text, so each byte maps to one char. ready() has the modem speak first so the
 * tab learns its port, and receive() then reads what the program writes back. The helpers poll
 * because tabs and text areas fill from another thread.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* Drives the program's classes as GsmMain joins them, with a socket of the test's own as the modem */
public class GsmTest
{
	InetAddress localhost;
	DatagramSocket modem;
	JTabbedPane jTPane;
	int iPort;

	@Before
	public void setUp() throws Exception
	{
		localhost = InetAddress.getByName("127.0.0.1");
		modem = new DatagramSocket(0, localhost);
		// A five-second timeout makes receive() throw SocketTimeoutException instead of blocking
		// forever; the Auto ACK test relies on this to prove that nothing was sent.
		modem.setSoTimeout(5000);
		// Binding port 0 gets a free port from the system; closing the socket leaves that number
		// for the program to bind when Connect is clicked.
		DatagramSocket free = new DatagramSocket(0, localhost);
		iPort = free.getLocalPort();
		free.close();
		jTPane = connect(String.valueOf(iPort));
	}

	@After
	public void tearDown()
	{
		modem.close();
	}

	/* Connect to 127.0.0.1 on the given port, as the Connection tab does */
	JTabbedPane connect(String sPort)
	{
		JTabbedPane pane = new JTabbedPane();
		GsmConnect gsmConnect = new GsmConnect();
		gsmConnect.init(pane);
		gsmConnect.jtxtIpField.setText("127.0.0.1");
		gsmConnect.jtxtPrtField.setText(sPort);
		// doClick runs the Connect action on the calling thread, so the pane can be returned and
		// its tabs counted at once.
		gsmConnect.jbtnConnect.doClick();
		return pane;
	}

	/* The control in a panel that shows the given text */
	static Component find(Container container, String text)
	{
		// Looks only at the container's direct children and matches the whole text exactly; the
		// first match wins and null means none.
		for (Component c : container.getComponents()) {
			if ((c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
					|| (c instanceof JTextComponent && text.equals(((JTextComponent) c).getText())))
				return c;
		}
		return null;
	}

	static AbstractButton button(Container container, String text)
	{
		AbstractButton button = (AbstractButton) find(container, text);
		// The text is the failure message, so a missing control is named in the report.
		assertNotNull(text, button);
		return button;
	}

	/* The n-th text pane of a tab: 0 ASCII, 1 hex */
	static JTextArea area(JPanel tab, int n)
	{
		for (Component c : tab.getComponents()) {
			// n counts down once per scroll pane in component order, so n=1 skips the first pane
			// and returns the second pane's area.
			if (c instanceof JScrollPane && n-- == 0)
				return (JTextArea) ((JScrollPane) c).getViewport().getView();
		}
		return null;
	}

	JPanel tab(String title) throws InterruptedException
	{
		// Polls at most 100 times with 50 ms sleeps, about five seconds, because the tab may be
		// added by the receiving side; if it never appears, index -1 makes the lookup fail.
		for (int i = 0; i < 100 && jTPane.indexOfTab(title) == -1; i++)
			Thread.sleep(50);
		return (JPanel) jTPane.getComponentAt(jTPane.indexOfTab(title));
	}

	static void waitFor(JTextArea area, String text) throws InterruptedException
	{
		for (int i = 0; i < 100 && !area.getText().contains(text); i++)
			Thread.sleep(50);
		// On failure the message shows the area's whole text.
		assertTrue(area.getText(), area.getText().contains(text));
	}

	void send(DatagramSocket socket, String header, String text) throws Exception
	{
		// ISO-8859-1 keeps each header byte as one char and back, so "00 03 02 00" plus "hi" goes
		// out as the six bytes 00 03 02 00 68 69.
		byte[] data = (new String(hex(header), "ISO-8859-1") + text).getBytes("ISO-8859-1");
		socket.send(new DatagramPacket(data, data.length, localhost, iPort));
	}

	byte[] receive() throws Exception
	{
		// Packets longer than 512 bytes are cut off; the copy trims the buffer to the received
		// length.
		DatagramPacket packet = new DatagramPacket(new byte[512], 512);
		modem.receive(packet);
		return Arrays.copyOf(packet.getData(), packet.getLength());
	}

	static byte[] hex(String s)
	{
		// Splits on single spaces, so the hex strings here must not contain doubled spaces; "01
		// a2" gives the bytes 1 and (byte)0xa2.
		String[] parts = s.trim().split(" ");
		byte[] data = new byte[parts.length];
		for (int i = 0; i < parts.length; i++)
			data[i] = (byte) Integer.parseInt(parts[i], 16);
		return data;
	}

	/* The modem speaks first, so the tab replies to its port */
	JPanel ready() throws Exception
	{
		JPanel tab = tab("127.0.0.1");
		send(modem, "00 03 02 00", "hi");
		// Waiting for the echoed line ensures the program has recorded the modem's port before any
		// write.
		waitFor(area(tab, 0), ":>> hi");
		return tab;
	}

	/* Fill the Command ID and Command / Data fields, the tab's editable ones, and click */
	static void write(JPanel tab, String button, String id, String data)
	{
		// The first editable text component gets the ID and every later one gets the data.
		int n = 0;
		for (Component c : tab.getComponents()) {
			if (c instanceof JTextComponent && ((JTextComponent) c).isEditable())
				((JTextComponent) c).setText(n++ == 0 ? id : data);
		}
		button(tab, button).doClick();
	}

	@Test
	public void startOpensTheWindowWithTheConnectionTab()
	{
		GsmMain.main(new String[0]);
		JFrame frame = null;
		// Only a visible frame with this exact title counts, so frames left by other tests are
		// skipped.
		for (Frame f : Frame.getFrames()) {
			if ("GSM/GPRS UDP-API Application".equals(f.getTitle()) && f.isVisible())
				frame = (JFrame) f;
		}
		assertNotNull(frame);
		JTabbedPane pane = (JTabbedPane) frame.getContentPane().getComponent(0);
		JPanel panel = (JPanel) pane.getComponentAt(pane.indexOfTab("Connection"));
		for (String text : new String[] {"IP Address", "Port Number", "Connect", "Cancel"})
			assertNotNull(text, find(panel, text));
		// Disposing the frame keeps it from showing up in later frame searches.
		frame.dispose();
	}

	@Test
	public void connectOpensATabForTheAddress() throws Exception
	{
		JPanel tab = tab("127.0.0.1");
		assertNotNull(find(tab, "127.0.0.1"));
		assertNotNull(find(tab, iPort + "/" + iPort));

		/* the port is bound already: no second tab */
		assertEquals(1, connect(String.valueOf(iPort)).getTabCount());

		// 70000 is above the UDP port limit of 65535; the test still expects a tab, showing 0/0 as
		// its ports.
		JTabbedPane pane = connect("70000");
		assertNotNull(find((JPanel) pane.getComponentAt(pane.indexOfTab("127.0.0.1")), "0/0"));
	}

	@Test
	public void receivedPacketsShowWithoutHeaderAndAddressReportsDotted() throws Exception
	{
		JPanel tab = ready();
		// Once the modem has spoken, the second number is the modem's own port.
		assertNotNull(find(tab, iPort + "/" + modem.getLocalPort()));
		// ID 1 as a response carries four address bytes: 0a 14 1e 28 are 10, 20, 30, 40.
		send(modem, "00 01 02 00 0a 14 1e 28", "");
		waitFor(area(tab, 0), ":>> 10.20.30.40");
		assertNotNull(find(tab, "10.20.30.40"));
	}

	@Test
	public void aSecondAddressOpensItsOwnTab() throws Exception
	{
		DatagramSocket second = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"));
		send(second, "00 03 02 00", "two");
		waitFor(area(tab("127.0.0.2"), 0), ":>> two");
		assertEquals("", area(tab("127.0.0.1"), 0).getText());
		second.close();
	}

	@Test
	public void writeAtCommand() throws Exception
	{
		JPanel tab = ready();
		// The write with empty data is expected to send nothing, because the next receive must get
		// the AT+CSQ packet.
		write(tab, "Write", "258", "");
		write(tab, "Write", "258", "AT+CSQ");
		// ID 258 is 0x0102, so the header begins 01 02; 04 marks an AT command, and "AT+CSQ"
		// follows as its ASCII bytes.
		assertArrayEquals(hex("01 02 04 00 41 54 2b 43 53 51"), receive());
		waitFor(area(tab, 0), ":-> AT+CSQ");
	}

	@Test
	public void writeAndReadUdpApiCommands() throws Exception
	{
		JPanel tab = ready();
		AbstractButton read = button(tab, "Read");
		assertFalse(read.isEnabled());
		button(tab, "UDP API Commands").doClick();
		assertTrue(read.isEnabled());

		write(tab, "Write", "1", "01 A2");
		// The third header byte is 01 for Write and 00 for Read, and the data field is sent as
		// parsed hex pairs.
		assertArrayEquals(hex("00 01 01 00 01 a2"), receive());
		write(tab, "Read", "1", "05");
		assertArrayEquals(hex("00 01 00 00 05"), receive());
		/* a leading space and two spaces between pairs are skipped */
		write(tab, "Write", "1", " 01  A2");
		assertArrayEquals(hex("00 01 01 00 01 a2"), receive());
		/* an invalid character resets the count, scanning goes on */
		write(tab, "Write", "1", "01 G2");
		assertArrayEquals(hex("00 01 01 00 02"), receive());
		/* a third digit in one run sets the count back to zero: the header goes alone */
		write(tab, "Write", "1", "01 123 ");
		assertArrayEquals(hex("00 01 01 00"), receive());

		button(tab, "AT Command").doClick();
		assertFalse(read.isEnabled());
	}

	@Test
	public void writeUnsolicitedMessageRequest() throws Exception
	{
		JPanel tab = ready();
		button(tab, "Unsolicited Msg Req").doClick();
		write(tab, "Write", "7", "data");
		// The expected packet is the header with ID 0 and no payload; the ID 7 and the data typed
		// in do not appear.
		assertArrayEquals(hex("00 00 01 00"), receive());
	}

	@Test
	public void writeUdpPadText() throws Exception
	{
		JPanel tab = ready();
		button(tab, "UDP PAD").doClick();
		write(tab, "Write", "1", "AB\tCD");
		// In PAD mode the text goes out as it is, with no header.
		assertArrayEquals("AB\tCD".getBytes(), receive());
		waitFor(area(tab, 0), ":-> AB<9>CD");
	}

	@Test
	public void clearAndDisplayModes() throws Exception
	{
		JPanel tab = ready();
		JTextArea ascii = area(tab, 0), hex = area(tab, 1);
		assertEquals("", hex.getText());
		AbstractButton mode = button(tab, "Advanced Display Mode");
		mode.doClick();
		assertEquals("Basic Display Mode", mode.getText());
		assertNotNull(find(tab, "(HEX Equivalent Data):"));
		write(tab, "Write", "1", "AT");
		// The hex area shows each byte unpadded with a trailing space; received lines get an extra
		// space after ":>> ".
		waitFor(hex, ":-> 0 1 4 0 41 54 ");
		send(modem, "00 03 02 00", "ok");
		waitFor(hex, ":>>  0 3 2 0 6f 6b ");

		button(tab, "Clear").doClick();
		assertEquals("", ascii.getText());
		assertEquals("", hex.getText());

		mode.doClick();
		assertEquals("Advanced Display Mode", mode.getText());
		assertEquals(null, find(tab, "(HEX Equivalent Data):"));
		write(tab, "Write", "1", "AT");
		waitFor(ascii, ":-> AT");
		assertEquals("", hex.getText());
	}

	@Test
	public void bothDirectionsAreLoggedPerDayAddressAndPort() throws Exception
	{
		Calendar cal = new GregorianCalendar();
		// Calendar.MONTH counts from 0, so index 2 is written as 3; the day and month are not
		// zero-padded.
		File log = new File(cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
				+ cal.get(Calendar.YEAR) + "_127.0.0.1_" + modem.getLocalPort() + ".txt");
		/* an earlier run's file for the same port would be appended to */
		log.delete();
		JPanel tab = ready();
		write(tab, "Write", "1", "AT");
		write(tab, "Write", "5", "AT");
		send(modem, "00 05 02 00", "AB");

		String text = "";
		// Rereads the file until the modem's "AB" (41 42) has been logged, for about five seconds
		// at most.
		for (int i = 0; i < 100 && !text.contains("41 42"); i++, Thread.sleep(50))
			text = new String(Files.readAllBytes(log.toPath()));
		// The ID 1 write is logged as text, while the ID 5 write and the incoming packet are
		// logged as hex bytes.
		assertTrue(text, text.matches("(?s)Frm MDM:> [^\n]*:>> hi\r\n"
				+ "To MDM: > [^\n]*:: AT\r\n"
				+ "To MDM: > [^\n]*:: 0 5 4 0 41 54 \r\n"
				+ "Frm MDM:> [^\n]*:>> 0 5 2 0 41 42 \r\n"));
	}

	@Test
	public void closeWindowRemovesTheTabAfterAnAddressReport() throws Exception
	{
		JPanel tab = ready();
		send(modem, "00 01 02 00 0a 14 1e 28", "");
		waitFor(area(tab, 0), "10.20.30.40");
		button(tab, "Close Window").doClick();
		assertEquals(-1, jTPane.indexOfTab("127.0.0.1"));
	}

	@Test
	public void aClosedFirstTabReopensAndKeepsTheFollowingPackets() throws Exception
	{
		button(tab("127.0.0.1"), "Close Window").doClick();
		send(modem, "00 03 02 00", "one");
		send(modem, "00 03 02 00", "two");
		JTextArea ascii = area(tab("127.0.0.1"), 0);
		waitFor(ascii, ":>> one");
		waitFor(ascii, ":>> two");
	}

	@Test
	public void autoAckAnswersThePortTheMessageCameFrom() throws Exception
	{
		JPanel tab = ready();
		AbstractButton autoAck = button(tab, "Auto ACK ");
		autoAck.doClick();
		send(modem, "00 04 02 00", "msg");
		// The ACK is expected on the modem's socket, which is the port the message came from.
		assertArrayEquals(hex("00 0a 01 00"), receive());
		waitFor(area(tab, 0), ":>> ACK");

		autoAck.doClick();
		send(modem, "00 04 02 00", "msg");
		// A shorter timeout keeps the check for a missing ACK to one second.
		modem.setSoTimeout(1000);
		try {
			receive();
			assertTrue("an ACK with Auto ACK off", false);
		} catch (SocketTimeoutException expected) {
		}
	}
}
