/*
 * Builds PageableText from the editor as the print action does, then checks its page count and
 * what print draws, recording each drawString call with its position.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DebugGraphics;

import org.junit.Test;

public class PrintTest extends Gui
{
/** PageableText as Datei > Print builds it from an editor holding n lines, the last one "L\tX". */
static PageableText text(int n) throws Exception
	{
	StringBuilder sb = new StringBuilder();
	for (int i = 1; i < n; i++) sb.append("Zeile ").append(i).append('\n');
	if (n > 0) sb.append("L\tX");
	Gui.edt(() -> T3asm.myframe.jEditorPane1.setText(sb.toString()));
	return new PageableText(T3asm.myframe.jEditorPane1, PrinterJob.getPrinterJob().defaultPage());
	}

@Test
public void onePagePerStartedBlockOf56Lines() throws Exception
	{
	// Each page holds 56 lines, and even empty text gets one page.
	assertEquals(1, text(0).getNumberOfPages());
	assertEquals(1, text(56).getNumberOfPages());
	assertEquals(2, text(57).getNumberOfPages());
	}

@Test
public void pageDrawsItsLinesAndFooter() throws Exception
	{
	PageableText pt = text(57);
	List<String> drawn = new ArrayList<String>();
	BufferedImage img = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
	DebugGraphics g = new DebugGraphics(img.createGraphics())
		{
		public void drawString(String s, int x, int y)
			{
			drawn.add(x + "," + y + ":" + s);
			}
		};
	assertEquals(Printable.PAGE_EXISTS, pt.print(g, pt.getPageFormat(1), 0));
	assertEquals(57, drawn.size());
	assertEquals("80,84:Zeile 1", drawn.get(0));
	assertEquals("80,744:Zeile 56", drawn.get(55));
	assertEquals("250,770:- 1 -", drawn.get(56));
	drawn.clear();
	assertEquals(Printable.PAGE_EXISTS, pt.print(g, pt.getPageFormat(1), 1));
	// Page 2 holds only the last line, its tab expanded with spaces so X lands at column 10, then
	// its footer.
	assertEquals(List.of("80,84:L         X", "250,770:- 2 -"), drawn);
	// Index 2 is past the last page.
	assertEquals(Printable.NO_SUCH_PAGE, pt.print(g, pt.getPageFormat(2), 2));
	}
}
