/*
 * Stand-in for the GSM/GPRS modem, not part of the program. Run it as
 *	java stubs/Modem.java <host> <port>
 * with the program's address and its Connect port. It sends an address report, prints every
 * packet it gets in hex, answers read requests and echoes everything else.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Modem
{
	public static void main(String[] args) throws Exception
	{
		/* The program has bound the Connect port, so the modem sends from a port of its own */
		DatagramSocket dataSocket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		byte addr[] = dataSocket.getLocalAddress().getAddress();
		System.out.println("Modem on 127.0.0.1:" + dataSocket.getLocalPort());

		/* Address report: command ID 1, response, then the four address bytes */
		byte report[] = {0x00, 0x01, 0x02, 0x00, addr[0], addr[1], addr[2], addr[3]};
		dataSocket.send(new DatagramPacket(report, report.length,
				InetAddress.getByName(args[0]), Integer.parseInt(args[1])));

		while(true)
		{
			byte inbuf[] = new byte[512];
			DatagramPacket packet = new DatagramPacket(inbuf, inbuf.length);
			dataSocket.receive(packet);
			int iLength = packet.getLength();
			StringBuffer strBuffer = new StringBuffer();
			for (int i = 0; i < iLength; i++)
				strBuffer.append(String.format("%02x ", inbuf[i]));
			System.out.println("<< " + strBuffer);

			/* A read request gets a response; ID 1 carries this modem's address */
			if ((iLength >= 4) && (inbuf[2] == 0x00)) {
				inbuf[2] = 0x02;
				if ((inbuf[0] == 0x00) && (inbuf[1] == 0x01)) {
					System.arraycopy(addr, 0, inbuf, 4, 4);
					iLength = 8;
				}
			}
			dataSocket.send(new DatagramPacket(inbuf, iLength, packet.getAddress(), packet.getPort()));
		}
	}
}
