/*
 * Opens the options window and checks that the ISR field is validated before the window closes,
 * and that an accepted value reaches the emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class OptioTest extends Gui
{
@Test
public void invalidIsrIsRefusedValidReachesEmulator() throws Exception
	{
	Optio o = T3asm.myOptio;
	Gui.press(T3asm.myframe.menuOptio, 0);
	assertTrue(o.win.isVisible());
	Gui.said.clear();
	Gui.edt(() -> {
		o.ISRField.setText("$1G");
		o.EndeBut.doClick();
		});
	// $1G is refused with a message, the window stays open and the emulator keeps $100.
	assertEquals(Arrays.asList("Ungültiger Wert im Feld ISR"), Gui.said);
	assertTrue(o.win.isVisible());
	assertEquals(0x100, T3asm.myEmul.ISR);
	Gui.edt(() -> {
		o.ISRField.setText("$200");
		o.EndeBut.doClick();
		});
	assertFalse(o.win.isVisible());
	assertEquals(0x200, T3asm.myEmul.ISR);
	}
}
