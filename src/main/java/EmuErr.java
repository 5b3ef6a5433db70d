/*
 * Builds a window with a scrolling list on the left and a Clear button on the right. The list
 * shows ErrVec. Clear empties the vector and hands it to the list again. The window is only built
 * here; nothing in this class makes it visible.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class EmuErr
{
JFrame win = new JFrame("Fehler");
JScrollPane Errscro = new JScrollPane();
JList ErrList = new JList();
JButton ClrBut = new JButton();
Box mybox = Box.createVerticalBox();
/**
 * Backing data for ErrList; after changing it, setListData is called again, as both the Clear
 * handler and the constructor's last lines do.
 */
Vector ErrVec = new Vector(10);
	
public EmuErr()
	{
	ClrBut.setText("Clear");

	win.getContentPane().setLayout(new BorderLayout());
	Errscro.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	Errscro.setMinimumSize(new Dimension(400,150));
	Errscro.setPreferredSize(new Dimension(400,150));
	Errscro.getViewport().add(ErrList,null);
	win.getContentPane().add(Errscro,BorderLayout.WEST);
	ClrBut.setPreferredSize(new Dimension(70,27));
	ClrBut.setMaximumSize(new Dimension(70,27));
	
	// The fixed 75x200 filler sits above the button in the vertical box, so Clear appears below
	// that gap.
	Dimension dim = new Dimension(75,200);
	Box.Filler fill = new Box.Filler(dim,dim,dim);
	mybox.add(fill);
	mybox.add(ClrBut);
	
	win.getContentPane().add(mybox,BorderLayout.EAST);

    ClrBut.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
        {
        ErrVec.clear();
        ErrList.setListData(ErrVec);
        }
      });



    ErrVec.clear();
    ErrList.setListData(ErrVec);
	}

}
