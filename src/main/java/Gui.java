/*
 * Builds one Swing tab per UDP peer and uses it to compose, send and log datagrams to a fixed
 * address over a shared DatagramSocket. init must run first: it stores the socket, address and
 * port and builds every widget that the handlers and display methods later touch. The selected
 * radio button decides how Write and Read lay out a packet, normally a two-byte command ID, a
 * command byte, a reserved byte and then data. sendIpData echoes each packet to the text areas and
 * a per-day log file before sending it. The public DisplayInData takes received bytes, shows and
 * logs them, and makes later sends go to the sender's port.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The widget fields stay null until init runs, so no handler or display method may be called
 * before it.
 */
public class Gui {
	
	JScrollBar jscvb;
	DatagramSocket dataSocket;
	/**
	 * Target of every datagram and part of the log file name; it is assigned only in init.
	 */
	private InetAddress inetAddr;
	/**
	 * Both start as the init port, and only the destination is replaced later, by DisplayInData
	 * with each incoming packet's port, so sends go to wherever the last packet came from.
	 */
	private int iSourcePortNum, iDestPortNum;
	
	private JPanel jPanel;
	private JTextField jTxtPrtNum;
	private JTextField jLblCmdId;
    private JTextField jLblCmdData;
    private JTextField jLblDataAscii;
    private JTextField jLblDataHex;
    private JTextField jTxtCmdId;
    private JTextField jTxtCmdData;
    private JTextArea jTxtAscii;
    private JTextArea jTxtHex;
    private JScrollPane jScrlTxtAscii;
    private JScrollPane jScrlTxtHex;
    private JRadioButton jRBtnATCmd;
    private JRadioButton jRBtnUdpCmd;
    private JRadioButton jRBtnUnsolMsgRq;
    private JRadioButton jRBtnUdpMsg;
    private ButtonGroup jRadioBtnGrp;
    private JButton jBtnConnect;
    private JButton jBtnRead;
    private JButton jBtnWrite;
    private JButton jBtnClearDisp;
    private JButton jBtnDispMode;
    private JCheckBox jChxBox;
	private JTextField jTxtIPAddr;
	private JTabbedPane jTabPane;
	
	//UDP API constants.

	private byte READ_REQUEST = 0x00;
	/**
	 * Command byte at offset 2 of a Write packet in every mode except AT Command.
	 */
	private byte WRITE_REQUEST = 0x01;
	/**
	 * Command byte at offset 2 of a Write packet when AT Command is selected.
	 */
	private byte ATCMD_WRITE_REQUEST = 0x04;
	/**
	 * Filled into offset 3 of every header this class builds.
	 */
	private byte RESERVED = 0x00; //Reserved.
	/**
	 * Public and outside jRadioBtnGrp, so it is toggled independently of the four mode buttons.
	 */
	public JRadioButton jRBtnAutoAck;
	
	
	//UI Initialisation.
	public void init(DatagramSocket socket, JTabbedPane jTabbedPane, InetAddress inetAddress, int iPortNumber) {
		dataSocket = socket;
		inetAddr = inetAddress;
		iSourcePortNum = iPortNumber;
		iDestPortNum = iPortNumber;
		jTabPane = jTabbedPane;
		
		jPanel = new JPanel();
		// Null layout: each component is placed only by its setBounds call, so moving a widget
		// means editing those coordinates.
		jPanel.setLayout(null);

        jLblCmdId = new JTextField();
        jLblCmdId.setBackground(new Color(204, 204, 204));
        jLblCmdId.setFont(new Font("Dialog", Font.BOLD, 12));
        jLblCmdId.setText("Command ID");
        jLblCmdId.setBorder(null);
        jLblCmdId.setEditable(false);
        jPanel.add(jLblCmdId);
        jLblCmdId.setBounds(200, 25, 80, 15);

        jLblCmdData = new JTextField();
        jLblCmdData.setBackground(new Color(204, 204, 204));
        jLblCmdData.setFont(new Font("Dialog", Font.BOLD, 12));
        jLblCmdData.setText("Command / Data");
        jLblCmdData.setBorder(null);
        jLblCmdData.setEditable(false);
        jPanel.add(jLblCmdData);
        jLblCmdData.setBounds(290, 25, 100, 15);
        
        jLblDataAscii = new JTextField();
        jLblDataAscii.setBackground(new Color(204, 204, 204));
        jLblDataAscii.setFont(new Font("Dialog", Font.BOLD, 12));
        jLblDataAscii.setText("(ASCII Data):");
        jLblDataAscii.setBorder(null);
        jLblDataAscii.setEditable(false);
        jPanel.add(jLblDataAscii);
        jLblDataAscii.setBounds(10, 170, 440, 15);

        jLblDataHex = new JTextField();
        jLblDataHex.setBackground(new Color(204, 204, 204));
        jLblDataHex.setFont(new Font("Dialog", Font.BOLD, 12));
        jLblDataHex.setText("(HEX Equivalent Data):");
        jLblDataHex.setBorder(null);
        jLblDataHex.setEditable(false);
        // Left off the panel here; jBtnDispModeActionPerformed adds it and removes it along with
        // the hex view.
        jLblDataHex.setBounds(10, 370, 390, 15);
        
        JTextField jLblIpAddr = new JTextField();
        jLblIpAddr.setBackground(new Color(204, 204, 204));
        jLblIpAddr.setFont(new Font("Dialog", Font.BOLD, 12));
        jLblIpAddr.setText("IP Address");
        jLblIpAddr.setBorder(null);
        jLblIpAddr.setEditable(false);
        jPanel.add(jLblIpAddr);
        jLblIpAddr.setBounds(200, 80, 100, 20);
        
        JTextField jLblPortNum = new JTextField();
        jLblPortNum.setBackground(new Color(204, 204, 204));
        jLblPortNum.setFont(new Font("Dialog", Font.BOLD, 12));
        jLblPortNum.setText("Port Number");
        jLblPortNum.setBorder(null);
        jLblPortNum.setEditable(false);
        jPanel.add(jLblPortNum);
        jLblPortNum.setBounds(310, 80, 80, 20);
        
        jTxtIPAddr = new JTextField();
        jTxtIPAddr.setFont(new Font("Dialog", Font.BOLD, 12));
        jTxtIPAddr.setHorizontalAlignment(SwingConstants.LEFT);
        // Shows the address given to init; DisplayInData may later overwrite this text, but
        // inetAddr stays the send target.
        jTxtIPAddr.setText(inetAddr.getHostAddress());
        jTxtIPAddr.setEditable(false);
        jTxtIPAddr.setBorder(null);
        jPanel.add(jTxtIPAddr);
        jTxtIPAddr.setBounds(200, 100, 100, 25);
        
        jTxtPrtNum = new JTextField();
        jTxtPrtNum.setFont(new Font("Dialog", Font.BOLD, 12));
        jTxtPrtNum.setHorizontalAlignment(SwingConstants.LEFT);
        // Rendered as source/destination, e.g. 5000/5000 until a packet arrives from another port.
        jTxtPrtNum.setText(iSourcePortNum + "/" + iDestPortNum);
        jTxtPrtNum.setEditable(false);
        jTxtPrtNum.setBorder(null);
        jPanel.add(jTxtPrtNum);
        jTxtPrtNum.setBounds(310, 100, 75, 25);
        
        jTxtCmdId = new JTextField();
        jTxtCmdId.setFont(new Font("Dialog", Font.BOLD, 12));
        jTxtCmdId.setHorizontalAlignment(SwingConstants.CENTER);
        // Default command ID; Read and most Write modes parse it with Integer.valueOf, so
        // non-numeric text throws NumberFormatException inside the button handler.
        jTxtCmdId.setText("1");
        jPanel.add(jTxtCmdId);
        jTxtCmdId.setBounds(200, 45, 77, 30);
        
        jTxtCmdData = new JTextField();
        jPanel.add(jTxtCmdData);
        jTxtCmdData.setBounds(290, 45, 220, 30);
        
        jTxtAscii = new JTextArea();
        jTxtAscii.setEditable(false);
        jTxtAscii.setLineWrap(true);
	
        jScrlTxtAscii = new JScrollPane();
        jScrlTxtAscii.setViewportView(jTxtAscii);
        jPanel.add(jScrlTxtAscii);
        // Starts at full height and covers the hex pane placed at y 385; the display-mode toggle
        // shrinks it to 180 so the hex pane shows.
        jScrlTxtAscii.setBounds(10, 185, 550, 370); 
        
        jTxtHex = new JTextArea();
        jTxtHex.setBackground(new Color(255, 235, 235));
        jTxtHex.setEditable(false);
        jTxtHex.setLineWrap(true);
	
        jScrlTxtHex = new JScrollPane();
        jScrlTxtHex.setViewportView(jTxtHex);
        jPanel.add(jScrlTxtHex);
        jScrlTxtHex.setBounds(10, 385, 550, 170); 
        
        jRBtnATCmd = new JRadioButton();
        jRBtnATCmd.setText("AT Command");
        // AT Command is the starting mode, which is why Read starts disabled and Write enabled.
        jRBtnATCmd.setSelected(true);
        jPanel.add(jRBtnATCmd);
        jRBtnATCmd.setBounds(10, 50, 140, 24);
        
        jRBtnUdpCmd = new JRadioButton();
        jRBtnUdpCmd.setText("UDP API Commands");
        jPanel.add(jRBtnUdpCmd);
        jRBtnUdpCmd.setBounds(10, 80, 140, 24);
        
        jRBtnUnsolMsgRq = new JRadioButton();
        jRBtnUnsolMsgRq.setText("Unsolicited Msg Req");
        jPanel.add(jRBtnUnsolMsgRq);
        jRBtnUnsolMsgRq.setBounds(10, 110, 140, 24);
        
        jRBtnUdpMsg = new JRadioButton();
        jRBtnUdpMsg.setText("UDP PAD");
        jPanel.add(jRBtnUdpMsg);
        jRBtnUdpMsg.setBounds(10, 140, 140, 24);
        
        jRBtnAutoAck = new JRadioButton("Auto ACK ", false);
        jPanel.add(jRBtnAutoAck);
        jRBtnAutoAck.setBounds(400, 80, 100, 25);
        
        
        
        // Only the four mode buttons are grouped, so selecting one deselects the others.
        jRadioBtnGrp = new ButtonGroup();
        jRadioBtnGrp.add(jRBtnATCmd);
        jRadioBtnGrp.add(jRBtnUdpCmd);
        jRadioBtnGrp.add(jRBtnUnsolMsgRq);
        jRadioBtnGrp.add(jRBtnUdpMsg);
        
        RadioListener myListener = new RadioListener();
        
        jRBtnATCmd.addActionListener(myListener);
        jRBtnUdpCmd.addActionListener(myListener);
        jRBtnUnsolMsgRq.addActionListener(myListener);
        jRBtnUdpMsg.addActionListener(myListener);
        
        jBtnRead = new JButton();
        jBtnRead.setText("Read");
        jBtnRead.setEnabled(false);
        jBtnRead.setBounds(280, 135, 65, 26);
        jBtnRead.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent evt) {
        		jBtnReadActionPerformed(evt);
        	}
        });	
        
        jBtnWrite = new JButton();
        jBtnWrite.setText("Write");
        jBtnWrite.setEnabled(true);
        jBtnWrite.setBounds(360, 135, 75, 26);
        jBtnWrite.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent evt) {
        		jBtnWriteActionPerformed(evt);
        	}
        });	

        jBtnDispMode = new JButton();
        jBtnDispMode.setText("Advanced Display Mode");
        jBtnDispMode.setEnabled(true);
        jBtnDispMode.setBounds(5, 5, 175, 20);
        jBtnDispMode.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent evt) {
        		jBtnDispModeActionPerformed(evt);
        	}
        });	
        
        jBtnClearDisp = new JButton();
        jBtnClearDisp.setText("Clear");
        jBtnClearDisp.setEnabled(true);
        jBtnClearDisp.setBounds(200, 135, 65, 26);
        jBtnClearDisp.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent evt) {
        		jBtnClearDispActionPerformed(evt);
        	}
        });	
        
        jChxBox = new JCheckBox();
        jChxBox.setText("Close Window");
        jChxBox.setHorizontalTextPosition(SwingConstants.LEADING);
        jChxBox.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent evt) {
        		jCheckBoxActionPerformed(evt);
        	}
        });	
        jPanel.add(jChxBox);
        jChxBox.setBounds(475, 2, 110, 24);
        
        jPanel.add(jBtnWrite);
        jPanel.add(jBtnRead);
        jPanel.add(jBtnDispMode);
        jPanel.add(jBtnClearDisp);
        // The tab title is the address text; GThread finds the tab by that title.
        jTabPane.addTab(jTxtIPAddr.getText(),jPanel);
 	}
	
	class RadioListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
        	// A radio button's default action command is its text, so the event is matched against
        	// each label; only UDP API Commands enables Read, the other modes disable it, and
        	// Write stays enabled in all of them.
        	if ((jRBtnATCmd.getText() == e.getActionCommand()) || 
        		(jRBtnUnsolMsgRq.getText() == e.getActionCommand()) ||
        		(jRBtnUdpMsg.getText() == e.getActionCommand())) {
        			jBtnRead.setEnabled(false);
        			jBtnWrite.setEnabled(true);
        	} else if (jRBtnUdpCmd.getText() == e.getActionCommand()){
        		jBtnRead.setEnabled(true);
    			jBtnWrite.setEnabled(true);
            }
		}
	}
	
	/**
	 * Sends a read request only in UDP API Commands mode: ID high byte, ID low byte, READ_REQUEST,
	 * RESERVED, then the hex-parsed data. For ID 1 and data "0A 1F" the packet is 00 01 00 00 0A
	 * 1F, six bytes.
	 */
	private void jBtnReadActionPerformed(ActionEvent evt) {
		//read operation
		byte[] byData1 = new byte[512];
		byte[] byTemp;
		int iCntRead=0,iCntWrite=0,iTemp;
				
		if (true == jRBtnUdpCmd.isSelected()) {
			// Construct UDP API read command data packet
			iTemp = (Integer.valueOf(jTxtCmdId.getText())).intValue();
			//Command Id
			byData1[iCntRead++] = (byte) ((iTemp >> 8) & 0xFF);//High Byte 
	    	// The ID keeps only its low 16 bits, e.g. 300 gives 0x01 0x2C.
	    	byData1[iCntRead++] = (byte) (iTemp & 0xFF);	   //Low Byte

	    	//Command
			byData1[iCntRead++] = READ_REQUEST;
			
			byData1[iCntRead++] = RESERVED;
			
			//Command Data - Field Data
			String strCmdData = jTxtCmdData.getText();
			int iLength = strCmdData.length();
			// One slot per input character is enough, since every parsed byte takes at least one
			// character.
			byTemp = new byte[iLength];
			iCntWrite = convertAsciiHexToByte(strCmdData,byTemp);
			// Restarts at 4 to append after the header; when no data parses, the four header bytes
			// are still sent.
			for ( iTemp=4,iCntRead=4; iTemp < (iCntWrite+4); iTemp++ ) {
				byData1[iCntRead] = byTemp[iTemp-4];
				iCntRead++;
			}
			//Send data to Target
			sendIpData(byData1,iCntRead);	
		} 
	}

	/**
	 * Builds a write packet according to the selected mode. The 512-byte buffer holds at most 508
	 * data bytes after the header (512 in UDP PAD), and longer input throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void jBtnWriteActionPerformed(ActionEvent evt) {
		//write operation
		byte[] byData1 = new byte[512];
		byte[] byTempData;	
		byte[] byTemp;
		int iLength,iCnt,iCntWrite,iTemp;

		iCnt = iCntWrite = 0;
		// Unsolicited Msg Req uses a fixed ID of 0. Every other mode parses the ID field, even UDP
		// PAD, whose header is then overwritten below.
		if (true == jRBtnUnsolMsgRq.isSelected()) {
			//Command ID
			byData1[iCntWrite++] = 0x00; //High Byte
			byData1[iCntWrite++] = 0x00;	//Low Byte
		} else {
			// Construct UDP API write command data packet
			iTemp = (Integer.valueOf(jTxtCmdId.getText())).intValue();
			//Command Id
			byData1[iCntWrite++] = (byte) ((iTemp >> 8) & 0xFF);//High Byte 
	    	byData1[iCntWrite++] = (byte) (iTemp & 0xFF);	   //Low Byte
		}
		
		//Command
		if (true == jRBtnATCmd.isSelected()) {
			byData1[iCntWrite++] = ATCMD_WRITE_REQUEST; //Write Command (AT Command)
		} else {
			byData1[iCntWrite++] = WRITE_REQUEST; //Write Request    
    	}
		// iCntWrite is 4 here. In Unsolicited Msg Req mode none of the branches below runs, so
		// just the header 00 00 01 00 is sent and the data field is ignored.
		byData1[iCntWrite++] = RESERVED; //Reserved
		
		//User Data - Field Data
		String strUserData = jTxtCmdData.getText();
		iLength = strUserData.length();
				
		// AT Command: the text's bytes in the platform default charset follow the header
		// unchanged. Empty text sets the length to 0, so sendIpData sends nothing.
		if (true == jRBtnATCmd.isSelected()) {
			int k = 0, j=4;
			
			byTempData = strUserData.getBytes();
			if (0 == iLength) {
				iCntWrite = 0;
			} else {
				for ( k=0,j=4; k < (byTempData.length); k++ ) {
					byData1[j] = byTempData[k];
					j++;
				}
				iCntWrite = j;
			}
		} else if (true == jRBtnUdpCmd.isSelected()) {
			// UDP API Commands: the data is hex-parsed, so "0A 1F" adds two bytes, and the packet
			// always includes the 4 header bytes.
			byTemp = new byte[iLength];
			iCnt = convertAsciiHexToByte(strUserData,byTemp);
			
			for ( iTemp=4,iCntWrite=4; iTemp < (iCnt+4); iTemp++ ) {
				byData1[iCntWrite] = byTemp[iTemp-4];
				iCntWrite++;
			}
		} else if (true == jRBtnUdpMsg.isSelected()) {
			// UDP PAD copies the raw text from offset 0, replacing the header, so only the user's
			// bytes are sent; empty text sends nothing.
			int k = 0, j=0;
			
			byTempData = strUserData.getBytes();
			if (0 == iLength) {
				iCntWrite = 0;
			} else {
				for ( k=0,j=0; k < (byTempData.length); k++ ) {
					byData1[j] = byTempData[k];
					j++;
				}
				iCntWrite = j;
			}			
		}
		
		//Send data to Target
		sendIpData(byData1,iCntWrite);	
	}
	
	/**
	 * Clears only the two display areas; the log files are left as they are.
	 */
	private void jBtnClearDispActionPerformed(ActionEvent evt)
	{		
		jTxtHex.setText(null);
		jTxtAscii.setText(null);
	}
	
	/**
	 * The button's own text selects the layout and names the mode a click switches to. From the
	 * initial Advanced Display Mode text, a click adds the hex label, shrinks the ASCII pane to
	 * 180 high and sets the text to Basic Display Mode. Hex lines are appended only while that
	 * text shows.
	 */
	private void jBtnDispModeActionPerformed(ActionEvent evt)
	{ 
		if (jBtnDispMode.getText() == "Basic Display Mode") {
			jBtnDispMode.setText("Advanced Display Mode"); 
			jPanel.remove(jLblDataHex);
			jScrlTxtAscii.setBounds(10, 185, 550, 370); 
		} else {
			jBtnDispMode.setText("Basic Display Mode");
			jPanel.add(jLblDataHex);
			jScrlTxtAscii.setBounds(10, 185, 550, 180); 
	        jScrlTxtHex.setBounds(10, 385, 550, 170); 
		}		
	}
	
	/**
	 * The checkbox action fires on every click, so the first click takes the panel out; the socket
	 * and stored address are not touched.
	 */
	private void jCheckBoxActionPerformed(ActionEvent evt)
	{ 
        // Removes the tab holding this panel, whatever the address text shows now.
        jTabPane.remove(jPanel);		
	}
	
	/**
	 * Sends the first iLength bytes of the buffer to inetAddr at the current destination port. A
	 * length of 0 or less sends and logs nothing, and a send IOException is only printed.
	 */
	private void sendIpData(byte[] byCmdData, int iLength)
	{
		DatagramPacket ipPacket;
		
		if (0 < iLength) {
			// Shown and logged before the send, so a packet whose send fails still appears in
			// both.
			DisplayOutData(byCmdData,iLength); //Display the outgoing data. 
			ipPacket = new DatagramPacket(byCmdData, iLength, inetAddr, iDestPortNum);
			try {
				dataSocket.send(ipPacket);
			} catch (IOException ex) {
				System.err.println(ex);
			}
		}
	}
	
	/**
	 * Appends a timestamped line for an outgoing packet to the hex area (advanced view only) and
	 * to the ASCII area. It also appends one to a log file in the working directory, named from
	 * the day, month, year, address and destination port.
	 */
	public void DisplayOutData(byte[] byData, int iLength)
	{
		Date currentDate = new Date();	
		File devFile;
		FileWriter devFilewriter = null;
		
		DateFormat df = DateFormat.getDateTimeInstance();
		if (jBtnDispMode.getText() == "Basic Display Mode") {
        	jTxtHex.append(df.format(currentDate) + ":-> " + convertByteToHex(byData,iLength)+"\r\n");
        }
		jTxtAscii.append(df.format(currentDate) + ":-> " + convertByteToAscii(byData,iLength)+"\r\n");

		Calendar cal = new GregorianCalendar();
		cal.setTime(currentDate);
		
		// Calendar.MONTH is zero-based, hence the +1; single-digit days and months are not padded.
		devFile = new File(cal.get(Calendar.DAY_OF_MONTH) + "-" + 
				(cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR) + "_" + inetAddr.getHostAddress() + "_" +
				this.iDestPortNum + ".txt");
		try {
			// Opened in append mode, so each call adds to that day's file. If the file cannot be
			// opened, the exception is dropped and nothing is logged.
			devFilewriter = new FileWriter(devFile , true);
			try {
				// Byte 1 is the low byte of the command ID, so packets whose ID low byte is 5 are
				// logged as hex and all others through the ASCII conversion.
				if (5 == byData[1]) {
					devFilewriter.write("To MDM: > " + df.format(currentDate) + ":: " + 
							convertByteToHex(byData,iLength)+"\r\n");	
				} else {
					devFilewriter.write("To MDM: > " + df.format(currentDate) + ":: " + 
							convertByteToAscii(byData,iLength)+"\r\n");
				}
			} 
			catch (IOException e2) 
			{
				System.err.println(e2);
			}
			try {
			devFilewriter.close();
			} catch (IOException ex) 
			{
				System.err.println(ex);
			}
		} catch (IOException ex) {}
	} 
	
	/**
	 * Shows and logs a received packet. It also makes iDestPortNum the sender's port, which
	 * changes both where sendIpData sends and which log file is used.
	 */
	public void DisplayInData(byte[] byData, int iLength ,int iDestPort)
	{
		Date currentDate = new Date();	
		this.iDestPortNum = iDestPort;
		jTxtPrtNum.setText(iSourcePortNum + "/" + this.iDestPortNum);
		File devFile;
		FileWriter devFilewriter = null;	
		int iTmp1, iTmp2,iTmp3,iTmp4;
		
		DateFormat df = DateFormat.getDateTimeInstance();
		if (jBtnDispMode.getText() == "Basic Display Mode" ) {
		    jTxtHex.append(df.format(currentDate) + ":>>  " + convertByteToHex(byData,iLength)+"\r\n");
        }
		
		// A packet with command byte 0x02 and ID 0x0001 is read as a four-byte IPv4 address at
		// offsets 4 to 7, which must exist in the array.
		if (byData[2] == 0x02) {
			if ((byData[0] == 0x00)&&(byData[1] == 0x01)) {
				iTmp1 = byData[4]; iTmp2 = byData[5];iTmp3 = byData[6];iTmp4 = byData[7];
				// Bytes are signed, so adding 256 maps e.g. -64 (0xC0) to 192.
				if(iTmp1 < 0) iTmp1 = iTmp1+256;
				if(iTmp2 < 0) iTmp2 = iTmp2+256;
				if(iTmp3 < 0) iTmp3 = iTmp3+256;
				if(iTmp4 < 0) iTmp4 = iTmp4+256;
				jTxtAscii.append(df.format(currentDate) + ":>> " + iTmp1 + "." + iTmp2 + "." + iTmp3 + "." + iTmp4 + "\r\n");
				// Only the displayed text changes; inetAddr, and so the send target, stays as init
				// set it.
				jTxtIPAddr.setText(""+iTmp1+"."+iTmp2+"."+iTmp3+"."+iTmp4);
			} else {
				jTxtAscii.append(df.format(currentDate) + ":>> " + convertByteToAscii(byData,iLength)+"\r\n");
			}
		} else {
			jTxtAscii.append(df.format(currentDate) + ":>> " + convertByteToAscii(byData,iLength)+"\r\n");
		}
	
		Calendar cal = new GregorianCalendar();
		cal.setTime(currentDate);
		
		devFile = new File(cal.get(Calendar.DAY_OF_MONTH) + "-" + 
				(cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR) + "_" + inetAddr.getHostAddress() + "_" +
				this.iDestPortNum + ".txt");
		try {
			devFilewriter = new FileWriter(devFile , true);
			try {
				if(5 == byData[1]) {
					devFilewriter.write("Frm MDM:> " + df.format(currentDate) + ":>> "
							+ convertByteToHex(byData,iLength)+"\r\n");			}
				else {
					devFilewriter.write("Frm MDM:> " + df.format(currentDate) + ":>> "
							+ convertByteToAscii(byData,iLength)+"\r\n");			
				}
			} catch (IOException e2) {
				System.err.println(e2);
			}
			try
			{
			devFilewriter.close();
			} catch (IOException ex) 
			{
				System.err.println(ex);
			}
		} catch (IOException ex) {}
	}
	
	/**
	 * Each byte becomes its unpadded lowercase hex plus a space, e.g. 0x0A, 0xFF gives "a ff ".
	 */
	private String convertByteToHex(byte[] byTemp, int iLength) {
		StringBuffer strBuffer = new StringBuffer();
		int iValue;
		String strTemp;

		for (int i = 0; i < iLength; i++) {
		    iValue = byTemp[i];
		    // Masking undoes sign extension, so byte -1 becomes 255 rather than ffffffff.
		    iValue = iValue & 0xFF;
		    strTemp = Integer.toHexString(iValue);
		    strBuffer.append(strTemp + " ");
		}
	    return strBuffer.toString();
	}

	/**
	 * Renders bytes as text and skips the 4-byte header when the command byte looks like an API
	 * command. It checks the current radio selection, not the one the packet was built with.
	 */
	private String convertByteToAscii(byte[] byTemp, int iLength) {
		StringBuffer strBuffer = new StringBuffer();
		String strTemp;
		int i = 0;
		
		// The command byte is signed, so any value up to 0x0B, negatives included, counts as a
		// header to skip; in UDP PAD mode nothing is skipped.
		if ((false == jRBtnUdpMsg.isSelected()) && (byTemp[2] <= 0x0B)) {
			i = 4;
		} else {
			i = 0;
		}
		
		for (; i < iLength; i++) {   
			// Bytes 0 to 9 and 0x7F show as <hex>, e.g. 0x07 as <7>. Other control bytes such as
			// 0x0D pass through, and negative bytes go to the char cast.
			if(( (byTemp[i] >= 0x00)&&(byTemp[i] < 0x0A) ) || (byTemp[i] > 0x7E)){ //Non-printable characters
				strTemp = Integer.toHexString(byTemp[i]);
				strBuffer.append("<" + strTemp + ">");
			} else {
				strBuffer.append((char)byTemp[i]);
			}
		}
		return strBuffer.toString();
	}
	
	/**
	 * Parses hex text such as "0A 1F" into byData from index 0 and returns how many bytes it
	 * wrote. Groups are separated by spaces, and a one-digit group like "5" gives 0x05. Any
	 * character outside 0-9, A-F, a-f and space sets the count back to 0, so later bytes overwrite
	 * from index 0.
	 */
	private int convertAsciiHexToByte(String strCmdTmp, byte[] byData) {
	
		int iCntTmp1 = 0,iCnt = 0,iTemp = 0,iLength;
		byte[] byTemp1; 
	
		byTemp1 = strCmdTmp.getBytes();
		iLength = byTemp1.length;	// bytes, not characters
		for ( iCntTmp1 = 0; iCntTmp1 < iLength; iCntTmp1++ ) {
			
			if ( !( ( ( byTemp1[iCntTmp1] >= 48 )&&( byTemp1[iCntTmp1] <= 57 ) ) || 
					( ( byTemp1[iCntTmp1] >= 65 )&&( byTemp1[iCntTmp1] <= 70 ) ) || 
					( ( byTemp1[iCntTmp1] >= 97 )&&( byTemp1[iCntTmp1] <= 102 ) ) || 
					( byTemp1[iCntTmp1] == 32)) ) {
				// Invalid character resets the count but scanning goes on
				iCnt = 0;
				continue;
			}		
		
			if ( (byTemp1[iCntTmp1] >= 48)&&(byTemp1[iCntTmp1] <= 57) ) {
				// Digits are turned in place into nibble values 0 to 15, e.g. 'b' (98) becomes 11.
				byTemp1[iCntTmp1] = (byte) (byTemp1[iCntTmp1]-48);
			} else if ( (byTemp1[iCntTmp1] >= 65)&&(byTemp1[iCntTmp1] <= 70) ) {
				byTemp1[iCntTmp1] = (byte) (byTemp1[iCntTmp1]-65+10);
			} else if ( (byTemp1[iCntTmp1] >= 97)&&(byTemp1[iCntTmp1] <= 102) ) {
				byTemp1[iCntTmp1] = (byte) (byTemp1[iCntTmp1]-97+10);
			} else if ( byTemp1[iCntTmp1] == 32 ) {
				continue;
			}
			// A space went back to the loop above, so only digits are counted.
			iTemp++;

			// Last character: the group ends here, so its one or two nibbles finish the current
			// byte.
			if ( (iCntTmp1+1) >= iLength ) {
				if ( iTemp < 2 ) {
					byData[iCnt] = byTemp1[iCntTmp1];
				}
				else if ( iTemp == 2 ) {
					// The first nibble, stored on the previous pass, is shifted up, e.g. 1 then F
					// gives 0x1F.
					byData[iCnt] = (byte) ((byData[iCnt] << 4)+byTemp1[iCntTmp1]);
				}
				else {
					iCnt=0;
				}
				iCntTmp1++; iCnt++; iTemp=0;
			} else if ( ( byTemp1[iCntTmp1+1] == 32 )&&( iTemp <= 2 ) ) {
				// A space follows, so the group closes and the extra increment skips that space.
				// For a one-digit group in a fresh array slot, 0 shifted plus the nibble gives the
				// digit itself.
				byData[iCnt] = (byte) ((byData[iCnt] << 4)+byTemp1[iCntTmp1]);
				iCntTmp1++; iCnt++; iTemp=0;
			} else if ( iTemp < 2 ) {
				// The first digit of a two-digit group is stored as-is and combined on the next
				// pass.
				byData[iCnt] = byTemp1[iCntTmp1];
			} else {
				iCnt=0;
			}
		}
		// With "0A 1F" this returns 2, having written 0x0A and 0x1F.
		return(iCnt);
	}
}
