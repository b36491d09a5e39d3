import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class GsmConnect 
{
		/* Variables */
	JPanel jPanel = new JPanel();
	JButton jbtnConnect = new JButton();
	JButton jbtnCancel = new JButton();
	JTextArea jtxtPrtArea = new JTextArea();
	JTextField jtxtPrtField = new JTextField();
	JTextArea jtxtIpArea = new JTextArea();
	JTextField jtxtIpField = new JTextField();
	int iPortNumber = 0;
	InetAddress ipAddr;
	String sPortNumber;
	JTabbedPane jTabbedPanel; 	

	/* Accessor methods of the class */ 
	public int getPortNumber()
	{
		return this.iPortNumber;
	}
	
	public InetAddress getIpAddress()
	{
		try{
			this.ipAddr = InetAddress.getByName(jtxtIpField.getText());
		}catch (UnknownHostException exp1) {
			System.err.println(exp1);
			this.ipAddr = null;
		}
		return this.ipAddr;
	}
	
	/* method in the initialization of the components */
	public void init(JTabbedPane jTabbedPanel)
	{
		/* Initialize the components to be used */
		this.jTabbedPanel = jTabbedPanel; 
		jPanel.setLayout(null);
		jbtnConnect.setText("Connect");
		jbtnCancel.setText("Cancel");
		jbtnConnect.setBounds(60,100,90,25);
		jbtnCancel.setBounds(160,100,90,25);
		jtxtIpArea.setBackground(new Color(204,204,204));
		jtxtIpArea.setEditable(false);
		jtxtIpArea.setText("IP Address");
		jtxtIpArea.setBounds(60,40,100,20);
		jtxtIpField.setHorizontalAlignment(JTextField.CENTER);
		jtxtIpField.setText("203.0.113.13");
		jtxtIpField.setBounds(60,60,100,30);
		jtxtPrtArea.setBackground(new Color(204,204,204));
		jtxtPrtArea.setEditable(false);
		jtxtPrtArea.setText("Port Number");
		jtxtPrtArea.setBounds(160,40,100,20);
		jtxtPrtField.setHorizontalAlignment(JTextField.CENTER);
		jtxtPrtField.setText("1720");
		jtxtPrtField.setBounds(160,60,100,30);
		
		/* Connect button event listener */
		jbtnConnect.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				jbtnConnectActionPerformed(e);				
			}
		});
		
		/* Cancel button event listener */
		jbtnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				jbtnCancelActionPerformed(e);
			}
		});

		/* Adding the components to the Panel */
		jPanel.add(jbtnConnect);
		jPanel.add(jbtnCancel);
		jPanel.add(jtxtIpArea);
		jPanel.add(jtxtIpField);
		jPanel.add(jtxtPrtArea);
		jPanel.add(jtxtPrtField);	
		
		/* Adding the panel to the tabbed pane */
		jTabbedPanel.addTab("Connection",jPanel);
	}
	
	/* Method to start the connection thread with the entered address and port */ 
	private void jbtnConnectActionPerformed(ActionEvent e)
	{
		String sIpField = jtxtIpField.getText();
		String sPortField = jtxtPrtField.getText(); 
		if((!sIpField.matches(""))&&(!sPortField.matches("")))
		{
			/* Convert the entered port number and set it to iPortNumber */
			try{
				sPortNumber = sPortField;
				iPortNumber = Integer.parseInt(sPortField);
				if(iPortNumber > 65535)
					iPortNumber = 0;
			}
			catch (NumberFormatException exp) {
				System.err.println(exp);
			}
		}
		iPortNumber = getPortNumber();
		ipAddr = getIpAddress();
		if(null == ipAddr)	// not resolved: no socket, thread or tab
			return;
		jTabbedPanel.repaint();
		GThread gThread = new GThread(jTabbedPanel,ipAddr,iPortNumber);
		if(null != gThread.dataSocket)	// the port could be bound
			gThread.start();
	}
	
	/* Method to exit the program */
	private void jbtnCancelActionPerformed(ActionEvent e)
	{
		System.exit(0);		
	}
}
