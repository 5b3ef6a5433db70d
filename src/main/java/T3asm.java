/*
 * Sets the cross-platform look and feel, ignoring any failure, then creates the five UI objects
 * and keeps each in a static field that other classes use. Only the main frame is shown. Three
 * other windows are packed and moved to (100,100), and the Emul window is packed and given an
 * icon.
 */
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.UIManager;

class T3asm
{
static ShowErr myshowe;
static Optio myOptio;
static Emul myEmul;
static FrameGasm myframe;
static EmuErr myemuerr;

public static void main(String[] args) 
	{
	try
		{
		UIManager.setLookAndFeel(
                UIManager.getCrossPlatformLookAndFeelClassName());
		}
	catch (Exception e)
		{
		}


	// ShowErr and Optio use myframe only inside handlers and methods, so building them before
	// myframe is assigned is fine.
	myshowe = new ShowErr();
	myOptio = new Optio();
	myEmul = new Emul();
	myframe = new FrameGasm();
        myemuerr = new EmuErr();
	Rectangle r;
	myframe.pack(); // Fenster mit Groesse versehen
	r = myframe.getBounds(); // r stellt Groesse fest
	r.x = 100;
	r.y = 100;
	myframe.setBounds(r);
	myframe.setVisible(true);
	myshowe.win.pack();
	r = myshowe.win.getBounds();
	r.x = 100;
	r.y = 100;
	myshowe.win.setBounds(r);
	myOptio.win.pack();
	r = myOptio.win.getBounds();
	r.x = 100;
	r.y = 100;
	myOptio.win.setBounds(r);
	myEmul.win.pack();
        myEmul.win.setIconImage(Toolkit.getDefaultToolkit().getImage("Tab.gif"));
        myemuerr.win.pack();
        r = myemuerr.win.getBounds();
        r.x = 100;
        r.y = 100;
        myemuerr.win.setBounds(r);
	}

}
