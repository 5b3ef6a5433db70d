/*
 * Steps through the recorded errors one at a time. init resets the position and shows the first
 * error, and the nächster and letzter buttons move the index and call shw again. shw marks the
 * error line red via myframe.ml, returns the previous line to black, scrolls the line to mid-view
 * and shows the error text. oldline carries the last marked line between calls.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;

public class ShowErr
{
JFrame win = new JFrame("Fehler");
JLabel ErrLabel = new JLabel();
JButton EndeBut = new JButton();
JButton PlusBut = new JButton();
JButton MinuBut = new JButton();
int oldline = -1;
int index;
int si;
	
public ShowErr()
	{
	ErrLabel.setText(" Ein Fehler");
	ErrLabel.setBorder(new EmptyBorder(10,10,10,10));
	EndeBut.setText("Ende");
	PlusBut.setText("nächster");
	MinuBut.setText("letzter");
	JPanel pan = new JPanel();
	
	win.getContentPane().setLayout(new BorderLayout());
	
	pan.setLayout(new FlowLayout());
	pan.add(EndeBut);
	pan.add(PlusBut);
	pan.add(MinuBut);
	win.getContentPane().add(ErrLabel,BorderLayout.CENTER);
	win.getContentPane().add(pan,BorderLayout.SOUTH);
        EndeBut.addActionListener(new ActionListener()
          {
          public void actionPerformed(ActionEvent e)
            {
		    T3asm.myframe.ml.mark(oldline,Color.black);
            T3asm.myshowe.win.setVisible(false);
            }
          });
		PlusBut.addActionListener(new ActionListener()
          {
          public void actionPerformed(ActionEvent e)
            {
			index++;
            shw(index);
            }
          });
		MinuBut.addActionListener(new ActionListener()
          {
          public void actionPerformed(ActionEvent e)
            {
			index--;
            shw(index);
            }
          });
	}
	
	public void init()
	{
	oldline = -1;
	index = 0;
	// si is read only here, so errors added later stay out of reach until init runs again. init
	// needs at least one recorded error, because shw fetches index 0.
	si = T3asm.myframe.myglobs.get_errcou();
	shw(index);
	}

	public void shw(int index)
		{
		myerror ier;
		// With si = 3, index 0 disables only letzter and index 2 disables only nächster, so the
		// buttons keep the index within 0..si-1.
		if (index >= si -1)
			PlusBut.setEnabled(false);
		else
			PlusBut.setEnabled(true);
		if (index == 0)
			MinuBut.setEnabled(false);
		else
			MinuBut.setEnabled(true);
		ier = T3asm.myframe.myglobs.get_error(index);

		T3asm.myframe.ml.mark(ier.lnum,Color.red);
		// The new line is marked red first, and the old line is reset to black only if it differs,
		// so revisiting the same line keeps it red.
		if (index >= 0 && oldline != ier.lnum)
			{
			T3asm.myframe.ml.mark(oldline,Color.black);
			}
        oldline = ier.lnum;		// fuer naechsten

		// Fehlerzeile in die Mitte des sichtbaren Bereichs scrollen
		Font myfo = T3asm.myframe.jEditorPane1.getFont();
		int myhei = T3asm.myframe.jEditorPane1.getFontMetrics(myfo).getHeight();
		JViewport vp = T3asm.myframe.jScrollPane1.getViewport();
		Dimension size = vp.getExtentSize();
		Rectangle newpos = new Rectangle(size);
		newpos.x = 0;
		newpos.y = myhei * ier.lnum - size.height /2;
		if (newpos.y < 0)
			newpos.y = 0;
		T3asm.myframe.jEditorPane1.scrollRectToVisible(newpos);
		ErrLabel.setText("Error - " + myerror.erma(ier.what));
		}

}
