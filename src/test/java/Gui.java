import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.BeforeClass;

/**
 * Test helper, the base of the window tests: starts the program as T3asm.main does and answers
 * its modal dialogs. A message or confirm dialog is noted in said and answered with answer; a file
 * chooser gets choose, or is cancelled when choose is null.
 */
public class Gui
{
static final List<String> said = Collections.synchronizedList(new ArrayList<String>());
static volatile int answer = JOptionPane.NO_OPTION;
static volatile File choose;
static volatile FileFilter[] filters;

@BeforeClass
public static void start() throws Exception
	{
	T3asm.main(new String[0]);
	Thread th = new Thread(() -> {
		while (true)
			{
			SwingUtilities.invokeLater(Gui::answer);
			try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
	th.setDaemon(true);
	th.start();
	}

static void answer()
	{
	for (Window w : Window.getWindows())
		{
		if (!(w instanceof JDialog) || !w.isShowing()) continue;
		Component c = ((JDialog) w).getContentPane().getComponent(0);
		if (c instanceof JOptionPane)
			{
			Object m = ((JOptionPane) c).getMessage();
			said.add(m instanceof String[] ? String.join(" ", (String[]) m) : String.valueOf(m));
			((JOptionPane) c).setValue(answer);
			}
		else if (c instanceof JFileChooser)
			{
			JFileChooser fc = (JFileChooser) c;
			filters = fc.getChoosableFileFilters();
			if (choose == null) fc.cancelSelection();
			else
				{
				fc.setSelectedFile(choose);
				fc.approveSelection();
				}
			}
		}
	}

static void edt(Runnable r) throws Exception
	{
	SwingUtilities.invokeAndWait(r);
	}

/** Puts the source into the editor and presses ASM. */
static void asm(String src) throws Exception
	{
	said.clear();
	edt(() -> {
		T3asm.myframe.jEditorPane1.setText(src);
		T3asm.myframe.jButton2_mousePressed(null);
		});
	}

/** A mouse press at y on c, handed to the program's own listeners (not Swing's). */
static void press(Component c, int y) throws Exception
	{
	edt(() -> {
		for (MouseListener l : c.getMouseListeners())
			if (!l.getClass().getName().startsWith("javax."))
				l.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, y, 1, false, MouseEvent.BUTTON1));
		});
	}

/** The code words of the last ASM, in hex. */
static List<String> words()
	{
	List<String> w = new ArrayList<String>();
	for (Object o : T3asm.myframe.myglobs.opstop)
		if (((OPS) o).op) w.add(((OPS) o).opco);
	return w;
	}

/** The errors of the last ASM as "line:code". */
static List<String> errors()
	{
	List<String> e = new ArrayList<String>();
	for (Object o : T3asm.myframe.myglobs.errtop)
		e.add(((myerror) o).lnum + ":" + ((myerror) o).what);
	return e;
	}
}
