import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JTabbedPane;

/* Class that manages the datagram socket */
public class GThread extends Thread
{
	/* Variables */
	int MAX_VALUE 			 = 1000;
	int iPortNumber 		 = 0;
	InetAddress ip[] 		 = new InetAddress[MAX_VALUE];
	DatagramSocket dataSocket;
	JTabbedPane jTabPane;
	int guiCount 			 = 0;
	Gui gui[] 			     = new Gui[MAX_VALUE];
	
	/* Constructor of this class */
	public GThread(JTabbedPane jTabbedPanel, InetAddress ipAddr, int iPort)
	{
		/* Initialize the first tab and the socket */
		jTabPane = jTabbedPanel;
		gui[guiCount] = new Gui();
		try{
			dataSocket = new DatagramSocket(iPort);
		}catch (IOException exp) {
			System.err.println(exp);
			return;	// not bound: no tab, and GsmConnect starts no thread
		}
		gui[guiCount].init(dataSocket,jTabbedPanel,ipAddr,iPort);
		ip[guiCount] = ipAddr;
		iPortNumber = iPort;
		guiCount++;
	}
	/* Run method of the class */
	public void run()
	{
		/* infinite loop to receive datagram packets 
		 *	and set the values to the corresponding table 
		 * 	and add tab panel to the table
		 */
		
		while(true)
		{
			byte inbuf[] = new byte[512];
			DatagramPacket packet = new DatagramPacket(inbuf, inbuf.length);
			try {
				dataSocket.receive(packet);		
			} // try
			catch (IOException exp) {				
				System.err.println(exp);
			} // end try - catch
			if(checkIpConnection(packet.getAddress()))
			{
				int iTableNum = getTableNum(packet.getAddress());
				gui[iTableNum].DisplayInData(inbuf, packet.getLength(), packet.getPort());
				if((gui[iTableNum].jRBtnAutoAck.isSelected())&&(inbuf[2]==0x02)&&(inbuf[0]==0x00)
						&&((inbuf[1]==0x04)||(inbuf[1]==0x05)||(inbuf[1]==0x07)||(inbuf[1]==0x0A)))
				{
					byte sbuf[] = new byte[10];
					int i=0;
					sbuf[i++] = 0x00;
					sbuf[i++] = 0x0A;
					sbuf[i++] = 0x01;
					sbuf[i++] = 0x00;
					DatagramPacket servPacket = new DatagramPacket(sbuf, 4,packet.getAddress(),packet.getPort());
					try {
						dataSocket.send(servPacket);
						sbuf[4] = 'A';
						sbuf[5] = 'C';
						sbuf[6] = 'K';
						gui[iTableNum].DisplayInData(sbuf, 7,packet.getPort());
					} // try
					catch (IOException exp) {
						System.err.println(exp);
					} // end try - catch
				}
			}
			else
			{
				if(guiCount < MAX_VALUE)
				{
					int iTableNum = getTableNum(packet.getAddress());
					if(!packet.getAddress().equals(ip[iTableNum]))	// not found: a new address
					{
						iTableNum = guiCount;
						guiCount++;
					}
					ip[iTableNum] = packet.getAddress();
					gui[iTableNum] = new Gui();
					gui[iTableNum].init(dataSocket,jTabPane,packet.getAddress(),iPortNumber);
					gui[iTableNum].DisplayInData(inbuf, packet.getLength(), packet.getPort());
				}
			}
			/* Pause briefly before the next packet */
			try {
				sleep(25);
			} // try
			catch (InterruptedException exp) {
				System.err.println(exp);
			} // end try - catch
		}
	}
	
	/* Private method to get the table number */
	private int getTableNum(InetAddress clientIP)
	{
		for(int i=0; i < MAX_VALUE; i++)
		{
			if(true == clientIP.equals(ip[i]))	// client has an established connection
				return i;
		}
		return 0;
	}

	/* Private method to check the tab if it is already existing */
	private boolean checkIpConnection(InetAddress clientAddr)
	{
		for(int i=0; i < MAX_VALUE; i++)
		{
			if(-1 != jTabPane.indexOfTab(clientAddr.getHostAddress()))
					return true;
		}	
		return false;
	}	
}
