/*
 * Runs assembled programs in the emulator window and checks registers, PC, terminal text, memory
 * and error lists. Each test assembles, opens the window from the Emulieren menu and clears the
 * terminal; Go runs on the thread e.t, which tests join or poll. The emulator and its error list
 * are single shared objects, so options toggled here are toggled back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.BeforeClass;
import org.junit.Test;

public class EmulTest extends Gui
{
/**
 * Each pseudo-instruction takes one word: START is at 8 and HALT at 28, R5 ends as 12 + 3 = 15,
 * and R2 as 7 shifted left 12 plus 2, $7002, where the stored 15 shows on the LEDs.
 */
static final String PROG = "; Test\n\t.ORG 0\n\tBR START\nTEXT:\t.ASCII \"OK\"\n\t.DEFW 0\nZAHL:\t.EQU 12\n"
	+ "START:\tMOVI R5,ZAHL\n\tJSR UP\n\t.PRDEZ R5\n\t.PRNEWLINE\n\tMOVI R1,TEXT\n\t.PRSTR R1\n"
	+ "\tMOVI R2,7\n\tLSLI R2,12\n\tADDI R2,2\n\tSTW R5,(R2)\n\tHALT\nUP:\tADDI R5,3\n\tJMP R15\n\t.END\n";
static final String ISRPROG = "\t.ORG 0\nSTART:\tMOVI R5,0\nLOOP:\tBR LOOP\n\t.ORG $100\nISR:\tADDI R5,1\n\t.PRDEZ R5\n\tRFI\n\t.END\n";

static Emul e;

@BeforeClass
public static void emulator()
	{
	e = T3asm.myEmul;
	}

/** ASM, then Emulieren as the menu opens it, with a cleared terminal. */
static void emulate(String src) throws Exception
	{
	Gui.asm(src);
	assertTrue(Gui.errors().isEmpty());
	Gui.press(T3asm.myframe.menuEmu, 0);
	assertTrue(e.win.isVisible());
	Gui.edt(() -> e.ClterBut.doClick());
	}

static void go() throws Exception
	{
	Gui.edt(() -> e.GoBut.doClick());
	// Waits at most 10 s; a thread still alive means the run never stopped.
	e.t.join(10000);
	assertFalse(e.t.isAlive());
	}

static void step() throws Exception
	{
	Gui.edt(() -> e.StepBut.dispatchEvent(new MouseEvent(e.StepBut, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
	}

@Test
public void goRunsToHalt() throws Exception
	{
	emulate(PROG);
	go();
	assertEquals(15, e.regs[5]);
	assertEquals(0x7002, e.regs[2]);
	assertEquals(28, e.PC);
	assertEquals("15\nOK", e.Termi.getText());
	assertEquals(15, e.LEDS);
	}

@Test
public void stepAndStepOverAJsr() throws Exception
	{
	emulate(PROG);
	e.regs[5] = 0;
	step();
	assertEquals(8, e.PC);
	assertEquals(7, e.oldline);
	step();
	assertEquals(10, e.PC);
	Gui.edt(() -> e.StoverBut.doClick());
	e.t.join(10000);
	assertEquals(12, e.PC);
	assertEquals(15, e.regs[5]);
	assertEquals(9, e.oldline);
	}

@Test
public void breakpointLineStopsGo() throws Exception
	{
	emulate(PROG);
	int h = T3asm.myframe.jEditorPane1.getFontMetrics(T3asm.myframe.jEditorPane1.getFont()).getHeight();
	Gui.press(T3asm.myframe.jEditorPane1, 15 * h + h / 2);
	assertEquals(16, e.breakline);
	go();
	assertEquals(26, e.PC);
	assertEquals(0x7002, e.regs[2]);
	}

@Test
public void typedRegisterCellSetsRegister() throws Exception
	{
	emulate(PROG);
	Gui.edt(() -> e.REGtab.setValueAt("$2A", 3, 0));
	assertEquals(42, e.regs[3]);
	assertEquals("0x002A", e.REGtab.getValueAt(3, 0));
	// An unparsable value is ignored and the cell shows the old value; row 16 is the PC.
	Gui.edt(() -> e.REGtab.setValueAt("$1G", 3, 0));
	assertEquals(42, e.regs[3]);
	assertEquals("0x002A", e.REGtab.getValueAt(3, 0));
	Gui.edt(() -> e.REGtab.setValueAt("28", 16, 0));
	assertEquals(28, e.PC);
	}

@Test
public void resultsAndAddressesStayWithin16Bits() throws Exception
	{
	// R3 reaches $8001 before RRC, which must give $4000; BSRI VEK saves return address 16 in R15
	// and jumps to the address stored at VEK, ZIEL at 18.
	emulate("\tBR START\nVEK:\t.DEFW ZIEL\nSTART:\tMOVI R3,1\n\tLSLI R3,15\n\tADDI R3,1\n\tCMPI R3,0\n\tRRC R3\n"
		+ "\tBSRI VEK\n\tHALT\nZIEL:\tHALT\n");
	go();
	assertEquals(0x4000, e.regs[3]);
	assertEquals(16, e.regs[15]);
	assertEquals(18, e.PC);
	}

@Test
public void romWriteIsListedInEmuErr() throws Exception
	{
	emulate("\tMOVI R1,4\n\tSTW R1,(R1)\n\tHALT\n");
	go();
	assertTrue(T3asm.myemuerr.ErrVec.contains("??? Schreiben ins ROM - Adresse= 0x0004  (4)  ???"));
	assertTrue(T3asm.myemuerr.win.isVisible());
	// The refused write leaves HALT ($F000) at address 4, so the run ends there.
	assertEquals(0xf000, e.fetch(4));
	assertEquals(4, e.PC);
	}

@Test
public void oddAddressStopsGoWithBreakOnError() throws Exception
	{
	// With break on error the odd-address load stops Go, so MOVI R3,7 never runs.
	emulate("\tMOVI R3,0\n\tMOVI R1,1\n\tLDW R2,(R1)\n\tMOVI R3,7\n\tHALT\n");
	Gui.edt(() -> e.BreakCheck.doClick());
	go();
	Gui.edt(() -> e.BreakCheck.doClick());
	assertTrue(T3asm.myemuerr.ErrVec.contains("??? FETCH - Ungerade Adresse - Adresse= 0x0001  (1)  ???"));
	assertEquals(0, e.regs[3]);
	}

@Test
public void ramStoreLoadAndConditionalBranch() throws Exception
	{
	emulate("\tMOVI R1,0\n\tMOVI R2,3\nLOOP:\tADDI R1,1\n\tCMPE R1,R2\n\tBF LOOP\n"
		+ "\tMOVI R6,8\n\tLSLI R6,12\n\tSTW R1,2(R6)\n\tLDW R7,2(R6)\n\tHALT\n");
	go();
	assertEquals(3, e.regs[1]);
	assertEquals(3, e.regs[7]);
	assertEquals("0x0003", e.RAMtab.getValueAt(0, 1));
	}

@Test
public void interruptButtonEntersIsrUntilRfi() throws Exception
	{
	emulate(ISRPROG);
	Gui.edt(() -> e.GoBut.doClick());
	for (int i = 1; i <= 3; i++)
		{
		// Each click waits until Interrupt is enabled; three entries into the ISR print 1, 2 and
		// 3.
		waitFor(() -> e.InterBut.isEnabled());
		Gui.edt(() -> e.InterBut.doClick());
		}
	waitFor(() -> e.InterBut.isEnabled());
	Gui.edt(() -> e.StopBut.doClick());
	e.t.join(10000);
	assertEquals("123", e.Termi.getText());
	assertEquals(3, e.regs[5]);
	}

@Test
public void keyInWritableTerminalRaisesInterrupt() throws Exception
	{
	emulate(ISRPROG);
	Gui.edt(() -> e.ROCheck.doClick());
	Gui.edt(() -> e.Termi.processKeyEvent(new KeyEvent(e.Termi, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x')));
	Gui.edt(() -> e.ROCheck.doClick());
	// The typed key lands at $7004 and Interrupt is disabled, so the next step enters the ISR at
	// $100 with EPC holding 2, the address of LOOP.
	assertEquals('x', e.fetch(0x7004));
	assertEquals(3, e.fetch(0x700a));
	assertFalse(e.InterBut.isEnabled());
	step();
	assertEquals(0x100, e.PC);
	assertEquals(2, e.EPC);
	}

interface Cond
	{
	boolean holds();
	}

static void waitFor(Cond c) throws Exception
	{
	// Polls every 50 ms for at most 200 tries, about 10 s, then asserts once more.
	for (int i = 0; i < 200 && !c.holds(); i++) Thread.sleep(50);
	assertTrue(c.holds());
	}
}
