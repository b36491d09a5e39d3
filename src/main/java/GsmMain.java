/*
 * Builds the application window around a tabbed pane with tabs on the left, shows it, then lets
 * GsmConnect add its Connection tab to that pane.
 */
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/* GsmMain is used to run the program */
public class GsmMain
{	
	public static void main(String[] args)
	{
		JFrame jFrame = new JFrame("GSM/GPRS UDP-API Application");
		JTabbedPane jTPane = new JTabbedPane();
		jTPane.setBackground(new Color(204,204,204));
		jTPane.setTabPlacement(JTabbedPane.LEFT);
		jTPane.setPreferredSize(new Dimension(700,560));
		jFrame.getContentPane().add(jTPane);
		jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jFrame.pack();
		
		/* show the content of the JFrame */
		jFrame.setVisible(true);
		
		// The Connect button on this tab starts a GThread that receives UDP datagrams on the
		// entered port.
		GsmConnect gsmConnect = new GsmConnect();
		gsmConnect.init(jTPane);
	}
}
