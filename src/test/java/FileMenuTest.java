/*
 * Checks the file and edit menus through their menu items, with Gui answering the file chooser and
 * confirm dialogs: load, save as, save, failed saves, exit, clear and new. Each test reads the
 * editor text, the frame title and the modified flag to see what an action did.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileMenuTest extends Gui
{
@Rule
public TemporaryFolder tmp = new TemporaryFolder();

@Test
public void loadSaveAsAndSave() throws Exception
	{
	FrameGasm f = T3asm.myframe;
	File prog = tmp.newFile("prog.asm");
	// The file has CRLF line ends, which the editor shows as plain \n after loading.
	Files.write(prog.toPath(), "\tMOVI R1,1\r\n\tHALT\r\n".getBytes());
	Gui.asm("\tHALT\n");
	assertTrue(f.menuEmu.isEnabled());
	f.modified = false;
	Gui.choose = prog;
	Gui.edt(() -> f.menuLoadFile.doClick());
	assertEquals("\tMOVI R1,1\n\tHALT\n", f.jEditorPane1.getText());
	// Loading new source disables Emulieren until the next ASM.
	assertFalse(f.menuEmu.isEnabled());
	assertEquals("GASM - (prog.asm)", f.getTitle());
	assertTrue(f.menuSaveFile.isEnabled());
	FileFilter asm = null;
	for (FileFilter ff : Gui.filters)
		if (ff.getDescription().equals("Assembler")) asm = ff;
	// The Assembler filter ignores case and also accepts .dco.
	assertTrue(asm.accept(new File("X.ASM")) && asm.accept(new File("x.dco")));
	assertFalse(asm.accept(new File("x.txt")));

	File copy = new File(tmp.getRoot(), "copy.asm");
	Gui.choose = copy;
	Gui.edt(() -> f.menuSaveasFile.doClick());
	assertEquals("\tMOVI R1,1\n\tHALT\n", new String(Files.readAllBytes(copy.toPath())));
	assertEquals("GASM - (copy.asm)", f.getTitle());

	Gui.edt(() -> {
		f.jEditorPane1.setText("\tHALT\n");
		f.menuSaveFile.doClick();
		});
	assertEquals("\tHALT\n", new String(Files.readAllBytes(copy.toPath())));
	assertFalse(f.modified);
	}

@Test
public void failedOrCancelledSaveKeepsTheEdits() throws Exception
	{
	FrameGasm f = T3asm.myframe;
	File dir = tmp.newFolder("weg");
	Gui.choose = new File(dir, "a.asm");
	Gui.edt(() -> f.menuSaveasFile.doClick());
	// Removing the file and its folder makes the next Save of a.asm fail.
	new File(dir, "a.asm").delete();
	dir.delete();
	Gui.said.clear();
	Gui.edt(() -> {
		f.jEditorPane1.setText("\tHALT\n");
		f.modified = true;
		f.menuSaveFile.doClick();
		});
	assertTrue(Gui.said.get(0).startsWith("Fehler - "));
	assertTrue(f.modified);

	Gui.said.clear();
	Gui.choose = new File(dir, "b.asm");
	// Save as into the missing folder fails too and keeps the old name in the title.
	Gui.edt(() -> f.menuSaveasFile.doClick());
	assertTrue(Gui.said.get(0).startsWith("Fehler - "));
	assertEquals("GASM - (a.asm)", f.getTitle());
	assertTrue(f.modified);

	// Yes to saving while no save can succeed and any chooser is cancelled: the edits must survive
	// the exit attempt.
	Gui.answer = JOptionPane.YES_OPTION;
	Gui.choose = null;
	Gui.edt(() -> f.menuFileExit.doClick());
	Gui.answer = JOptionPane.NO_OPTION;
	assertTrue(f.modified); // still running
	}

@Test
public void clearRemovesSelectionAndNewAsksToSave() throws Exception
	{
	FrameGasm f = T3asm.myframe;
	Gui.edt(() -> {
		f.jEditorPane1.setText("\tHALT ; Ende\n");
		// Offsets 5 to 12 cover " ; Ende" between HALT and the newline, so clearing leaves
		// "\tHALT\n".
		f.jEditorPane1.select(5, 12);
		f.menuEdDel.doClick();
		});
	assertEquals("\tHALT\n", f.jEditorPane1.getText());
	assertTrue(f.modified);
	Gui.said.clear();
	Gui.answer = JOptionPane.NO_OPTION;
	// New asks "Speichern?" because of the edit; No discards the text and leaves no file to save
	// to.
	Gui.edt(() -> f.menuNewFile.doClick());
	assertEquals(Arrays.asList("Speichern?"), Gui.said);
	assertFalse(f.jEditorPane1.getText().contains("HALT"));
	assertFalse(f.menuSaveFile.isEnabled());
	assertFalse(f.modified);
	}
}
