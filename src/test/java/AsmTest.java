/*
 * Drives the assembler through the editor: each test loads source with Gui.asm, which presses ASM,
 * then reads back the emitted code words, the errors as "line:code", the dialog messages, whether
 * Emulieren is enabled, and any written files. The options on T3asm.myOptio are shared by all
 * tests, so a test that ticks one clears it again afterwards. Output files go beside the file last
 * picked by Save as, here a JUnit temporary folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AsmTest extends Gui
{
@Rule
public TemporaryFolder tmp = new TemporaryFolder();

@Test
public void goodSourceGivesWordsAndNoError() throws Exception
	{
	Gui.asm("; Test\n\t.ORG $10\nSTART:\tMOVI R1,5\n\tADDU R1,R2\n\tLDW R3,2(R1)\n\tBR START\n\t.DEFW 1,2\n\tHALT\n\t.END\n");
	// With byte offsets on, LDW R3,2(R1) halves 2 to 1, giving 4113; BR START sits at $16 and the
	// displacement counts from the next word, so $10 - $18 = -8 is encoded as 8FF8.
	assertEquals(Arrays.asList("3451", "2121", "4113", "8FF8", "0001", "0002", "F000"), Gui.words());
	assertTrue(Gui.errors().isEmpty());
	assertEquals(Arrays.asList("Keine Fehler gefunden"), Gui.said);
	assertTrue(T3asm.myframe.menuEmu.isEnabled());
	}

@Test
public void faultySourceGivesErrorsAndShowErr() throws Exception
	{
	ShowErr se = T3asm.myshowe;
	Gui.asm("\tMOVX R1\n\tADDU R1 R2\n\tHALT\n");
	assertEquals(Arrays.asList("1:4", "2:6"), Gui.errors());
	assertTrue(se.win.isVisible());
	assertEquals("Error -  - Assemblerbefehl erwartet", se.ErrLabel.getText());
	assertTrue(se.PlusBut.isEnabled());
	assertFalse(se.MinuBut.isEnabled());
	Gui.edt(() -> se.PlusBut.doClick());
	assertEquals("Error -  - , erwartet", se.ErrLabel.getText());
	assertFalse(se.PlusBut.isEnabled());
	assertTrue(se.MinuBut.isEnabled());
	assertFalse(T3asm.myframe.menuEmu.isEnabled());

	Gui.asm("A:\tHALT\nA:\tHALT\n\t.STACK R15\n");
	assertEquals(Arrays.asList("2:12"), Gui.errors());
	assertEquals(Arrays.asList("Fehler in Pass1"), Gui.said);
	Gui.edt(() -> se.EndeBut.doClick());
	assertFalse(se.win.isVisible());
	}

@Test
public void undefinedLabelInJumpOrDefwIsError() throws Exception
	{
	Gui.asm("\tBR NIRGENDS\n\tHALT\n");
	assertEquals(Arrays.asList("1:2"), Gui.errors());
	assertFalse(Gui.said.contains("Keine Fehler gefunden"));

	File dir = tmp.getRoot();
	Gui.choose = new File(dir, "defw.asm");
	Gui.edt(() -> T3asm.myframe.menuSaveasFile.doClick());
	outputs(true);
	// A plain and a summed undefined label in .DEFW are both error 1 and leave Emulieren off; the
	// listing marks the unresolved word with question marks.
	for (String src : new String[] { "A:\t.DEFW 1,NIRGENDS\n\tHALT\n", "B:\t.DEFW 2+NIRGENDS\n\tHALT\n" })
		{
		Gui.asm(src);
		assertEquals(Arrays.asList("1:1"), Gui.errors());
		assertFalse(T3asm.myframe.menuEmu.isEnabled());
		assertTrue(read(dir, "defw.lst").contains("?????????????????????????????????????????"));
		assertEquals(2, dir.list().length); // only defw.asm and defw.lst
		}
	// C is at address 0, so 2+C is 2 and C itself 0, a label used on its own line.
	Gui.asm("C:\t.DEFW 1,2+C,C\n");
	outputs(false);
	assertTrue(Gui.errors().isEmpty());
	assertEquals(Arrays.asList("0001", "0002", "0000"), Gui.words());
	}

@Test
public void ldwStwOffsetIsHalvedOnlyAsByteOffset() throws Exception
	{
	Gui.asm("\tLDW R2,6(R1)\n\tSTW R2,32(R1)\n");
	assertEquals(Arrays.asList("4312"), Gui.words());
	assertEquals(Arrays.asList("2:2"), Gui.errors());
	// Without byte offsets 6 stays 6 in 4612 and 16 is the same error; the option is ticked again
	// so the other tests keep halving.
	T3asm.myOptio.ByteOffset.setSelected(false);
	Gui.asm("\tLDW R2,6(R1)\n\tLDW R2,16(R1)\n");
	T3asm.myOptio.ByteOffset.setSelected(true);
	assertEquals(Arrays.asList("4612"), Gui.words());
	assertEquals(Arrays.asList("2:2"), Gui.errors());
	}

@Test
public void secondAsmStartsAfresh() throws Exception
	{
	Gui.asm("\tMOVI R1,1\n\tHALT\n");
	Gui.asm("\tMOVI R1,1\n\tHALT\n");
	// Two words, not four: the second run keeps nothing of the first.
	assertEquals(Arrays.asList("3411", "F000"), Gui.words());
	}

@Test
public void operandRangeAndTrapOption() throws Exception
	{
	Gui.asm("\tBR FERN\n\tMOVI R1,16\n\tTRAP 3\n\t.ORG $1000\nFERN:\tHALT\n");
	// $1000 is too far for BR (error 3), 16 too large for MOVI (error 2), and TRAP gives error 4
	// while the trap option is off.
	assertEquals(Arrays.asList("1:3", "2:2", "3:4"), Gui.errors());
	T3asm.myOptio.TrapCheck.setSelected(true);
	Gui.asm("\tTRAP 3\n");
	T3asm.myOptio.TrapCheck.setSelected(false);
	assertEquals(Arrays.asList("D003"), Gui.words());
	}

@Test
public void pushPopAndStringsTakeTheSpacePass1Counts() throws Exception
	{
	Gui.asm("\t.STACK R15\n\t.PUSH R3\n\t.POP R4\n\t.ASCII \"Hi\"\n\t.DEFS 2\nNACH:\tBR NACH\n");
	// If pass 1 counted a different size for .PUSH, .POP, .ASCII or .DEFS than pass 2 emits, NACH
	// would not follow the last word and BR NACH would not be the self-jump 8FFE (-2).
	assertEquals(Arrays.asList("362F", "50F3", "40F4", "352F", "0048", "0069", "0001", "0002", "8FFE"), Gui.words());
	Gui.asm("\t.ASCII \"Hi\n");
	assertEquals(Arrays.asList("1:9"), Gui.errors());
	}

@Test
public void localLabelsResolveInTheirOwnBlock() throws Exception
	{
	Gui.asm("\t.LOCAL\n@L:\tMOVI R1,1\n\tBR @L\n\t.ENDLOCAL\n\t.LOCAL\n@L:\tBR @L\n\t.ENDLOCAL\n");
	assertTrue(Gui.errors().isEmpty());
	// Each block's @L is its own: the first BR jumps from 2 back to 0 (8FFC), the second to itself
	// (8FFE).
	assertEquals(Arrays.asList("3411", "8FFC", "8FFE"), Gui.words());
	Gui.asm("@X:\tHALT\n@X:\tHALT\n");
	assertEquals(Arrays.asList("2:12"), Gui.errors());
	}

@Test
public void writesListingRomRamAndSimuFiles() throws Exception
	{
	File dir = tmp.getRoot();
	Gui.choose = new File(dir, "prog.asm");
	Gui.edt(() -> T3asm.myframe.menuSaveasFile.doClick());
	outputs(true);
	Gui.asm("\t.ORG $10\nSTART:\tMOVI R1,5\nKONST:\t.DEFW 7\nZAHL:\t.EQU 42\n\tHALT\n\t.ORG $8000\nDATA:\t.DEFW 3\n\t.END\n");
	outputs(false);
	// ROM lines are address:word followed by the labels and equates; the RAM file counts from
	// $8000, so DATA's word is at 0000.
	assertEquals(Arrays.asList("0010:3451", "0012:0007", "0014:F000", "#label   0010   START",
		"#label   0012   KONST", "#label   002A   ZAHL"), read(dir, "prog.rom"));
	assertEquals(Arrays.asList("0000:0003", "#label   8000   DATA"), read(dir, "prog.ram"));
	// Each simulation line holds the byte address halved in 15 binary digits, so $10 becomes 8 and
	// $8000 becomes 16384, then the word in 16 binary digits.
	assertEquals(Arrays.asList("000000000001000 0011010001010001", "000000000001001 0000000000000111",
		"000000000001010 1111000000000000", "100000000000000 0000000000000011"), read(dir, "democom.ram"));
	List<String> lst = read(dir, "prog.lst");
	assertTrue(lst.contains("   2  0010  3451  START:\tMOVI R1,5"));
	assertTrue(lst.contains("         Label und Equates"));
	// Symbol lines give name, decimal value, hex value and source line; "=" marks an equate.
	assertTrue(lst.contains(String.format("%-30s = %7d   002A   %6d", "ZAHL", 42, 4)));
	assertTrue(lst.contains(String.format("%-30s   %7d   0010   %6d", "START", 16, 2)));
	}

/** Ticks or clears the listing, ROM/RAM and simulation file options. */
static void outputs(boolean on)
	{
	T3asm.myOptio.ListCheck.setSelected(on);
	T3asm.myOptio.ROMRAMCheck.setSelected(on);
	T3asm.myOptio.SimuCheck.setSelected(on);
	}

static List<String> read(File dir, String name) throws Exception
	{
	return Files.readAllLines(new File(dir, name).toPath());
	}
}
