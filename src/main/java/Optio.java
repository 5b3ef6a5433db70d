/*
 * Builds the options window with seven check boxes, an ISR address field and an Ende button. Both
 * Ende and the window's close box run check_ISR. It parses the field text, stores the value in
 * T3asm.myEmul.ISR and hides the window only when the text is valid; otherwise it shows a message
 * and keeps the window open.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class Optio
{
JFrame win = new JFrame("Optionen");
JLabel ISRLabel = new JLabel();
JCheckBox ListCheck = new JCheckBox("Listing");
JButton EndeBut = new JButton();
JCheckBox ROMRAMCheck = new JCheckBox("ROM/RAM-Files",false);
JCheckBox DolCheck = new JCheckBox("$-Style",false);
JCheckBox TrapCheck = new JCheckBox("Trap?",false);
JCheckBox ByteOffset = new JCheckBox("Byteoffset",true);
JCheckBox MMUCheck = new JCheckBox("MMU",false);
JCheckBox SimuCheck = new JCheckBox("Simu-File",false);
JTextField ISRField = new JTextField("$100",5);
JPanel pan1 = new JPanel();
JPanel pan2 = new JPanel();
Box mybox = Box.createVerticalBox();

	
public Optio()
	{
	ISRLabel.setText("ISR-Adresse");
	EndeBut.setText("Ende");
	
	win.getContentPane().setLayout(new BorderLayout());
	// The close box does nothing on its own; the listener below decides through check_ISR whether
	// the window goes away.
	win.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

	win.addWindowListener(new WindowAdapter()
		{
		public void windowClosing(WindowEvent e)
			{
			check_ISR();
			}
		});
	pan1.setLayout(new FlowLayout());
	pan1.add(ISRLabel);
	pan1.add(ISRField);
	pan2.add(EndeBut);
	
	mybox.add(ROMRAMCheck);
	mybox.add(DolCheck);
	mybox.add(ListCheck);
	mybox.add(TrapCheck);
	mybox.add(ByteOffset);
	mybox.add(MMUCheck);
	mybox.add(SimuCheck);	
	win.getContentPane().add(mybox,BorderLayout.NORTH);
	win.getContentPane().add(pan1,BorderLayout.CENTER);
	win.getContentPane().add(pan2,BorderLayout.SOUTH);

	EndeBut.addActionListener(new ActionListener()
    {
    public void actionPerformed(ActionEvent e)
      {
	  check_ISR();
      }
    });     	

	}

	final void check_ISR()
		{
		String stri = ISRField.getText();
		// check_token turns the field text, including the default "$100", into a Mywert; a nonzero
		// ier means the text was rejected, and focus returns to the field for correction.
		Mywert erg = T3asm.myframe.check_token(stri);
		if (erg.ier != 0)
			{
			JOptionPane.showMessageDialog(pan1,"Ungültiger Wert im Feld ISR");
			ISRField.requestFocus();
			}
		else
			{
			// ISR is written only on this branch, so a rejected entry leaves the previous value in
			// myEmul unchanged.
			T3asm.myEmul.ISR = erg.wert;
			win.setVisible(false);
			}
		}
}
